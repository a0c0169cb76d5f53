package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MimeContentSchemaSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;
import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;

/**
 * The message to/from the message is made up of the following fields.
 * 
 * <pre>
 * =====================================
 * Field Name        =    Field Type    
 * =====================================
 * content           =  String or byte[] for most types. Support message to 
 *                      support multipart/related type.
 * </pre>
 * <p>
 * This formatter handles 3 types of content type.
 * <p>
 * <b>text/[foobar]</b><br>
 * The content value is a string and the character encoding specified in the content type entry is used to decode the text.
 * <p>
 * <b>multipart/related</b><br>
 * The content value is a Message with a list of fields called 'part'. Each part message will have a header and content field.
 * <p>
 * <b>all other content types</b><br>
 * The content is a byte[].
 * <p>
 * <b>MimeBodyContent</b><br>
 * Compiled
 * 
 */
public class MimeTypeFormatter extends AbstractMessageFormatter{
	/**
	 * Serves as both the ID and the description, and the type plugin in the same package uses it
	 * to bind itself to this formatter.
	 */
	static final String MIME_CONTENT = "MIME Content"; //$NON-NLS-1$
	
	/**
	 * Name of the single body field that holds the content in both directions, and also of the
	 * content field inside each part.
	 */
	private static final String CONTENT_ROOT = "content";            //$NON-NLS-1$
	private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding"; //$NON-NLS-1$

	private static final String DISPLAY_CONTENT_DESCRIPTION = "Content Description"; //$NON-NLS-1$
	private static final String DISPLAY_CONTENT_TYPE        = "Content Type";        //$NON-NLS-1$
	private static final String DISPLAY_CONTENT_ID          = "Content ID";          //$NON-NLS-1$
	
	private static final String REAL_CONTENT_DESCRIPTION    = "Content-Description"; //$NON-NLS-1$
	private static final String REAL_CONTENT_TYPE           = "Content-Type";        //$NON-NLS-1$
	private static final String REAL_CONTENT_ID             = "Content-ID";          //$NON-NLS-1$
	
