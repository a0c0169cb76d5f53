// Stand-in for the host product's domain model utilities.
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;

public final class DomainModelUtils {

	private DomainModelUtils() {
	}

	/** Adds a physical resource to the model under its id; a resource without an id is refused. */
	public static void addPhysicalResource(IApplicationModel model, EditableResource resource) throws ApplicationModelException {
		if (resource.getID() == null) {
			throw new ApplicationModelException("A physical resource needs an id");
		}
		model.saveEditableResource(resource.getID(), resource);
	}

	/**
	 * The transport instance standing for a logical resource in the environment: the one built for
	 * the physical resource the environment binds it to, or null when it is unbound or not in the model.
	 */
	public static Transport getInstanceForLogical(TransportManager transports, String logicalId, Environment environment,
			IApplicationModel model) {
		String physicalId = environment.getBinding(logicalId);
		if (physicalId == null || !model.containsItem(physicalId)) {
			return null;
		}
		return transports.getTransport(physicalId);
	}
}
