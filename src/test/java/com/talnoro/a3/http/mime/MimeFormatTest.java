package com.talnoro.a3.http.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.TextSchemaSource;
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
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorPlugin;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.tags.Tag;
import com.talnoro.tags.context.DynamicTagTypePlugin;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** The MIME jobs as HttpPlugin's mime.* extensions build them. */
class MimeFormatTest {

	/**
	 * Uses CRLF line endings and a blank line before the body. The tests expect X-Test to become a
	 * header node, while MIME-Version gives no header node.
	 */
	private static final String TEXT = "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=us-ascii\r\nX-Test: yes\r\n\r\nhello world";
	/**
	 * A two-part multipart/related message with boundary b1. The text part holds the __PART 1__
	 * placeholder. The tests read the base64 part back as hex 010203.
	 */
	private static final String MULTIPART = "MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"b1\"\r\n\r\n"
			+ "--b1\r\nContent-Type: text/plain\r\n\r\nsee __PART 1__\r\n"
			+ "--b1\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n\r\nAQID\r\n--b1--\r\n";

	/**
	 * One plugin instance serves every test. Every extension id below is resolved against it.
	 */
	private static final HttpPlugin PLUGIN = HostStartUp.plugin();

	/** The object HttpPlugin builds for the extension id. */
	@SuppressWarnings("unchecked")
	private static <T> T extension(String id) {
		// The caller's target type decides T. With erasure, a wrong type only fails as a
		// ClassCastException where the result is assigned.
		return (T) PLUGIN.getInstance(id);
	}

	private static IFieldExpander expander() {
		FieldExpanderPlugin plugin = extension("mime.fieldexpander.plugin");
		// The expander reads its schemas from the MIME schema source extension. The same wiring
		// serves every expand and collapse in these tests.
		return plugin.getFactory().createFieldExpanderInstance(new FieldExpanderProperties(extension("mime.schemasource.plugin"), null));
	}

	private static MessageFieldNode field(String expression, Type type) {
		MessageFieldNode field = new MessageFieldNode("body");
		field.setExpression(expression, type);
		return field;
	}

	/**
	 * expandField builds the tree inside field itself. The single empty path segment then picks
	 * the root node, whose assoc def id the tests check (text_root, multipart_root).
	 */
	private static MessageFieldNode expand(IFieldExpander expander, MessageFieldNode field) throws Exception {
		expander.expandField(field, new ExpandSettings(null, false, null));
		return MessageFieldNodes.getNodeAtPath(field, "");
	}

	/**
	 * The value is a String for a string field and a byte[] for a byte-array field, as the casts
	 * in the tests rely on.
	 */
	private static Object collapse(IFieldExpander expander, MessageFieldNode field) throws Exception {
		return expander.collapseField(field, new CollapseSettings(null, false)).getValue();
	}

	private static String at(MessageFieldNode node, String... path) {
		// A missing path gives null from getNodeAtPath, so this throws NullPointerException. Tests
		// that expect a node to be absent call getNodeAtPath directly.
		return MessageFieldNodes.getNodeAtPath(node, path).getExpression();
	}

	@Test
	void textMessageExpandsAndCollapses() throws Exception {
		IFieldExpander expander = expander();
		MessageFieldNode field = field(TEXT, NativeTypes.STRING.getInstance());
		MessageFieldNode root = expand(expander, field);
		assertEquals("text_root", root.getAssocDefID());
		assertEquals("yes", at(root, "header", "X-Test"));
		// MIME-Version is not kept as a header node, yet the collapsed text still expands as MIME
		// again.
		assertNull(MessageFieldNodes.getNodeAtPath(root, "header", "MIME-Version"));
		assertEquals("hello world", at(root, "content"));

		// Collapsing and re-expanding checks that the charset parameter and the body survive a
		// full round trip.
		String rebuilt = (String) collapse(expander, field);
		MessageFieldNode again = expand(expander, field(rebuilt, NativeTypes.STRING.getInstance()));
		assertEquals("text/plain; charset=us-ascii", at(again, "header", "Content-Type"));
		assertEquals("hello world", at(again, "content"));
	}

