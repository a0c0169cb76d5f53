/*
 * Serializes an expanded MIME node tree into message text or bytes using JavaMail. buildMessage
 * walks the tree through buildPart. Each node's "header" children become headers, and its
 * "content" child becomes text, binary or a nested multipart. Along the way it collects body parts
 * keyed by magic tag, plus the tag references found in text content. Before the message is
 * written, referenced parts get content IDs; after it, a DYNAMIC_CONTENT block mapping each tag to
 * its ID is appended. In an OData context, multipart boundaries come from the envelope's content type.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.http.MimeTypeFormatter;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.type.NativeTypes;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringUtils;

/**
 * Converts a MessageFieldNode object structure into a JavaMail Message object.
 */
public final class MIMEMessageBuilder {
	 
    /**
     * Supplies the message and multipart objects, so setMimeObjectFactory can substitute other
     * implementations.
     */
    interface MIMEObjectFactory{
    	/**
    	 * Null means no particular boundary is requested for the multipart.
    	 */
    	String NO_SPECIFIC_BOUNDARY = null;
    	MimeMessage createMessage(Session s);  
 		MimeMultipart createMultipart(Part p, String boundary);
    }
    
    private static class DefaultMimeMessageFactory implements MIMEObjectFactory {
    	public MimeMessage createMessage(Session s) {
    		return new MimeMessage(s);
    	}

    	/**
    	 * Copies the parent part's Content-Type subtype and parameters onto the new multipart. For
    	 * example, "multipart/mixed; type=x; boundary=a" gives subtype "mixed" with parameter
    	 * type=x and the boundary argument. An unparsable header, or one with no subtype, gives a
    	 * "related" multipart instead.
    	 */
    	public MimeMultipart createMultipart(Part p, String boundary) {
            // prepare to apply any content type parameters to a multipart its parent is a multipart
    		ContentType ct;
    		
    		// can get an exception if the content type has no subtype
			try {
				ct = new ContentType(p.getContentType());
			} catch (MessagingException e1) {
				return new MimeMultipart("related");
			}
			if (StringUtils.isNotBlank(ct.getSubType())) {
				MimeTypeFormatter.MimeMultipartWithParametersAndBoundary param = new MimeTypeFormatter.MimeMultipartWithParametersAndBoundary(ct.getSubType(), boundary);
				if (ct.getParameterList() != null) {
					Enumeration<String> names = ct.getParameterList().getNames();
					while (names.hasMoreElements()) {
						String name = names.nextElement();
						// The old boundary parameter is dropped because the boundary argument
						// supplies it.
						if (!"boundary".equals(name)) {
							try {
								param.setContentTypeParameter(name, ct.getParameter(name));
							} catch (ParseException e) {
								// parameter is skipped
							}
						}
					}
					return param;
				} else {
					return param; 
				}
			} else {
				return new MimeTypeFormatter.MimeMultipartWithBoundary("related",boundary);
			}
		}
    }
    
	private MIMEObjectFactory mimeObjectFactory = new DefaultMimeMessageFactory();


    /** Should the message be built by getting values from the message fields? */
    private final boolean getValue;

    /** flag to indicate if the content transfer encoding should be 7bit or binary */
    private final boolean prefer7BitData;
    
    /**
     * True only when built with a node whose envelope reports a non-empty OData version.
     */
    private boolean oDataContext;

    /**
     * Used to read the OData version and content type; stays null with the two-argument
     * constructor.
     */
    private MessageFieldNode node;
    
    public MIMEMessageBuilder(boolean getValue, boolean prefer7BitData) {
    	this.getValue = getValue;
    	this.prefer7BitData = prefer7BitData; 
    	this.oDataContext = false;
    }
    
    public MIMEMessageBuilder(MessageFieldNode node, boolean getValue, boolean prefer7BitData) {
        this(getValue, prefer7BitData);
        final String oData = HttpUtils.getOdataVersion((Envelope) new A3MsgNode(node, null), true);
        // Null and empty version strings both mean no OData context.
        final boolean oDataValue = "".equals(oData) || oData == null ? false : true;
    	oDataContext = oDataValue;
    	this.node = node;
    }
    
