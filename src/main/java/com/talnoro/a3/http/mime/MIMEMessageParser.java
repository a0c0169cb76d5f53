package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.bytes.ByteArrayConstants;
import com.talnoro.a3.http.ContentTypeMapper;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StreamUtils;
import com.google.common.base.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;

/**
 * Turns a raw MIME message into a tree of message field nodes. The tree has a header node, then a
 * content node that is a string field, a byte array field or a nested multipart node. Each part is
 * tagged with a root ID that describes its content.
 */
public final class MIMEMessageParser {
	/**
	 * These are the standard header names. Incoming names that match one of them, ignoring case,
	 * are rewritten to this spelling. That lets the exact string comparisons further on see them.
	 */
	private static final Set<String> S_specificationHeaders;
	private final boolean setValue;
	private final boolean prefer7BitData;

	static {
		Set<String> s = new HashSet<String>();
		s.add("Content-ID");
		s.add("Content-Type");
		s.add("Message-ID");
		s.add("MIME-Version");
		s.add("Content-Transfer-Encoding");
		s.add("Content-Disposition");
		s.add("Content-Description");

		S_specificationHeaders = Collections.unmodifiableSet(s);
	}
	
	/**
	 * @param setValue whether to set the value of all field nodes (if false, only expressions are set)
	 * @param prefer7BitData whether the incoming data can be assumed to be 7 bit data and hence can be handled 
	 * using String.getBytes(<encoding>). This context typically occurs where the incoming data is from a live
	 * system as against message data format plugins which read some source data format (which may be extracted
	 * from other formats).
	 */
	public MIMEMessageParser(boolean setValue, boolean prefer7BitData) {
		this.setValue = setValue;
		this.prefer7BitData = prefer7BitData;
	}
	
    public MessageFieldNode parseMessage(String mimeMsg, MessageFieldNode factoryNode) throws Exception {
    
		MessageFieldNode rootNode = MessageFieldNodes.createMessageNode(factoryNode, "");
		rootNode.setSchemaName(MIMEConstants.SCHEMA_TYPE.text());
			
    	InputStream is = null;
    	try {
    		// With 7 bit data the text is used as is, read as UTF-8 bytes. Otherwise the string
    		// must be a hex dump of the raw bytes, and a malformed hex string fails here before
    		// any node is filled in.
    		if (prefer7BitData) {
    			is = new ByteArrayInputStream(mimeMsg.getBytes("utf8"));
    		} else {
				is = new ByteArrayInputStream(GeneralUtils.convertHexStringToBytes(mimeMsg));
    		}
			MimeBodyPart p = new MimeBodyPart(is);
			parseMsg(p, rootNode);
		} finally {
			if (is != null) {
				is.close();
			}
		}
        
    	return rootNode;
    }
    

   
   
    /**
     * Parse the message.
     *  
     * @param p The part that is a message
     * @param container The message container
     * @throws Exception
     */
    private void parseMsg(Part p, MessageFieldNode container) throws Exception {    	
        // The header node is added before the content node, so it is always the first child.
        // setPartADID needs the content child to be present already, so it must run last.
        parseHeader(p, container, true/*message*/);
        parseBody(p, container);
        setPartADID(container);
    }
    
    
    
    /**
     * Parse a MIME part.
     *  
     * @param p The part to parse
     * @param container The container for the message fields.
     * @throws Exception
     */
    private void parsePart(Part p, MessageFieldNode container) throws Exception {    	
        parseHeader(p, container, false/*part*/);
        parseBody(p, container);
        setPartADID(container);
    }
    
    /**
     * Parse headers. 
     * 
     * @param p
     * @param container
     * @throws MessagingException
     */
    private void parseHeader(Part p, MessageFieldNode container, boolean isMsg) throws MessagingException {
        MessageFieldNode header = MessageFieldNodes.createMessageNode(container, "header");
        header.setSchemaName(MIMEConstants.SCHEMA_TYPE.text());
        header.setMetaType("Header");
        
        Enumeration<Header> headers = p.getAllHeaders();
        
        while (headers.hasMoreElements()) {
        	 Header field = headers.nextElement();
        	 String name = getCanonicalName(field.getName());
        	 String value = field.getValue();
        	 
        	 if (userEditableHeader(name, value)) {
        		 // This relies on getCanonicalName, so a header sent as "content-type" is still
        		 // matched here.
        		 if (name.equals("Content-Type")) {
        			 // The boundary is now being dynamically updated, so do not
        			 // show it and hide it from the user.
        			 value = removeBoundary(value);
        		 }
        		 
        		 appendStringField(header, name, value);
        	 }
        }
        
       container.addChild(header);
    }

