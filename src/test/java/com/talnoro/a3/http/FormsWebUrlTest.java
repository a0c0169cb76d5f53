/*
 * Tests the Web URL schema support through the objects HttpPlugin hands out by extension id. A
 * model with two URLs is saved into a definition made by the rest.resource factory: getOrder has a
 * path parameter and two query parameters, and listItems has none. That definition yields the
 * schema source, and expanders created for one root split a header's URL and a body field into the
 * root's schema fields, then collapse them back. Field initialisers run in declaration order, so
 * definition is built before source calls createSchemaSource on it, and JUnit builds a new set for
 * every test.
 */
package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSource;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.GHException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Web URL schema jobs, through the objects HttpPlugin builds for the rest.* ids. */
class FormsWebUrlTest {

	private static final Type STRING = NativeTypes.STRING.getInstance();
	private static final Type BYTES = NativeTypes.BYTE_ARRAY.getInstance();

	private final HttpPlugin httpPlugin = new HttpPlugin();
	private final WebURLSchemaSourceDefinition definition = definition();
	/** A two-URL schema as the Web URL resource of "rest.resource" saves it. */
	private final WebURLSchemaSource source = (WebURLSchemaSource) definition.createSchemaSource();
	private final FieldExpanderPlugin plugin = (FieldExpanderPlugin) httpPlugin.getInstance("rest.fieldexpander.plugin");

	/**
	 * shop is both the model's schema name and the definition's id, and the display description
	 * and the unknown-root message show it later; both URLs share the base path /api.
	 */
	private WebURLSchemaSourceDefinition definition() {
		URLSchemaModel model = new URLSchemaModel();
		model.setSchemaName("shop");
		model.setBasePath("/api");
		// For getOrder the builder appends /orders/, then the id path parameter, then the string
		// query q and the byte-array query raw; generatesOneRootPerUrl shows id as required and q
		// as optional.
		model.setURLs(Arrays.asList(
				new ParameterizedURL.Builder("getOrder", "/api").literalPath("/orders/").parameterisedPath("id", STRING)
						.parameterisedNameValueQuery("q", STRING, "q", "", false).parameterisedNameValueQuery("raw", BYTES, "raw", "", false).build(),
				new ParameterizedURL.Builder("listItems", "/api").literalPath("/items").build()));
		EditableResourcePlugin resource = (EditableResourcePlugin) httpPlugin.getInstance("rest.resource");
		WebURLSchemaSourceDefinition definition = (WebURLSchemaSourceDefinition) resource.getFactory().create(null);
		definition.setID("shop");
		WebURLSchemaSourceDefinition.saveModel(definition, model);
		return definition;
	}

	/**
	 * Expansion rewrites this URL node's expression to the template and collapse rewrites its
	 * value, so each test builds its own header.
	 */
	private static MessageFieldNode header(String url) {
		MessageFieldNode header = new MessageFieldNode("header");
		MessageFieldNode urlNode = new MessageFieldNode("URL");
		urlNode.setValue(url, STRING);
		header.addChild(urlNode);
		return header;
	}

	/**
	 * A new expander is created per call for the given root, which has to be a URL id of the
	 * schema; the body is set as an expression of the given type and expanded in place against the
	 * header.
	 */
	private MessageFieldNode expand(String root, MessageFieldNode header, String body, Type type) throws Exception {
		IFieldExpander expander = plugin.getFactory().createFieldExpanderInstance(new FieldExpanderProperties(source, root));
		MessageFieldNode field = new MessageFieldNode("body");
		field.setExpression(body, type);
		expander.expandField(field, new ExpandSettings(header, true, null));
		return field;
	}

	private static String at(MessageFieldNode node, String... path) {
		return MessageFieldNodes.getNodeAtPath(node, path).getExpression();
	}

	@Test
	void expandsAUrlByItsTemplateAndRebuildsIt() throws Exception {
		// The path segment holds an encoded space and a literal '+', and the query holds an
		// encoded space, so both decoding and re-encoding are exercised.
		MessageFieldNode header = header("/api/orders/a%20b+c?q=hello%20world");
		MessageFieldNode field = expand("getOrder", header, "some text", STRING);

		// path and query values are percent-decoded ('+' in a path is a plus)
		assertEquals("a b+c", at(field, "getOrder", "id"));
		assertEquals("hello world", at(field, "getOrder", "q"));
		assertEquals("some text", at(field, "getOrder", "body", "text"));
		MessageFieldNode url = header.getChild(0);
		// After expansion the URL's expression is the full template, base path included, with
		// every query parameter even though raw was absent from the incoming URL.
		assertEquals("/api/orders/{id}?q={q}&raw={raw}", url.getExpression());

		IFieldExpander expander = plugin.getFactory().createFieldExpanderInstance(new FieldExpanderProperties(source, "getOrder"));
		// Collapse returns the body value and rebuilds the URL value from the fields; it must
		// equal the original string, so spaces come back as %20 in both path and query while the
		// '+' stays as it is.
		assertEquals("some text", expander.collapseField(field, new CollapseSettings(header, true)).getValue());
		assertEquals("/api/orders/a%20b+c?q=hello%20world", url.getValue());
	}