	/**
     * Builds a message based on the fields of the tree associated with the message.
     *
     * @param rootNode The root schema message node.
     * @return the serialized message, as a String when 7bit data is preferred, otherwise as bytes
     * @throws Exception 
     */
    public Object buildMessage( MessageFieldNode rootNode ) throws Exception {

		final MessageFieldNode node = rootNode;
		// Built from system properties; the same session is later used to generate content IDs.
		final Session s = Session.getInstance(System.getProperties());

		// build the base message with the full multipart structure
		MimeMessage message = mimeObjectFactory.createMessage(s);
		
		// Only contains the referenced parts
		Set<String> magicTags = new HashSet<String>();

        Map<String,MimeBodyPart> parts = new LinkedHashMap<String, MimeBodyPart>(); // this is the stable reference to the parts in the tree as they map to MIME parts
		
		// The root's headers and content go onto the message itself, while nested parts become
		// MimeBodyParts.
		this.buildPart(node, message, parts, magicTags);
		// Only parts that some text content referenced by tag appear in the block, each with its
		// content ID.
		String magicTagBlock = createMagicTagBlock(updateParts(magicTags, parts, s));
		// Must run before writeTo so that headers such as MIME-Version and Content-Type are
		// brought in line with the content.
		message.saveChanges();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Closing the buffered stream flushes it into os, so toByteArray below sees everything
		// written.
		try (OutputStream bos = new BufferedOutputStream(os)) {
			message.writeTo(bos);
		} catch (IOException e) {
			// Unexpected exception
			throw e;
		} catch (MessagingException e) {
			//unexpected exception
			throw e;
		}

		byte[] bytes = os.toByteArray();
		// 7-bit output is decoded as UTF-8 and the block appended as text. Otherwise the block's
		// UTF-8 bytes follow the raw message bytes.
		if (prefer7BitData) {
			String string = new String(bytes, "utf8");
			if (StringUtils.isNotBlank(magicTagBlock)) {
				string += magicTagBlock;
			}
			return string;
		} else {
			return appendMagicTagBlock(bytes, magicTagBlock);
		}
	}

    /**
     * Returns the input array when the block is blank. Otherwise it returns a new array: for
     * example, 100 message bytes and a 40-byte block give 140 bytes.
     */
    private static byte[] appendMagicTagBlock(byte[] bytes, String magicTagBlock) throws UnsupportedEncodingException {
    	if (StringUtils.isBlank(magicTagBlock)) {
    		return bytes;
    	}
    	byte[] magicTagBlockBytes = magicTagBlock.getBytes("utf8");
    	byte[] appendedBytes = new byte[bytes.length + magicTagBlockBytes.length];
    	System.arraycopy(bytes, 0, appendedBytes, 0 , bytes.length);
    	System.arraycopy(magicTagBlockBytes, 0, appendedBytes, bytes.length , magicTagBlockBytes.length);

    	return appendedBytes;
	}

	/**
	 * Headers are written before the body so that buildBody's Content-Type and encoding lookups
	 * see the values from the tree.
	 */
	private void buildPart(MessageFieldNode container, MimePart p, Map<String, MimeBodyPart> parts, Set<String> magicTags) throws Exception {
        
        this.buildHeader(container, p);
        this.buildBody(container, p, parts, magicTags);
	}

	private void buildHeader(MessageFieldNode container, Part p) throws Exception {
        
		MessageFieldNode headerNode = MessageFieldNodes.getNodeAtPath(container, new String[] { "header" });
		
		Set<String> setHeaders = new HashSet<String> ();
		
        for (MessageFieldNode headerField : headerNode.getChildren()) {

    		String name = headerField.getName();
    		String value = headerField.getExpression(getValue);
    		// A null expression becomes an empty header value.
    		if (value == null) {
    			value = "";
    		}
    		
    		// if a header appears more than once then it'l take multiple lines
    		if (setHeaders.add(name.toLowerCase())) {
    			// Names are compared lower-cased. The first "Content-Type" replaces any existing
    			// value, and a later "content-type" is added as an extra header line.
    			p.setHeader( name, value );
    		} else {
    			p.addHeader(name, value);	
    		}
    		
        }
	}
	
