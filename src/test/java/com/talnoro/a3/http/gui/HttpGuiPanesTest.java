/*
 * Exercises the HTTP editor panes that the plugin's HttpGUIFactory produces. Each round trip seeds
 * a model object (transport configuration, consumer or header), restores it into a pane, edits the
 * pane's Swing fields reached by reflection, saves, and reads the result back with the same model
 * class. The round trip checks that typed values replace seeded ones and that untouched values
 * survive. The field helper finds private fields by name along the superclass chain, so renaming a
 * pane field makes these tests fail with NoSuchFieldException. The last tests cover enable and
 * disable rules, a null redirect value and the older single-string reply shape.
 */
package com.talnoro.a3.http.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3GUI.ConsumerTypeSelectionPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.HttpMessageTypeRegistry;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.recording.RecordingMethod;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The HTTP editor panes as the host builds them from HttpGUIFactory. */
class HttpGuiPanesTest {
	/**
	 * Tag support whose lookup answers null for every tag; one instance serves all panes because
	 * no test here resolves tags.
	 */
	private static final TagSupport TS = new TagSupport(tag -> null);
	/**
	 * Looked up by class name from the plugin HostStartUp supplies, so panes are built the way the
	 * host builds them; JUnit creates a fresh test object, and so a fresh factory lookup, for each
	 * test method.
	 */
	private final A3GUIFactory factory = (A3GUIFactory) HostStartUp.plugin().getInstance("com.talnoro.a3.http.gui.HttpGUIFactory");

