// Stand-in for the host product's HTTP Kerberos settings editor.
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Edits KerberosSettings: single sign-on or principal/password, realm, KDC and a custom krb5 file. */
public class HttpKerberosConfigPanel {
	private final JPanel m_panel = new JPanel(new GridLayout(7, 2, 5, 5));
	private final JCheckBox m_sso = new JCheckBox("Use single sign-on");
	private final JCheckBox m_custom = new JCheckBox("Use a custom krb5 configuration");
	private final ScrollingTagAwareTextField m_location;
	private final ScrollingTagAwareTextField m_realm;
	private final ScrollingTagAwareTextField m_kdc;
	private final ScrollingTagAwareTextField m_principal;
	private final JPasswordProviderField m_password = new JPasswordProviderField();
	private boolean m_enabled;

	public HttpKerberosConfigPanel(TagSupport ts) {
		m_location = ts.createTagAwareTextField();
		m_realm = ts.createTagAwareTextField();
		m_kdc = ts.createTagAwareTextField();
		m_principal = ts.createTagAwareTextField();
		m_panel.add(m_sso);
		m_panel.add(m_custom);
		X_row("krb5 file", m_location);
		X_row("Realm", m_realm);
		X_row("KDC", m_kdc);
		X_row("Principal", m_principal);
		X_row("Password", m_password);
	}

	private void X_row(String label, JComponent field) {
		m_panel.add(new JLabel(label));
		m_panel.add(field);
	}

	/** The editor, showing the settings saved in config. */
	public JComponent getComponent(Config config) {
		setSettings(new KerberosSettings(config));
		return m_panel;
	}

	public KerberosSettings getSettings() {
		Config c = new SimpleXMLConfig();
		c.set("enabled", m_enabled);
		c.set("sso", m_sso.isSelected());
		c.set("custom", m_custom.isSelected());
		c.set("location", m_location.getText());
		c.set("realm", m_realm.getText());
		c.set("kdc", m_kdc.getText());
		c.set("principal", m_principal.getText());
		c.set("password", m_password.getPasswordConfig());
		return new KerberosSettings(c);
	}

	public void setSettings(KerberosSettings settings) {
		m_enabled = settings.isEnabled();
		m_sso.setSelected(settings.isSSO());
		m_custom.setSelected(settings.isCustom());
		m_location.setText(settings.getLocation());
		m_realm.setText(settings.getRealm());
		m_kdc.setText(settings.getKDC());
		m_principal.setText(settings.getPrincipal());
		m_password.setPasswordConfig(settings.getPassword());
	}
}
