/*
 * Tests the HTTP monitor provider that HttpPlugin returns under
 * http.automationserver.monitorprovider. Adding a monitor on an ISTIO_PROXY HTTP transport creates
 * a recording rule on the project's shared AutomationServerHttpsClient. Events published for that
 * rule reach the listener, and removing the monitor deletes the rule. The tests also check that
 * two monitors keep separate rules and that a refused rule leaves nothing behind. The helpers
 * build a project with a given server URL and server project, and a transport for host
 * shop.example port 8080.
 */
package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.vie.comms.proxy.Proxy;
import com.hcl.onetestapi.otsclient.AutomationServerHttpsClient;
import com.hcl.onetestapi.otsclient.events.HttpMessage;
import com.hcl.onetestapi.otsclient.events.RecordingServerEvent;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.recording.RecordingMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AutomationServerHTTPMonitorProviderTest {

	/**
	 * Fetched through HttpPlugin by its ID and cast so that getMonitorConfig can be called.
	 */
	private final AbstractMonitorProvider provider = (AbstractMonitorProvider) new HttpPlugin().getInstance("http.automationserver.monitorprovider");

	/**
	 * Filled by the listener below. JUnit Jupiter's default of a fresh test instance per method
	 * keeps these lists empty at the start of each test.
	 */
	private final List<UnmaskedMonitorEvent> events = new ArrayList<>();
	private final List<String> information = new ArrayList<>();
	private final MonitorEventListener listener = new MonitorEventListener() {
		@Override
		public void eventReceived(EventController control, String id, UnmaskedMonitorEvent event) {
			events.add(event);
		}

		@Override
		public void information(String id, String details, int level, Throwable cause) {
			information.add(details);
		}
	};

	@Test
	void recordsThroughARuleCreatedFromTheMonitorFilterAndRemovesItOnStop() throws Exception {
		GHTesterProject project = project("https://ots.test:5443", new ServerProjectDescriptor("p1", "Shop"));
		Transport transport = transport(RecordingMethod.ISTIO_PROXY);
		// Only the ISTIO_PROXY recording method is accepted; a PCAP transport with the same host
		// and port is refused.
		assertTrue(provider.canProvide("http_transport", transport));
		assertFalse(provider.canProvide("http_transport", transport(RecordingMethod.PCAP)));

		MonitorableEventSource source = provider.getMonitorableEventSource(transport, project);
		source.addMonitor("m1", monitorConfig(transport, project), listener, DirectionType.REQUEST, null);

		AutomationServerHttpsClient server = AutomationServerClients.getSharedClient(project);
		// One monitor gives exactly one rule, so the first key is this monitor's rule.
		assertEquals(1, server.getRules().size());
		String ruleId = server.getRules().keySet().iterator().next();
		Proxy.Rule rule = (Proxy.Rule) server.getRules().get(ruleId);
		assertSame(Proxy.Activity.Type.RECORDING, rule.getActivities(0).getType());
		// The rule's condition carries the transport host, shop.example; the message argument
		// prints the condition on failure.
		assertTrue(rule.getCondition().toString().contains("shop.example"), rule.getCondition().toString());
		// Adding the rule reports exactly one information message to the listener.
		assertEquals(1, information.size(), "rule added");

		List<HttpMessage.Header> headers = List.of(new HttpMessage.Header("Host", "shop.example:8080"));
		// The event tagged another-rule is dropped. The request and the response for ruleId both
		// arrive, even though the monitor was added with DirectionType.REQUEST, giving two events.
		server.publish(new RecordingServerEvent("another-rule", new HttpMessage(HttpMessage.HttpMessageType.REQUEST, "GET", "/x", "HTTP/1.1", 0, headers, new byte[0])));
		server.publish(new RecordingServerEvent(ruleId, new HttpMessage(HttpMessage.HttpMessageType.REQUEST, "GET", "/orders/1", "HTTP/1.1", 0, headers, new byte[0])));
		server.publish(new RecordingServerEvent(ruleId, new HttpMessage(HttpMessage.HttpMessageType.RESPONSE, null, null, "HTTP/1.1", 404, headers, "gone".getBytes())));
		assertEquals(2, events.size());
		assertSame(DirectionType.REQUEST, events.get(0).getDirection());
		// Request events expose the method as the Method header child; responses expose the status
		// as the string 404 under StatusCode.
		assertEquals("GET", events.get(0).getMessage().getHeader().getChild("Method").getValue());
		assertEquals("404", events.get(1).getMessage().getHeader().getChild("StatusCode").getValue());

		// removeMonitor returns false here, and the rule is gone from the shared client
		// afterwards.
		assertFalse(source.removeMonitor("m1"));
		assertTrue(server.getRules().isEmpty());
	}

	@Test
	void removingOneMonitorKeepsTheSharedStreamForTheOther() throws Exception {
		GHTesterProject project = project("https://ots-shared.test:5443", new ServerProjectDescriptor("p2", "Shop"));
		Transport transport = transport(RecordingMethod.ISTIO_PROXY);
		MonitorableEventSource source = provider.getMonitorableEventSource(transport, project);
		source.addMonitor("m1", monitorConfig(transport, project), listener, DirectionType.REQUEST, null);
		AutomationServerHttpsClient server = AutomationServerClients.getSharedClient(project);
		// Taken while m1's rule is the only one, so firstRule belongs to m1.
		String firstRule = server.getRules().keySet().iterator().next();
		source.addMonitor("m2", monitorConfig(transport, project), listener, DirectionType.REQUEST, null);

		source.removeMonitor("m1");
		assertFalse(server.getRules().containsKey(firstRule));
		// After m1 is removed only m2's rule remains, so the first key belongs to m2.
		String secondRule = server.getRules().keySet().iterator().next();
		server.publish(new RecordingServerEvent(secondRule, new HttpMessage(HttpMessage.HttpMessageType.REQUEST, "GET", "/orders/2", "HTTP/1.1", 0,
				List.of(new HttpMessage.Header("Host", "shop.example:8080")), new byte[0])));
		assertEquals(1, events.size(), "m2 still records");
	}

	@Test
	void refusedRuleStopsTheStreamAndFailsTheMonitor() throws Exception {
		// No server project is set, and the test expects rule creation to fail for this project.
		GHTesterProject project = project("https://ots-refusing.test:5443", null);
		Transport transport = transport(RecordingMethod.ISTIO_PROXY);
		MonitorableEventSource source = provider.getMonitorableEventSource(transport, project);

		EventMonitorException e = assertThrows(EventMonitorException.class,
				() -> source.addMonitor("m1", monitorConfig(transport, project), listener, DirectionType.REQUEST, null));
		// The failure surfaces as an EventMonitorException carrying the provider's rule-creation
		// message.
		assertEquals(GHMessages.AutomationServerHTTPMonitorProvider_failedToCreateRule, e.getMessage());

		AutomationServerHttpsClient server = AutomationServerClients.getSharedClient(project);
		// Nothing is left behind: no rule remains, and a published event reaches no listener.
		assertTrue(server.getRules().isEmpty());
		server.publish(new RecordingServerEvent("any", new HttpMessage(HttpMessage.HttpMessageType.REQUEST, "GET", "/", "HTTP/1.1", 0, List.of(), new byte[0])));
		assertTrue(events.isEmpty());
		// m1 was never registered, so removing it throws.
		assertThrows(EventMonitorException.class, () -> source.removeMonitor("m1"), "no rule was made for m1");
	}

	/**
	 * Builds a fresh project pointing at the given automation server URL and server project; null
	 * leaves no server project set.
	 */
	private static GHTesterProject project(String serverUrl, ServerProjectDescriptor serverProject) {
		GHTesterProject project = new GHTesterProject();
		project.getProjectDefinition().getServerSettings().getAutomationServerSettings().setServerUrl(serverUrl);
		project.getProjectDefinition().getServerSettings().getAutomationServerSettings().setServerProject(serverProject);
		return project;
	}

	private static Transport transport(RecordingMethod method) {
		HttpTransportConfiguration settings = new HttpTransportConfiguration();
		settings.getCommonSettings().setHost("shop.example");
		settings.getCommonSettings().setPort("8080");
		Config config = new SimpleXMLConfig();
		settings.saveState(config);
		// Set after saveState, so the recording method given here is the one the config holds when
		// the transport is created.
		config.set("recType", method);
		return new HttpTransportTemplate().createTransport(config);
	}

	private Config monitorConfig(Transport transport, GHTesterProject project) {
		// The monitor config is built by the provider itself, with EditableMEPProperties::new
		// supplying the properties object.
		return provider.getMonitorConfig(transport, EditableMEPProperties::new, project);
	}
}
