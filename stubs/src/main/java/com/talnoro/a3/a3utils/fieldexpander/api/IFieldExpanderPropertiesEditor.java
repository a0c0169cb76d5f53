// Stand-in for the host product's field expander properties editor.
package com.talnoro.a3.a3utils.fieldexpander.api;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/** A panel that edits a field expander's properties. */
public interface IFieldExpanderPropertiesEditor {

	JComponent getComponent();

	String getTitle();

	FieldExpanderProperties getFieldExpanderProperties();

	void setFieldExpanderProperties(FieldExpanderProperties properties);

	void setChangeListener(ChangeListener listener);
}
