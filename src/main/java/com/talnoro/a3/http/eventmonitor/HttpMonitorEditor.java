/*
 * Builds the read-only configuration view for an event monitor entry. restoreState copies the URL
 * and the transport host and port from a stored configuration into text fields, and layoutPanel
 * places them in a titled panel. Port, host and the host filter chooser are shown only when the
 * entry is an HTTP monitor entry; otherwise only the resource URL appears.
 */
package com.talnoro.a3.http.eventmonitor;

import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.HttpMonitorEntry;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.http.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.text.JTextComponent;

/**
 * The HTTP Monitor edit panel.
 */
class HttpMonitorEditor implements EventMonitorConfigEditor {

	private final MonitorEntry m_monitorEntry;

	/**
	 * Created with the object, so restoreState may run before or after layoutPanel and still fill
	 * the components that are displayed.
	 */
	private final JTextComponent m_resourceTextComponent = X_buildReadOnlyTextComponent();
	private final JTextComponent m_portTextComponent = X_buildReadOnlyTextComponent();
	private final JTextComponent m_hostTextComponent = X_buildReadOnlyTextComponent();
	private FilterSelectionPanel m_filterPanel;

	HttpMonitorEditor(MonitorEntry entry) {
		m_monitorEntry = entry;
	}

	public void restoreState(Config config) {
		m_resourceTextComponent.setText(config.getString("URL"));
		HttpTransportConfiguration httpConfig = new HttpTransportConfiguration();
		// The host and port live in a child node named transportSettings, which
		// HttpTransportConfiguration reads before its common settings are queried.
		httpConfig.restoreState(config.getChild("transportSettings"));
		HttpCommonSettings common = httpConfig.getCommonSettings();
		m_hostTextComponent.setText(common.getHost());
		m_portTextComponent.setText(common.getPort());
	}

	public void layoutPanel(JPanel panel) {
		panel.setLayout(new BorderLayout());
		panel.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.HttpMonitorEditor_httpMonitor),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)
				));
		panel.add(X_buildInnerPanel(), BorderLayout.CENTER);
	}

	private JPanel X_buildInnerPanel() {
		JPanel panel;
		// Column 0 holds labels, column 2 the values, column 1 a 5-pixel gap; rows 0, 2, 4 and 6
		// hold the four entries with 5-pixel gaps in the odd rows, so "2,4" is the value cell of
		// the third entry.
		double[][] layoutInfo = new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }; // Rows
		TableLayout tableLayout = new TableLayout(layoutInfo);
		panel = new JPanel(tableLayout);
		panel.setBackground(Color.white);
		panel.add(new JLabel(GHMessages.HttpMonitorEditor_resourceName), "0,0");
		panel.add(m_resourceTextComponent, "2,0");
		// For other entry types the port and host fields are still filled by restoreState but
		// never added, and rows 2 to 6 stay empty.
		if (m_monitorEntry instanceof HttpMonitorEntry) {
			panel.add(new JLabel(GHMessages.HttpMonitorEditor_port), "0,2");
			panel.add(m_portTextComponent, "2,2");
			panel.add(new JLabel(GHMessages.HttpMonitorEditor_host), "0,4");
			panel.add(m_hostTextComponent, "2,4");
			panel.add(new JLabel(GHMessages.HttpMonitorEditor_hostFilter), "0,6");
			panel.add(X_getFilterSelectionPanel((HttpMonitorEntry) m_monitorEntry), "2,6");
		}
		return panel;
	}

	private JTextComponent X_buildReadOnlyTextComponent() {
		JTextComponent textComponent = new JTextField();
		textComponent.setEditable(false);
		textComponent.setBackground(textComponent.getBackground());
		return textComponent;
	}

	/**
	 * Caches the panel, so calling layoutPanel again reuses the one filter panel rather than
	 * creating a second one bound to the same entry.
	 */
	private FilterSelectionPanel X_getFilterSelectionPanel(HttpMonitorEntry monitorEntry) {
		if (m_filterPanel == null) {
			m_filterPanel = new FilterSelectionPanel(monitorEntry);
		}
		return m_filterPanel;
	}
}