	private void buildBody(MessageFieldNode container, MimePart p, Map<String,MimeBodyPart> parts, Set<String> magicTags) throws Exception {
        MessageFieldNode contentNode = MessageFieldNodes.getNodeAtPath(container, new String[] { "content" });
        // Dispatch compares the content node type with the NativeTypes instances by identity; a
        // content node that matches none leaves the part without a body.
        if (contentNode.getType() == NativeTypes.STRING.getInstance()) {
            buildTextContent(p, magicTags, contentNode);
        }
        else if (contentNode.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
        	buildBinaryContent(p, contentNode);
        }
        else if (contentNode.isMessage()) {
        	buildMultipartContent(p, parts, magicTags, contentNode);
        }		
	}
	private void buildTextContent(MimePart p, Set<String> magicTags, MessageFieldNode text) throws MessagingException {
		String value = text.getExpression(getValue);
		if (value != null) {
			// Tag references are gathered so that only the referenced parts get content IDs before
			// the message is written.
			magicTags.addAll(MIMEUtils.extractMagicTagRefs(value));
		} else {
			value = "";
		}
		
		String mimeType = getContentType(p, "text/plain; charset=UTF-8");
        // Read before setContent, which clears the content headers, so that a
        // Content-Transfer-Encoding from the tree can be restored afterwards.
        String encoding = p.getEncoding();
        p.setContent(value, mimeType);
        
        // If the user has actually set the contentType, then we need to use their one. Otherwise use default.
        p.setHeader("Content-Type", mimeType);
        
        setContentTransferEncoding(p, encoding);
	}
	
	private void buildBinaryContent(MimePart p, MessageFieldNode attachment) throws MessagingException {
		String mimeType = getContentType( p, "application/octet-stream" );
		String encoding = p.getEncoding();

        // action type 9: the field holds a file name whose content is attached
        if (getValue && (attachment.getPrimaryAction().getActionType() == 9)) {
        	// The expression is a file path. The FileTypeMap makes the data source report the
        	// part's chosen content type instead of one derived from the file name.
        	FileDataSource fds = new FileDataSource(attachment.getExpression());
        	fds.setFileTypeMap(new FileTypeMap(){

				@Override
				public String getContentType(File file) {
					return mimeType;
				}

				@Override
				public String getContentType(String filename) {
					return mimeType;
				}});
            p.setDataHandler(new DataHandler(fds));
        }else{
            // Otherwise the field's own bytes are attached under the chosen content type.
            byte[] value = AttachmentUtils.getBytesValue(getValue, attachment);
            p.setDataHandler(new DataHandler(new ByteArrayDataSource(value, mimeType)));
        }
        p.setHeader("Content-Type", mimeType);
        setContentTransferEncoding(p, encoding);
	}

	private String getContentType(MimePart p, String defaultValue) throws MessagingException {
		String[] header = p.getHeader( "Content-Type");
		// Only the first Content-Type value counts; a missing or blank header gives the default.
		if (header == null || StringUtils.isBlank(header[0])) {
			return defaultValue;
		} else {
			return header[0];
		}
	}

	private void buildMultipartContent(MimePart p, Map<String,MimeBodyPart> parts, Set<String> magicTags, MessageFieldNode mimeMsg) throws Exception, MessagingException {
		// In an OData context the boundary comes from the envelope's Content-Type. For example,
		// "multipart/mixed; boundary=batch_1" gives "batch_1".
		String boundary = oDataContext? extractOdataBoundary() : MIMEObjectFactory.NO_SPECIFIC_BOUNDARY;
		Multipart multipart = mimeObjectFactory.createMultipart(p, boundary);

		for (MessageFieldNode part : mimeMsg.getChildren()) {
			MimeBodyPart bodyPart = new MimeBodyPart();

			// Each child is built recursively with the same map and tag set, so parts nested at
			// any depth are registered too.
			this.buildPart(part, bodyPart, parts, magicTags);
			multipart.addBodyPart(bodyPart);
			// map from the magic tag name to the real parts
			parts.put( "__" + MIMEUtils.getMagicTagName(part) + "__", bodyPart ); 
		}


		String encoding = p.getEncoding();
		p.setContent(multipart);
		// Unlike text and binary content, a multipart gets no "binary" default when the part had
		// no encoding.
		if (encoding != null) {
			setContentTransferEncoding(p, encoding);
		}

		
	}


