// Stand-in for the host product's message property editor (a name/value dialog).
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Edits one property (name and value) in an OK/Cancel dialog whose title the subclass gives. */
public abstract class MessagePropertyEditor {

	protected abstract String getEditorTitleForEdit();

	protected abstract String getEditorTitleForNew();

	/** Shows the editor for the property (null for a new one); the edited property, or null when cancelled. */
	public MessageProperty edit(Component parent, MessageProperty property, TagSupport ts) {
		JTextField name = new JTextField(property == null ? "" : property.getName());
		ScrollingTagAwareTextField value = ts.createTagAwareTextField();
		value.setText(property == null ? "" : property.getValue());
		JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
		panel.add(new JLabel("Name"));
		panel.add(name);
		panel.add(new JLabel("Value"));
		panel.add(value);
		String title = property == null ? getEditorTitleForNew() : getEditorTitleForEdit();
		if (!GHGenericDialog.showAsOKCancelDialog(parent, panel, title, null)) {
			return null;
		}
		return new MessageProperty(name.getText(), property == null ? NativeTypes.STRING.getType() : property.getType(),
				value.getText());
	}
}
