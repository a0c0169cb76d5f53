/*
 * Editor titled "MIME" that keeps the properties object set on it and hands back that same object.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class MIMEFieldExpanderPropertiesEditor extends JPanel implements IFieldExpanderPropertiesEditor { 

	/**
	 * Null until setFieldExpanderProperties is called; getFieldExpanderProperties returns whatever
	 * was last set.
	 */
	private FieldExpanderProperties properties;
	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public void setFieldExpanderProperties( FieldExpanderProperties properties ) {
		this.properties = properties;
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		return this.properties;
	}

	@Override
	public String getTitle() {
		return "MIME";
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
	}

}
