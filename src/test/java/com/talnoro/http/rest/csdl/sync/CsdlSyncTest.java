/*
 * Runs the CSDL metadata sync end to end against local JDK HttpServer instances. A shared server
 * started before all tests answers paths under /odata/Demo/ with the demo CSDL file, and every
 * other path with an unsupported JSON document. Tests that need a specific document start their
 * own server with serve and stop it in finally. Each sync passes the csdl sync source and the
 * component resource's location recognition to RestSyncTestProject, writing into a per-instance
 * Project. The assertions read service components, operations, URL templates, the transport
 * binding and the generated JSON schema, and the schema transformer is also opened directly.
 */
package com.talnoro.http.rest.csdl.sync;

import static com.talnoro.a3.http.RestSyncTestProject.items;
import static com.talnoro.a3.http.RestSyncTestProject.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.RestSyncTestProject;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.SchemaSourceTransformerRegistry;
import com.talnoro.schema.URIStreamResolver;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CsdlSyncTest {

	/**
	 * Shared by all tests: started in serveMetadata and stopped in stop.
	 */
	private static HttpServer server;
	private static String base;

	private final Project project = new Project();

	@BeforeAll
	static void serveMetadata() throws Exception {
		// Both files are read into memory before the server starts, so the handler only writes
		// bytes; the paths resolve against the working directory.
		byte[] csdl = Files.readAllBytes(Paths.get("src/test/resources/swagger/demo-csdl.xml"));
		byte[] notCsdl = Files.readAllBytes(Paths.get("src/test/resources/swagger/unsupported-swagger.json"));
		// Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue size to the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the path prefix picks the body: /odata/Demo/$metadata gets the CSDL as
			// application/xml, and /odata/Other/$metadata gets the JSON file.
			boolean demo = exchange.getRequestURI().getPath().startsWith("/odata/Demo/");
			byte[] body = demo ? csdl : notCsdl;
			exchange.getResponseHeaders().add("Content-Type", demo ? "application/xml" : "application/json");
			// The declared length must match the bytes written; close ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private final HttpPlugin plugin = HostStartUp.plugin();

	/**
	 * Runs a sync with the csdl source and the csdl component resource's location recognition,
	 * writing into this test's project.
	 */
	private SyncResults sync(String location) throws Exception {
		return RestSyncTestProject.sync((SyncExtension) plugin.getInstance("csdl.sync.source"),
				((EditableResourcePlugin) plugin.getInstance("csdl.component.resource")).getLocationRecognition(), project, location);
	}

	/**
	 * Collected as a set, so order and duplicates are not checked.
	 */
	private static Set<String> names(List<SyncSourceItem> items) {
		return items.stream().map(SyncSourceItem::getDisplayName).collect(Collectors.toSet());
	}

	@Test
	void syncsCsdlMetadataIntoProjectItems() throws Exception {
		SyncResults results = sync(base + "/odata/Demo/$metadata");

		// The message supplier runs only on failure, so the first message's report explains what
		// went wrong.
		assertTrue(results.getMessages().isEmpty(), () -> results.getMessages().get(0).getReport());
		// containsAll allows further service components. The names cover entity sets, a key path,
		// a navigation, a singleton, a function with its parameter, and $batch.
		assertTrue(items(results, "service_component_resource").stream().map(SyncSourceItem::getName).collect(Collectors.toSet())
				.containsAll(Set.of("Products", "Products(ID)", "Supplier", "Me", "TopProduct(rank={rank})", "$batch")));
		// An exact set: the operations must be these ten and no others.
		assertEquals(Set.of("GET Products", "POST Products", "GET Products(ID)", "PATCH Products(ID)", "DELETE Products(ID)", "GET Products_Supplier",
				"GET Me", "PATCH Me", "GET TopProduct(rank={rank})", "POST $batch"), names(items(results, "operation_resource")));

		EditableMEPProperties list = resource(results, "operation_resource", "GET Products", MessagingOperationDefinition.class).getProperties();
		assertEquals("Set Of Product[Object]", list.getPayload(1).getRoot());
		// The test endpoint header is read as a producer header. Its props property is an array of
		// MessageProperty that must include both OData version headers.
		MessageProperty[] headers = (MessageProperty[]) new HTTPHeaderInterface(HeaderType.PRODUCER,
				(Message) list.getTestEndpointGetter(0).getHeader().getField().getValue(), null).getProperty("props");
		assertTrue(Arrays.stream(headers).map(MessageProperty::getName).collect(Collectors.toSet()).containsAll(Set.of("OData-Version", "OData-MaxVersion")));
		// For POST Products and POST $batch the body is the nested body of payload 0; the batch
		// body is multipart.
		assertEquals("Product[Object]", resource(results, "operation_resource", "POST Products", MessagingOperationDefinition.class).getProperties()
				.getPayload(0).getNested().get("body").getRoot());
		assertEquals("multipart_root", resource(results, "operation_resource", "POST $batch", MessagingOperationDefinition.class).getProperties()
				.getPayload(0).getNested().get("body").getRoot());

		WebURLSchemaSourceDefinition urls = (WebURLSchemaSourceDefinition) results.getResource(items(results, "parameterized_url_schema").get(0).getItemID());
		// toMap throws on a duplicate key, so two URLs with the same name fail the test here.
		Map<String, String> templates = WebURLSchemaSourceDefinition.loadModel(urls).getURLs().stream()
				.collect(Collectors.toMap(ParameterizedURL::getName, ParameterizedURL::toString));
		// Each query option becomes a template parameter named after the option, and the options
		// are joined by &.
		assertEquals("/odata/Demo/Products?$top={$top}&$skip={$skip}&$search={$search}&$filter={$filter}&$orderby={$orderby}&$select={$select}&$count={$count}",
				templates.get("GET Products"));
		// The key appears in parentheses after the entity set, with ID as a template parameter.
		assertEquals("/odata/Demo/Products({ID})", templates.get("DELETE Products(ID)"));
		assertEquals("/odata/Demo/TopProduct(rank={rank})?$select={$select}", templates.get("GET TopProduct(rank={rank})"));

		List<SyncSourceItem> transports = items(results, "http_transport");
		assertEquals(1, transports.size());
		// The single transport must be the one bound to the logical infrastructure component.
		assertEquals(transports.get(0).getItemID(), results.getBindings().get(items(results, "infrastructure_component_resource").get(0).getItemID()));

		// The saved state of the JSON schema source has root children whose pointer values must
		// include the Product, Supplier and Set Of Product roots under /CsdlRoot.
		SimpleXMLConfig schema = new SimpleXMLConfig();
		((SchemaSourceDefinition) results.getResource(items(results, "jsonschema_schema").get(0).getItemID())).saveSchemaSourceState(schema);
		assertTrue(schema.getChildrenCalled("root").stream().map(r -> r.getString("pointer")).collect(Collectors.toSet())
				.containsAll(Set.of("/CsdlRoot/Product", "/CsdlRoot/Supplier", "/CsdlRoot/Set Of Product")));
	}

	@Test
	void documentThatIsNoMetadataEndsTheSyncWithAnError() throws Exception {
		// The path is outside /odata/Demo/, so the shared server returns the JSON file. The first
		// message has level 2, and no logical items are produced.
		SyncResults results = sync(base + "/odata/Other/$metadata");

		assertEquals(2, results.getMessages().get(0).getLevel());
		assertTrue(results.getLogicalItems().isEmpty());
	}

	@Test
	void syncedJsonSchemaResolvesThroughTheRegisteredTransformer() throws Exception {
		// Opening the metadata URI for a JSON schema source goes through the registered
		// transformer. The stream must parse as JSON in which Product's ID is an integer, and
		// try-with-resources closes it.
		try (InputStream in = SchemaSourceTransformerRegistry.INSTANCE.open(new JSONSchemaSchemaSource(new SimpleXMLConfig(), null, null),
				URI.create(base + "/odata/Demo/$metadata"), new URIStreamResolver())) {
			JsonNode schema = new ObjectMapper().readTree(in);
			assertEquals("integer", schema.at("/CsdlRoot/Product/properties/ID/type").asText());
		}
	}

	/**
	 * Minimal metadata: a Supplier entity keyed by ID, a function Rating bound to Supplier through
	 * its first parameter, and a singleton Me of type Supplier.
	 */
	private static final String BOUND_ON_SINGLETON = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\"><edmx:DataServices>"
			+ "<Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"Demo\">"
			+ "<EntityType Name=\"Supplier\"><Key><PropertyRef Name=\"ID\"/></Key><Property Name=\"ID\" Type=\"Edm.Int32\" Nullable=\"false\"/></EntityType>"
			+ "<Function Name=\"Rating\" IsBound=\"true\"><Parameter Name=\"s\" Type=\"Demo.Supplier\"/><ReturnType Type=\"Edm.Int32\"/></Function>"
			+ "<EntityContainer Name=\"Container\"><Singleton Name=\"Me\" Type=\"Demo.Supplier\"/></EntityContainer>"
			+ "</Schema></edmx:DataServices></edmx:Edmx>";

	/** Serves one metadata document at /odata/X/$metadata, with the given Content-Type (none when null). */
	private static HttpServer serve(String metadata, String contentType) throws Exception {
		// Encoded once as UTF-8 so the declared length matches the bytes written. Port 0 takes a
		// free port, and the caller must stop the server.
		byte[] body = metadata.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", exchange -> {
			if (contentType != null) {
				exchange.getResponseHeaders().add("Content-Type", contentType);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		s.start();
		return s;
	}

	@Test
	void boundFunctionOfASingletonIsStubbedAtItsOwnPath() throws Exception {
		HttpServer s = serve(BOUND_ON_SINGLETON, "application/xml");
		try {
			SyncResults results = sync("http://127.0.0.1:" + s.getAddress().getPort() + "/odata/X/$metadata");
			// The bound function's operation is named after the singleton, joined by an
			// underscore, with empty parentheses.
			MessagingOperationDefinition rating = resource(results, "operation_resource", "GET Me_Rating()", MessagingOperationDefinition.class);
			// Its stub URL is the singleton path followed by the namespace-qualified function
			// name, without parentheses.
			assertEquals("/odata/X/Me/Demo.Rating", new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null,
					rating.getProperties().getStubEndpointGetter(0).getHeaderConfig()).getProperty("url"));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			s.stop(0);
		}
	}

	@Test
	void functionParameterWithoutANameIsLeftOutOfTheUrl() throws Exception {
		// Adds an unbound function Top whose first parameter has an empty name, plus a
		// FunctionImport for it in the container.
		HttpServer s = serve(BOUND_ON_SINGLETON.replace("<EntityContainer Name=\"Container\">",
				"<Function Name=\"Top\"><Parameter Name=\"\" Type=\"Edm.Int32\"/><Parameter Name=\"rank\" Type=\"Edm.Int32\"/><ReturnType Type=\"Edm.Int32\"/></Function>"
						+ "<EntityContainer Name=\"Container\"><FunctionImport Name=\"Top\" Function=\"Demo.Top\"/>"), "application/xml");
		try {
			SyncResults results = sync("http://127.0.0.1:" + s.getAddress().getPort() + "/odata/X/$metadata");
			WebURLSchemaSourceDefinition urls = (WebURLSchemaSourceDefinition) results.getResource(items(results, "parameterized_url_schema").get(0).getItemID());
			// Only the named parameter appears in the template, giving /odata/X/Top(rank={rank}).
			assertTrue(WebURLSchemaSourceDefinition.loadModel(urls).getURLs().stream().map(ParameterizedURL::toString)
					.anyMatch("/odata/X/Top(rank={rank})"::equals));
		} finally {
			s.stop(0);
		}
	}

	@Test
	void metadataServedWithoutContentTypeIsStillTransformed() throws Exception {
		// The same demo CSDL served without a Content-Type header; the transformer must still
		// produce the JSON schema.
		HttpServer s = serve(new String(Files.readAllBytes(Paths.get("src/test/resources/swagger/demo-csdl.xml")), java.nio.charset.StandardCharsets.UTF_8), null);
		try {
			try (InputStream in = SchemaSourceTransformerRegistry.INSTANCE.open(new JSONSchemaSchemaSource(new SimpleXMLConfig(), null, null),
					URI.create("http://127.0.0.1:" + s.getAddress().getPort() + "/odata/X/$metadata"), new URIStreamResolver())) {
				JsonNode schema = new ObjectMapper().readTree(in);
				assertEquals("integer", schema.at("/CsdlRoot/Product/properties/ID/type").asText());
			}
		} finally {
			s.stop(0);
		}
	}
}
