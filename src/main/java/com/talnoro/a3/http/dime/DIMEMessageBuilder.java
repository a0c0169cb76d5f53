/*
 * Serialises a message-field tree back into DIME bytes, reversing what DIMEMessageParser builds.
 * Each child of the root is one record. Its header TYPE and optional ID are read, and TYPE picks
 * the type-name format. The record's association ID, text_record or binary_record, decides whether
 * the content is encoded text or raw bytes. Built parts are collected in a DimeMultiPart, which
 * writes them in child order into an in-memory buffer.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.http.dime.data.DimeMultiPart;
import com.talnoro.a3.http.dime.data.DimePart;
import com.talnoro.a3.http.dime.data.DimeTypeNameFormat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Iterator;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

final class DIMEMessageBuilder {

	/**
	 * Throwing here means no instance can be made, even by reflection; every member is static.
	 */
	private DIMEMessageBuilder() {
		throw new AssertionError();
	}

	static byte[] buildMessage(MessageFieldNode rootNode, boolean getValue) throws Exception {
		ByteArrayOutputStream os = null;
		BufferedOutputStream bos = null;

		try {
			os = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(os);
			DimeMultiPart dmp = new DimeMultiPart();
			Iterator<MessageFieldNode> it = rootNode.getChildren().iterator();
			while (it.hasNext()) {
				addRecord(it.next(), dmp, getValue, !it.hasNext());
			}
			// Flushing must come before toByteArray, because BufferedOutputStream holds written
			// bytes in its own buffer and the array would otherwise miss the tail.
			dmp.write(bos);
			bos.flush();
			return os.toByteArray();
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	private static void addRecord(MessageFieldNode recordNode, DimeMultiPart dmp, boolean getValue, boolean last)
			throws Exception {
		MessageFieldNode headerNode = MessageFieldNodes.getNodeAtPath(recordNode, new String[] { "header" });
		// TYPE is later read without a null check, so every record header must carry it; the
		// parser always writes one, using an empty string when the part has no type.
		MessageFieldNode typeField = MessageFieldNodes.getNodeAtPath(headerNode, new String[] { "TYPE" });
		MessageFieldNode idField = MessageFieldNodes.getNodeAtPath(headerNode, new String[] { "ID" });

		String type = typeField.getExpression(getValue);
		DimeTypeNameFormat format = getFormat(type);

		String id = null;
		if (idField != null) {
			id = idField.getExpression(getValue);
		}

		// A null record means the association ID was neither known value, or the content was null,
		// so no part is added for it.
		DimePart record = buildRecord(recordNode, getValue, type, id, format);
		if (record != null) {
			dmp.addBodyPart(record);
		}
	}

	private static DimePart buildRecord(MessageFieldNode recordNode, boolean getValue, String type, String id, DimeTypeNameFormat format)
			throws Exception {
		String containerID = recordNode.getAssocDefID();
		MessageFieldNode contentNode = MessageFieldNodes.getNodeAtPath(recordNode, new String[] { "content" });
		if ("text_record".equals(containerID)) {
			return buildTextRecord(format, type, id, contentNode, getValue);
		} else if ("binary_record".equals(containerID)) {
			byte[] value = AttachmentUtils.getBytesValue(getValue, contentNode);
			if (value != null) {
				return new DimePart(value, format, type, id);
			}
		}

		return null;
	}

	private static DimePart buildTextRecord(DimeTypeNameFormat format, String type, String id, MessageFieldNode container, boolean getValue)
			throws Exception {
		String textContent = container.getExpression(getValue);
		if (textContent != null) {
			Charset charset = null;
			// For MIME types the text is encoded with the declared charset, and getContentType
			// adds charset=UTF-8 when none is given; the type string is also rewritten so the
			// written header states that charset. Every other format is encoded as UTF-8.
			if (format == DimeTypeNameFormat.MIME) {
				ContentType ct = getContentType(type);
				if (ct != null) {
					charset = Charset.forName(ct.getParameter("charset")); //$NON-NLS-1$
					type = ct.toString();
				}
			} else {
				charset = Charset.forName("UTF-8");
			}
			return new DimePart(textContent.getBytes(charset), format, type, id);
		}
		return null;
	}

	private static ContentType getContentType(String type) {
		try {
			ContentType ct = new ContentType(type);
			String charset = ct.getParameter("charset");
			if (charset == null) {
				ct.setParameter("charset", "UTF-8");
			}
			return ct;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The content-type syntax is tried first, so a string that parses both as a content type and
	 * as a URI is classed MIME. A null type gives NODATA, and an empty type (a record without
	 * one) or a string neither parser accepts gives UNKNOWN.
	 */
	private static DimeTypeNameFormat getFormat(String type) {
		if (type == null) {
			return DimeTypeNameFormat.NODATA;
		}
		if (type.isEmpty()) {
			return DimeTypeNameFormat.UNKNOWN;
		}
		try {
			new ContentType(type);
			return DimeTypeNameFormat.MIME;
		} catch (ParseException e) {
		}

		try {
			new URI(type);
			return DimeTypeNameFormat.URI;
		} catch (URISyntaxException e) {
		}

		return DimeTypeNameFormat.UNKNOWN;
	}
}
