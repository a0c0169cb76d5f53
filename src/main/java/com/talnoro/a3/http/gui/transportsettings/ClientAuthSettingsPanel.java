/*
 * Builds the client authentication editor: a combo box chooses the credential type, and below it a
 * card area shows either the username, password and domain fields, the Kerberos panel or the
 * OAuth2 editor. The selected type is kept in selectedAuthType, which the combo listener and
 * setClientSettings write and which getClientSettings and buildStateForAuthenticationType read.
 * Switching cards goes through a private property change that this panel fires on itself and that
 * a listener turns into a CardLayout.show call. The constructor must create every field before
 * building the layout, because the layout methods add those fields.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.a3utils.kerberos.HttpKerberosConfigPanel;
import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;
import com.talnoro.utils.http.HTTPCredentials;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for editing the HTTP client authentication settings.
 */
public class ClientAuthSettingsPanel extends JPanel {

	/**
	 * Card names in the credentials CardLayout; buildStateForAuthenticationType fires exactly
	 * these strings as new values, so a key changed here must match both uses.
	 */
	private static final String USER_CREDENTIAL_PANEL_KEY = "userCredentialsPanelKey";
	private static final String KERBEROS_CREDENTIAL_PANEL_KEY = "kerberosCredentialsPanelKey";
	private static final String OAUTH2_CREDENTIAL_PANEL_KEY = "oauth2CredentialsPanelKey";
	/**
	 * Property name used only between buildStateForAuthenticationType and the card listener on
	 * this panel.
	 */
	private static final String AUTHENTICATION_CREDENTIAL_PANEL_PROPERTY = "authenticationCredentialsPanelProperty";

	/**
	 * Localized combo texts; getSelectedAuthenticationType matches AUTH_ALL with equals and treats
	 * every unmatched item, AUTH_NONE included, as NONE.
	 */
	public static final String AUTH_NONE = GHMessages.ClientSettingsForHttp_Auth_None;
	public static final String AUTH_ALL = GHMessages.ClientSettingsForHttp_Auth_ALL;

	//The panel it's self.
	private final JComponent authenticationSettingsPanel;

	/**
	 * Starts as NONE so the constructor can show the username card with every field except the
	 * combo disabled.
	 */
	private HTTPCredentials selectedAuthType = HTTPCredentials.NONE;

	private final JLabel usernameCredentialsLabel = new JLabel(GHMessages.ClientSettingsForHttp_username2);
	private final ScrollingTagAwareTextField usernameCredentialsField;

	private final JLabel passwordCredentialsLabel = new JLabel(GHMessages.ClientSettingsForHttp_password2);
	private final JPasswordProviderField passwordCredentialsField;

	private final JLabel domainCredentialsLabel = new JLabel(GHMessages.ClientSettingsForHttp_domain);
	private final ScrollingTagAwareTextField domainCredentialsField;

	private final JCheckBox preemptiveBasicAuth = new JCheckBox(GHMessages.ClientSettingsForHttp_preemptiveBasicAuth);

	/**
	 * setClientSettings selects the combo by HTTPCredentials ordinal, so the entry at each index
	 * is taken to be the one for the constant of that ordinal; reordering this array changes which
	 * type is shown for loaded settings.
	 */
	private final String[] authTypes = { AUTH_NONE, "Basic", "Digest", "NTLM", AUTH_ALL, "Kerberos", "OAuth2" };
	private final JComboBox<String> authenticationTypeComboBox;

	private final HttpKerberosConfigPanel kerberosPanel;

	private final OAuthSettingsEditor oAuthSettingsEditor;

	/**
	 * @param ts the tag support used to create the tag aware fields.
	 */
	public ClientAuthSettingsPanel(final TagSupport ts) {
		oAuthSettingsEditor = new OAuthSettingsEditor(ts);
		kerberosPanel = new HttpKerberosConfigPanel( ts );
		usernameCredentialsField = ts.createTagAwareTextField();
		passwordCredentialsField = new JPasswordProviderField();
		domainCredentialsField = ts.createTagAwareTextField();
		authenticationTypeComboBox = new JComboBox<String>(authTypes);
		// Returns this panel itself after laying it out, so getComponent and the class are the
		// same component.
		authenticationSettingsPanel = buildClientAuthSettingsPanel();

		ToggleButtonEnablingMediator.createANDMediator().addContainer(authenticationSettingsPanel);

		// initialise the state of the authentication settings panel to no
		// authentication
		buildStateForAuthenticationType(selectedAuthType);
	}

	/**
	 * Returns this panel, as built by buildClientAuthSettingsPanel.
	 */
	public JComponent getComponent() {
		return authenticationSettingsPanel;
	}