	private boolean userEditableHeader(String name, String value) {
		switch (name) {
			case "Content-Transfer-Encoding":
				// if the data is base 64 encoded then allow the user to edit the header
				// otherwise, if it's 7bit data then hide this header because it's always 
				// generated at send time (base on the types of the incoming data).
				return this.prefer7BitData ? ! MIMEUtils.is7bitEncoded(value) : true;
			case "MIME-Version":
			case "Message-ID":
				return false;
			default:
				return true;
		}
	}

	private static String removeBoundary(String value) {
		// Only a boundary parameter that comes after a ';' is matched. Given "multipart/mixed;
		// boundary=abc; type=x", the result is "multipart/mixed; type=x". When boundary is the
		// last parameter, everything from its ';' onward is cut off.
		Matcher m = Pattern.compile(";\\s*boundary=").matcher(value);
		if (m.find()) {
			int start = m.start();
			int end = value.indexOf(';', start + 1);
			if (end == -1) {
				return value.substring(0, start).trim();
			}
			else {
				return (value.substring(0, start) + value.substring(end)).trim();
			}
		}
		return value;
	}

	private static String getCanonicalName(String name) {
		for (String header : S_specificationHeaders) {
			if (header.equalsIgnoreCase(name)) {
				return header;
			}
		}
		
		return name;
	}
    
    /**
     * Parse content of MIME part.
     * 
     * @param p
     * @param container
     * @throws MessagingException
     * @throws IOException
     * @throws Exception
     */
    private void parseBody(Part p, MessageFieldNode container) throws MessagingException, IOException, Exception {
        try {
        	// Plain text is checked before the catch-all branch so that it always ends up as a
        	// string field, whatever object getContent returns.
        	if (p.isMimeType("text/plain")) {
        		// For the plain/text case.
        		
        		appendStringField(container, "content", (String)p.getContent());
        		
        	} else if (p.isMimeType("multipart/*")) {
        		// Multipart case.
        		
        		MessageFieldNode contents = MessageFieldNodes.createMessageNode(container, "content");
	            contents.setSchemaName(MIMEConstants.SCHEMA_TYPE.text());
	            contents.setMetaType("multipart/*");
	        	// Each body part goes into its own "part" node under a single "content" node. The
	        	// parts keep their original order, and nested multiparts are handled by recursion
	        	// through parsePart.
	        	Multipart mp = (Multipart)p.getContent();
	        	int count = mp.getCount();
	            for (int i = 0; i < count; i++) {
	            	MessageFieldNode part = MessageFieldNodes.createMessageNode(contents, "part");
	            	part.setSchemaName(MIMEConstants.SCHEMA_TYPE.text());
	            	parsePart(mp.getBodyPart(i), part);
	            	contents.addChild(part);
	            }
	            
	            container.addChild(contents);
		        // This returns early so the multipart content node is not handled by the
		        // single-content branches below.
		        return; // return from function.
        	} else if (p.isMimeType("message/rfc822")) {
        		// Ignore the RFC 822 content.
        	} else if (p.isMimeType("message/disposition-notification")) {
        		Object content = p.getContent();
        		// Notification content is added only when it comes as a stream, and it is decoded
        		// as US-ASCII. Any other content type leaves the part with no content node.
        		if (content instanceof InputStream) {
    				String notificationValue = new String(StreamUtils.streamToBytes((InputStream)content), Charsets.US_ASCII);
    				appendStringField(container, "content", notificationValue);
    			}
        	} else {
	            // Handle all the other types . . .
	            Object o = p.getContent();
	            
	        	if (o instanceof String) {
	        		
	        		appendStringField(container, "content", (String)o);
	        		
	    		} else if (o instanceof InputStream) {
	    			appendByteArrayField(p, container, "content", processBytes((InputStream)o));
	    		} else if (o instanceof byte[]) {
					appendByteArrayField(p, container, "content", (byte[])o);
	    		} else {
	    			// unknown type
	    			appendStringField(container, "content", String.valueOf(o));
	    		}
            }
        	
        } catch (Exception e) {
        	// The stack trace is printed and the exception is rethrown unchanged. Nodes added
        	// before the failure stay in the container.
        	e.printStackTrace();
            throw e;
        }
    }
    
    
    /**
     * Work out the ADID that best represents the content of the part.
     *  
     * @param part
     */
    private void setPartADID(MessageFieldNode part) {
    	MessageFieldNode contentChild = MessageFieldNodes.getNodeAtPath(part, new String[] { "content"});
    	
    	if (contentChild != null) {
    		String rootID = null;
    		// The core type takes precedence over the declared type when it is present.
    		int type = (( contentChild.getCoreType() != null ) ? contentChild.getCoreType().getType() : contentChild.getType().getType());
			if (type == NativeTypes.STRING.getType()) {
    			rootID = "text_root";
    		} else if (type == NativeTypes.BYTE_ARRAY.getType()) {
    			rootID = "binary_root";
    		} else if (type == NativeTypes.MESSAGE.getType() && 
    				"multipart/*".equals(contentChild.getMetaType())) {
    			rootID = "multipart_root";
    			part.setMetaType("Multipart");
    		}
   		
    		// If the content type matches none of the cases, rootID stays null, and null is what
    		// gets set as the associated definition.
    		part.setAssocDef(rootID);
    	}
    	
    }


