// Stand-in for the host product's schema resource (a schema source saved in a project).
package com.talnoro.ghTester.schema.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

/**
 * A project resource holding the saved config of one schema source and the factory that builds
 * the source from it.
 */
public abstract class SchemaSourceDefinition extends EditableResource {

	private final SchemaSourceFactory m_factory;
	private final Config m_state = new SimpleXMLConfig("schemaSourceConfig");

	public SchemaSourceDefinition(Project project, SchemaSourceFactory factory) {
		super(project);
		m_factory = factory;
	}

	public SchemaSourceFactory getSchemaSourceFactory() {
		return m_factory;
	}

	/** Whether users create resources of this kind themselves (not only through a sync). */
	public boolean isUserCreatable() {
		return true;
	}

	/** A new, empty resource of the same kind for the project. */
	public abstract SchemaSourceDefinition create(Project project);

	/** Copies the saved state into config. */
	public void saveSchemaSourceState(Config config) {
		m_state.copyTo(config);
	}

	/** Replaces the saved state by a copy of config. */
	public void restoreSchemaSourceState(Config config) {
		m_state.clear();
		config.copyTo(m_state);
	}

	/** The schema source built from the saved state; its id is this resource's id. */
	public SchemaSource createSchemaSource() {
		Config config = new SimpleXMLConfig();
		m_state.copyTo(config);
		config.set("id", getID());
		return m_factory.create(config, null, null);
	}

	/** The editor of this resource; null for the host's own schema editor. */
	public ResourceViewer<SchemaSourceDefinition> getResourceViewer() {
		return null;
	}

	public String getDisplayDescription() {
		return getName();
	}
}