	/**
	 * @return the client settings collected from the GUI
	 */
	public HttpClientSettings getClientSettings() {

		// All credential fields are copied whatever type is selected, so username, password and
		// domain entered earlier are kept even when the type is NONE.
		HttpClientSettings cli = new HttpClientSettings();

		cli.setCredentialsType(selectedAuthType);
		cli.setDomainCredentials(domainCredentialsField.getText());
		cli.setPreemptiveBasicAuth(preemptiveBasicAuth.isSelected());
		cli.setPasswordConfig(passwordCredentialsField.getPasswordConfig());
		cli.setUsernameCredentials(usernameCredentialsField.getText());

		KerberosSettings kerberosSettings = kerberosPanel.getSettings();
		// The Kerberos settings are always stored, but flagged enabled only when Kerberos (SPNEGO)
		// is the selected type.
		kerberosSettings.setEnabled(selectedAuthType == HTTPCredentials.SPNEGO);
		cli.setKerberosSettings(kerberosSettings);

		OAuthSettings oauthSettings = oAuthSettingsEditor.getValue();
		cli.setOauthSettings(oauthSettings);

		return cli;
	}

	/**
	 * Set the client settings to the GUI
	 *
	 * @param cli the settings to set
	 */
	public void setClientSettings(HttpClientSettings cli) {
		// The stored type is read first; the OAuth check below may replace it before the combo is
		// updated.
		selectedAuthType = cli.getCredentialsType();
		domainCredentialsField.setText(cli.getDomainCredentials());
		passwordCredentialsField.setPasswordConfig(cli.getPasswordConfig());
		usernameCredentialsField.setText(cli.getUsernameCredentials());
		preemptiveBasicAuth.setSelected(cli.isPremeptiveBasicAuth());
		kerberosPanel.setSettings( cli.getKerberosSettings() );
		oAuthSettingsEditor.setValue(cli.getOauthSettings());

		// Settings whose OAuth configuration is enabled but whose type is NONE are shown as
		// OAuth2; getOauthSettings must not return null here.
		if(cli.getOauthSettings().isEnabled() && selectedAuthType == HTTPCredentials.NONE){
			selectedAuthType = HTTPCredentials.OAUTH2;
		}

		// credential ordinal 7 is shown at combo box index 6
		authenticationTypeComboBox.setSelectedIndex(selectedAuthType.ordinal() == 7 ? 6 : selectedAuthType.ordinal());

		// Called directly so the enabled fields and visible card follow selectedAuthType even when
		// selecting the index raises no action event.
		buildStateForAuthenticationType(selectedAuthType);
	}


	/**
	 * Build the GUI for the authorisation and authentication settings
	 * @return the panel containing the authorisation and authentication GUI
	 */
	private JComponent buildClientAuthSettingsPanel() {

		// authorisation and authentication settings
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The type selector goes above the credentials cards in the vertical BoxLayout.
		this.add(buildAuthenticationTypeSelectionPanel());
		this.add(buildAuthenticationCredentialsPanel());

		return this;
	}