	@Test
	void multipartAsBytesKeepsItsParts() throws Exception {
		IFieldExpander expander = expander();
		// Byte-array expressions are hex strings, so the ASCII bytes are hex-encoded first.
		MessageFieldNode field = field(GeneralUtils.toHex(MULTIPART.getBytes(StandardCharsets.US_ASCII)), NativeTypes.BYTE_ARRAY.getInstance());
		MessageFieldNode root = expand(expander, field);
		assertEquals("multipart_root", root.getAssocDefID());
		MessageFieldNode content = MessageFieldNodes.getNodeAtPath(root, "content");
		assertEquals(2, content.getChildCount());
		// The second child is the base64 part. It expands as binary, with its decoded bytes as the
		// content.
		assertEquals("binary_root", content.getChild(1).getAssocDefID());
		// Upper-casing makes the check hold whatever hex case the expander writes.
		assertEquals("010203", at(content.getChild(1), "content").toUpperCase());

		// A byte-array field collapses back to bytes. These bytes are expanded again to check both
		// parts.
		byte[] rebuilt = (byte[]) collapse(expander, field);
		MessageFieldNode again = expand(expander, field(GeneralUtils.toHex(rebuilt), NativeTypes.BYTE_ARRAY.getInstance()));
		MessageFieldNode parts = MessageFieldNodes.getNodeAtPath(again, "content");
		assertEquals("see __PART 1__", at(parts.getChild(0), "content"));
		assertEquals("010203", at(parts.getChild(1), "content").toUpperCase());
	}

	@Test
	void partReferencesGetContentIdsThatTheNodeProcessorResolves() throws Exception {
		IFieldExpander expander = expander();
		MessageFieldNode field = field(MULTIPART, NativeTypes.STRING.getInstance());
		expand(expander, field);
		String rebuilt = (String) collapse(expander, field);
		// On collapse the placeholder is declared in a DYNAMIC_CONTENT block that maps __PART 1__
		// to a generated content id.
		assertTrue(rebuilt.contains("---DYNAMIC_CONTENT\n__PART 1__="), rebuilt);
		// The offset 11 is the length of "__PART 1__=" (10 characters plus the equals sign), so
		// the substring is the id up to the block's end marker.
		String cid = rebuilt.substring(rebuilt.indexOf("__PART 1__=") + 11, rebuilt.indexOf("\nDYNAMIC_CONTENT---"));
		// The same id is written as the referenced part's Content-ID header, in angle brackets.
		assertTrue(rebuilt.contains("Content-ID: <" + cid + ">"), rebuilt);

		NodeProcessorPlugin plugin = extension("mime.nodeprocessor.plugin");
		INodeProcessor processor = plugin.getFactory().createNodeFormatterInstance(plugin.getFactory().createNodeProcessorConfiguration());
		List<String> errors = new ArrayList<>();
		// Compiling resolves the block: the markers disappear and the placeholder in the text part
		// becomes the content id.
		String sent = processor.compileNodeContents(rebuilt, field, new NodeProcessorSession(AuthenticationManager.getInstance()), errors);
		assertTrue(errors.isEmpty());
		assertFalse(sent.contains("DYNAMIC_CONTENT"));
		assertTrue(sent.contains("see " + cid), sent);
	}

	@Test
	void blankFieldGivesSkeletonAndBadHexFails() throws Exception {
		// A field of only whitespace still expands, to a default text skeleton whose Content-Type
		// is UTF-8 text.
		MessageFieldNode root = expand(expander(), field("  ", NativeTypes.STRING.getInstance()));
		assertEquals("text_root", root.getAssocDefID());
		assertEquals("text/plain; charset=UTF-8", at(root, "header", "Content-Type"));
		// "ZZ" is not hex, so expanding the byte field fails with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> expand(expander(), field("4D49ZZ", NativeTypes.BYTE_ARRAY.getInstance())));
	}

	@Test
	void recognisesMimeVersionLine() {
		// The explicit type argument is needed because the result is chained, so there is no
		// assignment to infer T from.
		IContentRecogniser recogniser = MimeFormatTest.<ContentRecognitionPlugin> extension("mime.contentrecognition.plugin").getRecogniser();
		// The string form and the hex byte form of the same message get the same confidence.
		assertEquals(8, recogniser.getConfidence(field(TEXT, NativeTypes.STRING.getInstance())));
		assertEquals(8, recogniser.getConfidence(field(GeneralUtils.toHex(TEXT.getBytes(StandardCharsets.US_ASCII)), NativeTypes.BYTE_ARRAY.getInstance())));
		// Without the MIME-Version line the recogniser gives 0, even though a Content-Type header
		// is present.
		assertEquals(0, recogniser.getConfidence(field("Content-Type: text/plain\r\n\r\nhi", NativeTypes.STRING.getInstance())));
	}

