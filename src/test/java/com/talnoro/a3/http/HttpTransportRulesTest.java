/*
 * Checks two rules the HTTP transport relies on. The first is when two consumer configs count as
 * the same message listener. The second is that the Kerberos config generator refuses a missing
 * KDC and writes a krb5 file that maps the domain to an upper-case realm. Consumer configs are
 * built through the template's own consumer header, so their layout matches what the transport
 * reads.
 */
package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.model.header.HTTPHeaderConstants;
import com.talnoro.a3.http.utils.HttpKerberosConfigGenerator;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Rules the transport jobs rest on. */
class HttpTransportRulesTest {

	/**
	 * Looked up from a fresh plugin by class name and shared by both tests, which use it only to
	 * create header interfaces and transports.
	 */
	private static final HttpTransportTemplate TEMPLATE = (HttpTransportTemplate) new HttpPlugin().getInstance("com.talnoro.a3.http.HttpTransportTemplate");

	/** A consumer config written the way the template's consumer header writes it. */
	private static Config consumer(HttpConsumerTypes type, boolean filterHeaders, String headerValue) {
		Config config = new SimpleXMLConfig();
		// Every setProperty below goes through this header, so the returned config carries its
		// values in the header's own layout.
		HeaderInterface header = TEMPLATE.createHeaderInterface(HeaderType.CONSUMER, null, config);
		header.setProperty(HTTPHeaderConstants.CONSUMER_TYPE, type);
		header.setProperty(HTTPHeaderConstants.FILTER_HEADERS_PROPERTY, filterHeaders);
		// A one-entry header filter list whose value varies between calls, so configs can differ
		// in the filtered header alone.
		header.setProperty(HTTPHeaderConstants.FILTER_HEADERS_LIST,
				new MessageProperty[] { new MessageProperty("X-Id", NativeTypes.STRING.getType(), headerValue) });
		return config;
	}

	@Test
	void listenersDifferByConsumerTypeAndFilteredHeaders() {
		// The transport's own config is empty; only the consumer configs passed to
		// messageListenersAreEqual differ between cases.
		HttpTransport transport = (HttpTransport) TEMPLATE.createTransport(new SimpleXMLConfig());
		Config participate = consumer(HttpConsumerTypes.Participate, true, "1");
		// Same type, same filter flag and same header value "1" compare equal; each of the three
		// following cases changes exactly one of type, flag or value and must compare unequal.
		assertTrue(transport.messageListenersAreEqual(null, participate, null, consumer(HttpConsumerTypes.Participate, true, "1")));
		assertFalse(transport.messageListenersAreEqual(null, participate, null, consumer(HttpConsumerTypes.Watch, true, "1")));
		assertFalse(transport.messageListenersAreEqual(null, participate, null, consumer(HttpConsumerTypes.Participate, true, "2")));
		assertFalse(transport.messageListenersAreEqual(null, participate, null, consumer(HttpConsumerTypes.Participate, false, "1")));
	}

	@Test
	void kerberosConfigNeedsRealmAndKdcAndMapsTheDomain() throws Exception {
		// A null KDC must be refused with GHException at construction.
		assertThrows(GHException.class, () -> new HttpKerberosConfigGenerator("example.test", null));
		// The generated file is read back from the path the generator reports; the domain
		// "example.test" must appear upper-cased as the realm "EXAMPLE.TEST" beside a domain_realm
		// section.
		String krb5 = new String(Files.readAllBytes(Paths.get(new HttpKerberosConfigGenerator("example.test", "kdc.example.test").getConfigFilePath())), "UTF-8");
		assertTrue(krb5.contains("[domain_realm]"), krb5);
		assertTrue(krb5.contains("EXAMPLE.TEST"), krb5);
	}
}
