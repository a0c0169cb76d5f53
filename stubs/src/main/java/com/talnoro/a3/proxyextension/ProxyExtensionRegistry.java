// Stand-in for the host product's proxy extension registry.
package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the registered proxy extensions by id. */
public final class ProxyExtensionRegistry {

	private static final Map<String, ProxyExtension> EXTENSIONS = new ConcurrentHashMap<>();

	private ProxyExtensionRegistry() {
	}

	public static void register(ProxyExtension extension) {
		EXTENSIONS.put(extension.getId(), extension);
	}

	public static Collection<ProxyExtension> getProxyExtensions(ProxyExtension.Type type) {
		List<ProxyExtension> result = new ArrayList<>();
		for (ProxyExtension e : EXTENSIONS.values()) {
			if (e.getProxyType() == type) {
				result.add(e);
			}
		}
		return result;
	}

	/** The settings saved in config by a registered extension, or null when none saved them. */
	public static ProxyExtension.ProxyDefinition restore(Config config) {
		String id = config.getString(ProxyExtension.ProxyDefinition.EXTENSION_ID_KEY, null);
		ProxyExtension extension = id == null ? null : EXTENSIONS.get(id);
		if (extension == null) {
			return null;
		}
		ProxyExtension.ProxyDefinition definition = extension.createDefinition();
		definition.restoreState(config);
		return definition;
	}
}
