// Stand-in for the host product's HTTP client interface.
package com.talnoro.utils.http;

import com.ibm.rational.rit.spi.common.util.Log;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.util.Map;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

/** Sends one HTTP request and answers the response, whose entity the caller consumes and closes. */
public interface ApacheHttpClient {

	enum HttpProtocolVersion {
		Http_0_9, Http_1_0, Http_1_1
	}

	void setConnectionTimeout(int timeoutMillis);

	void setSocketTimeout(int timeoutMillis);

	CloseableHttpResponse execute(HTTPMethod method, String location, HttpProtocolVersion version, Map<String, String> headers, Object httpBody, boolean followRedirects, Log log) throws GHException, IOException;
}
