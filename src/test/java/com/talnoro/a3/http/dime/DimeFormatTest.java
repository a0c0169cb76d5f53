/*
 * Checks the DIME support that HttpPlugin registers under its dime.* extension ids: the field
 * expander, the content recogniser and the attachment processor. The expander turns DIME bytes
 * into a tree of records and collapses that tree back into bytes. The record and concat helpers
 * write test input directly in the byte layout, so each test can compare what the expander reads
 * or builds against bytes of known shape. Fields enter as hex expressions through bytesField, then
 * pass through expand and collapse with one expander from expander(). expander() pairs the dime
 * factory with the dime schema source.
 */
package com.talnoro.a3.http.dime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentData;
import com.talnoro.a3.a3utils.attachments.AttachmentFormat;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessor;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessorPlugin;
import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecogniser;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.mime.SchemaAttachmentContainer;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The DIME jobs as HttpPlugin's dime.* extensions build them. */
class DimeFormatTest {

	/**
	 * Flag bits for the first header byte, ORed in by record. A record with CF set has its data
	 * continued by the next record, as chunkedRecordIsJoined shows.
	 */
	private static final int MB = 4, ME = 2, CF = 1;

	private static final HttpPlugin PLUGIN = HostStartUp.plugin();

	/** The object HttpPlugin builds for the extension id. */
	@SuppressWarnings("unchecked")
	private static <T> T extension(String id) {
		return (T) PLUGIN.getInstance(id);
	}

	/** One record in the DIME layout: 12-byte header, then id, type and data, each padded to 4 bytes. */
	private static byte[] record(int flags, int tnf, String id, String type, byte[] data) throws IOException {
		// A null id or type becomes zero bytes, so its length field is 0 and nothing, not even
		// padding, is written for it.
		byte[] i = id == null ? new byte[0] : id.getBytes(StandardCharsets.UTF_8);
		byte[] t = type == null ? new byte[0] : type.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Bytes 0 and 1 hold the flags and the tnf in the upper four bits. Bytes 4-5 and 6-7 hold
		// the id and type lengths, big-endian. Of the data length in bytes 8-11 only the low two
		// bytes are filled, so this helper serves data under 65536 bytes.
		os.write(new byte[] { (byte) (0x08 | flags), (byte) (tnf << 4), 0, 0, (byte) (i.length >> 8), (byte) i.length,
				(byte) (t.length >> 8), (byte) t.length, 0, 0, (byte) (data.length >> 8), (byte) data.length });
		for (byte[] b : new byte[][] { i, t, data }) {
			os.write(b);
			// Pads each piece to a multiple of four: (4 - len % 4) % 4 gives 3 zero bytes for the
			// one-byte id a, and none for a length of 0 or 4.
			os.write(new byte[(4 - b.length % 4) % 4]);
		}
		return os.toByteArray();
	}

