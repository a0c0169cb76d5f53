// Stand-in for the host product's transport resource of a project.
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;

/** A project resource that keeps the saved state of one transport of its template's kind. */
public class TransportDefinition extends EditableResource {

	private final TransportTemplate transportTemplate;
	private final Config transportState = new SimpleXMLConfig();

	public TransportDefinition(Project project, TransportTemplate transportTemplate) {
		super(project);
		this.transportTemplate = transportTemplate;
	}

	/** A new, empty resource of the same template for project. */
	public EditableResource create(Project project) {
		return new TransportDefinition(project, transportTemplate);
	}

	public TransportTemplate getTransportTemplate() {
		return transportTemplate;
	}

	@Override
	public String getType() {
		return transportTemplate == null ? null : transportTemplate.getType();
	}

	/** The template's physical name, as the resource is shown. */
	public String getDisplayDescription() {
		return transportTemplate == null ? getName() : transportTemplate.getPhysicalName();
	}

	/** Keeps a copy of config as the transport's state. */
	public void restoreTransportState(Config config) {
		transportState.clear();
		if (config != null) {
			config.copyTo(transportState);
		}
	}

	/** Copies the transport's state into config. */
	public void saveTransportState(Config config) {
		transportState.copyTo(config);
	}
}
