// Stand-in for the host product's network model extension.
package com.talnoro.ghTester.network.extensions;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

/** Tells the network model which host the resources of one type connect to. */
public class NetworkModelPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.network.extensions.NetworkModelPlugin";

	private final String resourceType;
	private final EditableResourcePhysicalHostTranslator translator;

	public NetworkModelPlugin(String resourceType, EditableResourcePhysicalHostTranslator translator) {
		this.resourceType = resourceType;
		this.translator = translator;
	}

	public String getResourceType() {
		return resourceType;
	}

	public EditableResourcePhysicalHostTranslator getTranslator() {
		return translator;
	}

	/** The host of resource, when it is of this plug-in's type; null otherwise. */
	public String getHost(EditableResource resource) {
		return resourceType.equals(resource.getType()) ? translator.getHost(resource) : null;
	}
}
