// Stand-in for the host product's signature key source panel (certificate alias or SAML source).
package com.talnoro.a3.a3utils.security;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Chooses the key that signs: a certificate alias or a SAML source. */
public class BaseSignatureKeySourcePanel extends JPanel {
	private final JComboBox<String> m_certificates = new JComboBox<>();
	private final JComboBox<String> m_samls = new JComboBox<>();

	public BaseSignatureKeySourcePanel(Iterable<String> certificateAliases, Iterable<String> samls) {
		super(new GridLayout(2, 2, 5, 5));
		certificateAliases.forEach(m_certificates::addItem);
		samls.forEach(m_samls::addItem);
		add(new JLabel("Certificate"));
		add(m_certificates);
		add(new JLabel("SAML"));
		add(m_samls);
	}

	/** The chosen certificate alias, or null. */
	public String getSelectedCertificateAlias() {
		return (String) m_certificates.getSelectedItem();
	}

	/** Chooses the certificate alias (added to the choices when it is not among them). */
	public void setSelectedCertificateAlias(String alias) {
		if (alias != null && ((javax.swing.DefaultComboBoxModel<String>) m_certificates.getModel()).getIndexOf(alias) < 0) {
			m_certificates.addItem(alias);
		}
		m_certificates.setSelectedItem(alias);
	}
}
