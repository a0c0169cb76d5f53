package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MimeContentSchemaSource;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.tags.Tag;
import com.talnoro.tags.context.DynamicTagTypePlugin;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.TypeMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;
import org.junit.jupiter.api.Test;

/** The legacy "MIME Content" formatter and its type and tag plug-ins, as HttpPlugin builds them. */
class MimeTypeFormatterTest {

	/**
	 * One plug-in instance serves every test, so the formatter, type plug-in and tag plug-in ids
	 * are all resolved against the same HttpPlugin.
	 */
	private static final HttpPlugin PLUGIN = new HttpPlugin();

	/**
	 * Builds one part as the formatter expects it: a header message typed Header, and a content
	 * field. A null contentType leaves that header empty, which the byte part of the multipart
	 * test relies on.
	 */
	private static Message part(String contentType, Object content) {
		Message header = new DefaultMessage();
		if (contentType != null) {
			header.add(new MessageField("Content Type", contentType));
		}
		Message part = new DefaultMessage();
		part.add(new MessageField("header", header, "Header"));
		part.add(new MessageField("content", content));
		return part;
	}

	@Test
	void multipartRelatedCompilesWithContentIdsAndDecompiles() throws Exception {
		// The formatter writes the chosen Content-Type into httpDetails/httpHeaders, so the test
		// keeps a handle on httpHeaders to read it back after compile.
		Message httpHeaders = new DefaultMessage();
		Message httpDetails = new DefaultMessage();
		httpDetails.add(new MessageField("httpHeaders", httpHeaders));
		Message header = new DefaultMessage();
		header.add(new MessageField("httpDetails", httpDetails));
		Message parts = new DefaultMessage();
		// The __PART 1__ placeholder refers to the part with index 1, the byte part below. The
		// compiled body no longer contains it, and it reads back as that part's content id.
		parts.add(new MessageField("part", part("text/plain", "see __PART 1__"), "Part"));
		parts.add(new MessageField("part", part(null, new byte[] { 1, 2, 3 }), "Part"));
		Message body = new DefaultMessage();
		body.add(new MessageField("content", parts));

		MimeTypeFormatter formatter = (MimeTypeFormatter) PLUGIN.getInstance("com.talnoro.a3.http.MimeTypeMessageFormatter");
		String compiled = (String) formatter.compile(new A3Message(header, body));
		String contentType = (String) httpHeaders.getChild("Content-Type").getValue();
		assertTrue(contentType.startsWith("multipart/related"), contentType);
		assertFalse(compiled.contains("__PART"));
		assertEquals(MimeContentSchemaSource.SCHEMA_TYPE.text(),
				formatter.decompile(new MimeBodyContent(contentType, "UTF-8", compiled.getBytes(StandardCharsets.UTF_8))).getName());

		// received as a reply body, the way HttpTransport hands it to the reply formatter
		HeaderGroup received = new HeaderGroup();
		received.addHeader(new BasicHeader("Content-Type", contentType));
		A3Message decompiled = new A3Message(new DefaultMessage(), null);
		// REPLY direction, with the Content-Type taken from the received headers, routes the bytes
		// through the same formatter, as a reply body would be.
		HttpDecompiler.setMessageBody(decompiled, received, compiled.getBytes(StandardCharsets.UTF_8), formatter, DirectionType.REPLY);
		MessageField content = decompiled.getBody().getChild("content");
		assertEquals("Multipart/Related", content.getMetaType());
		Message second = (Message) ((Message) content.getValue()).getChild("part", 1).getValue();
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) second.getChild("content").getValue());
		String cid = (String) ((Message) second.getChild("header").getValue()).getChild("Content ID").getValue();
		Message first = (Message) ((Message) content.getValue()).getChild("part", 0).getValue();
		assertEquals("see " + cid.substring(1, cid.length() - 1), first.getChild("content").getValue());
	}

	@Test
	void decompilesTextAndBytesByContentType() throws Exception {
		MimeTypeFormatter formatter = (MimeTypeFormatter) PLUGIN.getInstance("com.talnoro.a3.http.MimeTypeMessageFormatter");
		byte[] latin = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
		// With ISO-8859-1 as the charset, the single byte 0xE9 decodes back to é, so the decoder
		// must honour the declared charset.
		MessageField text = formatter.decompile(new MimeBodyContent("text/plain; charset=ISO-8859-1", "ISO-8859-1", latin)).getBody().getChild("content");
		assertEquals("caf\u00e9", text.getValue());
		// an unknown charset falls back to the platform charset
		MessageField unknown = formatter.decompile(new MimeBodyContent("text/plain", "x-no-such-charset", "abc".getBytes(StandardCharsets.US_ASCII))).getBody().getChild("content");
		assertEquals("abc", unknown.getValue());
		// A non-text content type keeps the body as bytes. The field's value is then a hex string,
		// compared in upper case so either hex case passes.
		MessageField bytes = formatter.decompile(new MimeBodyContent("image/png", null, new byte[] { (byte) 0xAB })).getBody().getChild("content");
		assertEquals(NativeTypes.BYTE_ARRAY.getType(), bytes.getType());
		assertEquals("AB", ((String) bytes.getValue()).toUpperCase());
		assertEquals("plain", formatter.compile(formatter.decompile("plain")));
	}

	@Test
	void multipartPartsKeepTheirBytesWithABoundaryOfRegexCharacters() throws Exception {
		MimeTypeFormatter formatter = (MimeTypeFormatter) PLUGIN.getInstance("com.talnoro.a3.http.MimeTypeMessageFormatter");
		// The boundary a+b holds a regex quantifier, so as an unquoted pattern it would match "ab"
		// but not "a+b". The test shows the parts are still found.
		String body = "--a+b\r\nContent-Type: application/octet-stream\r\n\r\n\u00e9\r\n"
				+ "--a+b\r\nContent-Type: text/plain\r\n\r\ncaf\u00e9\r\n--a+b--\r\n";
		// The whole body is ISO-8859-1, so é is the one byte 0xE9. The octet-stream part must keep
		// exactly that byte, while the text/plain part decodes it to café.
		Message parts = (Message) formatter.decompile(new MimeBodyContent("multipart/related; boundary=\"a+b\"", "ISO-8859-1",
				body.getBytes(StandardCharsets.ISO_8859_1))).getBody().getChild("content").getValue();
		assertArrayEquals(new byte[] { (byte) 0xE9 }, (byte[]) ((Message) parts.getChild("part", 0).getValue()).getChild("content").getValue());
		assertEquals("caf\u00e9", ((Message) parts.getChild("part", 1).getValue()).getChild("content").getValue());
	}

	@Test
	void typePluginMapsOtherTypesToString() {
		MimeTypeSupportedTypePlugin plugin = (MimeTypeSupportedTypePlugin) PLUGIN.getInstance("com.talnoro.a3.http.MimeTypeSupportedTypePlugin");
		// the types are offered for the formatter HttpPlugin publishes
		assertEquals(((MimeTypeFormatter) PLUGIN.getInstance("com.talnoro.a3.http.MimeTypeMessageFormatter")).getID(), plugin.getMessageFormatterID());
		TypeMapper mapper = plugin.getTypeMapper();
		// Non-byte types are mapped to STRING; for example, INT becomes STRING, while BYTE_ARRAY
		// maps to itself.
		assertEquals(NativeTypes.STRING.getInstance(), mapper.mapType(NativeTypes.INT.getInstance()));
		assertEquals(NativeTypes.BYTE_ARRAY.getInstance(), mapper.mapType(NativeTypes.BYTE_ARRAY.getInstance()));
	}

	@Test
	void partTagsAreOfferedInsideMultipartRelatedText() {
		String schema = MimeContentSchemaSource.SCHEMA_TYPE.text();
		// Builds body/content with two part/content branches. The content node under body carries
		// the MIME content schema and the Multipart/Related meta type, which is the shape the tag
		// plug-in is asked about.
		MessageFieldNode message = new MessageFieldNode("body");
		MessageFieldNode content = MessageFieldNodes.createMessageNode(message, "content");
		content.setSchemaName(schema);
		content.setMetaType("Multipart/Related");
		MessageFieldNode text = null;
		for (int i = 0; i < 2; i++) {
			MessageFieldNode part = MessageFieldNodes.createMessageNode(content, "part");
			part.setMetaType("Part");
			text = new MessageFieldNode("content");
			text.setExpression("x", NativeTypes.STRING.getInstance());
			text.setSchemaName(schema);
			part.addChild(text);
		}
		// The editing node is the text of the last part, yet tags come back for both parts, PART 0
		// and PART 1, so the part being edited is offered as well.
		MessageFieldNode editing = text;
		// The editing context reports only the edited node and the formatter name MIME Content.
		List<Tag> tags = ((DynamicTagTypePlugin) PLUGIN.getInstance("com.talnoro.http.MultipartRelatedPartTag.toplevel")).getTags(new ITagEditingContext() {
			@Override
			public MessageFieldNode getEditingNode() {
				return editing;
			}

			@Override
			public String getFormatter() {
				return "MIME Content";
			}
		});
		assertEquals("[PART 0, PART 1]", tags.toString());
	}
}