	private JPanel buildAuthenticationTypeSelectionPanel() {

		// The layout of this panel is as follows:
		// ----------------------------------------------------------
		// | Authentication type : [ ______________________________ ] |
		// | ================================================= |
		// | | Username : [ ______________ ] | |
		// | | Password : [ ______________ ] | |
		// | | Domain : [ ______________ ] | |
		// | | [ ] Preemptive Basic Authentication | |
		// | ================================================= |
		// ----------------------------------------------------------
		double[][] size = { { 10, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.FILL, 10 },
			{ 10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };

		final JPanel authenticationTypeSelectionPanel = new JPanel();
		authenticationTypeSelectionPanel.setLayout(new TableLayout(size));

		// This provides a hard coded width for the combo box to get around
		// the dynamic layout located in tablelayout which causes the combo
		// box to be too wide. In this instance 10 'x' chars will allocate
		// adequate space.
		authenticationTypeComboBox.setPrototypeDisplayValue("xxxxxxxxxx");
		// Each selection rewrites the shared selectedAuthType from the item text and then
		// refreshes field states and the visible card.
		authenticationTypeComboBox.addActionListener(event-> {
			selectedAuthType = getSelectedAuthenticationType();
			buildStateForAuthenticationType(selectedAuthType);
		});

		final JLabel authTypeLabel = new JLabel(GHMessages.ClientSettingsForHttp_Auth_Type);

		// TableLayout constraints are "column,row": the label sits in preferred column 2 and the
		// combo in fill column 4, both in row 1.
		authenticationTypeSelectionPanel.add(authTypeLabel, "2,1");
		authenticationTypeSelectionPanel.add(authenticationTypeComboBox, "4,1");

		return authenticationTypeSelectionPanel;
	}

	private JPanel buildAuthenticationCredentialsPanel() {


		double[][] authenticationSize = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
									   { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

		JPanel authenticationCredentialsOuterPanel = new JPanel(new TableLayout(authenticationSize));
		JPanel authenticationCredentialsPanel = new JPanel();
		final CardLayout cards = new CardLayout();
		authenticationCredentialsPanel.setLayout(cards);
		authenticationCredentialsOuterPanel.add(authenticationCredentialsPanel, "0,2,2,0");
		double[][] userNameLayout = {new double[]{10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10},new double[]{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel userCredentialsPanel = new JPanel(new TableLayout(userNameLayout));
		userCredentialsPanel.add(usernameCredentialsLabel, "1,2");
		userCredentialsPanel.add(usernameCredentialsField, "3,2");
		userCredentialsPanel.add(passwordCredentialsLabel, "1,4");
		userCredentialsPanel.add(passwordCredentialsField, "3,4");
		userCredentialsPanel.add(domainCredentialsLabel, "1,6");
		userCredentialsPanel.add(domainCredentialsField, "3,6");
		// The check box spans columns 1 to 3 of row 8, under the label and field columns.
		userCredentialsPanel.add(preemptiveBasicAuth, "1,8,3,8");

		// Each card is registered under the key that buildStateForAuthenticationType later fires
		// to show it.
		authenticationCredentialsPanel.add(userCredentialsPanel, USER_CREDENTIAL_PANEL_KEY);
		authenticationCredentialsPanel.add(kerberosPanel.getComponent(new SimpleXMLConfig()), KERBEROS_CREDENTIAL_PANEL_KEY);
		authenticationCredentialsPanel.add(oAuthSettingsEditor.getComponent(), OAUTH2_CREDENTIAL_PANEL_KEY);


		// The listener is on this panel, not the card panel, because firePropertyChange below is
		// called on this.
		this.addPropertyChangeListener(AUTHENTICATION_CREDENTIAL_PANEL_PROPERTY, new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The new value is one of the three card keys, which show maps to the card
				// registered under that name.
				cards.show(authenticationCredentialsPanel, String.valueOf(evt.getNewValue()));
			}
		});

		return authenticationCredentialsOuterPanel;

	}

	/**
	 * Update the state of the user interface that records authentication
	 * credentials based on the authentication type
	 *
	 * @param authenticationType the type of authentication to use for
	 *                           the user interface.
	 */
	private void buildStateForAuthenticationType(HTTPCredentials authenticationType) {
		// For example NTLM enables username, password and domain but disables the preemptive box;
		// Basic enables username, password and the preemptive box only. Kerberos and OAuth2 enable
		// the username fields too, though their card hides them.
		usernameCredentialsField.setEnabled(authenticationType != HTTPCredentials.NONE);
		passwordCredentialsField.setEnabled(authenticationType != HTTPCredentials.NONE);
		domainCredentialsField.setEnabled(authenticationType == HTTPCredentials.NTLM ||
										  authenticationType == HTTPCredentials.ALL);
		preemptiveBasicAuth.setEnabled(authenticationType == HTTPCredentials.ALL ||
										  authenticationType == HTTPCredentials.BASIC);

		// The old value is always "" and never equals a card key, so the change event always fires
		// and the card is shown again even if it is already visible.
		if(authenticationType == HTTPCredentials.SPNEGO){
			firePropertyChange(AUTHENTICATION_CREDENTIAL_PANEL_PROPERTY, "", KERBEROS_CREDENTIAL_PANEL_KEY);
		}else if(authenticationType == HTTPCredentials.OAUTH2){
			firePropertyChange(AUTHENTICATION_CREDENTIAL_PANEL_PROPERTY, "", OAUTH2_CREDENTIAL_PANEL_KEY);
		}else{
			firePropertyChange(AUTHENTICATION_CREDENTIAL_PANEL_PROPERTY, "", USER_CREDENTIAL_PANEL_KEY);
		}
	}


	/**
	 * @return an HTTPCredentials enum representing which Credential type the user
	 * selected from the Authentication Type drop down.
	 */
	private HTTPCredentials getSelectedAuthenticationType() {
		// Fixed English names are matched by switch; AUTH_ALL is localized and is compared
		// afterwards with equals.
		switch (authenticationTypeComboBox.getSelectedItem().toString()) {
			case "Basic": return HTTPCredentials.BASIC;
			case "Digest": return HTTPCredentials.DIGEST;
			case "NTLM": return HTTPCredentials.NTLM;
			case "Kerberos": return HTTPCredentials.SPNEGO;
			case "OAuth2": return HTTPCredentials.OAUTH2;
		}
		if (AUTH_ALL.equals(authenticationTypeComboBox.getSelectedItem().toString())) {
			return HTTPCredentials.ALL;
		}

		return HTTPCredentials.NONE;
	}

}
