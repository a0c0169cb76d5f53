/*
 * Checks the request filters against requests parsed from raw HTTP text and against RequestLine
 * plus HeaderGroup inputs. It covers the three PathFilter modes: exact path (including queries and
 * percent-encoding), subpaths only, and {name} templates. It also covers a ResourceUrlFilter in
 * template mode, header matching over repeated headers in filters from HttpFilterBuilder, and
 * priority ordering between built filters. The last tests check that a malformed percent escape is
 * refused without an exception and that an apostrophe in a template matches both raw and encoded
 * forms.
 */
package com.talnoro.a3.http.message.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;
import org.junit.jupiter.api.Test;

import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;
import com.talnoro.a3.http.utils.HttpFilterBuilder;
import com.talnoro.a3.http.utils.RequestLine;
import com.talnoro.utils.http.HTTPMethod;

class MessageFilterTest {

	/**
	 * Assembles the request line, each header followed by CRLF, then the blank line that ends the
	 * header block; ISO-8859-1 keeps each character to one byte. The request has no body.
	 */
	private static Request request(String method, String target, String... headers) throws IOException {
		StringBuilder sb = new StringBuilder(method + " " + target + " HTTP/1.1\r\n");
		for (String h : headers) {
			sb.append(h).append("\r\n");
		}
		Request r = new Request();
		r.read(new ByteArrayInputStream(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1)), true);
		return r;
	}

	@Test
	void pathModesMatchExactSubpathsAndTemplates() throws Exception {
		AbstractFilter exact = PathFilter.EXACT_PATH.createFilter(new URLParts("/a"));
		// The filter path has no query, so the request's ?q=1 does not prevent a match; /a/b is
		// refused because it is not exactly /a.
		assertTrue(exact.accept(request("GET", "/a?q=1")));
		assertFalse(exact.accept(request("GET", "/a/b")));

		AbstractFilter only = PathFilter.ONLY_SUBPATHS.createFilter(new URLParts("/a"));
		assertTrue(only.accept(request("GET", "/a/b")));
		// Only subpaths: /a/b matches, and /a itself is refused.
		assertFalse(only.accept(request("GET", "/a")));
		assertEquals("Only subpaths", only.toCondition().getPropertyName());

		AbstractFilter withQuery = PathFilter.EXACT_PATH.createFilter(new URLParts("/a?x=1"));
		assertTrue(withQuery.accept(request("GET", "/a?x=1")));
		// A query in the filter must match: a parameter named yx does not satisfy x=1.
		assertFalse(withQuery.accept(request("GET", "/a?yx=1")));
		// A space in the filter path matches its %20 encoding in the request.
		assertTrue(PathFilter.EXACT_PATH.createFilter(new URLParts("/a b")).accept(request("GET", "/a%20b")));

		AbstractFilter template = PathFilter.PATH_TEMPLATE.createFilter(new URLParts("/orders/{id}/lines"));
		assertEquals(Condition.Type.URL_TEMPLATE, template.toCondition().getType());
		// {id} takes the value 42 for one segment, and the literal segments around it must still
		// match, so /items is refused.
		assertTrue(template.accept(request("GET", "/orders/42/lines")));
		assertFalse(template.accept(request("GET", "/orders/42/items")));
	}

	@Test
	void aResourceUrlFilterInTemplateModeMatchesTheTemplate() throws Exception {
		ResourceUrlFilter filter = new ResourceUrlFilter(new URLParts("/orders/{id}"), PathFilter.PATH_TEMPLATE);
		assertEquals(Condition.Type.URL_TEMPLATE, filter.toCondition().getType());
		// The RequestLine form with a ?x=1 query still matches the template /orders/{id}.
		assertTrue(filter.accept(new RequestLine("GET /orders/7?x=1 HTTP/1.1"), new HeaderGroup(), new byte[0]));
		assertFalse(filter.accept(request("GET", "/customers/7")));
	}

	@Test
	void requestLineVariantChecksEveryRepeatedHeader() throws Exception {
		// Port 80 and GET, plus an Accept header condition with the value text/.
		AggregatedFilter filter = new HttpFilterBuilder(80).method(HTTPMethod.GET).headers("Accept", "text/").build();
		HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Accept", "text/xml"));
		// A single Accept: text/xml satisfies the condition, and the same headers under PUT fail
		// on the method.
		assertTrue(filter.accept(new RequestLine("GET /x HTTP/1.1"), headers, new byte[0]));
		assertFalse(filter.accept(new RequestLine("PUT /x HTTP/1.1"), headers, new byte[0]));
		headers.addHeader(new BasicHeader("Accept", "application/json"));
		// With a second Accept value of application/json the filter refuses, so every repeated
		// header must satisfy the condition, not just one of them.
		assertFalse(filter.accept(new RequestLine("GET /x HTTP/1.1"), headers, new byte[0]));
	}

	@Test
	void moreSpecificFiltersRankHigherWithHeadersBreakingTies() {
		// A method outranks port only and a header outranks a method. Filters with the same kinds
		// of criteria but different values (port 81, PUT) compare as 0.
		AggregatedFilter portOnly = new HttpFilterBuilder(80).build();
		AggregatedFilter withMethod = new HttpFilterBuilder(80).method(HTTPMethod.GET).build();
		AggregatedFilter withHeader = new HttpFilterBuilder(80).headers("A", "b").build();
		assertTrue(withMethod.comparePriority(portOnly) > 0);
		assertTrue(portOnly.comparePriority(withMethod) < 0);
		assertTrue(withHeader.comparePriority(withMethod) > 0);
		assertEquals(0, withMethod.comparePriority(new HttpFilterBuilder(81).method(HTTPMethod.PUT).build()));
	}

	@Test
	void aMalformedEscapeInTheRequestIsRefusedNotThrown() throws Exception {
		AbstractFilter exact = PathFilter.EXACT_PATH.createFilter(new URLParts("/a"));
		// A malformed escape is refused without an exception in both input forms.
		assertFalse(exact.accept(request("GET", "/b%zz")));
		assertFalse(exact.accept(new RequestLine("GET /b%zz HTTP/1.1"), new HeaderGroup(), new byte[0]));
	}

	@Test
	void anApostropheInATemplateMatchesRawAndEncoded() throws Exception {
		AbstractFilter template = PathFilter.PATH_TEMPLATE.createFilter(new URLParts("/people/o'brien/{id}"));
		assertTrue(template.accept(request("GET", "/people/o'brien/1")));
		// An apostrophe in the template matches the raw character and its %27 encoding alike.
		assertTrue(template.accept(request("GET", "/people/o%27brien/1")));
	}
}
