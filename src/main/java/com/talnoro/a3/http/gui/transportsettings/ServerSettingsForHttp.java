/*
 * Shows and edits the server-side options of an HTTP transport: the client socket timeout and the
 * response sent when it expires, a port and bind-address override for the server socket, and which
 * authentication schemes the server offers along with their settings. getServerSettings copies the
 * widgets into a new HttpServerSettings, and setServerSettings copies one back into them.
 * setListeners hooks change notification onto every field and wires the checkbox rules. Those
 * rules enable the realm field for Basic or Digest and the other fields only for Digest, and keep
 * the "all" box in step with the scheme boxes.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.http.server.AuthenticationConfigFactory;
import com.talnoro.a3.http.utils.HttpServerSettings;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

/**
 * Provides the GUI for displaying and modifying server settings.
 */
@SuppressWarnings("serial")
public class ServerSettingsForHttp extends JPanel {

    /**
     * Text fields come from the TagSupport passed to the constructor, so they are tag-aware; the
     * numeric ones use the long or integer variants.
     */
    private final ScrollingTagAwareTextField m_jtfClientSocketTimeout, m_jtfTimeoutResponseCode, m_jtfReasonPhrase,
            m_jtfServerSocketPortOverride, m_jtfServerSocketBindAddressOverride;
    
    /**
     * The scheme checkboxes are only read and written as booleans; each scheme's config carries
     * that flag as its "enabled" value.
     */
    private final JCheckBox m_jcbCredentialsBasic = new JCheckBox(AuthenticationTypes.Basic.getType(), false);
    private final JCheckBox m_jcbCredentialsDigest = new JCheckBox(AuthenticationTypes.Digest.getType(), false);
    private final JCheckBox m_jcbCredentialsNTLM = new JCheckBox(AuthenticationTypes.NTLM.getType(), false);
    private final JCheckBox m_jcbCredentialsSpnego = new JCheckBox(AuthenticationTypes.SPNEGO.getType(), false);
    /**
     * Master toggle that selects or clears every enabled scheme box, and is itself recomputed
     * whenever a scheme box changes.
     */
    private final JCheckBox m_jcbCredentialsAll = new JCheckBox(GHMessages.ServerSettingsForHttp_all, false);
    
    private final ScrollingTagAwareTextField m_jtfRealm, m_jtfDomain;
    private final JCheckBox m_jcbSendNonce = new JCheckBox(ServerAuthSettings.SendNonce.getField(), false);
    private final ScrollingTagAwareTextField m_jtfOpaque, m_jtfStale, m_jtfAlgorithm, m_jtfQopOptions, m_jtfAuthParams;
    
    public ServerSettingsForHttp(TagSupport ts) {
        m_jtfClientSocketTimeout = ts.createTagAwareLongTextField();
        m_jtfTimeoutResponseCode = ts.createTagAwareIntegerTextField();
        m_jtfReasonPhrase = ts.createTagAwareTextField();
        m_jtfServerSocketPortOverride = ts.createTagAwareIntegerTextField();
        // Marks the port field with a "stubPort" client property; since the value is a new plain
        // object, only the key's presence can matter to whatever reads it.
        m_jtfServerSocketPortOverride.putClientProperty("stubPort", new Object());
        m_jtfServerSocketBindAddressOverride = ts.createTagAwareTextField();
        
        m_jcbCredentialsBasic.setToolTipText(AuthenticationTypes.Basic.getRfcDescription());
        m_jcbCredentialsDigest.setToolTipText(AuthenticationTypes.Digest.getRfcDescription());
        m_jcbCredentialsNTLM.setToolTipText(AuthenticationTypes.NTLM.getRfcDescription());
        m_jcbCredentialsSpnego.setToolTipText(AuthenticationTypes.SPNEGO.getRfcDescription());
        
        m_jtfRealm = ts.createTagAwareTextField();
        // The Basic/Digest fields below start disabled because no scheme is selected yet;
        // X_updateAuthenticationUiState enables them once one is.
        m_jtfRealm.setEnabled(false);
        
        m_jtfDomain = ts.createTagAwareTextField();
        m_jtfDomain.setEnabled(false);
        
        m_jcbSendNonce.setEnabled(false);
        
        m_jtfOpaque = ts.createTagAwareTextField();
        m_jtfOpaque.setEnabled(false);
        
        m_jtfStale = ts.createTagAwareTextField();
        m_jtfStale.setEnabled(false);
        
        m_jtfAlgorithm = ts.createTagAwareTextField();
        m_jtfAlgorithm.setEnabled(false);
        
        m_jtfQopOptions = ts.createTagAwareTextField();
        m_jtfQopOptions.setEnabled(false);
        
        m_jtfAuthParams = ts.createTagAwareTextField();
        m_jtfAuthParams.setEnabled(false);
        
        // SPNEGO stays disabled, so the "all" toggle clears it and X_updateAllUiState ignores it;
        // X_layout never adds it to the panel, so only setServerSettings can change its selection.
        m_jcbCredentialsSpnego.setEnabled(false);
        
        X_layout();
    }

