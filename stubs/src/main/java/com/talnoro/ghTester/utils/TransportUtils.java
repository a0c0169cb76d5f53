// Stand-in for the host product's transport utilities.
package com.talnoro.ghTester.utils;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public final class TransportUtils {

	private TransportUtils() {
	}

	/** The mapper of the project transport with the id, from its template; null when there is none. */
	public static TransportTemplate.TransportMapperUtils getTransportMapperUtils(Project project, String transportId) {
		EditableResource resource = transportId == null ? null : project.getApplicationModel().getEditableResource(transportId);
		if (resource instanceof TransportDefinition && ((TransportDefinition) resource).getTransportTemplate() != null) {
			return ((TransportDefinition) resource).getTransportTemplate().getTransportMapperUtils();
		}
		return null;
	}
}
