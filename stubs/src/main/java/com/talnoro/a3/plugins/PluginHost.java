// Stand-in for the host product's plug-in loader: the example host that loads the HTTP plug-in.
package com.talnoro.a3.plugins;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaSourceTransformerFactory;
import com.talnoro.schema.SchemaSourceTransformerRegistry;
import com.talnoro.schema.StaticSchemaProvider;

/**
 * Creates the plug-in, builds every extension it offers, hands each object to the registry where the
 * plug-in's code looks it up, and prints one line per extension. Exits 1 when an id builds nothing.
 */
public final class PluginHost {

	private PluginHost() {
	}

	/** Hands a built extension to the host registry the plug-in's code reads it from, if there is one. */
	public static void register(Object extension) {
		if (extension instanceof TransportTemplate) {
			TransportTemplate.register((TransportTemplate) extension);
		} else if (extension instanceof ProxyExtension) {
			ProxyExtensionRegistry.register((ProxyExtension) extension);
		} else if (extension instanceof SchemaSourceTransformerFactory) {
			SchemaSourceTransformerRegistry.INSTANCE.register((SchemaSourceTransformerFactory) extension);
		} else if (extension instanceof SchemaSource) {
			StaticSchemaProvider.getSchemaProvider().addSource((SchemaSource) extension);
		} else if (extension instanceof EditableResourcePlugin) {
			EditableResourcePlugin resources = (EditableResourcePlugin) extension;
			EditableResourceManager.getInstance().register(resources.getFactory().create(new Project()).getType(), resources.getFactory());
		}
	}

	public static void main(String[] args) {
		A3Plugin plugin = new HttpPlugin();
		System.out.println(plugin.getDescription());
		int failures = 0;
		for (A3Extension extension : plugin.getExtensions()) {
			String built;
			try {
				Object instance = plugin.getInstance(extension.getID());
				if (instance == null) {
					built = "FAILED: built nothing";
					failures++;
				} else {
					register(instance);
					built = instance.getClass().getName();
				}
			} catch (RuntimeException | LinkageError e) {
				built = "FAILED: " + e;
				failures++;
			}
			System.out.println(extension.getExtensionPointID() + "\t" + extension.getID() + "\t" + built);
		}
		if (failures > 0) {
			System.out.println(failures + " extension(s) failed to build");
			System.exit(1);
		}
	}
}
