/*
 * Static helpers for the HTTP transport. They read framing facts (length, type, charset, chunking)
 * from parsed header groups, write bare status-only responses to a socket, and read a chunked body
 * byte by byte. They also turn a parsed request or reply into an A3Message whose header holds the
 * method and URL, or the status and reason, plus a nested httpDetails/httpHeaders tree. The
 * getters near the end read that same tree back from a MessageFieldNode envelope, so the field
 * names written by the populate methods and the names read by the getters must stay in step.
 * buildFilters merges path, method, host and configured header filters into one AggregatedFilter,
 * and no state is kept between calls.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.http.HttpDecompiler;
import com.talnoro.a3.http.message.filter.AggregatedFilter;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.message.filter.URLParts;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Provider;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.utils.http.HostFilterType;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;
import com.google.common.io.LittleEndianDataInputStream;
import com.ibm.rational.rit.spi.common.util.Log;
import com.predic8.membrane.core.http.HeaderField;
import com.predic8.membrane.core.http.HeaderName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.impl.io.AbstractMessageParser;
import org.apache.hc.core5.http.io.SessionInputBuffer;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HttpUtils
{
	/**
	 * The function is used to set the value of the password. It checks for tag expressions and
	 * only encrypts if no tag expressions were present.
	 * 
	 * @param input The constant string or tag expression
	 * @return An encrypted string if no tag expressions were found, or the tag expression if
	 *         such was the case
	 */
	public static String safeEncryptExpression(String input)
	{
		String result = input;

		if (TagUtils.containsTags(input) == false)
		{
			// Only constant input reaches Password.safeEncrypt; an input holding any tag is
			// returned whole, never partly encrypted.
			result = Password.safeEncrypt(input);
		}

		return result;
	}
	/**
	 * Writes Content-Length: 0 and Connection: close with no other headers, then closes the
	 * socket.
	 */
	public static void sendServerResponseAndCloseSocket(Socket socket, String statusCode, String statusMessage) throws IOException 
	{
		sendServerResponse(socket, statusCode, statusMessage, null, true, false);
	}
	
	/**
	 * Writes only a status line and headers ending with the blank line, never a body. The order is
	 * Content-Length, then the caller's headers, then Connection. A caller that wants to add more
	 * must pass keepConnectionOpen true, or the socket is gone when this returns.
	 */
	public static void sendServerResponse(Socket socket, String statusCode, String statusMessage, String[][] headers, boolean setContentLengthToZero, boolean keepConnectionOpen) throws IOException 
	{
		// PrintWriter buffers its output, so nothing reaches the peer until the flush further
		// down.
		PrintWriter pwriter = new PrintWriter(socket.getOutputStream());
		// trim drops the trailing space when statusMessage is empty: "200" with "" gives "HTTP/1.1
		// 200". A null message is printed as the word null by string concatenation.
		pwriter.print(("HTTP/1.1 " + statusCode + " " + statusMessage).trim());
		pwriter.print("\r\n");
		if(setContentLengthToZero) 
		{
			pwriter.print("Content-Length: 0");
			pwriter.print("\r\n");
		}
	
		if (headers != null) 
		{
			// Each row must hold a name at index 0 and a value at index 1; a shorter row throws
			// ArrayIndexOutOfBoundsException before anything is flushed.
			for (int iIndex = 0; iIndex < headers.length; iIndex++) 
			{
				pwriter.print(headers[iIndex][0] + ": " + headers[iIndex][1]);
				pwriter.print("\r\n");
			}
		}
	
		// Connection: close is sent exactly when the socket is closed below, so the peer is told
		// before the close happens.
		if(keepConnectionOpen == false) 
		{
			pwriter.print("Connection: close");
			pwriter.print("\r\n");
		}
	
		// The empty CRLF line ends the header section; without it the peer would keep waiting for
		// more headers.
		pwriter.print("\r\n");
		pwriter.flush();
	
		// Closing the writer also closes the socket's output stream; the socket itself is then
		// closed as well.
		if(keepConnectionOpen == false ) 
		{
			pwriter.close();
			socket.close();
		}
	}
	
	/**
	 * For example 101 and 304 give false, while 200, 404 and any out-of-range value such as 0 or
	 * 999 give true.
	 */
	public static boolean isBodyAllowed(int statusCode) 
	{
		if (statusCode >= 100 && statusCode <= 199 ||  // 1xx status codes
			statusCode == 204 ||  // No Content
			statusCode == 304)    // Not Modified 
		{
			return false;
		}
		
		// all other status codes may carry a body
		return true;
	}
	
	public static boolean isContinue(int statusCode) 
	{ 
		if (statusCode == 100) 
		{
			return true; 
		}
		
		return false;
	} 
	
	/**
	 * Gets the content length from the headers
	 * @param headers the apache header group
	 * @return the length of the content as defined in the headers or -1 if not defined.
	 * @throws Exception If multiple headers were defined are if the length is not a valid number
	 */
	public static long getContentLength(HeaderGroup headers) throws Exception 
	{
		// HeaderGroup matches header names ignoring case, so a content-length header is found too.
		Header headerArray[] = headers.getHeaders("Content-Length");

		// Check if the length is available as part of the header
		if (headerArray.length == 0) 
		{ 
			return -1; 
		}

		// check for multiple content-length headers, presumably violating the grammar
		if (headerArray.length > 1) 
		{ 
			throw new Exception("Multiple content-length headers detected");
		}
			
		Header header = null;
		// Reached only with exactly one header, so this loop runs once and either returns the
		// parsed value or throws. For example "42" gives 42 and "4x" throws.
		for (int iIndex = headerArray.length-1; iIndex >= 0; iIndex--) 
		{
			header = headerArray[iIndex];
			
			// try to parse the content length value
			try 
			{
				return Long.parseLong(header.getValue());
			} 
			catch (NumberFormatException ex) 
			{
				throw new Exception("Invalid content-length value: " + ex.getMessage());
			}
		}
		
		return -1;
	}
	
	/**
	 * Try and get the character set for the mime type from the Content-Type headers.
	 * 
	 * @param headers
	 *            the apache headers
	 * @param content
	 *            the body content
	 * @return the character set specified or derived or null if not determined
	 */
	public static String getCharsetForMimeType(HeaderGroup headers, byte[] content)
	{
		// Values are tried in the order they were added, each passed with the body bytes to
		// HTTPUtils. The first non-null answer wins.
		Header headerArray[] = headers.getHeaders( "Content-Type" );
	
		for ( Header header : headerArray )
		{
			String charset = HTTPUtils.getCharsetForMimeType( header.getValue(), content );
			if ( charset != null )
			{
				// Just return the first valid character set
				return charset;
			}
		}
		
		return null;
	}

	/**
	 * @param headers 
	 * @return the content type or a default value of 'text/plain' if not defined
	 * @throws Exception Multiple Content-Type headers defined
	 */
	public static String getContentType(HeaderGroup headers) throws Exception 
	{			
		return HttpUtils.getContentType(headers, "text/plain");
	}
	
	public static String getContentType(HeaderGroup headers, String defaultValue) throws Exception 
	{			
		// Same rules as getContentLength: no header gives the default and two or more throw.
		// Exactly one returns its raw value, including any parameters such as charset.
		Header[] headerArray = headers.getHeaders("Content-Type");

		// Check if the content type is available as part of the header
		if (headerArray.length == 0) 
		{ 
			return defaultValue; 
		}

		// check for multiple content-type headers, presumably violating the grammar
		if (headerArray.length > 1) 
		{ 
			throw new Exception("Multiple Content-Type headers detected");
		}
			
		for (int iIndex = headerArray.length-1; iIndex >= 0; iIndex--) 
		{
			Header header = headerArray[iIndex];
			return header.getValue();
		}
		
		return defaultValue;
	}
	
	/**
	 * Indicates if the data is chunked
	 * 
	 * @param headers the headers
	 * @return false if the data is not chunked else true
	 * @throws Exception if multiple transfer-encoding headers are present
	 */
	public static boolean isChunkedData(HeaderGroup headers) throws Exception 
	{
		Header[] transferEncodingHeaders = headers.getHeaders("Transfer-Encoding");
		if(transferEncodingHeaders.length == 0)
			return false;
		if(transferEncodingHeaders.length > 1)
			throw new Exception("Multiple transfer-encoding headers detected");
			
		// Exact, case-sensitive match: "chunked" gives true, while "Chunked" or "gzip, chunked"
		// give false.
		return transferEncodingHeaders[0].getValue().equals("chunked");
	}
	
	/**
	 * Indicates if the data is chunked
	 * 
	 * @param headers the headers
	 * @return false if the data is not chunked else true
	 * @throws IOException if multiple transfer-encoding headers are present
	 */
	public static boolean isChunkedData(com.predic8.membrane.core.http.Header headers) throws IOException 
	{
		// Same rules for a Membrane header set, but a duplicate is reported as IOException.
		List<HeaderField> transferEncodingHeaders = headers.getValues(new HeaderName("Transfer-Encoding"));
		
		if(transferEncodingHeaders.size() == 0)
			return false;
		
		if(transferEncodingHeaders.size() > 1)
			throw new IOException("Multiple transfer-encoding headers detected");
			
		return transferEncodingHeaders.get(0).getValue().equals("chunked");
	}
	
	private static final String IDENTITY = "identity";
	
	// gzip content starts with the bytes 0x1f 0x8b, read here as a little endian short
	private static final String GZIP = "gzip";

	/**
	 * Only logs; headers and content are never changed. The body is fetched from the provider only
	 * for gzip. A mismatching gzip body logs a warning and identity or no header logs nothing. A
	 * matching gzip body, an empty or null gzip body and any other value all log at debug.
	 */
	public static void checkContentEncoding(Log m_log, Map<String, String> headers, Provider<byte []> content) {
		String contentEncoding = headers.get("Content-Encoding");
		if (contentEncoding != null) {
			if (GZIP.equals(contentEncoding)) {
				byte[] body = content.get();
				if (body != null && body.length > 0) {
					try {
						// Bodies shorter than 18 bytes fail before any read; otherwise the first
						// two bytes are read low byte first and compared.
						if (body.length < 18 || new LittleEndianDataInputStream(new ByteArrayInputStream(body)).readUnsignedShort() != 35615) {
							m_log.logWarning("{0} set to {1}, but content does not match", new Object[]{"Content-Encoding", contentEncoding});
							return;
						}
					} catch (IOException ioe) {
						// A failed read ends the check silently, with neither the warning nor the
						// debug line.
						return;
					}
				}
			} else if (IDENTITY.equals(contentEncoding)) {
				// no extra guarantees, can't sniff for this
				return;
			}

			m_log.logDebug("{0} set to {1}", new Object[]{"Content-Encoding", contentEncoding});
		}
	}

	/**
	 * Decompiles a reply into an A3 Message
	 * 
	 * @param statusCode The status code
	 * @param statusMessage The status message
	 * @param version The http version
	 * @param headers The http headers
	 * @param body The body content
	 * @param formatter The message formatter
	 * @return The decompiled A3Message
	 * @throws GHException if the message will not decompile
	 */
	public static A3Message decompileReply(String statusCode, String statusMessage, String version, HeaderGroup headers, byte [] body, MessageFormatter formatter) throws GHException
	{
		Message httpDetails = new DefaultMessage();
		A3Message decompiledMessage = new A3Message(httpDetails, null);
		// setMessageBody fills the message body and returns the type name that setMessageType
		// later records.
		String messageType = HttpDecompiler.setMessageBody(decompiledMessage, headers, body, formatter, DirectionType.REPLY);
		
		populateReplyHeaderMessage(httpDetails, statusCode, statusMessage, version, headers);
		setMessageType(decompiledMessage, messageType);
		return decompiledMessage;
	}

	/**
	 * Adds the type under MessageType in the message header. For the text type, the message name
	 * is also set to the text schema type's text.
	 */
	private static void setMessageType(A3Message decompiledMessage, String messageType)
	{
		// Add the message type to the message
		DefaultMessage.addNonNull(decompiledMessage.getHeader(), "MessageType", messageType);
		if("http.text.message.type".equals(messageType))
			decompiledMessage.setName(TextSchemaSource.SCHEMA_TYPE.text());
	}

	/**
	 * Puts StatusCode and ReasonPhrase at the top level and a nested httpDetails field holding
	 * Version and an httpHeaders message. That message has one field per header, copied in the
	 * order HeaderGroup holds them; getMessageFieldNodeByName reads this path back.
	 */
	public static void populateReplyHeaderMessage(Message httpDetails, String statusCode, String statusMessage, String version,
			HeaderGroup headers)
	{
		DefaultMessage.addNonNull(httpDetails, "StatusCode", statusCode);
		DefaultMessage.addNonNull(httpDetails, "ReasonPhrase", statusMessage);

		Message httpFields = new DefaultMessage();
		MessageField httpFieldsField = new MessageField("httpDetails", httpFields);
		
		DefaultMessage.addNonNull(httpFields, "Version", version);

		// add headers
		Message headerMessage = new DefaultMessage();
		MessageField headerField = new MessageField("httpHeaders", headerMessage);
		for(org.apache.hc.core5.http.Header headerField2 : headers.getHeaders())
		{
			DefaultMessage.addNonNull(headerMessage, headerField2.getName(), headerField2.getValue());
		}
		httpFields.add(headerField);

		httpDetails.add(httpFieldsField);
	}
	
	/**
	 * Decompiles a over the wire HTTP message and returns the decompiled representation
	 * @param httpMethod  The HTTP Method of the request 
	 * @param requestedURL The URLPath requested
	 * @param version The HTTP version
	 * @param headers The HTTP Headers
	 * @param body The body of the message
	 * @param formatter the message formatter to use
	 * @return The decompiled message
	 * @throws GHException if the message will not decompile
	 */
	public static A3Message decompileRequest(String httpMethod, String requestedURL, String version, HeaderGroup headers, byte [] body, MessageFormatter formatter) throws GHException
	{
		Message httpDetails = new DefaultMessage();
		A3Message decompiledMessage = new A3Message(httpDetails, null);
		String messageType = HttpDecompiler.setMessageBody(decompiledMessage, headers, body, formatter, DirectionType.REQUEST);

		populateRequestHeaderMessage(httpDetails, httpMethod, requestedURL, version, headers);
		setMessageType(decompiledMessage, messageType);
		
		return decompiledMessage;
	}

	/**
	 * Mirrors the reply version but writes Method and URL at the top level; getMethod and getURL
	 * read these two fields back.
	 */
	public static void populateRequestHeaderMessage(Message httpDetails, String httpMethod, String requestedURL, String version,
			HeaderGroup headers)
	{
		// Set the request information
		DefaultMessage.addNonNull(httpDetails, "Method", httpMethod);
		DefaultMessage.addNonNull(httpDetails, "URL", requestedURL);

		// Add the HTTP details
		Message httpFields = new DefaultMessage();
		MessageField httpFieldsField = new MessageField("httpDetails", httpFields);
		DefaultMessage.addNonNull(httpFields, "Version", version);

		// add headers
		Message headerMessage = new DefaultMessage();
		MessageField headerField = new MessageField("httpHeaders", headerMessage);
		for(org.apache.hc.core5.http.Header headerField2 : headers.getHeaders())
		{
			DefaultMessage.addNonNull(headerMessage, headerField2.getName(), headerField2.getValue());
		}
		httpFields.add(headerField);

		httpDetails.add(httpFieldsField);
	}
	
	/**
	 * Builds the filters for the http transport
	 * 
	 * @param isResourceRegExProvided indicates if the user wanted to filter on the resource path
	 * @param resourceRegEx the path filter to apply to the resource path
	 * @param hostName the host to filter on
	 * @param port the port to initialise the filter on
	 * @param filterOnHost indicates if the hostname should be used to filter
	 * @param urlParts the url parts 
	 * @param appliedProperties indicates if and on which http method should be filtered
	 * @param rootConfig the configuration holding any header filters, may be null
	 * @return the aggregated filter
	 */
	public static AggregatedFilter buildFilters(boolean isResourceRegExProvided, PathFilter resourceRegEx, String hostName, int port, HostFilterType filterOnHost, URLParts urlParts, HttpConsumer.ParticipateProperties appliedProperties, Config rootConfig)
	{
		// Each filter is added only when its switch is set; all filters share the builder created
		// with this port.
		HttpFilterBuilder httpFilterBuilder = new HttpFilterBuilder(port);
		
		// apply the path filter
		if (isResourceRegExProvided)
		{
			httpFilterBuilder.path(urlParts, resourceRegEx);
		}
		
		// apply the method to filter
		if(appliedProperties.isFilterHttpMethod())
		{
			HTTPMethod filterMethod = appliedProperties.getHttpMethod();
			if(filterMethod != null)
				httpFilterBuilder.method(filterMethod);
		}
			
		// apply the host filter
		if (filterOnHost == HostFilterType.ON && StringUtils.isNotBlank(hostName))
		{
			httpFilterBuilder.hostAndAliases(hostName);
		}
		
		if(rootConfig != null)
		{
			boolean shouldFilterHeaders = rootConfig.getBoolean("filterHeaders", false);
			if(shouldFilterHeaders)
			{
				// apply any headers to filter on 
				for (Iterator<Config> iterator1 = rootConfig.getChildrenCalled("filterHeadersList").iterator(); iterator1 != null && iterator1.hasNext();) 
				{
					Config headersListConfig = iterator1.next();
					for (Iterator<Config> iterator2 = headersListConfig.getChildrenCalled("header").iterator(); iterator2 != null && iterator2.hasNext();) 
					{
						Config headerConfig = iterator2.next();

						// skip disabled headers
						boolean headerDisabled = headerConfig.getBoolean("disabled", false);
						if (headerDisabled == true)
							continue;

						// name and value
						String headerName = headerConfig.getString("name", "");
						String headerValue = headerConfig.getString("value", "");

						// add the header filter
						httpFilterBuilder.headers(headerName, headerValue);
					}
				}
			}
		}
			
		return httpFilterBuilder.build();
	}
	
	/**
	 * Gets the URL from the message. It may extract the values of tags or just return them
	 * 
	 * @param message The message containing the URL
	 * @param resolveTags true if the tags should be extracted, false if they should simply be output
	 * @return the url
	 */
	public static String getURL(Envelope<MessageFieldNode> message, boolean resolveTags)
	{
		// Reads the URL field directly under the header, where populateRequestHeaderMessage writes
		// it; gives null when it is absent.
		MessageFieldNode header = message.getHeader();
	
		MessageFieldNode child = MessageFieldNodes.getChildByName(header, "URL");
		if(child != null)
		{
			return child.getExpression(resolveTags);
		}
		
		return null;
	}

	/**
	 * Gets the method from the message. It may extract the values of tags or just return them
	 * 
	 * @param message The message containing the method
	 * @param resolveTags true if the tags should be extracted, false if they should simply be output
	 * @return the method
	 */
	public static String getMethod(Envelope<MessageFieldNode> message, boolean resolveTags)
	{
		MessageFieldNode header = message.getHeader();
	
		// Reads Method from directly under the header, not from httpHeaders; gives null when it is
		// absent.
		MessageFieldNode child = MessageFieldNodes.getChildByName(header, "Method");
		if(child != null)
		{
			return child.getExpression(resolveTags);
		}
		
		return null;
	}

	public static String getContentType(Envelope<MessageFieldNode> message, boolean resolveTags){
		return getHttpHeaderByName(message, "Content-Type", resolveTags);
	}

	public static String getAccept(Envelope<MessageFieldNode> message, boolean resolveTags){
		return getHttpHeaderByName(message, "Accept",resolveTags);
	}

	public static String getOdataVersion(Envelope<MessageFieldNode> message, boolean resolveTags){
		return getHttpHeaderByName(message, "OData-Version", resolveTags);
	}

	public static String getHost(Envelope<MessageFieldNode> message, boolean resolveTags){
		return getHttpHeaderByName(message, "Host", resolveTags);
	}

	/**
	 * Works for any header name, not just Content-Type. The expression is resolved or left as
	 * written according to resolveTags, and null is returned when no header matches.
	 */
	private static String getHttpHeaderByName(Envelope<MessageFieldNode> message, String httpHeaderName, boolean resolveTags)
	{
		MessageFieldNode contentType = getMessageFieldNodeByName(message, httpHeaderName);
		if(contentType != null)
		{
			return contentType.getExpression(resolveTags);
		}
		return null;
	}

	static public MessageFieldNode getMessageFieldNodeByName(Envelope<MessageFieldNode> message, String httpHeaderName)
	{
		// First walks header, then httpDetails, then httpHeaders, then picks the child whose name
		// matches ignoring case.
		MessageFieldNode messageFieldNode = MessageFieldNodes.getChildByName(message.getHeader(), "httpDetails",
				"httpHeaders");

		// header names are matched case-insensitively
		messageFieldNode = MessageFieldNodes.getChildByPredicate(messageFieldNode, new Predicate[]{com.google.common.base.Predicates.compose(Predicates.equalIgnoreCaseTo(httpHeaderName),
				MessageFieldNodes.GET_NAME)});

		return messageFieldNode;
	}

	/**
	 * Reads the whole of the chunked data and optionally skips footers if necessary.
	 * 
	 * @param replyStream the session input buffer
	 * @param m_replyStream the underlying input stream
	 * @return the array containing all the data
	 * @throws Exception if an error occurs reading the data
	 */
	public static byte[] getChunkedBodyBytes(SessionInputBuffer replyStream, InputStream m_replyStream) throws Exception
	{
		// Starts empty and is regrown on every chunk, so the result is never null; a body holding
		// only the zero chunk gives an empty array.
		byte[] entireBytes = new byte[0];

		boolean keepReadingChunks = true;
		int res = 0;
		
		// Thread.interrupted clears the thread's interrupt flag each time it returns true, here
		// and in the inner loops.
		while(keepReadingChunks && !Thread.interrupted()) 
		{
			res = 0;
			long expectedLength = 0;
			// Collects the size line's characters until CR; any extension after ';' and
			// surrounding spaces are stripped before parsing.
			StringBuilder hexBytes = new StringBuilder();
			
			while ( (res=replyStream.read(m_replyStream)) != -1 && !Thread.interrupted() ) 
			{
				char ch = (char)res;
				
				if (ch != '\r') 
				{
					hexBytes.append(ch);
				} 
				else 
				{
					// Consumes the LF after the CR; if the stream ends here res becomes -1, which
					// the end-of-stream check below catches.
					res = replyStream.read(m_replyStream);
					
					String chunkSize = hexBytes.toString();
					
					// Ignore any extensions
					if(chunkSize.indexOf(";") != -1) 
					{
						chunkSize = chunkSize.substring(0, chunkSize.indexOf(";"));
					}
					chunkSize = chunkSize.trim();
					
					// Parsed as hex: "1a" and "1A;name=val" both give 26. A size that is not valid
					// hex throws NumberFormatException.
					expectedLength = Long.parseLong(chunkSize, 16);
					// Keeps the running total within Integer.MAX_VALUE - 8, so the int cast and
					// the grown array length below cannot overflow. For example, with 100 bytes
					// already held, any size above 2147483539 throws.
					if (expectedLength < 0 || expectedLength > Integer.MAX_VALUE - 8 - (long)entireBytes.length)
					{
						throw new Exception("Invalid chunk size: " + chunkSize);
					}
					break;
				}
			}
			
			// A zero size marks the last chunk; what follows is the optional trailer section and
			// its closing empty line.
			if(expectedLength == 0) 
			{
				// If there is footer data then process up until the end of the footers so 
				// that the stream is in a valid state
				HeaderGroup footers = new HeaderGroup();
				// parseHeaders reads trailer lines up to and including the empty line, with 0
				// passed for both the header-count and line-length limits.
				footers.setHeaders(AbstractMessageParser.parseHeaders(replyStream, m_replyStream, 0, 0, null));
				
				// any footers are ignored; the last crlf has already been read by parseHeaders.
				
				// We are done so break from the while loop
				break;
			}
			
			// res holds the byte read after CR, so -1 means the stream ended inside the size
			// line's CRLF.
			if(res == -1) 
			{
				throw new Exception("The end of the stream was found before the end of the chunked data");
			}
	
			res = 0;
			// The cast is within range because of the size check above.
			byte[] tempBytes = new byte[(int)expectedLength];
			while(expectedLength > 0 && (res=replyStream.read(m_replyStream))!=-1 && !Thread.interrupted()) 
			{
				// The index counts up while expectedLength counts down: for a size of 3 the bytes
				// land at 0, 1 and 2.
				tempBytes[(tempBytes.length - (int)expectedLength)] = (byte)res;
				--expectedLength;
			}
			
			if(res == -1 && expectedLength > 0) 
			{
				throw new Exception("The end of the stream was found before the end of the chunked data");
			}
			
			// Every chunk copies all bytes gathered so far plus the new chunk into a fresh array.
			byte [] temp = entireBytes;
			entireBytes = new byte[temp.length + tempBytes.length];
			System.arraycopy(temp, 0, entireBytes, 0, temp.length);
			System.arraycopy(tempBytes, 0, entireBytes, temp.length, tempBytes.length);
			
			// Skip the CRLF after the data.
			res = replyStream.read(m_replyStream);
			res = replyStream.read(m_replyStream);
		}
		
		return entireBytes;
	}
}
