/*
 * Checks how TemplatedUriParser splits a templated server URL into scheme, host, port and base
 * path, putting in variables that have defaults and turning the rest into %%…%% tags reported as
 * environment properties.
 */
package com.talnoro.http.rest.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TemplatedUriParserTest {

	@Test
	void serverUrlVariablesWithDefaultsAreSubstitutedAndTheOthersBecomeTags() throws Exception {
		VariableInfo variables = new VariableInfo();
		variables.addVariable("region", null, "The region");
		variables.addVariable("port", "8443", null);
		variables.addVariable("base", "v$1\\x", null);

		// The naming function prefixes "Pets/" to tag names; region alone has no default, so it is
		// the only tag and the only environment property.
		TemplatedUriParser uri = new TemplatedUriParser("https://{region}.example.com:{port}/{base}/", name -> "Pets/" + name, variables);

		assertEquals("https", uri.getScheme());
		assertEquals("%%Pets/region%%.example.com", uri.getHost());
		assertEquals("8443", uri.getPort());
		// a default with '$' and '\' is taken literally
		assertEquals("/v$1\\x", uri.getBasePath());
		assertEquals(Set.of(new EnvironmentProperty("Pets/region", null, "The region")), uri.getEnvironmentProperties());
	}

	@Test
	void uriWithoutSchemeIsABasePath() throws Exception {
		// With a null naming function and no variables, a variable keeps its bare name in the tag.
		TemplatedUriParser uri = new TemplatedUriParser("/api/{version}", null, null);

		assertEquals("", uri.getHost());
		assertEquals("/api/%%version%%", uri.getBasePath());
	}

	@Test
	void schemeEndsAtTheFirstSeparatorAndMayBeAVariableWithAnUnderscore() throws Exception {
		TemplatedUriParser uri = new TemplatedUriParser("http://{host}/proxy/http://backend", null, null);
		assertEquals("http", uri.getScheme());
		assertEquals("%%host%%", uri.getHost());
		assertEquals("/proxy/http://backend", uri.getBasePath());

		// A scheme given as a variable stays in braces instead of becoming a tag, while the host
		// variable still becomes one.
		uri = new TemplatedUriParser("{url_scheme}://{host}/v1", null, null);
		assertEquals("{url_scheme}", uri.getScheme());
		assertEquals("%%host%%", uri.getHost());
		assertEquals("/v1", uri.getBasePath());
	}
}