	@Test
	void byteArrayQueryValuesKeepTheirCase() throws Exception {
		MessageFieldNode field = expand("getOrder", header("/api/orders/1?raw=ab%2fC"), "", STRING);
		// raw arrives percent-encoded with a mixed-case letter and an encoded '/', and the field
		// holds the decoded bytes as hex; only the actual hex is lower-cased, so hex digit case is
		// ignored while the decoded letter's case still counts.
		assertEquals("61622f43", at(field, "getOrder", "raw").toLowerCase());
	}

	@Test
	void resourceSavesAndLoadsTheUrlModel() throws Exception {
		URLSchemaModel loaded = WebURLSchemaSourceDefinition.loadModel(definition);
		assertEquals("shop", definition.getDisplayDescription());
		// Unlike the schema's resource property checked in generatesOneRootPerUrl, the loaded
		// URL's text includes the /api base path.
		assertEquals("/api/orders/{id}?q={q}&raw={raw}", loaded.getURL("getOrder").toString());

		// the definition is also the expander factory of its own schema
		MessageFieldNode header = header("/api/orders/7");
		MessageFieldNode field = new MessageFieldNode("body");
		field.setExpression("", STRING);
		definition.createFieldExpanderInstance(new FieldExpanderProperties(source, "getOrder")).expandField(field, new ExpandSettings(header, true, null));
		assertEquals("7", at(field, "getOrder", "id"));
	}

	@Test
	void rootNotInTheSchemaIsReported() {
		// The failure is a GHException whose message names both the root and the schema.
		GHException e = assertThrows(GHException.class, () -> expand("nope", header("/api/items"), "", STRING));
		assertEquals("The root nope is not in the schema shop", e.getMessage());
	}

	@Test
	void generatesOneRootPerUrl() throws Exception {
		Schema schema = source.getSchema();
		assertEquals(2, schema.getRoots().getChildCount());
		// The resource property is the template without the base path; the listItems root carries
		// its URL id as operationName.
		assertEquals("/orders/{id}?q={q}&raw={raw}", schema.getRoots().getChild("getOrder").getProperty("resource").getValue());
		assertEquals("listItems", schema.getRoots().getChild("listItems").getProperty("operationName").getValue());

		Definition order = schema.getDefinitions().getChild("getOrder");
		List<AssocDef> fields = order.getChildrenRO();
		assertEquals(Arrays.asList("id", "q", "raw", "body"), Arrays.asList(fields.get(0).getName(), fields.get(1).getName(), fields.get(2).getName(), fields.get(3).getName()));
		assertEquals(1, fields.get(0).getMinOccurs());
		assertEquals(0, fields.get(1).getMinOccurs());
		assertEquals("getOrder_body", fields.get(3).getID());
		// With only id required, the definition needs at least one child and allows four: id, q,
		// raw and body.
		assertEquals(1, order.getMinChild());
		assertEquals(4, order.getMaxChild());
		// The body definition's first child is a choice whose branches are text, data and
		// elementName; string bodies expand into text and byte bodies into data.
		List<AssocDef> choice = schema.getDefinitions().getChild("getOrder_body").getChildrenRO().get(0).getChildrenRO();
		assertEquals(Arrays.asList("text", "data", "elementName"), Arrays.asList(choice.get(0).getName(), choice.get(1).getName(), choice.get(2).getName()));
	}

	@Test
	void restFormatterCompilesToTheBodysType() throws Exception {
		NodeFormatterFeature formatter = (NodeFormatterFeature) httpPlugin.getInstance("rest.nodeformatter.plugin");

		// A byte-array body expands into data, and both the binder and getCompiledType follow that
		// branch to the byte-array type, while a string body gives the string type.
		MessageFieldNode bytes = expand("listItems", header("/api/items"), "0102", BYTES);
		assertEquals("0102", at(bytes, "listItems", "body", "data"));
		assertEquals(BYTES, formatter.getBinder().bind(bytes));
		assertEquals(BYTES, formatter.getCompiledType(bytes));
		assertEquals(STRING, formatter.getCompiledType(expand("listItems", header("/api/items"), "abc", STRING)));
		assertEquals("Name of message body", formatter.getBinder().getName());
	}
}
