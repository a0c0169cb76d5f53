/*
 * Checks the url-encoded form support that HttpPlugin exposes by id: a field expander, a fixed
 * schema source, a content recogniser, an editable schema resource and a properties editor. The
 * fields build the expander, its properties and the fixed schema for each test instance. The
 * helpers wrap a string in a body node, expand it, and read decoded values back from the expanded
 * tree. Expansion puts a FormData node as the first child of the field, with one child per form
 * parameter. Collapsing writes either the body text or, for a GET header, the URL query. The
 * charset tests change the props that the expander was created with.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.rest.sync.model.FormParameter;
import com.talnoro.type.Type;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The url-encoded form jobs, through the objects HttpPlugin builds for the webfrom.urlencoded.* ids. */
class FormsUrlEncodedTest {

	private final HttpPlugin httpPlugin = new HttpPlugin();
	private final FieldExpanderPlugin plugin = (FieldExpanderPlugin) httpPlugin.getInstance("webfrom.urlencoded.fieldexpander");
	private final SchemaSource fixedSchema = (SchemaSource) httpPlugin.getInstance("webfrom.urlencoded.schemasource.base");
	/**
	 * The properties name the fixed schema and no root (null). They are handed to the expander and
	 * also read back by the tests, so a charset the expander records during expansion can be seen
	 * through props.
	 */
	private final FieldExpanderProperties props = new FieldExpanderProperties(fixedSchema, null);
	private final IFieldExpander expander = plugin.getFactory().createFieldExpanderInstance(props);

	/**
	 * Wraps a raw string as the string-typed expression of a node named body, which is the input
	 * shape that both the expander and the recogniser take.
	 */
	private static MessageFieldNode field(String expression) {
		MessageFieldNode node = new MessageFieldNode("body");
		node.setExpression(expression, NativeTypes.STRING.getInstance());
		return node;
	}

	/**
	 * Expands in place and returns the same node, so callers find the FormData tree as its first
	 * child; the settings carry no header.
	 */
	private MessageFieldNode expand(String form) throws Exception {
		MessageFieldNode node = field(form);
		expander.expandField(node, new ExpandSettings(null, false, null));
		return node;
	}

	/**
	 * Searches only the first child, the FormData node, and returns the expression of the first
	 * child with the given name. A repeated name therefore yields its first value, and a missing
	 * name yields null.
	 */
	private static String value(MessageFieldNode node, String name) {
		for (MessageFieldNode child : node.getChild(0).getChildren()) {
			if (name.equals(child.getName())) {
				return child.getExpression();
			}
		}
		return null;
	}

	@Test
	void expandAndCollapseRoundTripInTheFormsCharset() throws Exception {
		// The _charset_ field selects ISO-8859-1, so %E9 decodes to a single é and + decodes to a
		// space.
		String form = "_charset_=ISO-8859-1&name=caf%E9&x=a+b";
		MessageFieldNode node = expand(form);

		MessageFieldNode root = node.getChild(0);
		assertEquals("FormData", root.getName());
		// The root has two children, not three, because the _charset_ pair is taken as a setting
		// and recorded in props rather than kept as a form field.
		assertEquals(2, root.getChildCount());
		assertEquals("café", value(node, "name"));
		assertEquals("a b", value(node, "x"));
		assertEquals("ISO-8859-1", props.get("charset_property"));

		// Without a header the collapsed form comes back as the result value. It must equal the
		// input exactly, so collapse writes _charset_ again, encodes é as %E9 in ISO-8859-1 and
		// writes the space as +.
		AbstractFieldExpander.Result result = expander.collapseField(node, new CollapseSettings(null, false));
		assertTrue(result.isSuccess());
		assertEquals(form, result.getValue());
	}