	/**
	 * Shared by every compile call to produce content IDs; it stays null if the pattern fails to
	 * parse, and in that case only a stack trace is printed.
	 */
	private static RegularExpressionComponent s_cid_generator = null;
	static {
		try {
			s_cid_generator = new RegularExpressionComponent("\\b[A-Za-z0-9]+@[A-Za-z0-9]+\\.[a-z]{2,4}\\b");
		} catch (RegExpParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A part body may contain "__PART n__", where n is an index into the content ID list;
	 * X_processMimePartLinks swaps each such tag for that ID.
	 */
	private static final String X_PART_CID_TAG_PREFIX = "__PART ";
	
	public String getID() {
		return MIME_CONTENT;
	}

	public String getDescription() {
		return MIME_CONTENT;
	}

    public boolean isDeprecated() {
        return true;
    }
	
	public String getCompiledType() {
		return MimeBodyContent.class.getName();
	}

	/**
	 * Returns null for an empty body. A string or byte content field is returned as its raw value,
	 * and a content field holding a message is compiled as multipart/related. A missing content
	 * field, or one of any other type, falls through to the exception.
	 */
	public Object compile(A3Message a3Message) throws GHException {
		Message byteMessage = a3Message.getBody();
		if (byteMessage.size() == 0) {
			return null; // allow empty messages
		}

		MessageField contentField = byteMessage.getChild(CONTENT_ROOT);
		if ( contentField != null) {
			// If the raw content field is present use this
			if (contentField.getType() == NativeTypes.STRING.getType()) {
				return contentField.getValue();
				
			} else if (contentField.getType() == NativeTypes.BYTE_ARRAY.getType()) {
				return contentField.getValue();
			
			} else if (contentField.containsMessage()) {
				// Receives one entry per string or byte part, in part order, so the n in a __PART
				// n__ tag selects the nth such part's ID.
				List<String> cidNoBracketsList = new ArrayList<String>();
				// The A3 header is passed so the multipart Content-Type, with its boundary, start
				// and type parameters, can be stored in the HTTP headers.
				String multipartBody = X_compileMultipartRelatedMessage(a3Message.getHeader(), (Message)contentField.getValue(), cidNoBracketsList);
				
				// now check the multipart message body for mime part ID's references.
				multipartBody = X_processMimePartLinks(cidNoBracketsList, multipartBody);
				
				return multipartBody;
			}	
		}

		throw new GHException("Message did not have expected structure! Could not locate '"+CONTENT_ROOT+"' field!");
	}

	/**
	 * A String gives a body with one string content field and an empty header. A MimeBodyContent
	 * gets a body only when its bytes are non-null. Any other type throws, and a null argument
	 * fails when its class is read.
	 */
	public A3Message decompile(Object compiledMessage) throws GHException {
		if (compiledMessage instanceof String) {
			MessageField textField = new MessageField( CONTENT_ROOT, compiledMessage, NativeTypes.STRING.getType() );
			DefaultMessage body = new DefaultMessage();
			body.add( textField );
			A3Message msg = new A3Message( new DefaultMessage(), body );
			msg.setName( MimeContentSchemaSource.SCHEMA_TYPE.text());
			return msg;
			
		} else if (compiledMessage instanceof MimeBodyContent) {
			A3Message a3Msg = new A3Message();
			a3Msg.setName(MimeContentSchemaSource.SCHEMA_TYPE.text());
			MimeBodyContent content = (MimeBodyContent) compiledMessage;
			byte[] bytes = (byte[])content.getBytes();
			
			if (bytes != null) {
				MessageField rootField;
				rootField = new MessageField();
				rootField.setName(CONTENT_ROOT);
				String contentType = ((MimeBodyContent)compiledMessage).getContentType();
				
				// Text types are decoded with the content's text charset, falling back to the
				// platform default if that charset name is not supported.
				if(ContentTypeMapper.INSTANCE.isText(contentType)) {
					String stringContentValue = "";
					try {
						stringContentValue = new String(content.getBytes(), content.getTextCharSet());
					} catch (UnsupportedEncodingException e) {
						stringContentValue = new String(content.getBytes());
					}
					rootField.setValue(stringContentValue, NativeTypes.STRING.getType());
					
				} else if (contentType.toLowerCase().startsWith("multipart/related")) {
					String stringValue = "";
					Charset charset = Charset.defaultCharset();
					try {
						stringValue = new String(content.getBytes(), content.getTextCharSet());
						charset = Charset.forName(content.getTextCharSet());
					} catch (UnsupportedEncodingException e) {
						stringValue = new String(content.getBytes());
					}
					
					Message messageContentValue = X_decompileMultipartRelatedMessage(contentType, stringValue, charset);
					// The meta type marks the field so that compile, which only checks
					// containsMessage, can treat it as a part tree.
					rootField.setMetaType("Multipart/Related");
					rootField.setValue(messageContentValue, NativeTypes.MESSAGE.getType());
					
				} else {
					// Other content is kept as a hex string of the bytes and tagged with the
					// byte-array type.
					String hexContentValue = GeneralUtils.toHex(((MimeBodyContent)content).getBytes());
					rootField.setValue(hexContentValue, NativeTypes.BYTE_ARRAY.getType());
				}
				
				DefaultMessage a3Body = new DefaultMessage();
				a3Body.add(rootField);
				a3Msg.setBody(a3Body);
			}				
			return a3Msg;
		}
		
		throw new GHException("Formatter does not support decompilation of objects of type: " + compiledMessage.getClass().getName());
	}
	
	
	
	/**
	 * @param header
	 * @param multipartMessage
	 * @param cidNoBracketsList This list will be updated with the CID's (without the angle brackets) that
	 * 							have been generated to ensure none are duplicate.
	 * @throws GHException
	 */
	private String X_compileMultipartRelatedMessage(Message header, Message multipartMessage, List<String> cidNoBracketsList) throws GHException {
		// Each 'part' child must hold a 'header' message and a 'content' field. String content
		// becomes a text body and byte content becomes a data-handler body. A part of any other
		// type is added as an empty body part and gets no content ID. The first string or byte
		// part sets the multipart's start and type parameters.
		OutputStream msgBuffer = null;
		
		//Get the HTTP-Details/HTTP-Headers/Content-Type header field.
		try {
			//Get the HTTP-Details/HTTP-Headers/Content-Type header field.
			MessageField headerContentTypeField = X_obtainContentTypeHeaderField(header);
			
			// Read each of the part messages.
			boolean firstPartAdded = false;
			int partCount = multipartMessage.getInstanceCount("part"); //$NON-NLS-1$
			MimeMultipartWithParameters multipart = new MimeMultipartWithParameters("related");                   //$NON-NLS-1$
			MessageField contentField;
			Message partHeaderMessage;
			for (int i = 0; i < partCount; i++){
				Message partMessage = (Message)multipartMessage.getChild("part", i).getValue(); //$NON-NLS-1$
				
				// Get the content.
				contentField = partMessage.getChild("content"); //$NON-NLS-1$
				
				// Get the part header.
				partHeaderMessage = (Message)partMessage.getChild("header").getValue(); //$NON-NLS-1$
				
				// Get all of the standard headers from the message.
				MessageField contentTypeField = null;
				MessageField contentDescriptionField = null;
				MessageField contentIDField = null;
				if (partHeaderMessage != null) {
					contentTypeField = partHeaderMessage.getChild(DISPLAY_CONTENT_TYPE);
					contentDescriptionField = partHeaderMessage.getChild(DISPLAY_CONTENT_DESCRIPTION);
					contentIDField = partHeaderMessage.getChild(DISPLAY_CONTENT_ID);
				}
				
				//Remove the standard headers from the message.
				partHeaderMessage.remove(DISPLAY_CONTENT_TYPE);
				partHeaderMessage.remove(DISPLAY_CONTENT_DESCRIPTION);
				partHeaderMessage.remove(DISPLAY_CONTENT_ID);
				
				//Get the non-standard headers from the message.
				List<MessageField> customHeaderFields = new ArrayList<MessageField>();
				Iterator<MessageField> it = partHeaderMessage.iterator();
				while( it.hasNext() ){
					customHeaderFields.add(it.next());
				}
				
				// Create a part.
				MimeBodyPart messageBodyPart = new MimeBodyPart();
				
				// Add the content and map the content type.
				if (contentField.getType() == NativeTypes.STRING.getType()) {
					if (contentDescriptionField != null) {
						//Convert the line terminators of the description from \r\n to \n.
						String contentDerscription = (String)contentDescriptionField.getValue();
						// Only string parts have their description converted; byte parts keep
						// theirs as given.
						messageBodyPart.setDescription(contentDerscription.replaceAll("\r\n", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					String cid = null;
					// A missing or empty ID gets a generated one, which is stored in the list
					// without brackets and set on the part wrapped in angle brackets. A supplied
					// ID is used and recorded exactly as given.
					if (contentIDField == null || contentIDField.getValue() == null || ((String)contentIDField.getValue()).length() == 0) {
						String cidNoBrackets = X_generateUniqueCID(cidNoBracketsList);
						cid = new StringBuilder().append('<').append(cidNoBrackets).append('>').toString();
					} else {
						cid = (String)contentIDField.getValue();
						cidNoBracketsList.add(cid);
					}
					
					messageBodyPart.setContentID(cid);
					
					//Add in the non-standard headers.
					for (MessageField headerField : customHeaderFields) {
						// Custom header values are cast to String, so each must hold a string.
						messageBodyPart.setHeader(headerField.getName(), (String)headerField.getValue());
					}
					
					// Content type
					String stringContent = contentField.getValue().toString();
					String contentType = null;
					boolean hasContentTypeField = true;
					boolean hasContentType = true;
					boolean hasSubType = true;
					boolean isValidFormat = true;
					// For example, 'text/html' passes, while 'text', '/html', 'text/' and 'a/b/c'
					// each fail a check and fall back to text/plain. A missing field also falls
					// back. Parameters after a semicolon pass as long as they add no further
					// slash.
					if (contentTypeField != null) {
						contentType = contentTypeField.getValue().toString().trim();
						int slashIndex = contentType.indexOf('/');
						int length = contentType.length();
						
						hasContentType = (length != 0);
						hasSubType = (slashIndex != -1 && slashIndex != 0 && slashIndex+1 != length);
						isValidFormat = (StringUtils.count(contentType, '/') == 1);
					} else {
						hasContentTypeField = false;
					}
					
					if (!hasContentTypeField || (!hasContentType) || (!hasSubType) || (!isValidFormat)) {
						contentType = "text/plain";     //$NON-NLS-1$
					}
					
					messageBodyPart.setContent(stringContent, contentType);
					
					// Only the first string or byte part, whichever kind comes first, sets start
					// to its ID and type to its content type.
					if (!firstPartAdded) {
						multipart.setContentTypeParameter("start", cid); //$NON-NLS-1$
						multipart.setContentTypeParameter("type", contentType);   //$NON-NLS-1$
						firstPartAdded = true;
					}
					
				} else if (contentField.getType() == NativeTypes.BYTE_ARRAY.getType()) {
					if (contentDescriptionField != null) {
						messageBodyPart.setDescription((String)contentDescriptionField.getValue());
					}
					
					String cid = null;
					if (contentIDField == null || contentIDField.getValue() == null || ((String)contentIDField.getValue()).length() == 0) {
						String cidNoBrackets = X_generateUniqueCID(cidNoBracketsList);
						cid = new StringBuilder().append('<').append(cidNoBrackets).append('>').toString();
					} else {
						cid = (String)contentIDField.getValue();
						cidNoBracketsList.add(cid);
					}
					
					messageBodyPart.setContentID(cid);
					
					//Add in the non-standard headers.
					for (MessageField headerField : customHeaderFields) {
						messageBodyPart.setHeader(headerField.getName(), (String)headerField.getValue());
					}					
					
					byte[] contentByteArray = (byte[])contentField.getValue();
					String contentType = null;
					
					boolean hasContentTypeField = true;
					boolean hasContentType = true;
					boolean hasSubType = true;
					boolean isValidFormat = true;
					// Matched case-insensitively, so both 'text/xml' and 'TEXT/plain' count as
					// text.
					boolean startWithText = true;
					if (contentTypeField != null) {
						contentType = contentTypeField.getValue().toString().trim();
						int slashIndex = contentType.indexOf('/');
						int length = contentType.length();
						
						hasContentType = (length != 0);
						hasSubType = (slashIndex != -1 && slashIndex != 0 && slashIndex+1 != length);
						isValidFormat = (StringUtils.count(contentType, '/') == 1);
						startWithText = (contentType.toLowerCase().startsWith("text"));
					} else {
						hasContentTypeField = false;
					}
					
					// Byte content is never labelled as text. Any type starting with 'text', or
					// any type failing the same shape checks as for string parts, becomes
					// application/octet-stream.
					if (!hasContentTypeField || (!hasContentType) || (!hasSubType) || (!isValidFormat) || (startWithText)) {
						contentType = "application/octet-stream";     //$NON-NLS-1$
					}
					
					// Null bytes are sent as an empty body rather than failing in the data source.
					if (contentByteArray == null) {
						contentByteArray = new byte[0];
					}
					
					ByteArrayDataSource source = new ByteArrayDataSource(contentByteArray, contentType);
					messageBodyPart.setDataHandler(new DataHandler(source));
					
					if (!firstPartAdded) {
						multipart.setContentTypeParameter("start", cid);  //$NON-NLS-1$
						multipart.setContentTypeParameter("type", contentType);    //$NON-NLS-1$
						firstPartAdded = true;
					}
				}
				
				// Add the part to the multipart.
				multipart.addBodyPart( messageBodyPart );
			}
			
			// The MimeMessage exists only to serialize the multipart; getDefaultInstance returns a
			// session shared across the JVM.
			Session session = Session.getDefaultInstance(new Properties());
			javax.mail.Message message = new MimeMessage(session);
		    message.setContent(multipart);
		    
		    msgBuffer = new ByteArrayOutputStream();
			message.writeTo(msgBuffer);
			
			// The multipart's content type carries the boundary used in the written body, together
			// with the start and type parameters set above.
			headerContentTypeField.setValue(multipart.getContentType(), NativeTypes.STRING.getType());
			
			// toString decodes with the platform default charset. Everything up to the first blank
			// line is the MimeMessage's own headers, so it is cut off and only the multipart body
			// is kept, while the outer Content-Type travels in the HTTP header instead.
			String messageString = msgBuffer.toString();
			int index = messageString.indexOf("\r\n\r\n"); //$NON-NLS-1$
			if (index != -1) {
				messageString = messageString.substring(index + 4);
			}
			
		    return messageString;
		    
		} catch (MessagingException e) {
			// An exception with a null or empty message is reported by its class name instead.
			String exceptionalMessage = e.getMessage();
			if (exceptionalMessage == null || exceptionalMessage.equals("")) {  //$NON-NLS-1$
				exceptionalMessage = e.getClass().getName();
			}
			throw new GHException("An error occurred while trying to compile the message: " + exceptionalMessage);  //$NON-NLS-1$
		} catch (IOException e) {
			String exceptionalMessage = e.getMessage();
			if (exceptionalMessage == null || exceptionalMessage.equals("")) {  //$NON-NLS-1$
				exceptionalMessage = e.getClass().getName();
			}
			throw new GHException("An error occurred while trying to compile the message: " + exceptionalMessage);  //$NON-NLS-1$
		} finally {
			if (msgBuffer != null) {
				try {
					msgBuffer.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Draws random strings from the shared generator until one is not already in the list, records
	 * it there and returns it without brackets. The loop runs for as long as the draws collide.
	 */
	private String X_generateUniqueCID(List<String> cidNoBracketsList) {
		String cid = null;
		
		boolean generatedUnique = false;
		while (!generatedUnique) {
			cid = s_cid_generator.generateRandomString();
			if (!cidNoBracketsList.contains(cid)) {
				cidNoBracketsList.add(cid);
				generatedUnique = true;
			}
		}
		
		return cid;
	}

	/**
	 * Walks header, then httpDetails, then httpHeaders, both of which must be present. The
	 * returned field is the live entry in the headers message, so setting its value updates the
	 * header.
	 */
	private MessageField X_obtainContentTypeHeaderField(Message header) {
		//Get the HTTP-Details/HTTP-Headers/Content-Type header field.
		MessageField httpDetailsField = header.getChild("httpDetails"); //$NON-NLS-1$
		Message httpDetailsMessage = (Message)httpDetailsField.getValue();
		MessageField httpHeadersField = httpDetailsMessage.getChild("httpHeaders"); //$NON-NLS-1$
		Message httpHeadersMessage = (Message)httpHeadersField.getValue();
		
		MessageField contentTypeField = httpHeadersMessage.getChild(REAL_CONTENT_TYPE);
		if (contentTypeField == null) {
			contentTypeField = new MessageField(REAL_CONTENT_TYPE, null);
			httpHeadersMessage.add(contentTypeField);
		}
		
		return contentTypeField;
	}

	/**
	 * This method will replace the part number tags in the body with the cids of those parts
	 * @param cidNoBracketsList
	 * @param multipartBody
	 */
	private String X_processMimePartLinks(List<String> cidNoBracketsList, String multipartBody) {
		// Resolves the first tag it finds, replaces every occurrence of that exact tag, and
		// recurses until no tag is left, so the recursion depth equals the number of distinct
		// tags. For example, with the list [cidA, cidB], '__PART 1__' becomes cidB, while a
		// non-numeric n or an index past the list end turns the tag into an empty string.
		int xlinkBeginIndex = multipartBody.indexOf(X_PART_CID_TAG_PREFIX);
		if (xlinkBeginIndex != -1) {
			int xlinkEndIndex = multipartBody.indexOf("__", xlinkBeginIndex+X_PART_CID_TAG_PREFIX.length());
			String number = multipartBody.substring(xlinkBeginIndex+X_PART_CID_TAG_PREFIX.length(), xlinkEndIndex);
			
			// Cast the number to an int.
			String cidNoBrackets = null;
			try {
				int cidIndex = Integer.parseInt(number);
				if (cidIndex != -1 && cidIndex < cidNoBracketsList.size()) {
					cidNoBrackets = cidNoBracketsList.get(cidIndex);
				}
			} catch (NumberFormatException e) {
				cidNoBrackets = null;
			}
			
			// Replace the tag with the generated cid if it exists otherwise replace it with a blank string.
			if (cidNoBrackets != null) {
				return X_processMimePartLinks(
									cidNoBracketsList, 
									multipartBody.replaceAll(X_PART_CID_TAG_PREFIX+number+"__", cidNoBrackets));
			}
			
			return X_processMimePartLinks(
					cidNoBracketsList, 
					multipartBody.replaceAll(X_PART_CID_TAG_PREFIX+number+"__", ""));
		}
		
		return multipartBody;
	}

	/**
	 * The boundary runs from 'boundary=' to the next ';', CRLF or the end of the string, with
	 * quotes removed. For example, 'multipart/related; boundary="abc"; type=text/xml' gives abc,
	 * and the body is then split on '--abc'.
	 */
	private Message X_decompileMultipartRelatedMessage(String contentType, String contentValue, Charset charset) throws GHException {
		int boundaryBeginIndex = contentType.indexOf("boundary="); //$NON-NLS-1$
		if (boundaryBeginIndex == -1) {
			throw new GHException("No boundary parameter specified in the content type header."); //$NON-NLS-1$
		}
		
		// Find the end of the boundary
		boundaryBeginIndex = boundaryBeginIndex + "boundary=".length();
		int endIndex = contentType.indexOf(";", boundaryBeginIndex);
		if (endIndex == -1) {
			endIndex = contentType.indexOf("\r\n", boundaryBeginIndex);
			if (endIndex == -1) {
				endIndex = contentType.length();
			}
		}
		
		String boundary = contentType.substring(boundaryBeginIndex, endIndex).replaceAll("\"", "");
		
		String[] parts = contentValue.split(Pattern.quote("--"+boundary));
		
		Message multipartMessage = new DefaultMessage();
		
		MessageField partField;
		for (String part : parts) {
			partField = X_decompilePart(part, charset);
			if (partField != null) {
				multipartMessage.add(partField);
			}
		}
		
		return multipartMessage;
	}

	/**
	 * Returns null for a blank piece or for the closing '--' marker. Any other piece must contain
	 * a blank line separating its headers from its content.
	 */
	private MessageField X_decompilePart(String part, Charset charset) throws GHException {
		String partLowerCase = part.toLowerCase();
		MessageField partField = null;
		if (!part.trim().equals("") && !part.trim().equals("--")) { //$NON-NLS-1$ //$NON-NLS-2$
			Message partMessage = new DefaultMessage();
			partField = new MessageField("part", partMessage, "Part"); //$NON-NLS-1$ //$NON-NLS-2$
			
			Message partHeaderMessage = new DefaultMessage();
			MessageField partHeaderField = new MessageField("header", partHeaderMessage, "Header"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Part header fields
			String contentEncoding = null;
			String contentType = null;
			// Header lines are the text before the first blank line, split on CRLF. The first
			// line, which is the empty rest of the boundary line, is skipped along with any other
			// line without a colon.
			String[] headerLines = part.substring(0, part.indexOf("\r\n\r\n")).split("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String headerString : headerLines) {
				int colonIndex = headerString.indexOf(':');
				if (colonIndex != -1) {
					String headerFieldName = headerString.substring(0, colonIndex);
					String headerFieldValue = headerString.substring(colonIndex+1, headerString.length()).trim();
					
					// Standard headers are renamed to display names so that compile can find them;
					// every header, including Content-Transfer-Encoding, is still kept in the
					// header message.
					if (headerFieldName.equalsIgnoreCase(REAL_CONTENT_DESCRIPTION)) {
						headerFieldName = DISPLAY_CONTENT_DESCRIPTION;
					} else if (headerFieldName.equalsIgnoreCase(REAL_CONTENT_ID)) {
						headerFieldName = DISPLAY_CONTENT_ID;
					} else if (headerFieldName.equalsIgnoreCase(REAL_CONTENT_TYPE)) {
						headerFieldName = DISPLAY_CONTENT_TYPE;
						contentType = headerFieldValue;
					} else if (headerFieldName.equalsIgnoreCase(CONTENT_TRANSFER_ENCODING)) {
						contentEncoding = headerFieldValue;
					}
						
					MessageField headerField = new MessageField();
					headerField.setName(headerFieldName);
					headerField.setValue(headerFieldValue, NativeTypes.STRING.getType());
					
					partHeaderMessage.add(headerField);
				}
			}
			
			// Content
			byte[] contentArray = null;
			String content = ""; //$NON-NLS-1$
			// Content starts after the blank line, and its last two characters, the CRLF before
			// the next delimiter, are dropped.
			int contentBI = partLowerCase.indexOf("\r\n\r\n"); //$NON-NLS-1$
			if (contentBI != -1) {
				contentBI += 4;
				content = part.substring(contentBI, part.length()-2);
			}
			MessageField contentField = new MessageField();
			contentField.setName("content");                       //$NON-NLS-1$
			
			// Check to see if the content will be a string or a array of bytes.
			InputStream is = null;
			InputStream decodedInputStream = null;
			try {
				is = new ByteArrayInputStream( content.getBytes(charset) );
				if (contentEncoding != null) {					
					decodedInputStream = MimeUtility.decode(is, contentEncoding);
				} else {
					decodedInputStream = is;
				}

				// The decoded stream is read one byte at a time into a list and then copied into
				// an array of exactly that size.
				List<Byte> bytesList = new ArrayList<Byte>();
				int b;
				while ((b = decodedInputStream.read()) != -1) {
					bytesList.add((byte)b);
				}
				
				contentArray = new byte[bytesList.size()];
				for (int i = 0; i < bytesList.size(); i++) {
					contentArray[i] = bytesList.get(i);
				}
				
			} catch (MessagingException e) {
				throw new GHException("An error occurred while trying to decompile the message", e); //$NON-NLS-1$
			} catch (IOException e) {
				throw new GHException("An error occurred while trying to decompile the message", e); //$NON-NLS-1$
			} finally {
				if (decodedInputStream != null) {
					try {
						decodedInputStream.close();
					} catch (IOException e) {}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
			}
			
			// A missing type, text types and application/...xml become strings in the body's
			// charset; all others stay bytes. The check is case sensitive.
			if ((contentType == null || contentType.trim().length() == 0) || 
				   contentType.startsWith("text") ||
				   (contentType.startsWith("application") && contentType.endsWith("xml"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				contentField.setValue(new String(contentArray, charset), NativeTypes.STRING.getType());
			} else {
				contentField.setValue(contentArray, NativeTypes.BYTE_ARRAY.getType());
			}
			
			partMessage.add(partHeaderField);
			partMessage.add(contentField);
		}
		
		return partField;
	}
	
	/**
	 * When a non-empty boundary is given, the content type JavaMail generated is replaced by
	 * 'multipart/subtype' carrying only that boundary; otherwise the generated boundary is kept.
	 */
	public static class MimeMultipartWithBoundary extends MimeMultipart {
		public MimeMultipartWithBoundary(String subType) {
			this(subType, null);
		}
		
		public MimeMultipartWithBoundary(String subtype, String boundary) {
			super(subtype);
			if (!StringUtils.isEmptyOrNull(boundary)) {
				ContentType cType = new ContentType("multipart", subtype, null); //$NON-NLS-1$
				cType.setParameter("boundary", boundary); //$NON-NLS-1$
				contentType = cType.toString();
			}
		}	
	}
	
	public static class MimeMultipartWithParametersAndBoundary extends MimeMultipartWithBoundary{
		public MimeMultipartWithParametersAndBoundary(String subtype) {
			super(subtype);
		}
		
		public MimeMultipartWithParametersAndBoundary(String subtype, String boundary) {
			super(subtype, boundary);
		}

		/**
		 * Re-parses the current content type, sets one parameter and stores the result, so the
		 * boundary and earlier parameters are kept; a malformed type throws ParseException.
		 */
		public void setContentTypeParameter(String param, String value) throws ParseException {
			ContentType cType = new ContentType(getContentType());
			cType.setParameter(param, value);
			contentType = cType.toString();
		}
	}
	
	/**
	 * Keeps JavaMail's generated boundary and allows extra content type parameters to be added;
	 * compile uses it to set start and type.
	 */
	public static class MimeMultipartWithParameters extends MimeMultipart {
		public MimeMultipartWithParameters(String subtype) {
			super(subtype);
		}
		
		public void setContentTypeParameter(String param, String value) throws ParseException {
			ContentType cType = new ContentType(getContentType());
			cType.setParameter(param, value);
			contentType = cType.toString();
		}
	}
	
}
