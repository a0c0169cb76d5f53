/*
 * Shows a web URL schema resource in a SchemaEditorPanel and saves it. The model is loaded when
 * the component is built, edits in the panel mark the viewer dirty, and saving pushes the panel
 * state into the model before writing it back to the resource.
 */
package com.talnoro.http.url.schema.gui;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;

import javax.swing.JComponent;

public class WebURLResourceViewer extends AbstractResourceViewer<SchemaSourceDefinition> {
    private URLSchemaModel           model;
    private SchemaEditorPanel        editor;

	public WebURLResourceViewer(WebURLSchemaSourceDefinition resource) {
		super(resource);
    }

	@Override
	protected JComponent getComponent(Component parent) {
		// A fresh model is loaded each time the component is requested, and the editor built next
		// edits that instance.
		model = WebURLSchemaSourceDefinition.loadModel(getResource());


		// The message envelope adapted from the input is handed through to the panel's import
		// action.
		Envelope<MessageFieldNode> message = (Envelope<MessageFieldNode>) getInput().getAdapter(Envelope.class);

		editor = new SchemaEditorPanel(parent, model, message, getResource().getProject());
        // Any edit inside the panel fires the viewer's dirty notification.
        EditNotifier.create(new EditNotifier.OnEditHandler(){
            public void onEdit() {
                fireDirty();
            }}, editor);

		return editor;
	}


    @Override
    public void doSave() {
        // This guard skips writing when no component has been built yet; otherwise applyChanges
        // must come before saveModel, or the panel's edits would not reach the saved model.
        if (model != null && editor != null) {
            editor.applyChanges();
            WebURLSchemaSourceDefinition.saveModel(getResource(), model);
        }

        super.doSave();
    }


}
