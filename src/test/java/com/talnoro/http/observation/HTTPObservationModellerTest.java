/*
 * Drives the HTTP observation support that HttpPlugin exposes by id. One test builds an observed
 * https resource with three invocations and lets the modeller add physical, logical and operation
 * resources to a fresh project. It checks the saved transport settings and the operation names,
 * then builds again to show the second observation adds nothing, and checks the renderer summary
 * last. The other test gives the resource builder the same kind of property map and reads back
 * SSL, port, binding and logical name. The two helpers only fill the property maps of resources
 * and invocations.
 */
package com.talnoro.http.observation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.AbstractObservationResourceBuilder;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HTTPObservationModellerTest {

	@Test
	void modelsAnObservedResourceOnceAndMatchesItWhenSeenAgain() {
		ObservationResource resource = resource();
		resource.getInvocations().add(invocation("GET", "Accept: text/plain", true));
		// The headers value holds a literal backslash followed by n between the two header lines,
		// not a newline character.
		resource.getInvocations().add(invocation("POST", "SOAPAction: \"urn:Create\"\\nContent-Type: text/xml", true));
		// An unselected DELETE with no headers; the expected count of four leaves room for only
		// the GET and POST operations.
		resource.getInvocations().add(invocation("DELETE", null, false));
		Project project = new Project();
		HttpPlugin plugin = new HttpPlugin();
		AbstractObservationModeller modeller = (AbstractObservationModeller) plugin.getInstance("http.observation.modeller");
		// The modeller is given the project and both matchers before build is called.
		modeller.setApplicationModel(project, (PhysicalResourceMatcher) plugin.getInstance("http.physical.matcher"),
				(OperationMatcher) plugin.getInstance("http.operation.matcher"));

		modeller.build(resource, "api-1");

		List<EditableResource> items = List.copyOf(project.getApplicationModel().getEditableResources());
		// Four resources: one physical transport, one logical component, and an operation for each
		// of the two selected invocations.
		assertEquals(4, items.size(), "physical, logical and two operations");
		String logicalId = items.stream().filter(r -> r instanceof InfrastructureComponentDefinition).findFirst().get().getID();
		// The modeller reports which physical resource is bound to the logical one; its name is
		// host, a space, then port.
		TransportDefinition physical = (TransportDefinition) project.getApplicationModel().getEditableResource(modeller.getBoundPhysicalId(logicalId));
		assertEquals("shop.example 8443", physical.getName());
		HttpTransportConfiguration settings = new HttpTransportConfiguration();
		Config saved = new SimpleXMLConfig();
		// Settings are read by saving the transport state into a config and restoring a
		// HttpTransportConfiguration from that config.
		physical.saveTransportState(saved);
		settings.restoreState(saved);
		assertEquals("shop.example", settings.getCommonSettings().getHost());
		assertTrue(settings.getSslSettings().isUseSsl());
		// Expected names in order: the GET operation named from its method and the orders segment
		// of /shop/orders/, then the POST operation named from its SOAPAction value without the
		// quotes.
		assertEquals(List.of("GET orders", "urn:Create"), modeller.getOperationIds(logicalId).stream()
				.map(id -> project.getApplicationModel().getEditableResource(id).getName()).collect(Collectors.toList()));

		// The same resource and id again; the assertion expects the existing model to be matched,
		// so the count stays at four.
		modeller.build(resource, "api-1");
		assertEquals(4, project.getApplicationModel().getEditableResources().size(), "the second observation matches the model");

		ObservationResourceRendererFactory renderers = (ObservationResourceRendererFactory) plugin.getInstance("http.observation.renderer");
		assertTrue(renderers.getRenderer().getSummary(resource).contains("https://shop.example:8443"));
	}

	@Test
	void resourceBuilderSwitchesSslOnForHttps() {
		AbstractObservationResourceBuilder builder = (AbstractObservationResourceBuilder) new HttpPlugin().getInstance("http.observation.resourcebuilder");
		// An https scheme must switch SSL on, and the port is kept as the string 8443.
		String physicalId = builder.build(Map.of(HTTPObservationConstants.PROPERTY_SCHEME, "https", HTTPObservationConstants.PROPERTY_HOST, "shop.example",
				HTTPObservationConstants.PROPERTY_PORT, "8443", HTTPObservationConstants.PROPERTY_PATH, "/shop"));

		HttpTransportConfiguration settings = new HttpTransportConfiguration();
		settings.restoreState(builder.getPhysicalConfig(physicalId));
		assertTrue(settings.getSslSettings().isUseSsl());
		assertEquals("8443", settings.getCommonSettings().getPort());
		// Exactly one binding is expected, so the first key is the logical id; its name is
		// host:port.
		String logicalId = builder.getBindings().keySet().iterator().next();
		assertEquals(physicalId, builder.getBindings().get(logicalId));
		assertEquals("shop.example:8443", builder.getLogicalName(logicalId));
	}

	private static ObservationResource resource() {
		ObservationResource resource = new ObservationResource();
		resource.put(HTTPObservationConstants.PROPERTY_SCHEME, "https");
		resource.put(HTTPObservationConstants.PROPERTY_HOST, "shop.example");
		resource.put(HTTPObservationConstants.PROPERTY_PORT, "8443");
		resource.put(HTTPObservationConstants.PROPERTY_PATH, "/shop/orders/");
		return resource;
	}

	/**
	 * headers may be null, as for the DELETE invocation; selected marks whether the modeller
	 * should take the invocation.
	 */
	private static ObservationResourceInvocation invocation(String method, String headers, boolean selected) {
		ObservationResourceInvocation invocation = new ObservationResourceInvocation();
		invocation.put(HTTPObservationConstants.PROPERTY_METHOD, method);
		invocation.put(HTTPObservationConstants.PROPERTY_HEADERS, headers);
		invocation.setSelected(selected);
		return invocation;
	}
}