	private void appendStringField(MessageFieldNode container, String name, String value) {
		MessageFieldNode field = container.createNewNode();
        field.setName(name);
        field.setType(NativeTypes.STRING.getInstance());
		// The expression is always set. The value is set only when setValue was requested in the
		// constructor.
		field.setExpression(value, field.getType());
		field.setSchemaName(MIMEConstants.SCHEMA_TYPE.text());
		if (setValue) {
			field.setValue(value, field.getType());
		}
        container.addChild(field);
	}


	private void appendByteArrayField(Part p, MessageFieldNode container, String name, byte[] value) throws MessagingException {
		String hex = GeneralUtils.toHex(value);
		// The hex text is passed through AttachmentUtils before it is stored, so the field holds
		// the opaque form and not the raw hex.
		hex = AttachmentUtils.getOpaqueValue(hex);
		MessageFieldNode field = container.createNewNode();
		field.setName(name);
		field.setType(NativeTypes.BYTE_ARRAY.getInstance());
		field.setExpression(hex, field.getType());
		field.setSchemaName(MIMEConstants.SCHEMA_TYPE.text());
		if (setValue) {
			field.setValue(hex, field.getType());
		}
		
		// When the part's content type maps to text, a byte array formatter is applied so the
		// bytes are shown as editable text.
		if (ContentTypeMapper.INSTANCE.isText(p.getContentType())) {
			expandByteArrayToText(field);
		}
		
		container.addChild(field);
	}


	private static void expandByteArrayToText(MessageFieldNode field) {
		MessageEditorActionUtils.applyFormatterToNode(
				new ApplyFormatterToNodeParameter("byte_array_encoding_node_formatter", StaticSchemaProvider.getSchemaProvider(), WorkspaceSettings.getInstance()).schema(ByteArrayConstants.INLINE_SCHEMA_TYPE.text(), "ByteArray"), 
				field);
	}
    
    /**
     * Reads the stream one byte at a time until end of stream. Empty input gives an empty array,
     * never null. The input stream itself is left open.
     */
    private static byte[] processBytes(InputStream is) throws IOException {
    	byte[] ret = null;
    	ByteArrayOutputStream os = null;
    	try {
    		os = new ByteArrayOutputStream();
    		
    		int b;
    		while ((b = is.read()) != -1) {
    			os.write(b);
    		}
    		
    		ret = os.toByteArray();
    	} finally {
    		if (os != null) {
    			os.close();
    		}
    	}
    	
		return ret;
    }
}
