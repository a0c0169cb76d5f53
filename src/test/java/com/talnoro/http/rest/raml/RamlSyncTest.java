/*
 * Checks the RAML sync end to end. Each test gets its own Project, asks the HTTP plugin for the
 * "raml.sync.source" extension and the "raml.component.resource" plugin, and syncs a RAML file
 * from the test resources. It then inspects the SyncResults: item names per type, operation
 * payloads and endpoint URL, the HTTP transport, schema items and the post-sync authorization
 * request. One test opens the same file through the schema transformer registry and reads the
 * produced JSON schema with Jackson. The last test checks location recognition and the state saved
 * by a built definition.
 */
package com.talnoro.http.rest.raml;

import static com.talnoro.a3.http.RestSyncTestProject.items;
import static com.talnoro.a3.http.RestSyncTestProject.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.HttpTransportEditableResourceTemplate;
import com.talnoro.a3.http.RestSyncTestProject;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.rest.sync.security.AuthorizationConfigurationRequest;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.SchemaSourceTransformerRegistry;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.utils.http.HTTPCredentials;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RamlSyncTest {

	/**
	 * The relative path is resolved against the working directory, so these tests must run from
	 * the module root; other RAML files are found beside this one with resolveSibling.
	 */
	private static final Path PETSTORE = Paths.get("src/test/resources/restsync/petstore.raml").toAbsolutePath();

	private final HttpPlugin httpPlugin = HostStartUp.plugin();
	private final Project project = new Project();
	/**
	 * The instance must be an EditableResourcePlugin, or creating the test instance fails with a
	 * ClassCastException before any test runs.
	 */
	private final EditableResourcePlugin resourcePlugin = (EditableResourcePlugin) httpPlugin.getInstance("raml.component.resource");

	/**
	 * Every sync in this class passes the same RAML extension, the resource plugin's location
	 * recognition and this test's project, so only the location varies; it is handed over as a
	 * plain string path.
	 */
	private SyncResults sync(Path location) throws Exception {
		return RestSyncTestProject.sync((SyncExtension) httpPlugin.getInstance("raml.sync.source"), resourcePlugin.getLocationRecognition(), project,
				location.toString());
	}

	/**
	 * Names are gathered into a set, so the assertions ignore the order of items and any duplicate
	 * display names.
	 */
	private static Set<String> names(List<SyncSourceItem> items) {
		return items.stream().map(SyncSourceItem::getDisplayName).collect(Collectors.toSet());
	}

	@Test
	void syncsARamlFileIntoProjectItems() throws Exception {
		SyncResults results = sync(PETSTORE);

		// The supplier builds the failure text only when the check fails, reporting the first
		// message; evaluated eagerly, get(0) would throw on the empty list of a passing run.
		assertTrue(results.getMessages().isEmpty(), () -> results.getMessages().get(0).getReport());
		assertEquals(Set.of("pets", "{petId}"), names(items(results, "service_component_resource")));
		assertEquals(Set.of("listPets", "createPet", "showPet"), names(items(results, "operation_resource")));

		EditableMEPProperties create = resource(results, "operation_resource", "createPet", MessagingOperationDefinition.class).getProperties();
		// Payload 0 holds the request schema nested under "body", while payload 1 carries the
		// schema root directly; both must point at the Pet definition with the "[Object]" suffix.
		assertEquals("/definitions/Pet[Object]", create.getPayload(0).getNested().get("body").getRoot());
		assertEquals("/definitions/Pet[Object]", create.getPayload(1).getRoot());
		// The URL is read by wrapping the stub endpoint's header config in an HTTPHeaderInterface
		// of type RECEIVE_REQUEST; the expected value puts the /api/v1 prefix ahead of the pets
		// path.
		assertEquals("/api/v1/pets", new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null, create.getStubEndpointGetter(0).getHeaderConfig()).getProperty("url"));

		List<SyncSourceItem> transports = items(results, "http_transport");
		assertEquals(1, transports.size());
		// The transport item ID is resolved against the sync results, not the project, because a
		// sync alone is checked here.
		HttpTransportConfiguration transport = ((HttpTransportEditableResourceTemplate) results.getResource(transports.get(0).getItemID())).getHTTPTransportConfiguration();
		assertEquals("localhost", transport.getCommonSettings().getHost());
		assertEquals(HTTPCredentials.BASIC, transport.getClientSettings().getCredentialsType());

		assertEquals(1, items(results, "parameterized_url_schema").size());
		assertEquals(1, items(results, "jsonschema_schema").size());
		// The first post-sync configuration must be an authorization request, and it must hold
		// exactly one request.
		assertEquals(1, ((AuthorizationConfigurationRequest) results.getPostSyncConfigurations().get(0)).getRequestCount());
	}

	@Test
	void ramlWithAValidationErrorFailsTheSyncWithAMessage() throws Exception {
		SyncResults results = sync(PETSTORE.resolveSibling("invalid.raml"));

		// The first message must have level 2 and mention "Unknown", and no logical items may be
		// produced.
		assertEquals(2, results.getMessages().get(0).getLevel());
		assertTrue(results.getMessages().get(0).getReport().contains("Unknown"));
		assertTrue(results.getLogicalItems().isEmpty());
	}

	@Test
	void syncedJsonSchemaResolvesThroughTheRegisteredTransformer() throws Exception {
		// Opening the RAML location with a JSONSchemaSchemaSource must yield JSON text;
		// try-with-resources closes the stream even when an assertion fails.
		try (InputStream in = SchemaSourceTransformerRegistry.INSTANCE.open(new JSONSchemaSchemaSource(new SimpleXMLConfig(), null, null), PETSTORE.toUri(),
				new URIStreamResolver())) {
			JsonNode schema = new ObjectMapper().readTree(in);
			assertEquals("integer", schema.at("/definitions/Pet/properties/id/type").asText());
			// JSON Pointer writes a '/' inside a key as "~1", so this reads the definition keyed
			// "GET /pets 200 application/json", which must be an array schema.
			assertEquals("array", schema.at("/definitions/GET ~1pets 200 application~1json/type").asText());
		}
	}

	@Test
	void resourcePluginRecognisesAndBuildsDefinitions() {
		// Recognition works on the location string alone: a ".raml" path is accepted and a ".json"
		// path is rejected.
		assertTrue(resourcePlugin.getLocationRecognition().isSupportedLocation("/apis/petstore.raml"));
		assertFalse(resourcePlugin.getLocationRecognition().isSupportedLocation("/apis/petstore.json"));
		SyncedServiceComponentDefinition definition = (SyncedServiceComponentDefinition) resourcePlugin.getLocationRecognition().buildResource(project,
				"http://127.0.0.1/apis/petstore.raml");
		assertEquals("raml_definition", definition.getType());
		SimpleXMLConfig state = new SimpleXMLConfig();
		// saveResourceState writes into the given config, and the URI passed to buildResource must
		// come back unchanged as the text of the "locationURI" child.
		definition.saveResourceState(state);
		assertEquals("http://127.0.0.1/apis/petstore.raml", state.getChild("locationURI").getTextValue());
		assertEquals("External Resources", resourcePlugin.getDescriptor().getGroupName());
	}
}