	private String extractOdataBoundary() {
        final String contentType = HttpUtils.getContentType((Envelope) new A3MsgNode(node, null), true);
		
    	return getMimePartBoundary(contentType);
	}
	
	/**
	 * Returns the text after the first '=' in the first ';'-separated segment containing
	 * "boundary", trimmed. Quotes are kept, so boundary="b1" gives "b1" with its quotes. Returns
	 * null for empty input or when no segment qualifies.
	 */
	static String getMimePartBoundary( String contentType) {
		if (StringUtils.isEmpty(contentType)) {
			return null;
		}
    	String[] all = contentType.split(";");
    	for (String current : all) {
    		
    		if (current.contains("boundary") && current.indexOf("=") > 0) {
    			final String res = current.substring(current.indexOf("=")+1);
    			return res.trim();
    		}
    	}
		return null;
	}

	/**
	 * An explicit encoding always wins. With none, binary output gets "binary" and 7-bit output
	 * leaves the header unset.
	 */
	private void setContentTransferEncoding(MimePart p, String encoding) throws MessagingException {
        if (StringUtils.isNotBlank(encoding)) {
            p.setHeader("Content-Transfer-Encoding", encoding);
        }
        else if (!prefer7BitData) {
            p.setHeader("Content-Transfer-Encoding", "binary");
        }
    }


	/**
	 * Returns a map from each referenced "__tag__" key to its content ID without angle brackets.
	 * Parts that lack an ID are first given a generated one.
	 */
	private static Map<String, String> updateParts(Set<String> magicTags, Map<String, MimeBodyPart> parts, Session s) {
		Map<String, String> ret = new HashMap<String, String>();
		// retainAll on the key view removes unreferenced entries from the parts map itself.
		parts.keySet().retainAll(magicTags);
		
		for (Map.Entry<String, MimeBodyPart> entry : parts.entrySet()) {
			MimeBodyPart p = entry.getValue();
			try {
				String contentID = p.getContentID();
				if (contentID == null) {
					contentID = MIMEUtils.getUniqueContentIDValue(s);
					p.setContentID("<" + contentID + ">");
				} 
				
				// IDs are stored bare, so "<abc@host>" becomes "abc@host"; generated IDs get
				// brackets only in the header.
				if (contentID.startsWith("<") && contentID.endsWith(">")) {
					contentID = contentID.substring(1, contentID.length() -1);
				}
				ret.put(entry.getKey(), contentID);
			} catch (MessagingException e) {
				// part is left out of the block
			}
		}

		return ret;
	}
	
	/**
	 * An empty map gives an empty string, which callers treat as no block. Otherwise it gives one
	 * "key=id" line per part between the markers, for example
	 * "---DYNAMIC_CONTENT\n__a__=x\nDYNAMIC_CONTENT---", with no trailing newline.
	 */
	private static String createMagicTagBlock(Map<String, String> magicTagBlock) {
		StringBuilder b = new StringBuilder();

		if (!magicTagBlock.isEmpty()) {
			b.append("---DYNAMIC_CONTENT");
			b.append('\n');

			for (Map.Entry<String, String> referencedPart : magicTagBlock.entrySet()) {
				b.append(referencedPart.getKey());
				b.append('=');
				b.append(referencedPart.getValue());
				b.append('\n');
			}

			b.append("DYNAMIC_CONTENT---");
		}
		return b.toString();
	}

	/**
	 * Replaces the default factory; it takes effect for the buildMessage calls that follow.
	 */
	void setMimeObjectFactory(MIMEObjectFactory mimeObjectFactory) {
		this.mimeObjectFactory = mimeObjectFactory;
	}
	
	

}