    /**
     * Builds a fresh settings object on each call, so later edits in the panel never change an
     * object already returned.
     */
    public HttpServerSettings getServerSettings() {
        final HttpServerSettings ser = new HttpServerSettings();
        ser.setClientSocketTimeout(m_jtfClientSocketTimeout.getText());
        ser.setTimeoutResponseCode(m_jtfTimeoutResponseCode.getText());
        ser.setTimeoutResponsePhrase(m_jtfReasonPhrase.getText());
        // The bind address is stored in the form IDNUtils.encodeHost gives; setServerSettings runs
        // the stored value through decodeHost before showing it.
        ser.setServerSocketBindAddressOverride(IDNUtils.encodeHost(m_jtfServerSocketBindAddressOverride.getText()));
        ser.setServerSocketPortOverride(m_jtfServerSocketPortOverride.getText());
        // All four scheme configs are added whether or not their boxes are ticked; an unticked
        // scheme still keeps its typed values, with a false enabled flag.
        for(Config config : X_getAuthenticationConfigs()) {
            ser.addAuthenticationConfiguration(config);
        }
        return ser;
    }

    /**
     * Calling setText fires document events, so listeners already added by setListeners are told
     * about each loaded value.
     */
    public void setServerSettings(HttpServerSettings ser) {
        m_jtfClientSocketTimeout.setText(ser.getClientSocketTimeout());
        m_jtfTimeoutResponseCode.setText(ser.getTimeoutResponseCode());
        m_jtfReasonPhrase.setText(ser.getTimeoutResponsePhrase());
        m_jtfServerSocketBindAddressOverride.setText(IDNUtils.decodeHost(ser.getServerSocketBindAddressOverride()));
        m_jtfServerSocketPortOverride.setText(ser.getServerSocketPortOverride());
        // Must run last: it also refreshes which auth fields are enabled and the state of the
        // "all" box.
        X_setAuthenticationConfigurations(ser.getROAuthenticationConfigurations());
    }

