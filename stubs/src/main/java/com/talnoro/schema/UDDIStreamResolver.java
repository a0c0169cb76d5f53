// Stand-in for the host product's stream resolver that reads documents held in a UDDI registry.
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Opens a URI sending the registry's "name:value" headers and its user as basic authorization. */
public class UDDIStreamResolver implements StreamResolver {
	private final JSONSchemaSchemaSource source;

	public UDDIStreamResolver(JSONSchemaSchemaSource source) {
		this.source = source;
	}

	@Override
	public InputStream open(URI uri) throws IOException {
		URLConnection connection = uri.toURL().openConnection();
		Config config = source.getConfig();
		if (config != null) {
			for (String key : new String[] { "registryHeader1", "registryHeader2" }) {
				String header = config.getString(key);
				int colon = header == null ? -1 : header.indexOf(':');
				if (colon > 0) {
					connection.setRequestProperty(header.substring(0, colon), header.substring(colon + 1));
				}
			}
			String user = config.getString("registryUsername");
			if (user != null) {
				String pass = config.getString("registryPassword");
				String token = user + ":" + (pass == null ? "" : pass);
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
			}
		}
		return connection.getInputStream();
	}
}