	@Test
	void getPutsTheFormIntoTheUrlQuery() throws Exception {
		// %2F is an encoded slash and must stay encoded when the form moves into the URL.
		MessageFieldNode node = expand("a=1&b=x%2Fy");
		MessageFieldNode header = new MessageFieldNode("header");
		MessageFieldNode method = new MessageFieldNode("Method");
		method.setValue("GET", NativeTypes.STRING.getInstance());
		MessageFieldNode url = new MessageFieldNode("URL");
		url.setExpression("/search", NativeTypes.STRING.getInstance());
		header.addChild(method);
		header.addChild(url);

		// With a GET header passed in, the form goes into the header's URL instead of the body, so
		// the result value is null.
		AbstractFieldExpander.Result result = expander.collapseField(node, new CollapseSettings(header, true));
		assertNull(result.getValue());
		// The URL has no query yet, so ? joins them: /search + ? + a=1&b=x%2Fy.
		assertEquals("/search?a=1&b=x%2Fy", url.getValue());
	}

	@Test
	void getAppendsTheFormToAnExistingQueryWithAnAmpersand() throws Exception {
		MessageFieldNode node = expand("a=1&b=x%2Fy");
		MessageFieldNode header = new MessageFieldNode("header");
		MessageFieldNode method = new MessageFieldNode("Method");
		method.setValue("GET", NativeTypes.STRING.getInstance());
		MessageFieldNode url = new MessageFieldNode("URL");
		url.setExpression("/search?lang=en", NativeTypes.STRING.getInstance());
		header.addChild(method);
		header.addChild(url);

		AbstractFieldExpander.Result result = expander.collapseField(node, new CollapseSettings(header, true));
		assertNull(result.getValue());
		// The URL already has a query, so & joins them: /search?lang=en + & + a=1&b=x%2Fy.
		assertEquals("/search?lang=en&a=1&b=x%2Fy", url.getValue());
	}

	/**
	 * Blank CSV columns reach the method as null, so those rows set that source of the charset to
	 * null. In row four, %C3%A9 is two bytes that UTF-8 reads as one é. In the last row, both the
	 * literal é and %E9 are read in ISO-8859-1, giving éé.
	 */
	@ParameterizedTest
	@CsvSource({
			// inline field named in the properties beats the charset property
			"enc, UTF-8, enc=ISO-8859-1&a=%E9, é",
			// the charset property beats a _charset_ field
			", ISO-8859-1, _charset_=UTF-8&a=%E9, é",
			// then the _charset_ field
			", , _charset_=ISO-8859-1&a=%E9, é",
			// then UTF-8
			", , a=%C3%A9, é",
			// a charset name that is not known falls back to UTF-8
			", no-such-charset, a=%C3%A9, é",
			// a literal non-ASCII character next to an escape, in the form's charset
			", ISO-8859-1, a=é%E9, éé" })
	void charsetOrder(String inlineField, String charset, String form, String expected) throws Exception {
		// Both properties are set on every invocation, so no setting carries over from one row to
		// the next.
		props.put("inline_charset_field_property", inlineField);
		props.put("charset_property", charset);
		assertEquals(expected, value(expand(form), "a"));
	}

	@ParameterizedTest
	@CsvSource({ "a=1&b=2, 8", "a=1&b=, 8", "a=1, 0", "not a form, 0" })
	void recognisesAForm(String text, int confidence) {
		ContentRecognitionPlugin recognition = (ContentRecognitionPlugin) httpPlugin.getInstance("webfrom.urlencoded.contentrecognition");
		// Expected: 8 for both two-pair inputs, even when the last value is empty, and 0 for a
		// lone pair and for text with no pair at all.
		assertEquals(confidence, recognition.getRecogniser().getConfidence(field(text)));
		// The same text passed through GeneralUtils.toHex must get the same score, so recognition
		// is expected to work through the hex form too.
		assertEquals(confidence, recognition.getRecogniser().getConfidence(field(GeneralUtils.toHex(text))));
	}

