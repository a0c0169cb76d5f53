package com.talnoro.a3.http;

import com.talnoro.a3.plugins.PluginHost;

/** The host's start-up in tests: every extension of the plug-in built and handed to PluginHost.register, once a run. */
public final class HostStartUp {

	private static final HttpPlugin PLUGIN = new HttpPlugin();

	static {
		PLUGIN.getExtensions().forEach(extension -> PluginHost.register(PLUGIN.getInstance(extension.getID())));
	}

	private HostStartUp() {
	}

	/** The started plug-in. */
	public static HttpPlugin plugin() {
		return PLUGIN;
	}
}
