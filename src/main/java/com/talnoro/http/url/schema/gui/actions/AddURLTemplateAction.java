/*
 * Swing action, named and iconed by its caller, that forwards each trigger to addNewTemplate on
 * the SchemaEditorPanel it was built with and keeps no other state.
 */
package com.talnoro.http.url.schema.gui.actions;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.gui.SchemaEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class AddURLTemplateAction extends AbstractAction {
	private static final String TOOLTIP = GHMessages.AddURLTemplateAction_addNewURL;

	private final SchemaEditorPanel panel;

	public AddURLTemplateAction(String name, Icon icon, SchemaEditorPanel panel) {
		super(name, icon);
		this.panel = panel;
		// Swing shows the SHORT_DESCRIPTION value as the tooltip of any button or menu item bound
		// to this action.
		putValue(SHORT_DESCRIPTION, TOOLTIP);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		panel.addNewTemplate();
	}

}