	private static byte[] concat(byte[]... parts) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			os.write(p);
		}
		return os.toByteArray();
	}

	/**
	 * Each call builds a fresh expander; the round-trip tests reuse one instance for both expand
	 * and collapse of a field.
	 */
	private static IFieldExpander expander() {
		FieldExpanderPlugin plugin = extension("dime.fieldexpander.plugin");
		return plugin.getFactory().createFieldExpanderInstance(new FieldExpanderProperties(extension("dime.schemasource.plugin"), null));
	}

	private static MessageFieldNode bytesField(String hex) {
		MessageFieldNode field = new MessageFieldNode("body");
		field.setExpression(hex, NativeTypes.BYTE_ARRAY.getInstance());
		return field;
	}

	private static MessageFieldNode expand(IFieldExpander expander, String hex) throws Exception {
		MessageFieldNode field = bytesField(hex);
		// Expansion works in place on the given node, which is then returned for path lookups.
		expander.expandField(field, new ExpandSettings(null, false, null));
		return field;
	}

	private static byte[] collapse(IFieldExpander expander, MessageFieldNode field) throws Exception {
		return (byte[]) expander.collapseField(field, new CollapseSettings(null, false)).getValue();
	}

	@Test
	void expandsRecordsAndCollapsesToTheSameBytes() throws Exception {
		// Three records: a text record with id a, a tnf 2 record whose type is a URI, and a last
		// record with no id or type. MB is set only on the first record and ME only on the last.
		byte[] dime = concat(record(MB, 1, "a", "text/plain; charset=utf-8", "h\u00e9llo".getBytes(StandardCharsets.UTF_8)),
				record(0, 2, null, "http://example.org/t", new byte[] { 1, 2, 3, 4, 5 }),
				record(ME, 3, null, null, new byte[] { 9 }));
		IFieldExpander expander = expander();
		MessageFieldNode field = expand(expander, GeneralUtils.toHex(dime));

		// The empty path yields the node holding the records, one child per record.
		MessageFieldNode root = MessageFieldNodes.getNodeAtPath(field, "");
		assertEquals(3, root.getChildCount());
		MessageFieldNode text = root.getChild(0);
		assertEquals("text_record", text.getAssocDefID());
		assertEquals("h\u00e9llo", MessageFieldNodes.getNodeAtPath(text, "content").getExpression());
		assertEquals("a", MessageFieldNodes.getNodeAtPath(text, "header", "ID").getExpression());
		assertEquals("binary_record", root.getChild(1).getAssocDefID());
		// Binary data is shown as hex and compared upper-cased, so the hex case does not matter.
		assertEquals("0102030405", MessageFieldNodes.getNodeAtPath(root.getChild(1), "content").getExpression().toUpperCase());
		assertEquals("", MessageFieldNodes.getNodeAtPath(root.getChild(2), "header", "TYPE").getExpression());

		// Collapsing the unchanged tree must give back the input byte for byte, flags and padding
		// included.
		assertArrayEquals(dime, collapse(expander, field));
	}

	@Test
	void chunkedRecordIsJoined() throws Exception {
		// The first record sets CF and carries the id and type. The follow-on record has tnf 0 and
		// neither, and the expander joins the data pieces 1 2 3 and 4 5 into one record.
		byte[] dime = concat(record(MB | CF, 1, "c", "application/octet-stream", new byte[] { 1, 2, 3 }),
				record(ME, 0, null, null, new byte[] { 4, 5 }));
		MessageFieldNode root = MessageFieldNodes.getNodeAtPath(expand(expander(), GeneralUtils.toHex(dime)), "");
		assertEquals(1, root.getChildCount());
		assertEquals("0102030405", MessageFieldNodes.getNodeAtPath(root.getChild(0), "content").getExpression().toUpperCase());
	}

	@Test
	void blankFieldGivesTheSchemaSkeleton() throws Exception {
		IFieldExpander expander = expander();
		// An empty expression expands to a one-record skeleton from the schema instead of failing.
		MessageFieldNode field = expand(expander, "");
		MessageFieldNode record = MessageFieldNodes.getNodeAtPath(field, "", "record");
		assertEquals("text_record", record.getAssocDefID());
		MessageFieldNodes.getNodeAtPath(record, "content").setExpression("hi", NativeTypes.STRING.getInstance());

		byte[] built = collapse(expander, field);
		// The built bytes equal one record with both MB and ME set, tnf 1, no id, and the default
		// type text/plain; charset=UTF-8 around the UTF-8 text hi.
		assertArrayEquals(record(MB | ME, 1, null, "text/plain; charset=UTF-8", "hi".getBytes(StandardCharsets.UTF_8)), built);
	}

	@Test
	void badDataFailsToExpand() {
		IFieldExpander expander = expander();
		// zz is not hex. The 13 bytes are a full 12-byte header plus one byte, and the lengths
		// read from bytes 4 to 11 ask for far more data than remains, which must end in an
		// IOException.
		assertThrows(Exception.class, () -> expand(expander, "zz"));
		assertThrows(IOException.class, () -> expand(expander, "0102030405060708090A0B0C0D"));
	}

	@Test
	void recognisesDimeBytes() throws Exception {
		IContentRecogniser recogniser = DimeFormatTest.<ContentRecognitionPlugin> extension("dime.contentrecognition.plugin").getRecogniser();
		byte[] dime = record(MB | ME, 1, "x", "text/plain", "abc".getBytes(StandardCharsets.UTF_8));
		// A well-formed record scores 8 whether the field holds it as a hex expression or as a
		// byte-array value.
		assertEquals(8, recogniser.getConfidence(bytesField(GeneralUtils.toHex(dime))));
		MessageFieldNode bytes = bytesField(null);
		bytes.setValue(dime, NativeTypes.BYTE_ARRAY.getInstance());
		assertEquals(8, recogniser.getConfidence(bytes));

		// Fourteen bytes cut the 32-byte record (12 header, 4 id, 12 type, 4 data) after its
		// header and two id bytes, which scores 0. A plain string field also scores 0.
		byte[] truncated = new byte[14];
		System.arraycopy(dime, 0, truncated, 0, truncated.length);
		assertEquals(0, recogniser.getConfidence(bytesField(GeneralUtils.toHex(truncated))));
		MessageFieldNode text = new MessageFieldNode("body");
		text.setExpression("hello", NativeTypes.STRING.getInstance());
		assertEquals(0, recogniser.getConfidence(text));
	}

	@Test
	void attachmentAddsARecord() throws Exception {
		AttachmentProcessor processor = DimeFormatTest.<AttachmentProcessorPlugin> extension("dime.attachmentprocessor.plugin").getProcessor();
		IFieldExpander expander = expander();
		MessageFieldNode field = expand(expander, "");
		field.setNodeFormatter(DIMEConstants.NODE_FORMATTER_ID);
		assertTrue(processor.canConvert(bytesField("00"), null));

		// Attaching binary data adds a binary_record and returns its content node. After collapse
		// and re-expansion, the skeleton's record and the attached one make two records.
		MessageFieldNode content = processor.attach(new SchemaAttachmentContainer(), field, new AttachmentData(AttachmentFormat.BINARY, new byte[] { 7, 7 }));
		assertNotNull(content);
		assertEquals("binary_record", content.getParent().getAssocDefID());
		byte[] built = collapse(expander, field);
		assertEquals(2, MessageFieldNodes.getNodeAtPath(expand(expander, GeneralUtils.toHex(built)), "").getChildCount());
		// A child of the expanded DIME field is not offered for conversion, while a plain byte
		// field is.
		assertFalse(processor.canConvert(field.getChild(0), null));
		// converting a byte field waits for the user's confirmation; headless nobody gives it
		assertNull(processor.convert(null, new SchemaAttachmentContainer(), bytesField("00"), null));
	}
}