	@Test
	void fixedSchemaHasOneRepeatingFreeNameField() throws Exception {
		// FormData must be the first root. The first child of its definition has a free name
		// (elementName, not fixed) and -1 as its maximum occurrences, the repeating field the test
		// name states.
		Schema schema = fixedSchema.getSchema();
		assertEquals("FormData", schema.getRoots().getChild(0).getID());
		AssocDef field = schema.getDefinitions().getChild("FormData").getChildrenRO().get(0);
		assertEquals("elementName", field.getName());
		assertEquals(false, field.isNameFixed());
		assertEquals(-1, field.getMaxOccurs());
	}

	/**
	 * A minimal FormParameter for the sync model: string type, with no default, description or
	 * tag. Only the name, the required flag and the collection format vary.
	 */
	private static FormParameter param(String name, boolean required, String collectionFormat) {
		return new FormParameter() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public Type getType() {
				return NativeTypes.STRING.getInstance();
			}

			@Override
			public String getDefaultValue() {
				return null;
			}

			@Override
			public String getDescription() {
				return null;
			}

			@Override
			public boolean isRequired() {
				return required;
			}

			@Override
			public EnvironmentProperty getTag() {
				return null;
			}

			@Override
			public String getCollectionFormat() {
				return collectionFormat;
			}
		};
	}

	@Test
	void formSchemaResourceFromSyncedFormData() throws Exception {
		EditableResourcePlugin resource = (EditableResourcePlugin) httpPlugin.getInstance("webfrom.urlencoded.resource");
		// create(null) yields the definition, which gets an ID before any form data are set.
		WebFormUrlEncodedSchemaSourceDefinition definition = (WebFormUrlEncodedSchemaSourceDefinition) resource.getFactory().create(null);
		definition.setID("forms");
		// user is required and has no collection format; tag is optional and multi, and the
		// expanded tree below shows it as repeated children.
		FormData login = new FormData(Arrays.asList(param("user", true, null), param("tag", false, "multi")));
		login.setAllowAdditional(true);
		definition.setFormData(Collections.singletonMap("login", login), "/sync");

		Schema schema = definition.createSchemaSource().getSchema();
		// Expected: a minimum of 1 child for the single required parameter, and -1 as the maximum
		// with additional parameters allowed.
		assertEquals(1, schema.getDefinitions().getChild("login").getMinChild());
		assertEquals(-1, schema.getDefinitions().getChild("login").getMaxChild());

		// Unlike the shared expander, this one names login as its root within the synced schema
		// source.
		IFieldExpander formExpander = plugin.getFactory().createFieldExpanderInstance(new FieldExpanderProperties(definition.createSchemaSource(), "login"));
		MessageFieldNode node = field("user=bob&tag=a&tag=b&extra=1");
		formExpander.expandField(node, new ExpandSettings(null, false, null));
		StringBuilder names = new StringBuilder();
		for (MessageFieldNode child : node.getChild(0).getChildren()) {
			names.append(child.getName()).append('=').append(child.getExpression()).append(' ');
		}
		// Children keep the input order, and the repeated tag becomes two nodes. extra, which
		// login does not declare, is still kept because additional parameters are allowed.
		assertEquals("user=bob tag=a tag=b extra=1 ", names.toString());
	}

	@Test
	void charsetEditorEditsTheProperties() {
		IFieldExpanderPropertiesEditor editor = plugin.getFactory().createEditor();
		AtomicInteger changes = new AtomicInteger();
		// Counts change events; the test only needs at least one after the edit.
		editor.setChangeListener(e -> changes.incrementAndGet());
		props.put("charset_property", "ISO-8859-1");
		props.put("inline_charset_field_property", "_charset_");
		// Loading props fills the editor. The test then sets the text field at component index 3
		// to enc and reads the properties back.
		editor.setFieldExpanderProperties(props);

		((JTextField) editor.getComponent().getComponent(3)).setText("enc");
		FieldExpanderProperties edited = editor.getFieldExpanderProperties();
		// The charset property keeps its loaded value, the inline field name takes the typed text,
		// and the listener must have fired.
		assertEquals("ISO-8859-1", edited.get("charset_property"));
		assertEquals("enc", edited.get("inline_charset_field_property"));
		assertTrue(changes.get() > 0);
	}
}
