package com.talnoro.http.rest.sync.security;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.model.Parameter;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An implementation of SecurityConfigurationRequest to configure an
 * Environment with a list of given parameters and tag names, allowing the user
 * to supply values for them.
 * 
 */
public class TaggedParameterConfigurationRequest extends
		SecuritySchemeConfigurationRequest {

	private final String type;
	private final List<Parameter> parameters;
	private final String name;
	/**
	 * Filled only when the component is built, so apply writes nothing if getComponent was never
	 * called.
	 */
	private final List<ParameterPanel> paramPanels = new ArrayList<ParameterPanel>();

	private JPanel component;

	public TaggedParameterConfigurationRequest(String name, String type,
			List<Parameter> parameters) {
		this.name = name;
		this.type = type;
		this.parameters = parameters;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return GHMessages.DefaultConfigurationRequest_description;
	}

	@Override
	public JComponent getComponent(GHTesterWorkspace workspace) {
		// Built once and cached, so repeated calls return the same panel and paramPanels is not
		// filled twice.
		if (component == null) {
			component = buildComponent();
		}
		return component;
	}

	/**
	 * Builds the GUI component
	 * 
	 * @return the panel holding one row per parameter
	 */
	private JPanel buildComponent() {
		// One fill-width column and no rows; a row is inserted per parameter as it is added.
		JPanel comp = new JPanel(new TableLayout(new double[] { -1 },
				new double[] {}));

		for (Parameter parameter : parameters) {
			paramPanels.add(createPanelForParam(comp, parameter));
		}

		return comp;
	}

	/**
	 * Creates a {@link ParameterPanel} for the given parameter. Adds a row to
	 * the parent panel and adds the created panel.
	 * 
	 * @param panel
	 *            The parent panel to update
	 * @param parameter
	 *            The parameter to create the panel for
	 * @return The created panel, also added to the parent.
	 */
	private ParameterPanel createPanelForParam(JPanel panel,
			Parameter parameter) {

		ParameterPanel paramPanel = new ParameterPanel(parameter);
		TableLayout layout = (TableLayout) panel.getLayout();
		// Appends a preferred-height row at the end; the new row's index is then getNumRow() - 1,
		// e.g. 0 for the first parameter.
		layout.insertRow(layout.getNumRow(), -2);
		panel.add(paramPanel, "0," + (layout.getNumRow() - 1));

		return paramPanel;
	}

	@Override
	public void apply(GHTesterWorkspace workspace) {

		Environment environment = workspace.getProject()
				.getEnvironmentRegistry().getEnvironment();

		// Writes each value into the environment under the tag name, so two parameters sharing a
		// tag leave the value of the later panel.
		for (ParameterPanel parameterPanel : paramPanels) {
			Parameter parameter = parameterPanel.getParameter();
			// A parameter without a tag has no environment property to write.
			if (parameter.getTag() == null) {
				continue;
			}
			String value = parameterPanel.getValue();

			environment.setProperty(parameter.getTag().getName(), value,
					parameter.getTag().getDescription());
		}

	}

	/**
	 * A simple JPanel containing the label controls to configure a
	 * {@link Parameter}, along with a text field for the parameter value.
	 * 
	 */
	static class ParameterPanel extends JPanel {
		static final String TAG_TOOLTIP = GHMessages.DefaultConfigurationRequest_tagTooltip;

		private final JTextField valueField;
		private final Parameter parameter;

		public ParameterPanel(Parameter parameter) {
			this.parameter = parameter;
			// A parameter without a tag starts with an empty value field.
			this.valueField = new JTextField(parameter.getTag() != null ? parameter
					.getTag().getValue() : null);

			// Three columns (label, 5 px gap, fill) and rows 0, 2 and 4 separated by 5 px gaps;
			// only rows 0 and 2 are used.
			setLayout(new TableLayout(new double[][] {
					{ TableLayout.PREFERRED, 5, TableLayout.FILL },
					{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
							TableLayout.PREFERRED } }));

			add(new JLabel(parameter.getName() + ":"), "0,0");
			add(valueField, "2,0");
			if (parameter.getTag() != null) {
				JLabel tagLabel = new JLabel(
						GHMessages.DefaultConfigurationRequest_6);
				tagLabel.setToolTipText(TAG_TOOLTIP);
				JTextField tagName = new JTextField(parameter.getTag()
						.getName());
				tagName.setEditable(false);
				tagName.setToolTipText(TAG_TOOLTIP);
				add(tagLabel, "0,2");
				add(tagName, "2,2");
			}

		}

		public String getValue() {
			return valueField.getText();
		}

		public Parameter getParameter() {
			return parameter;
		}

	}
}
