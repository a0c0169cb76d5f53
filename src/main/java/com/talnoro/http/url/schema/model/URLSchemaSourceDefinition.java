/*
 * Project resource for a parameterized URL schema source that is also a field expander factory. It
 * creates new definitions for a project, reports the type "parameterized_url_schema", and opens a
 * ParameterizedURLResourceViewer for editing. It passes field expander work to the
 * RESTFieldExpanderFactory it holds, giving each new expander a URLSchemaModel rebuilt from the
 * current schema source state.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.a3.http.rest.RESTFieldExpanderFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.http.url.schema.gui.ParameterizedURLResourceViewer;

public class URLSchemaSourceDefinition extends SchemaSourceDefinition implements IFieldExpanderFactory {

	public static final String TEMPLATE_TYPE = "parameterized_url_schema";
	/**
	 * One REST factory per definition; the editor, property names and per-node property updates
	 * are all passed to it.
	 */
	private final RESTFieldExpanderFactory factory = new RESTFieldExpanderFactory();
	
	public URLSchemaSourceDefinition(Project project, SchemaSourceTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		return new URLSchemaSourceDefinition(project, getSchemaSourceTemplate());
	}
	
	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
	
	@Override
	public ResourceViewer<SchemaSourceDefinition> getResourceViewer() {
		return new ParameterizedURLResourceViewer(this);
	}

	@Override
	public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties props) {
		// Saves the current state into a new config and restores a new model from it, so each
		// expander gets its own model built from the state at call time.
		Config schemaSourceState = new SimpleXMLConfig();
    	saveSchemaSourceState(schemaSourceState);
    	URLSchemaModel urlSchema = new URLSchemaModel();
    	urlSchema.restoreState(schemaSourceState);
		return factory.createFieldExpanderInstance(props, urlSchema);
	}

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		return factory.createEditor();
	}

	@Override
	public String[] getPropertyNames() {
		return factory.getPropertyNames();
	}

	@Override
	public void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties props) {
		factory.updatePropertiesForNode(node, props);
	}

}
