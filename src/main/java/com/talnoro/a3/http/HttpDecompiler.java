/*
 * Decodes a received HTTP body into the message model. setMessageBody first undoes any
 * Content-Encoding compression, then either hands headers and bytes to an
 * HttpTransportMessageFormatter or builds the body with createBody. The newHelper path picks the
 * charset and, for MIME messages, moves selected MIME headers out of the shared HeaderGroup and
 * prepends them to the body bytes, so the caller's header group is changed as a side effect.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.http.mime.MIMEUtils;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HttpDecompiler {
	/**
	 * Creates the body for the request/reply
	 */
	private static Message createBody(final MessageFormatter formatter, final HeaderGroup header,
	byte[] body, DirectionType direction) throws Exception {
			if (body == null) return null;
	
			String content;
			// A MimeBodyContent formatter reads the Content-Type and body as received, before MIME
			// processing moves the headers into the body.
			String contentType = HttpUtils.getContentType(header);
			byte[] received = body;
			
			// The BOM is removed here because removeBom is true, so the text decode below receives
			// the bytes without it.
			HttpBodyDecodeHelper helper = newHelper(header, body, true, direction);
			String encoding =  helper.getEncoding();
			// The body is read again because MIME processing may have replaced it with a longer
			// array that carries the moved headers.
			body = helper.getBody();
			if (formatter.getCompiledType().equals(MimeBodyContent.class
					.getName())) {
				return formatter.decompile(
						new MimeBodyContent(contentType, encoding, received))
						.getBody();
			}
	
			// If the charset name is unsupported, the bytes are decoded with the platform default
			// charset instead and the error is logged.
			try {
				content = new String(body, encoding);
			} catch (Exception e) {
				Logger.getLogger(HttpTransport.class.getName()).log(Level.SEVERE, null, e);
				content = new String(body);
			}
	
			return formatter.decompile(content).getBody();
	}
	
	/**
	 * The helper is built first, so the encoding is fixed from the original headers and body
	 * before any MIME header is moved; MIME processing then changes only the body and the header
	 * group.
	 */
	static HttpBodyDecodeHelper newHelper(final HeaderGroup headers, byte []body, boolean removeBom, DirectionType direction) throws Exception {
		HttpBodyDecodeHelper decodeHelper = new HttpBodyDecodeHelper(headers, body, removeBom);
		if (MIMEUtils.isMimeMessage(headers)) {
			processMIMEMessage(decodeHelper, headers, direction);
		}
		return decodeHelper;
	}

	/**
	 * Move Various MIME headers from HTTP header into MIME body 
	 */
	private static void processMIMEMessage(final HttpBodyDecodeHelper decodeHelper, final HeaderGroup headerGroup, DirectionType direction) throws Exception {
		Header [] headers = headerGroup.getHeaders("Content-Type"); //$NON-NLS-1$
		// Without exactly one Content-Type this is not a valid MIME-message.
		if (headers.length != 1) {
			return;
		}
		// The content type is read now, because the moves below usually remove Content-Type from
		// the group.
		String contentType = HttpUtils.getContentType(headerGroup);
		
		StringBuffer prependedBuf = new StringBuffer();
		// Headers are written in this fixed order. Only MIME-Version has a default, so a missing
		// MIME-Version becomes "MIME-Version: 1.0" while any other missing header is skipped.
		moveToMimeBody("MIME-Version", "1.0", headerGroup, prependedBuf); //$NON-NLS-1$
		moveToMimeBody("Message-ID", null, headerGroup, prependedBuf); //$NON-NLS-1$
		moveToMimeBody("Content-Description", null, headerGroup, prependedBuf); //$NON-NLS-1$
		moveToMimeBody("Content-Disposition", null, headerGroup, prependedBuf); //$NON-NLS-1$
		// OData batch requests keep the Content-Type in the HTTP header as well as in the MIME body.
		if (MIMEUtils.isOdataBatchMessage(headerGroup) && DirectionType.REQUEST.equals(direction)) {
			createInToMimeBody("Content-Type", null, headerGroup, prependedBuf); //$NON-NLS-1$
		} else {
			moveToMimeBody("Content-Type", null, headerGroup, prependedBuf); //$NON-NLS-1$
		}
		moveToMimeBody("Content-Transfer-Encoding", null, headerGroup, prependedBuf); //$NON-NLS-1$
		byte [] body = decodeHelper.getBody();
		String charset = HTTPUtils.getCharsetForMimeType(contentType, body);
		// Default to UTF-8
		if (charset == null) charset = "UTF-8";
		
		// A blank line ends the prepended headers. For example, with only "Content-Type:
		// multipart/related; boundary=b" present, the prefix is "MIME-Version: 1.0\nContent-Type:
		// multipart/related; boundary=b\n\n", followed by the original body.
		prependedBuf.append("\n");
		byte [] prependedBytes = prependedBuf.toString().getBytes(charset);
		byte [] bytes = new byte[prependedBytes.length + body.length];
		System.arraycopy(prependedBytes, 0, bytes, 0, prependedBytes.length);
		System.arraycopy(body, 0, bytes, prependedBytes.length, body.length);
		decodeHelper.setBody(bytes);
	}
	
	/*
	 * Retrieves the specified header from the HTTP header, adds it to MIME body and removes the 
	 * header instance from HTTP header.
	 * @param defaultValue  NULL means don't default.
	 */
	private static void moveToMimeBody(String headerName, String defaultValue, HeaderGroup headerGroup, StringBuffer prependedBuf) {
		// Only the first header with this name is copied and only that one is removed, so a
		// repeated header leaves its later instances in the HTTP headers.
		createInToMimeBody(headerName, defaultValue, headerGroup, prependedBuf);
		// Do the remove
		Header [] headers = headerGroup.getHeaders(headerName); 
		if (headers.length != 0) {
			headerGroup.removeHeader(headers[0]);
		}
	}

	/*
	 * Retrieves the specified header from the HTTP header, adds it to MIME body but it doesn't remove it.
	 * @param defaultValue  NULL means don't default.
	 */
	private static void createInToMimeBody(String headerName, String defaultValue, HeaderGroup headerGroup, StringBuffer prependedBuf) {
		Header [] headers = headerGroup.getHeaders(headerName); 
		// If there is none, then create and add new header
		if (headers.length == 0) {
			if (defaultValue != null) {
				prependedBuf.append(headerName); //$NON-NLS-1$
				prependedBuf.append(": " + defaultValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return;
		}
		
		appendHeader(prependedBuf, headers[0]);
	}
	
	/*
	 * Appends the header (name and value) to the buffer.
	 */
	private static void appendHeader(StringBuffer buffer, Header header)
	{
	    // Append the name to the buffer
		buffer.append(header.getName());
		buffer.append(": "); //$NON-NLS-1$
	    // Append the value to the buffer
		buffer.append(header.getValue());
	    // Append the newline to the buffer
		buffer.append('\n');
	}
	

	/**
	 * Returns the message type reported by an HttpTransportMessageFormatter, or null for any other
	 * formatter. Every exception is rethrown as GHException with the cause's message appended.
	 */
	public static String setMessageBody(A3Message msg, HeaderGroup headers, byte[] body, MessageFormatter formatter, DirectionType direction)
			throws GHException {
		try {
			Header encoding = headers.getFirstHeader("Content-Encoding"); //$NON-NLS-1$
			byte [] decodedBody = decode(encoding, body);
			
			// This is a reference comparison. The compressed original is stored as passthroughBody
			// only when decode produced a different array.
			if (decodedBody != body) {
				msg.addProperty ( "passthroughBody", body ); //$NON-NLS-1$
			}

			String messageType = null;
			Message msgBody = null;
			if (formatter instanceof HttpTransportMessageFormatter) {
				HttpTransportMessageFormatter httpTransportMessageFormatter = (HttpTransportMessageFormatter)formatter;
				PairValue<String, Message> tuple = httpTransportMessageFormatter.decompile(headers, decodedBody, direction);
				messageType = tuple.getFirst();
				msgBody = tuple.getSecond();
			} else {
				msgBody = HttpDecompiler.createBody(formatter, headers, decodedBody, direction);
			}
			// A null body leaves whatever body msg already had.
			if (msgBody != null) {
				msg.setBody(msgBody);
			}
			return messageType;
		} catch (Exception ex) {
			throw new GHException("Unable to decompile body: " + ex.getMessage(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * A null body gives null. Without a Content-Encoding header the very same array is returned,
	 * which setMessageBody relies on to tell decoded bodies from untouched ones.
	 */
	public static byte[] decode(Header head, byte[] body) throws IOException, GHException {
		if (body == null) return null;
		
		// if we have headers then try to use them.
		if ( head != null ) {
			List<HTTPUtils.CompressionType> types = HTTPUtils.getCompressionTypes( head.getValue() );
			
			return HTTPUtils.decompressPayload( types, body );
		}
		
		return body;
	}
}
