/*
 * Swing action, named and iconed by its caller, that forwards each trigger to addPath on the
 * EditParameterizedURLPanel it was built with and keeps no other state.
 */
package com.talnoro.http.url.schema.gui.actions;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.gui.EditParameterizedURLPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class AddPathSegmentAction extends AbstractAction {
	private static final String TOOLTIP = GHMessages.AddPathSegmentAction_addNewPathSeg;

	private final EditParameterizedURLPanel panel;

	public AddPathSegmentAction(String name, Icon icon, EditParameterizedURLPanel panel) {
		super(name, icon);
		this.panel = panel;
		// Swing shows the SHORT_DESCRIPTION value as the tooltip of any button or menu item bound
		// to this action.
		putValue(SHORT_DESCRIPTION, TOOLTIP);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		panel.addPath();
	}

}
