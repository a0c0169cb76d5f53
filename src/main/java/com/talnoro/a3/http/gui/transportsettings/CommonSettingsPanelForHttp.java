/*
 * Edits the common HTTP settings: host and port, plus a read-only, struck-through root resource
 * path that appears only when loaded settings carry a non-blank one. The host is passed through
 * IDNUtils on the way in and out, and its decoded form is put into the shared ObservableMap under
 * "httpHost" both when settings are loaded and on every edit of the host field.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.Document;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Panel for editing the http common settings
 *
 */
public class CommonSettingsPanelForHttp extends JPanel {

	private final JLabel hostLabel = new JLabel(GHMessages.CommonSettingsPanelForHttp_host);

	private final ScrollingTagAwareTextField hostField;

	private final JLabel portLabel = new JLabel(GHMessages.CommonSettingsPanelForHttp_port);

	private final ScrollingTagAwareTextField portField;

	/**
	 * Map shared with other panels; this panel only writes the "httpHost" entry.
	 */
	private final ObservableMap crossPanelData;

	/**
	 * The message is HTML-escaped before being wrapped in strike-through markup, so characters
	 * such as < in the text cannot break the label's HTML.
	 */
	private final JLabel rootResourcePathLabel = new JLabel("<html><s>" + StringEscapeUtils.escapeHtml(GHMessages.CommonSettingsPanelForHttp_rootResourcePath) + "</s>");

	private final ScrollingTagAwareTextField rootResourcePathField;

	public CommonSettingsPanelForHttp( final TagSupport ts, final ObservableMap crossPanelData ) {

		this.crossPanelData = crossPanelData;
		hostField = ts.createTagAwareTextField();
		// The port field is created as an unsigned-short field.
		portField = ts.createTagAwareUnsignedShortTextField();
		rootResourcePathField = ts.createTagAwareTextField();
		// The path can never be typed in; its text comes only from setCommonSettings and is handed
		// back unchanged by getCommonSettings.
		rootResourcePathField.setEditable(false);
		rootResourcePathField.setEnabled(false);
		buildGui();

	}

	/**
	 * @return the common settings configured on this panel
	 */
	public HttpCommonSettings getCommonSettings() {

		HttpCommonSettings commonSettings = new HttpCommonSettings();
		commonSettings.setHost(IDNUtils.encodeHost(hostField.getText()));
		commonSettings.setPort(portField.getText());
		commonSettings.setRootResourcePath(rootResourcePathField.getText());
		return commonSettings;
	}

	/**
	 * @param commonSettings the settings to set on this panel
	 */
	public void setCommonSettings( HttpCommonSettings commonSettings ) {
		hostField.setText(IDNUtils.decodeHost(commonSettings.getHost()));
		portField.setText(commonSettings.getPort());
		// A blank path leaves the field text untouched and does not add the deprecated row.
		if(StringUtils.isNotBlank(commonSettings.getRootResourcePath())) {
			rootResourcePathField.setText(commonSettings.getRootResourcePath());
			showDeprecatedFields();
		}
		// Publishes the decoded host, the same form shown in the field.
		crossPanelData.put("httpHost", IDNUtils.decodeHost(commonSettings.getHost()));
	}

	/**
	 * Update the listeners on the fields in this panel to the provided listener
	 *
	 * @param factory the listener factory.
	 */
	public void setListeners(ListenerFactory factory) {
		Document document = hostField.getDocument();
		document.addDocumentListener(factory.createDocumentListener());
		portField.getDocument().addDocumentListener(factory.createDocumentListener());
		// Runs on every change to the host text and keeps "httpHost" in step with what the user
		// types.
		document.addDocumentListener(DocumentAdapter.createForAll(e ->
			crossPanelData.put("httpHost", IDNUtils.decodeHost(hostField.getText()))));
	}

	@Override
	public void setEnabled(boolean enabled){
		// enabling and disabling of this panel is ignored
	}

	private void buildGui() {
		// Row 4 stays empty unless showDeprecatedFields adds the root resource path row.
		double[][] mainLayout = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
		                  { TableLayout.PREFERRED, 5, TableLayout.PREFERRED , 5, TableLayout.PREFERRED} };
		rootResourcePathField.setToolTipText(GHMessages.CommonSettingsPanelForHttp_rootResourcePathEG);

		this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		this.setLayout(new TableLayout(mainLayout));
		this.add(hostLabel, "0,0");
		this.add(hostField, "2,0");
		this.add(portLabel, "0,2");
		this.add(portField, "2,2");
	}

	private void showDeprecatedFields() {
		this.add(rootResourcePathLabel, "0,4");
		this.add(rootResourcePathField, "2,4");
		// Needed because the row is added after the panel has already been laid out.
		this.revalidate();

	}

}
