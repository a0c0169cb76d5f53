/*
 * Edits the HTTP client transport settings: virtual client host, maximum connections per host, and
 * the proxy, whose editors come from every registered HTTP proxy extension. Each extension gets
 * one editor panel, stored by extension ID and added to a CardLayout under that same ID, so the
 * picker's item listener can show the matching panel. getClientSettings reads the proxy definition
 * only from the panel of the selected extension, while setClientSettings picks the extension named
 * in the stored definition and loads that panel. Map change events are passed on to every proxy
 * panel.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class ClientSettingsForHttp extends JPanel implements MapChangeListener {

	private final JLabel virtualHostLabel = new JLabel(GHMessages.ClientSettingsForHttp_virtualClientAddress);
	private final ScrollingTagAwareTextField virtualHostField;

	private final JLabel maxConnectionsLabel = new JLabel(GHMessages.ClientSettingsForHttp_maxConnectionsPerHost);
	private final ScrollingTagAwareTextField maxConnectionsTextField;

	private final JLabel proxyTypeLabel = new JLabel(GHMessages.ClientSettingsForHttp_typeLabel);
	private final JComboBox<ProxyExtension> proxyTypePicker;
	private final JPanel proxyTypeCards = new JPanel(new CardLayout());
	/**
	 * Keys are extension IDs, which also serve as the card names in proxyTypeCards.
	 */
	private final Map<String, ProxyExtension.ProxySettingsPanel> proxyPanels;


	public ClientSettingsForHttp(TagSupport ts) {
		virtualHostField = ts.createTagAwareTextField();
		maxConnectionsTextField = ts.createTagAwareIntegerTextField();
		Collection<ProxyExtension> extensions = ProxyExtensionRegistry.getProxyExtensions(ProxyExtension.Type.HTTP);
		// Collectors.toMap throws IllegalStateException if two extensions report the same ID.
		proxyPanels = extensions.stream().collect(Collectors.toMap(e -> e.getId(), e -> e.createEditorPanel(ts, null)));
		proxyTypePicker = new JComboBox<>(extensions.toArray(new ProxyExtension[0]));
		proxyTypePicker.setRenderer(new ProxyTypePickerRenderer());
		// Shows the card whose name is the ID of the extension in the item event.
		proxyTypePicker.addItemListener(
				event -> ((CardLayout)proxyTypeCards.getLayout()).show(proxyTypeCards, ((ProxyExtension)event.getItem()).getId()));
		buildPanel(ts);
	}

	/**
	 * @return the client settings collected from the UI
	 */
	public HttpClientSettings getClientSettings() {
		// Only the selected extension's panel contributes; settings in the other proxy panels are
		// dropped.
		HttpClientSettings clientSettings = new HttpClientSettings();
		clientSettings.setProxyDefinition(proxyPanels
				.get(((ProxyExtension)proxyTypePicker.getSelectedItem()).getId())
					.getSettings());
		// The host is stored after IDNUtils.encodeHost, and setClientSettings applies decodeHost
		// before showing it.
		clientSettings.setVirtualHostName(IDNUtils.encodeHost(virtualHostField.getText()));
		// The maximum connection count is passed on as raw field text.
		clientSettings.setMaxClientConnectionsPerHost(maxConnectionsTextField.getText());
		return clientSettings;
	}

	/**
	 * Sets the client settings into the UI
	 *
	 * @param clientSettings the settings to set into the UI
	 */
	public void setClientSettings(HttpClientSettings clientSettings) {
		virtualHostField.setText(IDNUtils.decodeHost(clientSettings.getVirtualHostName()));
		maxConnectionsTextField.setText(String.valueOf(clientSettings.getMaxClientConnectionsPerHost()));
		setProxySettings(clientSettings);
	}

	private void setProxySettings(HttpClientSettings clientSettings) {
		ProxyExtension.ProxyDefinition proxySettings = clientSettings.getProxyDefinition();

		// The loop has no break, so if several items share the stored ID the last one stays
		// selected.
		for (int i = 0; i < proxyTypePicker.getItemCount(); ++i) {
			ProxyExtension itemAt = proxyTypePicker.getItemAt(i);
			if (itemAt.getId().equals(proxySettings.getExtensionId())) {
				proxyTypePicker.setSelectedIndex(i);
			}
		}

		((CardLayout)proxyTypeCards.getLayout()).show(proxyTypeCards, proxySettings.getExtensionId());
		proxyPanels.get(proxySettings.getExtensionId()).setSettings(proxySettings);
	}

	/**
	 * Each call adds another set of listeners, so repeated calls report each edit more than once.
	 */
	public void setListeners(ListenerFactory factory) {
		virtualHostField.getDocument().addDocumentListener(factory.createDocumentListener());
		maxConnectionsTextField.getDocument().addDocumentListener(factory.createDocumentListener());
		proxyTypePicker.addItemListener(factory.createItemListener());
		EditNotifier.OnEditHandler editHandler = factory.createOnEditHandler();
		proxyPanels.values().forEach(pp -> pp.setOnEditHandler(editHandler));
	}

	private void buildPanel(TagSupport ts) {

		double[][] basicSettingsLayout = {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
		};

		JPanel basicSettingsPanel = new JPanel(new TableLayout(basicSettingsLayout));
		basicSettingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Rows 0 to 4 of this layout stay empty; the two fields sit in rows 6 and 8.
		basicSettingsPanel.add(virtualHostLabel, "0,6");
		basicSettingsPanel.add(virtualHostField, "2,6");
		basicSettingsPanel.add(maxConnectionsLabel, "0,8");
		basicSettingsPanel.add(maxConnectionsTextField, "2,8");


		JPanel proxySettings = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 20, TableLayout.PREFERRED}}));
		proxySettings.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.ClientSettingsForHttp_proxyServer),
				BorderFactory.createEmptyBorder(5, 5, 5 ,5)));
		proxySettings.add(proxyTypeLabel, "0,0");
		proxySettings.add(proxyTypePicker, "2,0");
		proxySettings.add(proxyTypeCards, "0,2,2,2");
		// Card names are the map keys, matching the IDs passed to show elsewhere.
		proxyPanels.forEach((id, panel) -> proxyTypeCards.add(panel, id));

		double[][] mainLayout = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8, TableLayout.PREFERRED}
		};

		setLayout(new TableLayout(mainLayout));
		add(basicSettingsPanel, "0,0");
		add(proxySettings, "0,2");
	}

	/**
	 * Displays each extension by getName instead of its toString.
	 */
	private static final class ProxyTypePickerRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			return super.getListCellRendererComponent(list, ((ProxyExtension)value).getName(), index, isSelected, cellHasFocus);
		}
	}

	@Override
	public void onChanged(Change change) {
		// Forwards each change to every proxy panel, selected or not.
		proxyPanels.values().stream().forEach(p -> p.onChanged(change));
	}
}
