/*
 * A Swing panel that acts as the properties editor for a field expander: it hands itself out as
 * the editor component, keeps the properties object it is given and returns it as is, and reports
 * a fixed title.
 */
package com.talnoro.a3.http.rest;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RESTFieldExpanderPropertiesEditor extends JPanel implements IFieldExpanderPropertiesEditor {
	private static final String TITLE = "REST Properties";

	/**
	 * Held by reference and not edited here, so getFieldExpanderProperties returns exactly what
	 * was last set, or null before any set.
	 */
	private FieldExpanderProperties properties;
	
	public RESTFieldExpanderPropertiesEditor() {
		super();
		buildGUI();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void setFieldExpanderProperties(FieldExpanderProperties props) {
		this.properties = props;
	}	
	
	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		return this.properties;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}
	
	private void buildGUI() {
	}
}