	@Test
	void smimeSignsAndEncryptsThenDecryptsAndUnwraps() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A fresh 2048-bit RSA pair is made on every run, so no key material is stored with the
		// test.
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=mime-test");
		long now = System.currentTimeMillis();
		// Builds a self-signed certificate: issuer and subject are one name, the serial is 1, and
		// it is valid from 86400000 ms (24 hours) before now to 24 hours after.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 86400000L), new Date(now + 86400000L), name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Loading with nulls sets up an empty in-memory store. KeyStore rejects setKeyEntry until
		// the store is loaded.
		keyStore.load(null, null);
		keyStore.setKeyEntry("me", pair.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		// The store is registered under the same keystore name that the three key models below
		// refer to.
		AuthenticationManager.getInstance().addIdentityStore(new IdentityStoreResource("keystore://mime-test", keyStore));

		INodeProcessorFactory factory = MimeFormatTest.<NodeProcessorPlugin> extension("mime.nodeprocessor.plugin").getFactory();
		INodeProcessorConfiguration configuration = factory.createNodeProcessorConfiguration();
		PanelModel model = new PanelModel();
		model.types.add(PanelModel.SmimeType.SIGN);
		model.types.add(PanelModel.SmimeType.ENCRYPT);
		model.types.add(PanelModel.SmimeType.DECRYPT);
		model.types.add(PanelModel.SmimeType.UNSIGN);
		// Signing, encryption and decryption all use the one key pair, so each model gets the same
		// store, alias and password.
		for (com.talnoro.a3.a3utils.security.KeySelectionModel key : new com.talnoro.a3.a3utils.security.KeySelectionModel[] { model.signModel, model.encryptModel, model.decryptModel }) {
			key.setKeyStore("keystore://mime-test");
			key.setAlias("me");
			key.setPassword("pw");
		}
		model.encryptAlgorithm = "AES128 CBC";
		model.signAlgorithm = "SHA256WITHRSA";
		// The model is written into the smime_config extension before the processor is created, so
		// the processor is built with these settings.
		model.saveState(configuration.getExtension("smime_config").saveState());

		INodeProcessor processor = factory.createNodeFormatterInstance(configuration);
		MessageFieldNode field = field(TEXT, NativeTypes.STRING.getInstance());
		List<String> errors = new ArrayList<>();
		String sent = processor.compileNodeContents(TEXT, field, new NodeProcessorSession(AuthenticationManager.getInstance()), errors);
		assertTrue(errors.isEmpty(), errors.toString());
		assertTrue(sent.contains("application/pkcs7-mime"), sent);
		// The result must be PKCS#7 content with the plaintext no longer readable.
		assertFalse(sent.contains("hello world"));

		String received = processor.decompileNodeContents(sent, new NodeDecompileContext(), field, errors, null);
		assertTrue(errors.isEmpty(), errors.toString());
		// Decrypting and removing the signature must give back the original body with no PKCS#7
		// wrapper left.
		assertTrue(received.contains("hello world"), received);
		assertFalse(received.contains("pkcs7"));
	}

	@Test
	void editorSavesWhatItRestores() {
		NodeProcessorPlugin plugin = extension("mime.nodeprocessor.plugin");
		INodeProcessorFactory factory = plugin.getFactory();
		// The configuration is built the same way the processor test builds it. The encrypt key
		// model is left unset here.
		INodeProcessorConfiguration before = factory.createNodeProcessorConfiguration();
		PanelModel model = new PanelModel();
		model.types.add(PanelModel.SmimeType.SIGN);
		model.types.add(PanelModel.SmimeType.DECRYPT);
		model.signModel.setKeyStore("keystore://a");
		model.signModel.setAlias("signer");
		model.signModel.setPassword("secret");
		model.decryptModel.setKeyStore("keystore://b");
		model.decryptModel.setAlias("reader");
		model.encryptAlgorithm = "AES128 CBC";
		model.signAlgorithm = "SHA256WITHRSA";
		model.saveState(before.getExtension("smime_config").saveState());

		INodeProcessorEditor editor = plugin.getUIFactory().createEditor();
		assertNotNull(editor.getComponent());
		// The editor restores from one configuration and saves into a fresh one, so the check
		// proves the editor itself carries every value across.
		editor.restoreState(before);
		INodeProcessorConfiguration after = factory.createNodeProcessorConfiguration();
		editor.saveState(after);

		PanelModel saved = new PanelModel();
		// The saved state is read back into a new model and compared field by field, including the
		// sign password and the decrypt key store.
		saved.restoreState(after.getExtension("smime_config").saveState());
		assertEquals(model.types, saved.types);
		assertEquals("signer", saved.signModel.getAlias());
		assertEquals("secret", saved.signModel.getPassword());
		assertEquals("keystore://b", saved.decryptModel.getKeyStore());
		assertEquals("reader", saved.decryptModel.getAlias());
		assertEquals("AES128 CBC", saved.encryptAlgorithm);
		assertEquals("SHA256WITHRSA", saved.signAlgorithm);
	}