	/**
	 * Looks in the runtime class first, then each superclass in turn, and returns the first
	 * declared field with that name. The unchecked cast means a wrong T only fails at the caller's
	 * assignment, with a ClassCastException. If no class in the chain declares the name, the loop
	 * ends and NoSuchFieldException is thrown.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws ReflectiveOperationException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Test
	void transportSettingsPaneSavesWhatWasEdited() throws Exception {
		// The factory must list HTTP as its first supported template type.
		assertEquals("HTTP", factory.getSupportedTemplateTypes()[0]);
		HttpTransportConfiguration seed = new HttpTransportConfiguration();
		seed.getCommonSettings().setHost("svc.local");
		seed.getCommonSettings().setPort("8081");
		// OAuth2 credentials make the restored pane fill the OAuth settings editor that the test
		// edits below.
		seed.getClientSettings().setCredentialsType(HTTPCredentials.OAUTH2);
		seed.getClientSettings().setOauthSettings(OAuthSettings.builder().enabled(true).tokenEndpoint("http://127.0.0.1/token")
				.clientId("id1").clientSecret("s").scopes("read").build());
		Config cfg = new SimpleXMLConfig();
		seed.saveState(cfg);

		A3GUIPane pane = factory.getTransportConfigPane(TS);
		pane.restoreState(cfg);
		// Two lookups: the host field belongs to the common settings sub-panel, not to the pane
		// itself.
		ScrollingTagAwareTextField host = field(field(pane, "m_commonPanel"), "hostField");
		assertEquals("svc.local", host.getText());
		host.setText("other.local");
		Object oauthEditor = field(field(pane, "clientAuthSettingsPanel"), "oAuthSettingsEditor");
		ScrollingTagAwareTextField clientId = field(oauthEditor, "clientId");
		clientId.setText("id2");
		ScrollingTagAwareTextField timeout = field(field(pane, "m_serverPanel"), "m_jtfClientSocketTimeout");
		timeout.setText("1234");
		JComboBox<?> recording = field(field(pane, "m_recordingPanel"), "m_methods");
		// The combo's selection is changed directly, so the save has to read the combo's current
		// item.
		recording.setSelectedItem(RecordingMethod.PCAP);

		Config out = new SimpleXMLConfig();
		pane.saveState(out);
		// a later edit reaches the next save too
		clientId.setText("id3");
		pane.saveState(out);

		HttpTransportConfiguration back = new HttpTransportConfiguration();
		back.restoreState(out);
		assertEquals("other.local", back.getCommonSettings().getHost());
		// The port was never edited, so the seeded 8081 has to come through restore and save
		// unchanged.
		assertEquals("8081", back.getCommonSettings().getPort());
		assertEquals(HTTPCredentials.OAUTH2, back.getClientSettings().getCredentialsType());
		assertEquals("id3", back.getClientSettings().getOauthSettings().getClientId());
		// The token endpoint was also untouched and must survive both saves.
		assertEquals("http://127.0.0.1/token", back.getClientSettings().getOauthSettings().getTokenEndpoint());
		assertEquals("1234", back.getServerSettings().getClientSocketTimeout());
		assertEquals(RecordingMethod.PCAP, back.getRecordingSettings().getRecordingMethod());
	}

	@Test
	void newTransportPaneSavesWithoutRestore() throws Exception {
		// No restoreState here: the pane is saved from its own initial state after only a few
		// edits.
		A3GUIPane pane = factory.getTransportConfigPane(TS);
		// OAuth2 chosen as the client authentication type of a new transport
		Object clientAuth = field(pane, "clientAuthSettingsPanel");
		((JComboBox<?>) field(clientAuth, "authenticationTypeComboBox")).setSelectedItem("OAuth2");
		ScrollingTagAwareTextField clientId = field(field(clientAuth, "oAuthSettingsEditor"), "clientId");
		// Selecting OAuth2 in the combo has to enable the client id field before any typing.
		assertTrue(clientId.isEnabled());
		clientId.setText("id1");
		Config out = new SimpleXMLConfig();
		pane.saveState(out);
		HttpTransportConfiguration back = new HttpTransportConfiguration();
		back.restoreState(out);
		assertEquals(HTTPCredentials.OAUTH2, back.getClientSettings().getCredentialsType());
		assertEquals("id1", back.getClientSettings().getOauthSettings().getClientId());
		// The redirect URL was never set, so it must come back equal to the empty OAuthSettings
		// default.
		assertEquals(OAuthSettings.createEmpty().getRedirectURL(), back.getClientSettings().getOauthSettings().getRedirectURL());
	}

	@Test
	void consumerPaneSavesParticipateAndWatchFilters() throws Exception {
		HttpConsumer seed = new HttpConsumer();
		// Takes whichever message type the registry's iteration yields first.
		seed.setMessageType(HttpMessageTypeRegistry.getInstance().getAllTypes().iterator().next().getID());
		seed.setConsumerType(HttpConsumerTypes.Participate);
		HttpConsumer.ParticipateProperties pp = new HttpConsumer.ParticipateProperties();
		pp.setResourceUrl("/orders/{id}");
		pp.setFilterPath(true);
		// Template mode is chosen so that the path field validates template syntax below.
		pp.setSubpathAction(PathFilter.PATH_TEMPLATE);
		pp.setFilterHttpMethod(true);
		pp.setHttpMethod(HTTPMethod.PUT);
		seed.setParticipateProperties(pp);
		Config cfg = new SimpleXMLConfig();
		seed.saveState(cfg);

		A3GUIPane pane = factory.getConsumerPane(null, TS);
		pane.restoreState(cfg);
		Object participate = field(pane, "participatePanel");
		ScrollingTagAwareTextField path = field(participate, "resourceTextComp");
		assertEquals("/orders/{id}", path.getText());
		// path templates are checked while the template mode is chosen
		path.setText("/orders/{order-id}");
		// A hyphen in the variable name yields a validation error; the camel-case name on the next
		// line clears it.
		assertNotNull(path.getTextComponent().getValidationError());
		path.setText("/orders/{orderId}");
		assertNull(path.getTextComponent().getValidationError());
		PropertiesTableModel headers = field(participate, "httpHeadersTableModel");
		// Replaces the header table contents with a single X-Tenant header.
		headers.setProperties(new MessageProperty[] { new MessageProperty("X-Tenant", NativeTypes.STRING.getType(), "t1") });
		((JCheckBox) field(participate, "filterHeaderValues")).setSelected(true);

		Config out = new SimpleXMLConfig();
		pane.saveState(out);
		HttpConsumer back = new HttpConsumer();
		back.restoreState(out);
		assertEquals(HttpConsumerTypes.Participate, back.getConsumerType());
		assertEquals("/orders/{orderId}", back.getParticipateProperties().getResourceUrl());
		assertEquals(PathFilter.PATH_TEMPLATE, back.getParticipateProperties().getSubpathAction());
		assertEquals(HTTPMethod.PUT, back.getParticipateProperties().getHttpMethod());
		// Only the header name is checked after the round trip.
		assertEquals("X-Tenant", back.getParticipateProperties().getProperties()[0].getName());

		ConsumerTypeSelectionPanel type = field(pane, "consumerTypePanel");
		// Switching to WATCH and saving again into the same config must overwrite the stored
		// consumer type and store the watch panel's URL.
		type.setSelectedType(ConsumerTypeSelectionPanel.ConsumerType.WATCH);
		ScrollingTagAwareTextField watchUrl = field(field(pane, "watchPanel"), "resourceURL");
		watchUrl.setText("/watched");
		pane.saveState(out);
		back.restoreState(out);
		assertEquals(HttpConsumerTypes.Watch, back.getConsumerType());
		assertEquals("/watched", back.getWatchProperties().getResourceUrl());
	}

	@Test
	void disablingTheConsumerPaneLocksEveryFilterAndEnablingFollowsTheTickedOnes() throws Exception {
		A3GUIPane pane = factory.getConsumerPane(null, TS);
		Object participate = field(pane, "participatePanel");
		((JCheckBox) field(participate, "filterHeaderValues")).setSelected(true);
		// Disabling the pane must disable the method checkbox, the method dropdown and the
		// properties panel, even with the header filter ticked.
		pane.setEnabled(false);
		assertFalse(((JCheckBox) field(participate, "filterHttpMethod")).isEnabled());
		assertFalse(((JComboBox<?>) field(participate, "httpMethodDropDown")).isEnabled());
		assertFalse(((Component) field(participate, "propsPanel")).isEnabled());

		// After re-enabling, the method dropdown is enabled again. The path field and subpath
		// control stay disabled because the path filter checkbox is not ticked.
		pane.setEnabled(true);
		assertTrue(((JComboBox<?>) field(participate, "httpMethodDropDown")).isEnabled());
		assertFalse(((Component) field(participate, "resourceTextComp")).isEnabled(), "the path filter is not ticked");
		assertFalse(((Component) field(participate, "subpath")).isEnabled());
	}

	@Test
	void producerAndReplyPanesReadAndWriteTheHeader() throws Exception {
		A3GUIPane producer = factory.getProducerPane(null, TS);
		Message msg = new DefaultMessage();
		// The header interface writes its structure into msg; a null config is passed because this
		// header is backed by the message.
		HTTPHeaderInterface h = new HTTPHeaderInterface(HeaderType.PRODUCER, msg, null);
		h.buildStructure();
		h.setProperty("url", "/a");
		h.setProperty("method", HTTPMethod.GET);
		h.setProperty("redirect", Boolean.FALSE);
		// setMessage loads url, method and redirect into the pane, and the three fields are then
		// overwritten.
		producer.setMessage(msg);
		((ScrollingTagAwareTextField) field(producer, "urlField")).setText("/b?x=1");
		((JComboBox<?>) field(producer, "methodCombo")).setSelectedItem(HTTPMethod.DELETE);
		((JCheckBox) field(producer, "redirectsCheck")).setSelected(true);
		Message edited = new DefaultMessage();
		// getMessage writes the pane's values into a fresh message, which a new header interface
		// then reads back.
		producer.getMessage(edited);
		HTTPHeaderInterface e = new HTTPHeaderInterface(HeaderType.PRODUCER, edited, null);
		assertEquals("/b?x=1", e.getProperty("url"));
		assertEquals(HTTPMethod.DELETE, e.getProperty("method"));
		assertEquals(Boolean.TRUE, e.getProperty("redirect"));

		A3GUIPane reply = factory.getSendReplyPanel(null, TS);
		reply.setMessage(new DefaultMessage());
		((ScrollingTagAwareTextField) field(reply, "m_jtfStatusCode")).setText("404");
		((ScrollingTagAwareTextField) field(reply, "m_jtfReasonPhrase")).setText("Not Found");
		Message replyMsg = new DefaultMessage();
		reply.getMessage(replyMsg);
		HTTPHeaderInterface r = new HTTPHeaderInterface(HeaderType.SEND_REPLY, replyMsg, null);
		// The reply header exposes the status code under statCode and the phrase under
		// reasonPhrase.
		assertEquals("404", r.getProperty("statCode"));
		assertEquals("Not Found", r.getProperty("reasonPhrase"));

		A3GUIPane receive = factory.getReceiveReplyPanel(null, TS);
		// Copies the registry's types into a list to take index 1; this relies on the registry's
		// iteration order and on at least two types being registered.
		String byteType = new ArrayList<>(HttpMessageTypeRegistry.getInstance().getAllTypes()).get(1).getID();
		Config cfg = new SimpleXMLConfig();
		// Here the header is backed by a Config rather than a Message, matching how restoreState
		// and saveState carry the receive-reply pane.
		HTTPHeaderInterface seed = new HTTPHeaderInterface(HeaderType.RECEIVE_REPLY, null, cfg);
		seed.buildStructure();
		seed.setProperty("msgType", byteType);
		receive.restoreState(cfg);
		Config out = new SimpleXMLConfig();
		receive.saveState(out);
		assertEquals(byteType, new HTTPHeaderInterface(HeaderType.RECEIVE_REPLY, null, out).getProperty("msgType"));
	}

	@Test
	void producerPaneShowsANullRedirectAsTheDefaultAndDisablesTheCheckbox() throws Exception {
		A3GUIPane producer = factory.getProducerPane(null, TS);
		Message msg = new DefaultMessage();
		new HTTPHeaderInterface(HeaderType.PRODUCER, msg, null).buildStructure();
		// a stored followRedirects field without a value; HttpHeaders then sends with the default (follow)
		msg.getChildMessage("httpDetails").getChild("followRedirects").setValue(null);
		producer.setMessage(msg);
		JCheckBox redirects = field(producer, "redirectsCheck");
		// A null value is shown as ticked, the follow default.
		assertTrue(redirects.isSelected());
		producer.setEnabled(false);
		assertFalse(redirects.isEnabled());
	}

	@Test
	void aVersion1ReplyGivesTheReasonPhraseWithoutItsSpace() {
		// The version-1 shape: an httpTransport child message holding one httpResponse string with
		// the code and phrase together.
		Message v1 = new DefaultMessage();
		v1.add(new MessageField("httpResponse", "404 Not Found"));
		Message header = new DefaultMessage();
		header.add(new MessageField("httpTransport", v1));
		HTTPHeaderInterface r = new HTTPHeaderInterface(HeaderType.SEND_REPLY, header, null);
		// "404 Not Found" splits into "404" and "Not Found": only the space after the code is
		// dropped, and the space inside the phrase stays.
		assertEquals("404", r.getProperty("statCode"));
		assertEquals("Not Found", r.getProperty("reasonPhrase"));
	}
}
