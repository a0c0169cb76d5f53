/*
 * Decodes a hex-encoded DIME message into the message-field tree that DIMEMessageBuilder turns
 * back into bytes. MultiPartDimeInputStream splits the decoded bytes into parts. Each part becomes
 * a record node with a header (TYPE, plus ID when present) and a content field. MIME parts that
 * ContentTypeMapper treats as text become string content decoded with the part's charset. Every
 * other part becomes byte-array content stored as opaque hex, and each record's association ID is
 * then set from its content field's type.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.http.ContentTypeMapper;
import com.talnoro.a3.http.dime.data.DimePart;
import com.talnoro.a3.http.dime.data.DimeTypeNameFormat;
import com.talnoro.a3.http.dime.data.MultiPartDimeInputStream;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.http.HTTPUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.MessagingException;

final class DIMEMessageParser {
	private DIMEMessageParser() {
		throw new AssertionError();
	}

	static MessageFieldNode parseMessage(String dimeMsg, MessageFieldNode factoryNode, boolean setValue) throws Exception {

		// When fromHex returns null, the method returns null rather than an empty tree.
		byte[] data = GeneralUtils.fromHex(dimeMsg);
		if (data != null) {
			MessageFieldNode rootNode = MessageFieldNodes.createMessageNode(factoryNode, ""); //$NON-NLS-1$
			rootNode.setSchemaName(DIMEConstants.SCHEMA_TYPE.text());

			InputStream is = null;
			try {
				is = new ByteArrayInputStream(data);
				MultiPartDimeInputStream mpdis = new MultiPartDimeInputStream(is);
				List<DimePart> atts = mpdis.getParts();
				// Records are added to the root in stream order, and the builder writes the root's
				// children back in that same order.
				for (DimePart part : atts) {
					parseRecord(part, rootNode, setValue);
				}
				return rootNode;
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
		return null;
	}

	private static void parseRecord(DimePart part, MessageFieldNode container, boolean setValue) throws Exception {
		MessageFieldNode recordContainer = MessageFieldNodes.createMessageNode(container, "record"); //$NON-NLS-1$
		recordContainer.setSchemaName(DIMEConstants.SCHEMA_TYPE.text());

		// The header and body must be built before setRecordADID, which inspects the content child
		// to choose the association ID.
		parseHeader(part, recordContainer, setValue);
		parseBody(part, recordContainer, setValue);
		setRecordADID(recordContainer);

		container.addChild(recordContainer);
	}

	private static void parseHeader(DimePart part, MessageFieldNode container, boolean setValue) throws MessagingException {

		MessageFieldNode header = MessageFieldNodes.createMessageNode(container, "header");
		header.setSchemaName(DIMEConstants.SCHEMA_TYPE.text());

		String type = null;
		try {
			type = part.getType();
		} catch (Exception e) {
			// Any failure while reading the type surfaces as MessagingException, the only checked
			// type this method declares.
			throw new MessagingException();
		}
		// An empty string keeps the TYPE field present, because the builder reads TYPE without
		// checking for its absence.
		if (type == null) {
			type = ""; //$NON-NLS-1$
		}
		appendStringField(header, "TYPE", type, setValue);

		String id = part.getId();
		if (id != null) {
			appendStringField(header, "ID", id, setValue);
		}
		container.addChild(header);
	}

	private static void parseBody(DimePart part, MessageFieldNode container, boolean setValue) throws MessagingException, IOException,
			Exception {
		DimeTypeNameFormat format = part.getTypeNameFormat();
		// Only MIME-format parts are tested for text. URI, unknown and no-data parts always land
		// in a binary field, even if their data is textual.
		if (format == DimeTypeNameFormat.MIME) {
			String type = part.getType();
			if (ContentTypeMapper.INSTANCE.isText(type)) {
				String value = processCharacterData(part.getData(), type);
				appendStringField(container, "content", value, setValue);
			} else {
				byte[] value = processBinaryData(part.getData());
				appendByteArrayField(container, "content", value, setValue);
			}
		} else {
			// we do not know how to process the TypeNameFormat value so we'll
			// place the data in a binary field.
			byte[] value = processBinaryData(part.getData());
			appendByteArrayField(container, "content", value, setValue);
		}
	}

	private static void setRecordADID(MessageFieldNode part) {
		MessageFieldNode contentChild = MessageFieldNodes.getNodeAtPath(part, new String[] { "content" });
		if (contentChild != null) {
			String rootID = null;
			// The native type is mapped to the association ID the builder switches on: STRING
			// gives text_record and BYTE_ARRAY gives binary_record. Any other type leaves rootID
			// null, and that null is still passed to setAssocDef.
			int type = contentChild.getType().getType();
			if (type == NativeTypes.STRING.getType()) {
				rootID = "text_record";
			} else if (type == NativeTypes.BYTE_ARRAY.getType()) {
				rootID = "binary_record";
			}
			part.setAssocDef(rootID);
		}
	}

	/**
	 * The expression is always set to the value; setValue additionally stores the value itself.
	 */
	private static void appendStringField(MessageFieldNode container, String name, String value, boolean setValue) {
		MessageFieldNode field = container.createNewNode();
		field.setName(name);
		field.setType(NativeTypes.STRING.getInstance());
		field.setExpression(value, field.getType());
		field.setSchemaName(DIMEConstants.SCHEMA_TYPE.text());
		if (setValue) {
			field.setValue(value, field.getType());
		}
		container.addChild(field);
	}

	private static void appendByteArrayField(MessageFieldNode container, String name, byte[] value, boolean setValue) {
		// Bytes are kept as hex text passed through AttachmentUtils.getOpaqueValue, and that
		// string is used as the expression and, if setValue is true, as the value.
		String hex = GeneralUtils.toHex(value);
		hex = AttachmentUtils.getOpaqueValue(hex);

		MessageFieldNode field = container.createNewNode();
		field.setName(name);
		field.setType(NativeTypes.BYTE_ARRAY.getInstance());
		field.setExpression(hex, field.getType());
		field.setSchemaName(DIMEConstants.SCHEMA_TYPE.text());
		if (setValue) {
			field.setValue(hex, field.getType());
		}
		container.addChild(field);
	}

	/**
	 * Copies the input byte by byte, giving a new array with the same content; an empty input
	 * yields an empty array.
	 */
	private static byte[] processBinaryData(byte[] bytes) throws IOException {

		try (InputStream is = new ByteArrayInputStream(bytes); ByteArrayOutputStream os = new ByteArrayOutputStream();) {
			int b;
			while ((b = is.read()) != -1) {
				os.write(b);
			}
			return os.toByteArray();
		}
	}

	private static String processCharacterData(byte[] bytes, String type) throws IOException {

		StringBuilder b = new StringBuilder();

		// The charset is derived from the MIME type and the data. If it comes back null,
		// createReader uses the platform default charset.
		String charset = HTTPUtils.getCharsetForMimeType(type, bytes);

		try (Reader br = createReader(new ByteArrayInputStream(bytes), charset)) {
			char[] buf = new char[1024];
			int read;
			// Only the count actually read is appended each time, so a short final chunk adds no
			// stale characters from earlier reads.
			while ((read = br.read(buf)) != -1) {
				b.append(buf, 0, read);
			}
		}

		return b.toString();
	}

	private static BufferedReader createReader(InputStream in, String charset) throws UnsupportedEncodingException {
		if (charset == null) {
			return new BufferedReader(new InputStreamReader(in));
		}
		return new BufferedReader(new InputStreamReader(in, charset));
	}

}
