/*
 * Checks that HTTP consumer filter settings survive a save and restore through XML config, and
 * that HttpUtils.buildFilters turns them into an AggregatedFilter. The filter is tested both by
 * accepting parsed requests and by the nested AND tree of conditions it converts to. A second test
 * checks how a root resource path joins with a local path.
 */
package com.talnoro.a3.http.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.message.filter.AggregatedFilter;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.message.filter.URLParts;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.http.HostFilterType;

class ConsumerFilterSettingsTest {

	private static Request request(String line, String... headers) throws IOException {
		// Builds a raw request line and headers. The blank line appended later ends the header
		// block.
		StringBuilder sb = new StringBuilder(line + " HTTP/1.1\r\n");
		for (String h : headers) {
			sb.append(h).append("\r\n");
		}
		Request r = new Request();
		// ISO-8859-1 turns each character into one byte, so the header text reaches the parser
		// unchanged.
		r.read(new ByteArrayInputStream(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1)), true);
		return r;
	}

	@Test
	void filtersBuiltFromSavedConsumerSettingsSelectRequests() throws Exception {
		HttpConsumer consumer = new HttpConsumer();
		consumer.setMessageType("http.text.message.type");
		HttpConsumer.ParticipateProperties p = consumer.getParticipateProperties();
		p.setResourceUrl("/orders");
		p.setFilterPath(true);
		p.setSubpathAction(PathFilter.ALLOW_SUBPATHS);
		p.setFilterHttpMethod(true);
		p.setHttpMethod(HTTPMethod.PUT);
		p.setFilterHeaders(true);
		// The condition tree below holds only the X-Tenant header, so the property flagged true
		// adds no header condition.
		p.setProperties(new MessageProperty[] {
				new MessageProperty("X-Tenant", NativeTypes.STRING.getType(), "acme"),
				new MessageProperty("X-Off", NativeTypes.STRING.getType(), "ignored", true) });
		Config config = new SimpleXMLConfig("consumer");
		consumer.saveState(config);

		HttpConsumer restored = new HttpConsumer();
		// Filters are built only from the restored consumer, so any setting the config does not
		// keep would show up as a wrong accept or condition.
		restored.restoreState(config);
		HttpConsumer.ParticipateProperties rp = restored.getParticipateProperties();
		AggregatedFilter filter = HttpUtils.buildFilters(rp.isFilterPath(), rp.getSubpathAction(), "shop.example", 8080,
				HostFilterType.ON, new URLParts(rp.getResourceUrl()), rp, config);

		// A subpath with a query passes, and a header value of AcmeCorp passes the acme filter.
		assertTrue(filter.accept(request("PUT /orders/1?x=1", "X-Tenant: AcmeCorp")));
		// Each of the next three requests fails exactly one rule: the header, the method, then the
		// path.
		assertFalse(filter.accept(request("PUT /orders/1")));
		assertFalse(filter.accept(request("GET /orders/1", "X-Tenant: acme")));
		assertFalse(filter.accept(request("PUT /stock/1", "X-Tenant: acme")));

		// host and port only add conditions: AND(AND(AND(AND(path, port), method), host), header)
		Condition c = filter.toCondition();
		assertEquals(Condition.Type.HEADER, c.getSecondCondition().getType());
		assertEquals("acme", c.getSecondCondition().getStringCondition());
		assertEquals(Condition.Type.HOST, c.getFirstCondition().getSecondCondition().getType());
		assertEquals("PUT", c.getFirstCondition().getFirstCondition().getSecondCondition().getStringCondition());
		// The innermost AND pairs the URL prefix from the path filter with the port 8080
		// condition.
		Condition portAnd = c.getFirstCondition().getFirstCondition().getFirstCondition();
		assertEquals(Condition.Type.URL_PREFIX, portAnd.getFirstCondition().getType());
		assertEquals(8080, portAnd.getSecondCondition().getIntCondition());

		// With path and host filtering off and empty participate settings, only the port remains.
		// The result accepts any method and path, and its condition is a bare PORT.
		AggregatedFilter portOnly = HttpUtils.buildFilters(false, PathFilter.EXACT_PATH, "shop.example", 8080,
				HostFilterType.OFF, new URLParts(""), new HttpConsumer.ParticipateProperties(), null);
		assertTrue(portOnly.accept(request("DELETE /anything")));
		assertEquals(Condition.Type.PORT, portOnly.toCondition().getType());
		// The filter with more conditions ranks above the port-only one.
		assertTrue(filter.comparePriority(portOnly) > 0);
	}

	@Test
	void aRootPathEndingInASlashJoinsALocalPartWithOneSlash() throws Exception {
		HttpCommonSettings settings = new HttpCommonSettings();
		settings.setRootResourcePath("api/");
		// The root api/ has no leading slash but ends in one. Joined with /orders?id=1 it gives
		// /api/orders?id=1, with one slash between the parts and one at the start.
		assertEquals("/api/orders?id=1", settings.getURLParts("/orders?id=1").getPathQuery());
		assertTrue(PathFilter.EXACT_PATH.createFilter(settings.getURLParts("/orders")).accept(request("GET /api/orders")));
	}
}