	@Test
	void attachmentProcessorConvertsTextAndAddsParts() throws Exception {
		AttachmentProcessor processor = MimeFormatTest.<AttachmentProcessorPlugin> extension("mime.attachmentprocessor.plugin").getProcessor();
		SchemaAttachmentContainer container = new SchemaAttachmentContainer();
		MessageFieldNode text = field("hello", NativeTypes.STRING.getInstance());
		// A string field can be converted without any message types. A byte-array field cannot
		// when none are offered.
		assertTrue(processor.canConvert(text, null));
		assertFalse(processor.canConvert(field("00", NativeTypes.BYTE_ARRAY.getInstance()), null));

		// Converting works in place: it returns the same node, sets the MIME node formatter and
		// nests the old text under content/part/content.
		assertEquals(text, processor.convert(null, container, text, null));
		assertEquals("mime_nodeformatter", text.getNodeFormatter());
		assertEquals("hello", at(text, "", "content", "part", "content"));
		// Attaching adds a part built from the binary template. The returned node sits under a
		// binary_root parent.
		MessageFieldNode attached = processor.attach(container, text, new AttachmentData(AttachmentFormat.BINARY, new byte[] { 1, 2 }));
		assertEquals("binary_root", attached.getParent().getAssocDefID());

		String built = (String) collapse(expander(), text);
		// Collapsing and expanding again shows the text part first and the attachment as a second
		// part.
		MessageFieldNode parts = MessageFieldNodes.getNodeAtPath(expand(expander(), field(built, NativeTypes.STRING.getInstance())), "content");
		assertEquals(2, parts.getChildCount());
		assertEquals("hello", at(parts.getChild(0), "content"));

		// a byte field converts only once the user confirms the change to the text type on offer:
		// headless nobody can, so nothing changes
		ClassLoader loader = getClass().getClassLoader();
		// A proxy MessageType whose getSchema answers with the text schema type. Every other
		// method it is asked answers "Text".
		MessageType textType = (MessageType) Proxy.newProxyInstance(loader, new Class<?>[] { MessageType.class },
				(p, m, a) -> m.getName().equals("getSchema") ? TextSchemaSource.SCHEMA_TYPE.text() : "Text");
		// A proxy model whose getData lists only that text type. Its other methods return null.
		MessageTypeModel model = (MessageTypeModel) Proxy.newProxyInstance(loader, new Class<?>[] { MessageTypeModel.class },
				(p, m, a) -> m.getName().equals("getData") ? List.of(textType) : null);
		MessageFieldNode bytes = field("0102", NativeTypes.BYTE_ARRAY.getInstance());
		assertTrue(processor.canConvert(bytes, model.getData()));
		assertNull(processor.convert(null, container, bytes, model));
		assertEquals("0102", bytes.getExpression());
		assertNull(bytes.getNodeFormatter());
	}

	@Test
	void partTagsNameTheSiblingParts() throws Exception {
		MessageFieldNode root = expand(expander(), field(MULTIPART, NativeTypes.STRING.getInstance()));
		// The content node of the first (text) part is the node being edited when tags are listed.
		MessageFieldNode textContent = MessageFieldNodes.getNodeAtPath(root, "content", "part", "content");
		// Only the two methods the tag plugin needs are given. The formatter id tells it the node
		// is MIME-formatted.
		ITagEditingContext context = new ITagEditingContext() {
			@Override
			public MessageFieldNode getEditingNode() {
				return textContent;
			}

			@Override
			public String getFormatter() {
				return MIMEConstants.NODE_FORMATTER_ID;
			}
		};
		List<Tag> tags = MimeFormatTest.<DynamicTagTypePlugin> extension("com.talnoro.http.MultipartRelatedPartTag").getTags(context);
		// Tags are named by part index across all sibling parts, and PART 0 is the edited text
		// part itself.
		assertEquals("[PART 0, PART 1]", tags.stream().map(Tag::getName).collect(Collectors.toList()).toString());
	}
	@Test
	void unknownTransferEncodingFailsTheCollapseInsteadOfCuttingTheBody() throws Exception {
		IFieldExpander expander = expander();
		MessageFieldNode field = field(TEXT, NativeTypes.STRING.getInstance());
		// Works on the expanded tree. A Content-Transfer-Encoding header with an unknown value is
		// added before collapsing.
		MessageFieldNode header = MessageFieldNodes.getNodeAtPath(expand(expander, field), "header");
		MessageFieldNode cte = header.createNewNode();
		cte.setName("Content-Transfer-Encoding");
		cte.setExpression("x-bogus", NativeTypes.STRING.getInstance());
		header.addChild(cte);
		// The collapse has to throw MessagingException for the unknown encoding, not write out a
		// shortened body.
		assertThrows(javax.mail.MessagingException.class, () -> collapse(expander, field));
	}
}
