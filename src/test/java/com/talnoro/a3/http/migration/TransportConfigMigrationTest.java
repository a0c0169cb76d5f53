/*
 * Runs transport and consumer configs in older shapes through the migrator from the plugin's
 * HttpTransportTemplate and reads the results back with the current model classes. Transport
 * migration is checked for a version-1 server (port and timeouts move into common and server
 * settings), a version-1 client (its message properties become default headers) and a version-2
 * client with a proxy and a numeric credentials type. With an empty consumer config, the migrated
 * consumer type depends on the transport the same migrator migrated under that physical id: server
 * gives Participate, client gives Watch, and an unknown id gives Participate unless the consumer
 * already stored a type.
 */
package com.talnoro.a3.http.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3core.A3ConfigMigrator;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.HttpTransportTemplate;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.utils.proxyextension.DefaultHttpProxySettings;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.password.Password;

class TransportConfigMigrationTest {

	/** The migrator the host gets from the template HttpPlugin builds. */
	private static A3ConfigMigrator migrator() {
		// A new HttpPlugin is created on each call, and the migrator comes from its transport
		// template.
		return ((HttpTransportTemplate) new HttpPlugin().getInstance("com.talnoro.a3.http.HttpTransportTemplate")).getConfigMigrator();
	}

	/**
	 * Migrates an empty consumer element under the given physical id and reports the type that
	 * HttpConsumer restores from the result.
	 */
	private static HttpConsumerTypes consumerTypeAfterMigration(A3ConfigMigrator migrator, String physicalId) {
		Config migrated = migrator.migrateConsumer("logical", physicalId, new SimpleXMLConfig("consumer"));
		HttpConsumer consumer = new HttpConsumer();
		consumer.restoreState(migrated);
		return consumer.getConsumerType();
	}

	@Test
	void version1ServerTransportMigratesToVersion4AsServer() throws Exception {
		Config v1 = new SimpleXMLConfig("transport");
		v1.set("httpPort", "9090");
		v1.set("httpTimeoutResponseCode", "504");
		v1.set("httpSocketTimeout", "3000");

		A3ConfigMigrator migrator = migrator();
		// The migrated config is written to XML and parsed again, so the assertions only see what
		// survives serialisation.
		Config v4 = SimpleXMLConfig.fromXML(((SimpleXMLConfig) migrator.migrateTransport("phys-server", v1)).toXML());

		// The migrated config must be marked as version 4.
		assertEquals("4", v4.getString("version"));
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.restoreState(v4);
		assertEquals("9090", htc.getCommonSettings().getPort());
		assertEquals("504", htc.getServerSettings().getTimeoutResponseCode());
		assertEquals("3000", htc.getServerSettings().getClientSocketTimeout());
		// The same migrator that migrated phys-server as a server turns an empty consumer for that
		// id into Participate.
		assertEquals(HttpConsumerTypes.Participate, consumerTypeAfterMigration(migrator, "phys-server"));
	}

	@Test
	void version1ClientTransportKeepsItsHeadersAsDefaultHeaders() throws Exception {
		// Version-1 values held as attributes, with headers stored as messageProperties entries.
		Config v1 = SimpleXMLConfig.fromXML("<transport httpHost='api.example' httpPort='8080'><messageProperties>"
				+ "<property name='X-Client' type='1' value='c1' enabled='true'/></messageProperties></transport>");

		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.restoreState(migrator().migrateTransport("phys-v1-client", v1));

		assertEquals("api.example", htc.getCommonSettings().getHost());
		// Exactly one default header results from the single property.
		assertEquals(1, htc.getDefaultHeaders().getHeaders().length);
		assertEquals("X-Client", htc.getDefaultHeaders().getHeaders()[0].getName());
		assertEquals("c1", htc.getDefaultHeaders().getHeaders()[0].getValue());
	}

	@Test
	void version2ClientWithProxyMigratesToVersion4KeepingProxyAndCredentials() throws Exception {
		Config v2 = new SimpleXMLConfig("transport");
		v2.set("type", "client");
		v2.set("httpHost", "api.example");
		v2.set("httpPort", "8080");
		v2.set("httpProxyHost", "proxy.example");
		v2.set("httpProxyPort", "3128");
		v2.set("httpProxyUsername", "pu");
		v2.set("httpProxyPassword", Password.encrypt("proxy-secret"));
		v2.set("credType", "1"); // version 2 stored the numeric representation
		v2.set("credUser", "user");
		v2.set("credPassword", Password.encrypt("user-secret"));
		v2.set("credDomain", "CORP");

		A3ConfigMigrator migrator = migrator();
		Config v4 = migrator.migrateTransport("phys-client", v2);

		assertEquals("4", v4.getString("version"));
		// After migration both passwords are still stored encrypted; the getters further down
		// return them decrypted.
		assertTrue(Password.isEncrypted(v4.getString("httpProxyPassword")));
		assertTrue(Password.isEncrypted(v4.getString("credPassword")));
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.restoreState(v4);
		assertEquals("api.example", htc.getCommonSettings().getHost());
		HttpClientSettings client = htc.getClientSettings();
		DefaultHttpProxySettings proxy = (DefaultHttpProxySettings) client.getProxyDefinition();
		assertEquals("proxy.example", proxy.getHost());
		assertEquals(3128, proxy.getPortInt());
		assertEquals("pu", proxy.getUsername());
		assertEquals("proxy-secret", proxy.getPassword());
		// The stored numeric credType 1 becomes BASIC.
		assertEquals(HTTPCredentials.BASIC, client.getCredentialsType());
		assertEquals("user-secret", client.getPasswordCredentials());
		assertEquals("CORP", client.getDomainCredentials());
		assertEquals(HttpConsumerTypes.Watch, consumerTypeAfterMigration(migrator, "phys-client"));
		// Passing an already migrated version-4 config returns the same object unchanged.
		assertSame(v4, migrator.migrateTransport("phys-client", v4));
	}

	@Test
	void aPasswordHoldingATagIsSavedUnencrypted() {
		HttpClientSettings client = new HttpClientSettings();
		// A password written as a %%...%% tag comes back from getPasswordConfig as the same text,
		// not encrypted.
		client.setPasswordCredentials("%%secretTag%%");
		assertEquals("%%secretTag%%", client.getPasswordConfig());
	}

	@Test
	void consumerWithStoredTypeOrUnknownTransportKeepsOrDefaultsItsType() {
		A3ConfigMigrator migrator = migrator();
		Config watch = new SimpleXMLConfig("consumer");
		HttpConsumer c = new HttpConsumer();
		c.setMessageType("http.text.message.type");
		c.setConsumerType(HttpConsumerTypes.Watch);
		c.saveState(watch);
		HttpConsumer migrated = new HttpConsumer();
		// The stored Watch type survives even though the physical id belongs to no migrated
		// transport; without a stored type the next line falls back to Participate.
		migrated.restoreState(migrator.migrateConsumer("l", "unknown", watch));
		assertEquals(HttpConsumerTypes.Watch, migrated.getConsumerType());
		assertEquals(HttpConsumerTypes.Participate, consumerTypeAfterMigration(migrator, "unknown"));
	}
}
