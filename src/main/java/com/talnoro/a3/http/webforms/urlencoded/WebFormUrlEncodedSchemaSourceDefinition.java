/*
 * Gives the GUI the "form_urlencoded" schema source type. Users cannot create one directly;
 * instead setFormData fills it by turning a map of form definitions into source config and
 * restoring this definition from it.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;

import java.util.Map;

public class WebFormUrlEncodedSchemaSourceDefinition extends SchemaSourceDefinition {
	public WebFormUrlEncodedSchemaSourceDefinition(Project project, SchemaSourceFactory template) {
		super(project, template);
	}

	@Override
	public boolean isUserCreatable() {
		return false;
	}

	@Override
	public String getType() {
		return "form_urlencoded";
	}

	@Override
	public SchemaSourceDefinition create(Project project) {
		return new WebFormUrlEncodedSchemaSourceDefinition(project, getSchemaSourceFactory());
	}

	/**
	 * Makes a fresh schema source config under parentPath and adds one root per map entry, keyed
	 * by the map key, through saveState. It then restores this definition's state from that
	 * config.
	 */
	public void setFormData(Map<String, FormData> formData, String parentPath) {
		Config base = SchemaSourcePanel.createSchemaSourceConfig(parentPath);
		restoreSchemaSourceState(WebFormUrlEncodedSchemaSource.saveState(base, formData));
	}
}