    public void setListeners(ListenerFactory factory) {
        // One shared document listener serves every text field; each checkbox gets its own action
        // listener from the factory.
        DocumentListener dl = factory.createDocumentListener();
        m_jtfClientSocketTimeout.getDocument().addDocumentListener(dl);
        m_jtfTimeoutResponseCode.getDocument().addDocumentListener(dl);
        m_jtfReasonPhrase.getDocument().addDocumentListener(dl);
        m_jtfServerSocketBindAddressOverride.getDocument().addDocumentListener(dl);
        m_jtfServerSocketPortOverride.getDocument().addDocumentListener(dl);
        
        m_jtfRealm.getDocument().addDocumentListener(dl);
        m_jtfDomain.getDocument().addDocumentListener(dl);
        m_jtfOpaque.getDocument().addDocumentListener(dl);
        m_jtfStale.getDocument().addDocumentListener(dl);
        m_jtfAlgorithm.getDocument().addDocumentListener(dl);
        m_jtfQopOptions.getDocument().addDocumentListener(dl);
        m_jtfAuthParams.getDocument().addDocumentListener(dl);
        
        m_jcbSendNonce.addActionListener(factory.createActionListener());
        
        m_jcbCredentialsBasic.addActionListener(factory.createActionListener());
        m_jcbCredentialsDigest.addActionListener(factory.createActionListener());
        m_jcbCredentialsNTLM.addActionListener(factory.createActionListener());
        m_jcbCredentialsSpnego.addActionListener(factory.createActionListener());
        m_jcbCredentialsAll.addActionListener(factory.createActionListener());
          
        // Action events fire only on user clicks, not on setSelected, so this listener applies the
        // enabling rules after a click and then recomputes the "all" box.
        ActionListener updateAll = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                X_updateAuthenticationUiState();
                X_updateAllUiState();                
            }
        };
        m_jcbCredentialsBasic.addActionListener(updateAll);
        m_jcbCredentialsDigest.addActionListener(updateAll);
        m_jcbCredentialsNTLM.addActionListener(updateAll);
        m_jcbCredentialsSpnego.addActionListener(updateAll);
        
        // Selecting "all" ticks each enabled scheme box and clearing it unticks them all. A
        // disabled box is always cleared: with SPNEGO disabled and loaded as selected, one click
        // selects Basic, Digest and NTLM and deselects SPNEGO.
        m_jcbCredentialsAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_jcbCredentialsBasic.setSelected(m_jcbCredentialsBasic.isEnabled() && m_jcbCredentialsAll.isSelected());
                m_jcbCredentialsDigest.setSelected(m_jcbCredentialsDigest.isEnabled() && m_jcbCredentialsAll.isSelected());
                m_jcbCredentialsNTLM.setSelected(m_jcbCredentialsNTLM.isEnabled() && m_jcbCredentialsAll.isSelected());
                m_jcbCredentialsSpnego.setSelected(m_jcbCredentialsSpnego.isEnabled() && m_jcbCredentialsAll.isSelected());
                // The "all" box is not recomputed here, because its own click set it and every
                // enabled box now matches it.
                X_updateAuthenticationUiState();
            }
        });
    }
    
    /**
     * The realm field is used by both Basic and Digest, so it is enabled if either is selected;
     * domain, nonce, opaque, stale, algorithm, qop and auth params belong to Digest alone. For
     * example, Basic on and Digest off enables only the realm field.
     */
    private void X_updateAuthenticationUiState() {
        m_jtfRealm.setEnabled(m_jcbCredentialsBasic.isSelected() || m_jcbCredentialsDigest.isSelected());
        m_jtfDomain.setEnabled(m_jcbCredentialsDigest.isSelected());
        m_jcbSendNonce.setEnabled(m_jcbCredentialsDigest.isSelected());
        m_jtfOpaque.setEnabled(m_jcbCredentialsDigest.isSelected());
        m_jtfStale.setEnabled(m_jcbCredentialsDigest.isSelected());
        m_jtfAlgorithm.setEnabled(m_jcbCredentialsDigest.isSelected());
        m_jtfQopOptions.setEnabled(m_jcbCredentialsDigest.isSelected());
        m_jtfAuthParams.setEnabled(m_jcbCredentialsDigest.isSelected());
    }
    
    /**
     * The "all" box becomes selected only if Basic, Digest and NTLM are selected and also SPNEGO
     * when it is enabled. With SPNEGO disabled, ticking the three visible boxes selects "all";
     * unticking any one clears it.
     */
    private void X_updateAllUiState() {
        boolean allEnabled = true;
        if(allEnabled) allEnabled = m_jcbCredentialsBasic.isSelected();
        if(allEnabled) allEnabled = m_jcbCredentialsDigest.isSelected();
        if(allEnabled) allEnabled = m_jcbCredentialsNTLM.isSelected();
        // A disabled SPNEGO box is skipped so it cannot hold "all" unticked while the user cannot
        // change it.
        if(allEnabled && m_jcbCredentialsSpnego.isEnabled()) allEnabled = m_jcbCredentialsSpnego.isSelected();
        m_jcbCredentialsAll.setSelected(allEnabled);
    }

    /**
     * Stacks three titled sections: the timeout response, the socket override and authentication.
     */
    private void X_layout() {
        double[][] clientSocketTimeoutSettingsLayout = {
            {TableLayout.PREFERRED, 5, TableLayout.FILL},
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };
        JPanel clientSocketTimeoutSettingsPanel = new JPanel(new TableLayout(clientSocketTimeoutSettingsLayout));
        clientSocketTimeoutSettingsPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.ServerSettingsForHttp_clientSocketSetting));
        clientSocketTimeoutSettingsPanel.add(new JLabel(GHMessages.ServerSettingsForHttp_responseTimeout), "0,0"); //$NON-NLS-1$
        clientSocketTimeoutSettingsPanel.add(m_jtfClientSocketTimeout, "2,0"); //$NON-NLS-1$
        clientSocketTimeoutSettingsPanel.add(new JLabel(GHMessages.ServerSettingsForHttp_dafaultResponseCode), "0,2"); //$NON-NLS-1$
        clientSocketTimeoutSettingsPanel.add(m_jtfTimeoutResponseCode, "2,2"); //$NON-NLS-1$
        clientSocketTimeoutSettingsPanel.add(new JLabel(GHMessages.ServerSettingsForHttp_defaultReasonPhrase), "0,4"); //$NON-NLS-1$
        clientSocketTimeoutSettingsPanel.add(m_jtfReasonPhrase, "2,4"); //$NON-NLS-1$
        
        JPanel authPanel = new JPanel(new BorderLayout());
        authPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.ServerSettingsForHttp_authentication));
        
        // Auth types
        JPanel typesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        typesPanel.add(m_jcbCredentialsBasic);
        typesPanel.add(m_jcbCredentialsDigest);
        typesPanel.add(m_jcbCredentialsNTLM);
        typesPanel.add(m_jcbCredentialsAll);
        
        // Eight content rows separated by 5-pixel gaps: realm, domain, the send-nonce checkbox
        // spanning both columns, then opaque, stale, algorithm, qop and auth params at rows 6 to
        // 14.
        double[][] settingsLayout = {
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED, 5, 
                    TableLayout.PREFERRED}
            };
            JPanel authSettingsPanel = new JPanel(new TableLayout(settingsLayout));
            authSettingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.Realm, m_jtfRealm, "0,0", "2,0");
            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.Domain, m_jtfDomain, "0,2", "2,2");
            
            m_jcbSendNonce.setToolTipText(ServerAuthSettings.SendNonce.getHtmlDescription());
            authSettingsPanel.add(m_jcbSendNonce, "0,4,2,4");

            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.Opaque, m_jtfOpaque, "0,6", "2,6");
            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.Stale, m_jtfStale, "0,8", "2,8");
            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.Algorithm, m_jtfAlgorithm, "0,10", "2,10");
            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.QoP, m_jtfQopOptions, "0,12", "2,12");
            X_addAuthSetting(authSettingsPanel, ServerAuthSettings.AuthParams, m_jtfAuthParams, "0,14", "2,14");
            
        authPanel.add(typesPanel, BorderLayout.NORTH);
        authPanel.add(authSettingsPanel, BorderLayout.CENTER);

        // The single column fills the width; the leading 10-pixel row is top padding, and the
        // sections go in rows 1, 3 and 5, leaving the last two content rows empty.
        double[][] mainLayout = {{TableLayout.FILL}, {10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
        
        setLayout(new TableLayout(mainLayout));
        add(clientSocketTimeoutSettingsPanel, "0,1");
        add(X_createProxyPanel(), "0,3");
        add(authPanel, "0,5");
    }
    
    /**
     * Builds the section with the port and bind address override fields, each with its label.
     */
    private JPanel X_createProxyPanel() {
        // Server socket port and bind address
        JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}} ));
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.ServerSettingsForHttp_socketServer));
        panel.add(new JLabel(GHMessages.ServerSettingsForHttp_port), "0,0"); //$NON-NLS-1$
        panel.add(m_jtfServerSocketPortOverride, "2,0"); //$NON-NLS-1$
        
        panel.add(new JLabel(GHMessages.ServerSettingsForHttp_bindAddress), "0,2"); //$NON-NLS-1$
        panel.add(m_jtfServerSocketBindAddressOverride, "2,2"); //$NON-NLS-1$
        return panel;
    }
    
    /**
     * Places a label and its field at the given TableLayout cells; both get the same HTML tooltip,
     * so hovering over either explains the setting.
     */
    private void X_addAuthSetting(JPanel panel, ServerAuthSettings sas, JComponent field, String pos1, String pos2) {
        JLabel jlName = new JLabel(sas.getField());
        jlName.setToolTipText(sas.getHtmlDescription());
        field.setToolTipText(sas.getHtmlDescription());
        panel.add(jlName, pos1);
        panel.add(field, pos2);
    }
    
    /**
     * Always yields four configs in the order Basic, Digest, NTLM, SPNEGO. Basic and Digest both
     * read the one realm field, so they always share a realm.
     */
    private List<Config> X_getAuthenticationConfigs() {
        List<Config> configs = new ArrayList<Config>();
        configs.add(AuthenticationConfigFactory.createBasic(m_jtfRealm.getText(), m_jcbCredentialsBasic.isSelected()));
        configs.add(AuthenticationConfigFactory.createDigest(m_jtfRealm.getText(), m_jtfDomain.getText(), 
            m_jcbSendNonce.isSelected(), m_jtfOpaque.getText(), m_jtfStale.getText(), 
            m_jtfAlgorithm.getText(), m_jtfQopOptions.getText(), 
            m_jtfAuthParams.getText(), m_jcbCredentialsDigest.isSelected()));
        configs.add(AuthenticationConfigFactory.createNTLM(m_jcbCredentialsNTLM.isSelected()));
        configs.add(AuthenticationConfigFactory.createSpnego(m_jcbCredentialsSpnego.isSelected()));
        return configs;
    }
    
    /**
     * Applies each config to the widgets; a scheme with no config in the list keeps whatever
     * selection and text the panel already had.
     */
    private void X_setAuthenticationConfigurations(List<Config> authenticationConfigs) {
        for(Config config : authenticationConfigs) {
            HTTPCredentials type = (HTTPCredentials) config.getEnum(HTTPCredentials.class, "type");
            // A config without an "enabled" value counts as enabled.
            boolean enabled = config.getBoolean("enabled", true);
            // Configs without a readable type are skipped, and the default case ignores any other
            // credential types.
            if(type != null) {
                switch (type) {
                    case BASIC: {
                        m_jcbCredentialsBasic.setSelected(enabled);
                        // Basic and Digest write the same realm field, so if both are present the
                        // one later in the list sets the realm.
                        m_jtfRealm.setText(config.getString("realm", ""));
                    } break;
                    case DIGEST: {
                        m_jcbCredentialsDigest.setSelected(enabled);
                        m_jtfRealm.setText(config.getString("realm", ""));
                        m_jtfDomain.setText(config.getString("domain", ""));
                        // Missing Digest values load as empty text, and the nonce box as unticked.
                        m_jcbSendNonce.setSelected(config.getBoolean("nonce", false));
                        m_jtfOpaque.setText(config.getString("opaque", ""));
                        m_jtfStale.setText(config.getString("stale", ""));
                        m_jtfAlgorithm.setText(config.getString("algorithm", ""));
                        m_jtfQopOptions.setText(config.getString("qop", ""));
                        m_jtfAuthParams.setText(config.getString("authParams", ""));
                    } break;
                    case NTLM: {
                        m_jcbCredentialsNTLM.setSelected(enabled);
                    } break;
                    case SPNEGO: {
                        m_jcbCredentialsSpnego.setSelected(enabled);
                    } break;
                    default:
                        break;
                }
            }
        }
        // Done here because setSelected fires no action events, so the click listeners never apply
        // these rules to loaded values.
        X_updateAuthenticationUiState();
        X_updateAllUiState();
    }
}
