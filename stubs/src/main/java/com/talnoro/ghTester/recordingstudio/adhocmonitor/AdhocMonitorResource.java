// Stand-in for the host product's ad hoc monitor resource.
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/** A monitor the user adds by hand: which infrastructure it watches and its colour in the list. */
public class AdhocMonitorResource extends EditableResource implements Recordable {

	public static final String TYPE = "adhocmonitor_resource";

	private final EditableMEPProperties m_properties = new EditableMEPProperties();
	private String m_infrastructureType;
	private String m_colorString;

	public AdhocMonitorResource(Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public EditableMEPProperties getProperties() {
		return m_properties;
	}

	public String getInfrastructureType() {
		return m_infrastructureType;
	}

	public void setInfrastructureType(String type) {
		m_infrastructureType = type;
	}

	public String getColorString() {
		return m_colorString;
	}

	public void setColorString(String colorString) {
		m_colorString = colorString;
	}
}
