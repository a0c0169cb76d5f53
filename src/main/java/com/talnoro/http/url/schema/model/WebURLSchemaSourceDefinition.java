/*
 * Project-level definition for parameterized URL schema sources that also acts as a field expander
 * factory. No model is cached: loadModel writes the definition's schema source state into a new
 * SimpleXMLConfig and restores a URLSchemaModel from it, and saveModel goes the other way.
 * Expander calls are delegated to a WebUrlFieldExpanderFactory, and creation is given a freshly
 * loaded model.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.http.url.schema.WebUrlFieldExpanderFactory;
import com.talnoro.http.url.schema.gui.WebURLResourceViewer;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

public class WebURLSchemaSourceDefinition extends SchemaSourceDefinition implements IFieldExpanderFactory{

    public static URLSchemaModel loadModel(SchemaSourceDefinition definition) {
        Config schemaSourceConfig = new SimpleXMLConfig();
        // Each call builds a new model, so edits to the returned model reach the definition only
        // through saveModel.
        definition.saveSchemaSourceState(schemaSourceConfig);
        URLSchemaModel model = new URLSchemaModel();
        model.restoreState(schemaSourceConfig);
        return model;
    }

    public static void saveModel(SchemaSourceDefinition definition, URLSchemaModel model) {
        Config schemaSourceConfig = new SimpleXMLConfig();
        schemaSourceConfig.setName("schemaSourceConfig");
        model.saveState(schemaSourceConfig);
        // Replaces the definition's schema source state with the model's saved form.
        definition.restoreSchemaSourceState(schemaSourceConfig);
    }

    /**
     * Type key returned by getType.
     */
    public static final String TEMPLATE_TYPE = "parameterized_url_schema";

    private final WebUrlFieldExpanderFactory factory;

    public WebURLSchemaSourceDefinition(Project project, SchemaSourceFactory schemaSourceFactory) {
        super(project, schemaSourceFactory);
        factory = new WebUrlFieldExpanderFactory();
    }

    @Override
    public SchemaSourceDefinition create(Project project) {
        // The new instance shares this one's schema source factory.
        return new WebURLSchemaSourceDefinition(project, this.getSchemaSourceFactory());
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public ResourceViewer<SchemaSourceDefinition> getResourceViewer() {
        return new WebURLResourceViewer(this);
    }

    @Override
    public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties props) {
        // The model is reloaded on every call, so each expander sees the definition's current
        // state.
        return factory.createFieldExpanderInstance(props, loadModel(this));
    }

    @Override
    public IFieldExpanderPropertiesEditor createEditor() {
        return factory.createEditor();
    }

    @Override
    public String[] getPropertyNames(boolean forDeserialize) {
        return factory.getPropertyNames(forDeserialize);
    }

    @Override
    public void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties props) {
        factory.updatePropertiesForNode(node, props);
    }

    @Override
    public String getDisplayDescription() {
        // Falls back to the superclass description when the loaded schema name is null.
        String schemaName = loadModel(this).getSchemaName();
        if (schemaName != null) {
            return schemaName;
        } else {
            return super.getDisplayDescription();
        }
    }

}
