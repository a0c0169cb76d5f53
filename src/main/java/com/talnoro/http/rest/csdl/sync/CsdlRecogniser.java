/*
 * Probes a URI for an OData metadata document: checkURI appends "$metadata" when missing, requests
 * it over HTTP with 5-second timeouts and reports true only for a 200 response whose body lacks
 * the WSDL namespace, while checkContent looks for that marker in raw bytes.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.schema.SourceRecogniser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.hc.core5.http.ContentType;

public class CsdlRecogniser implements SourceRecogniser {
	
	private static final String METADATA = "$metadata";

	@Override
	public Optional<Boolean> checkURI(URI URI) {
		int status = 0;
		// Starts true so that a non-HTTP connection, or a failure before the body is read, yields
		// false.
		boolean wsdl=true;
		try {
			String filename = URI.toString();
			
			if (!filename.endsWith(METADATA)) {
				if (!filename.endsWith("/")) {
					filename += "/";
				}
				
				filename += METADATA;
			}
			
			URL url = new URL(filename);
			
			URLConnection connnection = url.openConnection();
			connnection.setConnectTimeout(5000);
			connnection.setReadTimeout(5000);
			
			if(connnection instanceof HttpURLConnection) {
				HttpURLConnection httpURLConnection = (HttpURLConnection) connnection;
				httpURLConnection.addRequestProperty("Accept", "application/json;q=0.9, */*;q=0.1");
				try {
					status = httpURLConnection.getResponseCode();
					wsdl = isWsdl(httpURLConnection);
				} finally {
					httpURLConnection.disconnect();
				}
			}
			
		} catch (Exception e) {
			
		}

		// Exceptions are swallowed above, so errors end here as false through the default status 0
		// or wsdl still true.
		return Optional.of((status == 200 && !wsdl)?true:false);
	}
	
	/**
	 * From content make recognition of wsdl.
	 * @param httpURLConnection
	 * @return true if the content refers to the wsdl namespace otherwise false
	 * @throws IOException
	 */
	private boolean isWsdl(HttpURLConnection httpURLConnection) throws IOException {
		Charset charset = null;
		
		try {
			ContentType c = ContentType.parse(httpURLConnection.getContentType());
			charset = c != null ? c.getCharset() : null;
		}catch (UnsupportedCharsetException unsupCharExc) {
		}

		// Falls back to the platform default charset when the header names none or an unsupported
		// one.
		if (charset == null) {
			charset = Charset.defaultCharset();
		}
		
		final String content = IOUtils.toString(httpURLConnection.getInputStream(),charset);
		
		if(content != null) {
			if(!content.contains("http://schemas.xmlsoap.org/wsdl/")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Decodes the bytes with the platform default charset before searching.
	 */
	@Override
	public boolean checkContent(byte[] doc) {
		//if($metadata) is contained then it is an odata.
		return new String(doc).contains(METADATA);
	}

}
