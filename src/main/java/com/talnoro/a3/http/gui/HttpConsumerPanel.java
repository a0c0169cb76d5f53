/*
 * Edits the configuration of an HTTP consumer, switching between a watch form (resource URL and
 * client host) and a participate form (resource path, HTTP method and header filters) shown as
 * cards. A consumer type selector below the cards picks which form is visible; its property change
 * calls updateCardPanel. saveState copies the selected message type and the visible form's
 * properties into an HttpConsumer, which writes them to the config. restoreState reads one back,
 * fills the matching form, selects its type and refreshes the cards. onChanged rebuilds the type
 * tooltips from the project and transport in the change's map, adding the transport's recording
 * mode when one is found.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3GUI.ConsumerTypeSelectionPanel;
import com.talnoro.a3.a3GUI.MessagePropertyEditor;
import com.talnoro.a3.a3GUI.MessagePropertyEditorFactory;
import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.pathtemplategui.PathTemplateUiUtils;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.recording.RecordingMethod;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

final class HttpConsumerPanel extends HttpConfigPanel {

	/**
	 * Root component returned by getEditorComponent and registered in setListeners; it holds the
	 * cards above the consumer type selector.
	 */
	private final JPanel editorComponent = new JPanel();
	private final WatchPanel watchPanel;
	private final ParticipatePanel participatePanel;
	private final CardLayout cardLayout = new CardLayout();
	/**
	 * Cards are keyed by ConsumerType enum names, so layoutPanel and updateCardPanel must use the
	 * same names for a card to be shown.
	 */
	private final JPanel cardPanel = new JPanel(cardLayout);
	private final ConsumerTypeSelectionPanel consumerTypePanel = new ConsumerTypeSelectionPanel();

	/**
	 * super(ts) runs before these fields are set, so the message type selection fired by the
	 * parent constructor happens before the watch and participate forms exist.
	 */
	public HttpConsumerPanel(final TagSupport ts) {
		super(ts);
		watchPanel = new WatchPanel(ts);
		participatePanel = new ParticipatePanel(ts);
		// layoutPanel adds both forms to the card panel, so they must be built before it runs.
		layoutPanel();
		addListeners();
	}

	@Override
	public void saveState(final Config cfg) {
		// A fresh consumer is filled from the widgets; only the visible form's properties are set
		// on it.
		final HttpConsumer con = new HttpConsumer();
		con.setMessageType(getSelectedMessageTypeId());

		// Any selected type other than PARTICIPATE is saved as Watch.
		if (consumerTypePanel.getSelectedType() == ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE) {
			con.setConsumerType(HttpConsumerTypes.Participate);
			con.setParticipateProperties(participatePanel.getProperties());
		} else {
			con.setConsumerType(HttpConsumerTypes.Watch);
			con.setWatchProperties(watchPanel.getProperties());
		}

		con.saveState(cfg);
	}

	@Override
	public void restoreState(final Config cfg) {
		// The new consumer is filled from cfg before any of its getters are read.
		final HttpConsumer con = new HttpConsumer();
		con.restoreState(cfg);
		// setMessageType selects the restored type through the combo, whose item listener fires
		// the selection, or fires the current selection directly when the ID is unknown or already
		// selected.
		setMessageType(con.getMessageType());

		// Any consumer type other than Participate restores into the watch form.
		if (con.getConsumerType() == HttpConsumerTypes.Participate) {
			participatePanel.setProperties(con.getParticipateProperties());
			consumerTypePanel.setSelectedType(ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE);
		} else {
			watchPanel.setProperties(con.getWatchProperties());
			consumerTypePanel.setSelectedType(ConsumerTypeSelectionPanel.ConsumerType.WATCH);
		}

		// Shows the card for the restored type and sizes the card panel to it.
		updateCardPanel();
	}

	/**
	 * Form for watch consumers with two tag-aware text fields, resource URL and client host name,
	 * laid out in two rows.
	 */
	private static class WatchPanel extends JPanel {
		private static final String RESOURCE_NAME_DISPLAY = GHMessages.HttpConsumerPanel_resourceName;
		private static final String HOST_NAME_DISPLAY = GHMessages.HttpConsumerPanel_client;

		private final ScrollingTagAwareTextField resourceURL;
		private final ScrollingTagAwareTextField clientName;

		public WatchPanel(final TagSupport ts) {
			resourceURL = ts.createTagAwareTextField();
			resourceURL.setToolTipText(GHMessages.HttpConsumerPanel_requestURI1
					+ GHMessages.HttpConsumerPanel_uriIdentifiesResource + "<br>"
					+ GHMessages.HttpConsumerPanel_leaveThisField + "</html>");

			clientName = ts.createTagAwareTextField();
			clientName.setToolTipText("<html>" + "<b>" + GHMessages.HttpConsumerPanel_clientHostName + "</b><br>"
					+ GHMessages.HttpConsumerPanel_thisIsMachineNameActingAsClientToServer + "<br>"
					+ GHMessages.HttpConsumerPanel_leaveThisFieldBlank + "</html>");

			// Columns are labels, a 5 pixel gap and fields filling the rest; each row has a 5
			// pixel spacer above it, so the components sit in rows 1 and 3.
			setLayout(new TableLayout(new double[][]{
					{TableLayout.PREFERRED, 5, TableLayout.FILL},
					{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
			}));

			add(new JLabel(RESOURCE_NAME_DISPLAY), "0,1");
			add(resourceURL, "2,1");
			add(new JLabel(HOST_NAME_DISPLAY), "0,3");
			add(clientName, "2,3");
		}

		/**
		 * Passes the flag on to both text fields, because disabling a Swing container does not
		 * disable its children.
		 */
		@Override
		public void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);
			resourceURL.setEnabled(enabled);
			clientName.setEnabled(enabled);
		}

		/**
		 * Summary built from the resource label, the URL text and the host text, each text closed
		 * by a literal parenthesis added here.
		 */
		public String getToolTip() {
			final StringBuilder b = new StringBuilder();

			b.append(RESOURCE_NAME_DISPLAY);
			b.append(GHMessages.HttpConsumerPanel_resource1);
			b.append(resourceURL.getText() + ")");
			b.append(GHMessages.HttpConsumerPanel_host);
			b.append(clientName.getText());
			b.append(")");
			return (b.toString());
		}

		public void setProperties(final HttpConsumer.WatchProperties watchProperties) {
			resourceURL.setText(watchProperties.getResourceUrl());
			clientName.setText(watchProperties.getClientName());
		}

		/**
		 * Copies the raw field text into new WatchProperties without trimming or checking it.
		 */
		public HttpConsumer.WatchProperties getProperties() {
			final String url = resourceURL.getText();
			final String host = clientName.getText();
			final HttpConsumer.WatchProperties props = new HttpConsumer.WatchProperties();
			props.setResourceUrl(url);
			props.setClientName(host);
			return props;
		}

	};

	/**
	 * Tabbed form for participate consumers: a property filters tab (resource path with a match
	 * mode, and HTTP method) and a header filters tab (a name and value table). Each filter group
	 * has a checkbox that gates its inputs through buildState.
	 */
	static class ParticipatePanel extends JTabbedPane {
		private static final int MIN_COMPONENT_WIDTH = 150;
		private static final String RESOURCE_NAME_DISPLAY = GHMessages.HttpConsumerPanel_resourceName;

		private final JLabel resourceLabel = new JLabel(RESOURCE_NAME_DISPLAY);
		private ScrollingTagAwareTextField resourceTextComp;
		/**
		 * Match modes for the resource path; the validator also reads it to decide whether path
		 * template checking applies.
		 */
		final JComboBox<PathFilter> subpath = new JComboBox<PathFilter>(PathFilter.values());

		private final JCheckBox filterHttpMethod = new JCheckBox(GHMessages.HttpConsumerPanel_filterHttpMethod);
		private final JComboBox<HTTPMethod> httpMethodDropDown = new JComboBox<HTTPMethod>();

		/**
		 * Assigned in buildHeaderFiltersPanel, so it stays null until the constructor builds that
		 * tab.
		 */
		private PropertiesTableModel httpHeadersTableModel;
		private final JCheckBox filterHeaderValues = new JCheckBox(GHMessages.HttpConsumerPanel_filterHeaderValue);
		private final JCheckBox filterResourcePath = new JCheckBox(GHMessages.HttpConsumerPanel_filterResourcePath);

		private PropertiesPanel propsPanel;

		public ParticipatePanel(final TagSupport ts) {
			// Keeps the default preferred width but fixes the height at 200 pixels;
			// updateCardPanel copies this size to the card panel.
			setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), 200));

			final Component propertyFiltersPanel = buildPropertyFiltersPanel(ts);
			this.add(GHMessages.HttpConsumerPanel_propertyFilters, propertyFiltersPanel);

			final Component headerFiltersPanel = buildHeaderFiltersPanel(ts);
			this.add(GHMessages.HttpConsumerPanel_headerFilters, headerFiltersPanel);

			// buildState uses resourceTextComp and propsPanel, which the two builders above
			// create, so it must run after them.
			buildState();
			addListeners();
		}

		private Component buildPropertyFiltersPanel(final TagSupport ts) {
			final JPanel propertyFiltersPanel = new JPanel(new TableLayout(new double[][]{
					{TableLayout.FILL},
					{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
			}));
			propertyFiltersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
			resourceTextComp = ts.createTagAwareTextField();
			resourceTextComp.setToolTipText(GHMessages.HttpConsumerPanel_requestURI2
					+ GHMessages.HttpConsumerPanel_uriIdentifiesResourceUponWhichApplyRequest + "<br>"
					+ GHMessages.HttpConsumerPanel_leaveFeildBlankToListenForRequest + "</html>");
			// Path templates are checked for validity only when the template filter is selected
			resourceTextComp.getTextComponent().addValidator(new AbstractGHTextPaneValidator(){
				@Override
				protected boolean validateText(String text) {
					// With any other match mode the text is accepted as is; with PATH_TEMPLATE a
					// null from checkValid means valid, and any other string becomes the shown
					// validation message.
					if (subpath.getSelectedItem() != PathFilter.PATH_TEMPLATE) {
						return true;
					}
					String errorText = PathTemplateUiUtils.checkValid(text);
					if ( errorText == null) {
						return true;
					}
					this.setValidationText(errorText);
					return false;
				}
			});
			// Path filtering starts unticked, so buildState disables the resource field, its label
			// and the match mode box until it is ticked.
			filterResourcePath.setSelected(false);
			final ButtonTitledPanel buttonPanel = new ButtonTitledPanel(filterResourcePath);
			final JComponent subPanel = buttonPanel.getContentPane();
			subPanel.setLayout(new TableLayout(new double[][]{
					{TableLayout.PREFERRED,5,TableLayout.FILL,5,TableLayout.PREFERRED},
					{TableLayout.PREFERRED}
			}));
			subPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			subPanel.add(resourceLabel, "0,0");
			subPanel.add(resourceTextComp,"2,0");
			subPanel.add(subpath,"4,0");

			propertyFiltersPanel.add(buttonPanel,"0,0");

			final ButtonTitledPanel  filterHttpMethodBorderPanel = new ButtonTitledPanel(filterHttpMethod);

			// Method filtering starts ticked, with POST preselected below.
			filterHttpMethod.setSelected(true);
			final JComponent filterHttpMethodPanel = filterHttpMethodBorderPanel.getContentPane();

			filterHttpMethodPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			filterHttpMethodPanel.setLayout(new BorderLayout());

			// Each HTTPMethod value is offered in declaration order.
			for (final HTTPMethod m : HTTPMethod.values()) {
				httpMethodDropDown.addItem(m); }

			httpMethodDropDown.setSelectedItem(HTTPMethod.POST);

			filterHttpMethodPanel.add(httpMethodDropDown, "Center");



			propertyFiltersPanel.add(filterHttpMethodBorderPanel,"0,2");

			return new JScrollPane(propertyFiltersPanel);

		}

		private Component buildHeaderFiltersPanel(final TagSupport ts) {
			final JPanel headerFiltersPanel = new JPanel(new TableLayout(new double[][]{
					{TableLayout.PREFERRED,5,TableLayout.FILL},
					{TableLayout.FILL}
			}));

			filterHeaderValues.setSelected(false);
			// Starts with no rows; setProperties replaces them on restore and getPropertiesArray
			// reads them on save.
			httpHeadersTableModel = new PropertiesTableModel(new MessageProperty[]{});
			// Factory whose editors override only the dialog titles for editing and for adding a
			// filter.
			final MessagePropertyEditorFactory factory = new MessagePropertyEditorFactory(){
				@Override
				public MessagePropertyEditor createEditor() {
					return new MessagePropertyEditor() {
						@Override
						protected String getEditorTitleForEdit() {
							return GHMessages.HttpConsumerPanel_EditFilterLabel;
						}

						@Override
						protected String getEditorTitleForNew() {
							return GHMessages.HttpConsumerPanel_NewFilterLabel;
						}
					};
				}
			};
			propsPanel = new PropertiesPanel(httpHeadersTableModel, true, ts, factory, false);
			propsPanel.setMinimumSize(new Dimension(MIN_COMPONENT_WIDTH, 100));
			// Replaces the TableLayout given to the constructor: the checkbox sits on top and the
			// table fills the rest.
			headerFiltersPanel.setLayout(new BorderLayout());
			headerFiltersPanel.add(filterHeaderValues, BorderLayout.NORTH);
			headerFiltersPanel.add(propsPanel, BorderLayout.CENTER);

			return new JScrollPane(headerFiltersPanel);

		}

		/**
		 * Enables the three checkboxes along with the tab pane, then buildState recomputes each
		 * input from both the pane state and its checkbox.
		 */
		@Override
		public void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);
			filterResourcePath.setEnabled(enabled);
			filterHttpMethod.setEnabled(enabled);
			filterHeaderValues.setEnabled(enabled);
			buildState();
		}

		/**
		 * Each checkbox toggle and each match mode change reruns buildState.
		 */
		private void addListeners() {

			filterResourcePath.addItemListener(e -> ParticipatePanel.this.buildState());
			filterHttpMethod.addItemListener(e -> ParticipatePanel.this.buildState());
			filterHeaderValues.addItemListener(e -> ParticipatePanel.this.buildState());
			subpath.addItemListener(e -> ParticipatePanel.this.buildState());
		}

		public String getToolTip() {
			final StringBuilder b = new StringBuilder();

			b.append(RESOURCE_NAME_DISPLAY);
			b.append(GHMessages.HttpConsumerPanel_resource2);
			b.append(resourceTextComp.getText() + ")");
			return (b.toString());
		}

		/**
		 * Each checkbox whose state changes here fires its item listener, so buildState reruns as
		 * the flags are restored.
		 */
		public void setProperties(final HttpConsumer.ParticipateProperties participateProperties) {
			resourceTextComp.setText(participateProperties.getResourceUrl());
			subpath.setSelectedItem(participateProperties.getSubpathAction());
			filterResourcePath.setSelected(participateProperties.isFilterPath());
			filterHttpMethod.setSelected(participateProperties.isFilterHttpMethod());
			httpMethodDropDown.setSelectedItem(participateProperties.getHttpMethod());
			filterHeaderValues.setSelected(participateProperties.isFilterHeaders());
			httpHeadersTableModel.setProperties(participateProperties.getProperties());
		}

		/**
		 * Reads every widget whatever its enabled state, so values behind unticked filters are
		 * saved along with their false flags.
		 */
		public HttpConsumer.ParticipateProperties getProperties() {
			final String resourceUrl = resourceTextComp.getText();
			final boolean filterPath = filterResourcePath.isSelected();
			final boolean filterMethod = filterHttpMethod.isSelected();
			// The cast is needed because getSelectedItem returns Object.
			final HTTPMethod httpMethod = (HTTPMethod)httpMethodDropDown.getSelectedItem();
			final boolean filterHeaders = filterHeaderValues.isSelected();
			final MessageProperty[] properties = httpHeadersTableModel.getPropertiesArray();
			final HttpConsumer.ParticipateProperties par = new HttpConsumer.ParticipateProperties();
			par.setResourceUrl(resourceUrl);
			par.setSubpathAction((PathFilter)subpath.getSelectedItem());
			par.setFilterPath(filterPath);
			par.setFilterHttpMethod(filterMethod);
			par.setHttpMethod(httpMethod);
			par.setFilterHeaders(filterHeaders);
			par.setProperties(properties);
			return par;
		}

		/**
		 * Each filter's inputs are enabled only while the panel is enabled and its checkbox is ticked.
		 */
		private void buildState() {

			// Example: with the pane enabled and the path box unticked, the field, match mode box
			// and label get false, while a ticked method box keeps the method list enabled.
			resourceTextComp.setEnabled(isEnabled() && filterResourcePath.isSelected());
			subpath.setEnabled(isEnabled() && filterResourcePath.isSelected());
			resourceLabel.setEnabled(isEnabled() && filterResourcePath.isSelected());
			httpMethodDropDown.setEnabled(isEnabled() && filterHttpMethod.isSelected());
			propsPanel.setEnabled(isEnabled() && filterHeaderValues.isSelected());
		}

	}

	/**
	 * The recording mode is looked up once here and captured by the new tooltip provider, so later
	 * tooltips show that value until the next change.
	 */
	@Override
	public void onChanged(final MapChangeListener.Change change) {
		final ObservableMap context = change.getMap();

		final Project project = (Project) context.get("project");
		final String transportId = (String) context.get("logicalTransportID");
		final RecordingMethod mode = getRecordingMode(project, transportId);

		consumerTypePanel.setToolTipProvider(new ConsumerTypeSelectionPanel.ConsumerTypeTooltipProvider() {
			@Override
			public String apply(final ConsumerTypeSelectionPanel.ConsumerType from) {
				// Participate gets a fixed message; the Watch text also names the current
				// recording mode when one was found.
				if(from == ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE) {
					return "<html>" + GHMessages.HttpConsumerPanel_consumerWillCatchAllMessage + "</html>";
				}

				final StringBuilder sb = new StringBuilder("<html>" + GHMessages.HttpConsumerPanel_comsumerWillSeeAllMessage);
				if(mode != null) {
					sb.append("<br/>" + GHMessages.HttpConsumerPanel_currentMode + "<b>");
					sb.append(mode.toString());
					sb.append("</b>");
				}
				sb.append("</html>");

				return sb.toString();
			}
		});
	}

	@Override
	protected JComponent getEditorComponent() {
		return editorComponent;
	}

	/**
	 * super is not called, so this panel's own enabled flag is left as it was; only the two forms
	 * and the type selector are switched.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		watchPanel.setEnabled(enabled);
		participatePanel.setEnabled(enabled);
		consumerTypePanel.setEnabled(enabled);
	}

	/**
	 * The tooltip follows the selected consumer type; anything other than PARTICIPATE uses the
	 * watch summary.
	 */
	@Override
	public String getToolTip() {
		if (consumerTypePanel.getSelectedType() == ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE) {
			return participatePanel.getToolTip();
		} else {
			return watchPanel.getToolTip();
		}
	}

	@Override
	public void setListeners(final ListenerFactory factory) {
		// Only the editor root is passed to the factory's edit notifier.
		factory.createEditNotifier(editorComponent);
	}

	private void layoutPanel() {
		cardPanel.add(participatePanel, ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE.name());
		cardPanel.add(watchPanel, ConsumerTypeSelectionPanel.ConsumerType.WATCH.name());

		// One column: the card panel fills the height above a 5 pixel gap, and the type selector
		// takes its preferred height.
		editorComponent.setLayout(new TableLayout(new double[][]{
				{TableLayout.FILL},
				{TableLayout.FILL, 5, TableLayout.PREFERRED}
		}));
		editorComponent.add(cardPanel, "0,0");
		editorComponent.add(consumerTypePanel, "0,2");
	}

	private void addListeners() {
		// Only changes to consumerTypeProperty swap the card.
		consumerTypePanel.addPropertyChangeListener("consumerTypeProperty", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				updateCardPanel();
			}
		});
	}

	/**
	 * Besides switching cards, copies the visible form's preferred size to the card panel, since a
	 * CardLayout otherwise sizes to its largest card.
	 */
	private void updateCardPanel() {
		if (consumerTypePanel.getSelectedType() == ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE) {
			cardLayout.show(cardPanel, ConsumerTypeSelectionPanel.ConsumerType.PARTICIPATE.name());
			cardPanel.setPreferredSize(participatePanel.getPreferredSize());
		} else {
			cardLayout.show(cardPanel, ConsumerTypeSelectionPanel.ConsumerType.WATCH.name());
			cardPanel.setPreferredSize(watchPanel.getPreferredSize());
		}

		// revalidate reruns layout for the new preferred size, and repaint redraws the swapped
		// card.
		cardPanel.revalidate();
		cardPanel.repaint();

		// When the panel sits in a JFrame its whole content pane is repainted too; in other
		// windows only the card panel is repainted.
		final Window frameForComponent = GeneralGUIUtils.getWindowForParent(cardPanel);
		if (frameForComponent instanceof JFrame) {
			((JFrame)frameForComponent).getContentPane().repaint();
		}
	}

	/**
	 * Returns null when the project or transport ID is missing, when the logical ID resolves to no
	 * transport in the current environment, or when the transport has no editable resource.
	 */
	private RecordingMethod getRecordingMode(final Project project, final String transportId) {
		if(transportId == null || project == null) {
			return null;
		}

		// Resolves the logical transport ID to its instance for the project's current environment.
		final Transport transport = (Transport) DomainModelUtils.getInstanceForLogical(project.getTransportManager(), transportId, project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
		if(transport == null) {
			return null;
		}

		final TransportDefinition resource = (TransportDefinition) project.getApplicationModel().getEditableResource(transport.getID());
		if (resource != null) {
			// The mode is read by saving the transport definition into a throwaway config and
			// reading its recType enum, which yields null when absent.
			final SimpleXMLConfig config = new SimpleXMLConfig();
			resource.saveTransportState(config);

			return (RecordingMethod) config.getEnum(RecordingMethod.class, "recType", null);
		}

		return null;
	}

}
