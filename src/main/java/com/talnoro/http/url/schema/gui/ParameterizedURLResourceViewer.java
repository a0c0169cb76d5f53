/*
 * Edits a URL schema resource through a working copy. getComponent exports the resource's schema
 * source state to an XML config, restores a URLSchemaModel from it, and wraps the model in a
 * SchemaEditorPanel whose edits flag the resource as changed. applyChanges pushes the editor's
 * changes into the model, saves the model to a new config and restores the resource from that
 * config, so the resource itself changes only on apply.
 */
package com.talnoro.http.url.schema.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.URLSchemaSourceDefinition;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;

import javax.swing.JComponent;

public class ParameterizedURLResourceViewer extends AbstractResourceViewer<SchemaSourceDefinition> {

	private URLSchemaModel model;
	private SchemaEditorPanel editor;

	public ParameterizedURLResourceViewer(URLSchemaSourceDefinition resource) {
		super(resource);
	}

	
	@Override
	protected JComponent getComponent(Component parentComponent) {
    	final Config config = new SimpleXMLConfig();
    	getResource().saveSchemaSourceState(config);

    	model = new URLSchemaModel();
    	model.restoreState(config);
    	editor = new SchemaEditorPanel(parentComponent, model);
		
    	// Any edit in the panel marks the resource as changed, so the viewer knows there is
    	// something to apply.
    	EditNotifier.create(new EditNotifier.OnEditHandler() {
			
			@Override
			public void onEdit() {
				ParameterizedURLResourceViewer.this.setResourceChanged(true);
			}
		}, editor);
		
		return editor;
	}
	
	@Override
	public void applyChanges() {
		
		// Both fields are null until getComponent has run; in that case only the superclass apply
		// runs.
		if (model != null && editor != null) {
			editor.applyChanges();
			
			Config config = new SimpleXMLConfig();
			config.setName("schemaSourceConfig");
			model.saveState(config);
			getResource().restoreSchemaSourceState(config);
		}
		
		super.applyChanges();
	}
}
