/*
 * Builds a tabbed editor for HTTP transport settings out of seven sub-panels, with each panel
 * shown on its own tab. saveState collects every panel's value into one HttpTransportConfiguration
 * and writes it to the Config. Before writing, it copies the client-auth panel's credential fields
 * onto the client panel's HttpClientSettings. restoreState reverses this and hands the same
 * restored client settings to both the client and client-auth panels. The recording panel reads
 * and writes the Config itself. The common and recording panels share the ObservableMap
 * crossPanelData, and this pane listens on it and relays each change to the SSL and client panels.
 * setListeners and setEnabled fan out to every panel.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.http.gui.transportsettings.ClientAuthSettingsPanel;
import com.talnoro.a3.http.gui.transportsettings.ClientSettingsForHttp;
import com.talnoro.a3.http.gui.transportsettings.CommonSettingsPanelForHttp;
import com.talnoro.a3.http.gui.transportsettings.DefaultHeadersPanelForHttp;
import com.talnoro.a3.http.gui.transportsettings.SSLSettingsForHttp;
import com.talnoro.a3.http.gui.transportsettings.ServerSettingsForHttp;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.ipsocket.gui.IpRecordingComponent;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.recording.RecordingMethod;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class HttpTransportConfigPanel extends A3GUIPane {

	private final CommonSettingsPanelForHttp m_commonPanel;
	private final ClientSettingsForHttp      m_clientPanel;
	private final ServerSettingsForHttp      m_serverPanel;
	private final DefaultHeadersPanelForHttp m_defaultHeadersPanel;
	private final SSLSettingsForHttp         m_sslPanel;
	private final IpRecordingComponent       m_recordingPanel;
	/**
	 * Unlike the other panels it exposes only getComponent, so edit listening, enabling and tab
	 * placement all go through that component; it also has no scroll pane.
	 */
	private final ClientAuthSettingsPanel    clientAuthSettingsPanel;
	
	/**
	 * Returned as the editor component; X_layout gives it a 400x400 preferred size and adds all
	 * seven tabs.
	 */
	private final JTabbedPane m_jtpTabbedPane = new JTabbedPane();
	//we put an instance of the pane listener (this) into the map
	//so as to facilitate 'cross' panel listening
	private final ObservableMap crossPanelData = new ObservableMap();
	
	/**
	 * All panels must exist before X_layout, which adds each of them as a tab.
	 */
	HttpTransportConfigPanel( TagSupport ts ) {
		super(ts);
		m_commonPanel = new CommonSettingsPanelForHttp(ts, crossPanelData);
		m_clientPanel = new ClientSettingsForHttp(ts);
		m_serverPanel = new ServerSettingsForHttp(ts);
		m_defaultHeadersPanel = new DefaultHeadersPanelForHttp(ts);
		m_sslPanel = new SSLSettingsForHttp(ts);
		m_recordingPanel = new IpRecordingComponent(RecordingMethod.getHttpMethods(), ts, crossPanelData);
		clientAuthSettingsPanel = new ClientAuthSettingsPanel(ts);
		X_layout();
		
		// Registered last, so onChanged only ever forwards to an m_sslPanel and m_clientPanel that
		// are already built.
		crossPanelData.addListener(this);//see crossPanelData, above
	}


	public void setListeners(ListenerFactory factory) {
		m_commonPanel.setListeners(factory);
		m_clientPanel.setListeners(factory);
		// The client-auth panel has no setListeners of its own, so edits in its component are
		// routed to the factory's on-edit handler through an EditNotifier.
		EditNotifier.create(factory.createOnEditHandler(), clientAuthSettingsPanel.getComponent());
		m_serverPanel.setListeners(factory);
		m_defaultHeadersPanel.setListeners(factory);
		m_sslPanel.setListeners(factory);
		m_recordingPanel.setListeners(factory);
	}

	public void setEnabled(boolean enabled) {
		m_commonPanel.setEnabled(enabled);
		m_clientPanel.setEnabled(enabled);
		m_serverPanel.setEnabled(enabled);
		m_defaultHeadersPanel.setEnabled(enabled);
		clientAuthSettingsPanel.getComponent().setEnabled(enabled);
		m_sslPanel.setEnabled(enabled);
		m_recordingPanel.getComponent().setEnabled(enabled);
	}


	public void saveState( Config config ) {
		// Cleared first so the Config holds only what the two saveState calls below write.
		config.clear();
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.setCommonSettings( m_commonPanel.getCommonSettings() );
		HttpClientSettings clientSettings = m_clientPanel.getClientSettings();
		// Both panels return HttpClientSettings; the seven auth fields from the auth tab overwrite
		// those on the client tab's object, so the auth tab decides credentials, preemptive basic
		// auth, Kerberos and OAuth settings.
		HttpClientSettings clientAuthSettings = clientAuthSettingsPanel.getClientSettings();
		clientSettings.setCredentialsType(clientAuthSettings.getCredentialsType());
		clientSettings.setDomainCredentials(clientAuthSettings.getDomainCredentials());
		clientSettings.setPreemptiveBasicAuth(clientAuthSettings.isPremeptiveBasicAuth());
		clientSettings.setPasswordConfig(clientAuthSettings.getPasswordConfig());
		clientSettings.setUsernameCredentials(clientAuthSettings.getUsernameCredentials());
		clientSettings.setKerberosSettings(clientAuthSettings.getKerberosSettings());
		clientSettings.setOauthSettings(clientAuthSettings.getOauthSettings());
		htc.setClientSettings( clientSettings );
		htc.setServerSettings(m_serverPanel.getServerSettings());
		htc.setDefaultHeaders(m_defaultHeadersPanel.getDefaultHeaders());
		htc.setSslSettings(m_sslPanel.getValue());
		// The transport configuration writes first, then the recording panel adds its own entries
		// to the same Config.
		htc.saveState(config);
		m_recordingPanel.saveState(config);
	}

	public void restoreState( Config config ) {
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.restoreState( config );
		m_commonPanel.setCommonSettings( htc.getCommonSettings() );
		m_clientPanel.setClientSettings( htc.getClientSettings() );
		m_serverPanel.setServerSettings( htc.getServerSettings() );
		m_defaultHeadersPanel.setDefaultHeaders( htc.getDefaultHeaders() );
		// The same client settings object feeds both the client tab and the auth tab, mirroring
		// how saveState merges them.
		clientAuthSettingsPanel.setClientSettings(htc.getClientSettings());
		m_sslPanel.setValue(htc.getSslSettings());
		m_recordingPanel.restoreState( config );
	}

	/**
	 * No-op, as is setMessage: this editor changes only the transport configuration, never a
	 * message.
	 */
	public void getMessage( Message message ) {
		// leave the message alone
	}

	public void setMessage( Message message ) {
		// leave the message alone
	}

	protected JComponent getEditorComponent() {
		return m_jtpTabbedPane;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.utils.MapChangeListener#onChanged(com.talnoro.utils.MapChangeListener.Change)
	 */
	public void onChanged(MapChangeListener.Change change) {
		//just let them cross over from one panel to another, if necessary
		m_sslPanel.onChanged(change);
		// Changes that the common or recording panel puts into crossPanelData reach the SSL and
		// client panels only through here, since those two never receive the map.
		m_clientPanel.onChanged(change);
	}
	
	
	/**
	 * Tab order is settings, client, server, headers, client auth, SSL, recording; all but the
	 * client-auth and recording components are wrapped by scrollable.
	 */
	private void X_layout() {
		m_jtpTabbedPane.setPreferredSize(new Dimension(400, 400));
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_setting, this.scrollable(m_commonPanel));
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_client, this.scrollable(m_clientPanel));
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_server, this.scrollable(m_serverPanel));
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_header, this.scrollable(m_defaultHeadersPanel));
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_clientAuthTabName, clientAuthSettingsPanel.getComponent());
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_ssl, this.scrollable(m_sslPanel));
		m_jtpTabbedPane.addTab(GHMessages.HttpTransportConfigPanel_recording, m_recordingPanel.getComponent());
		
		m_jtpTabbedPane.putClientProperty("stubSettings", GHMessages.HttpTransportConfigPanel_server);
	}
	
	/**
	 * The empty border stops the scroll pane from drawing its default border around the panel
	 * inside the tab.
	 */
	private JScrollPane scrollable(Component comp) {
		JScrollPane scroll = new JScrollPane(comp);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		return scroll;
	}

}
