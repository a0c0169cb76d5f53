/*
 * Provides the Swing editor for OAuth client settings: tag-aware fields for the token endpoint,
 * client credentials, refresh token and scopes, with an enable checkbox above them. setValue
 * copies an OAuthSettings into the fields and getValue builds a fresh one from them; the
 * authorization and redirect URLs have no fields here and are carried in two String fields
 * instead. The generate button checks the required fields and opens GenrateTokenDialog, which
 * reads getValue and later calls updateRefreshToken with the result.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OAuthSettingsEditor {
	private final JComponent editor;
	private final ScrollingTagAwareTextField refreshToken;
	private final ScrollingTagAwareTextField tokenEndpoint;
	private final ScrollingTagAwareTextField clientId;
	private final ScrollingTagAwareTextField clientSecret;
	private final ScrollingTagAwareTextField clientAssertion;
	private final JCheckBox enabled;
	private final ScrollingTagAwareTextField scopes;
	private final JButton genrateToken;
	/**
	 * Start from the defaults of an empty OAuthSettings; setValue and updateRefreshToken replace
	 * them, and getValue passes them on unchanged.
	 */
	private String authURL = OAuthSettings.createEmpty().getAuthURL();
	private String redirectURL = OAuthSettings.createEmpty().getRedirectURL();


	public OAuthSettingsEditor(TagSupport ts) {
		refreshToken = ts.createTagAwareTextField();
		tokenEndpoint = ts.createTagAwareTextField();
		clientId = ts.createTagAwareTextField();
		clientSecret = ts.createTagAwareTextField();
		clientAssertion = ts.createTagAwareTextField();
		scopes = ts.createTagAwareTextField();
		enabled = new JCheckBox(GHMessages.OAuthSettingsEditor_useOaith);
		genrateToken = new JButton(GHMessages.OAuthSettingsEditor_generate);
		JComponent fields = layoutEditor();
		ToggleButtonEnablingMediator.createANDMediator().addButton(enabled).addContainer(fields);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(enabled, BorderLayout.NORTH);
		panel.add(fields, BorderLayout.CENTER);
		editor = panel;
		setActions();
	}

	public JComponent getComponent() {
		return editor;
	}

	public void setValue(OAuthSettings settings) {
		refreshToken.setText(settings.getRefreshToken());
		tokenEndpoint.setText(settings.getTokenEndpoint());
		enabled.setSelected(settings.isEnabled());
		scopes.setText(settings.getScopes());
		clientId.setText(settings.getClientId());
		clientSecret.setText(settings.getClientSecret());
		clientAssertion.setText(settings.getClientAssertion());
		genrateToken.setText(GHMessages.OAuthSettingsEditor_generate); //$NON-NLS-1$
		authURL = settings.getAuthURL();
		redirectURL = settings.getRedirectURL();
	}

	/**
	 * Builds new settings from the fields on every call.
	 */
	public OAuthSettings getValue() {
		// GenrateTokenDialog keeps the object returned here, so each dialog works on its own
		// snapshot rather than on these fields.
		return OAuthSettings.builder()
					.enabled(enabled.isSelected())
					.refreshToken(refreshToken.getText())
					.tokenEndpoint(tokenEndpoint.getText())
					.scopes(scopes.getText())
					.clientId(clientId.getText())
					.clientSecret(clientSecret.getText())
					.clientAssertion(clientAssertion.getText())
					.authURL(authURL)
					.redirect_url(redirectURL)
					.build();
	}

	private JComponent layoutEditor() {
		// Columns are a 10 px margin, the label, a 5 px gap, a field filling the remaining width,
		// a preferred-width column and a 10 px margin; rows alternate a preferred row with a 5 px
		// gap, so content sits in rows 0, 2, 4, 6, 8 and 10. Most fields span columns 3 to 4, but
		// the refresh token takes only column 3 so the generate button fits in column 4 of row 8.
		JPanel ret = new JPanel(new TableLayout(new double[][] { { 10, TableLayout.PREFERRED, 5, TableLayout.FILL, TableLayout.PREFERRED, 10 },
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		JLabel label = new JLabel(GHMessages.OAuthSettingsEditor_tokenEndpoint);
		label.setToolTipText(GHMessages.OAuthSettingsEditor_tokenEndpointTooltip);
		ret.add(label, "1,0");
		ret.add(tokenEndpoint, "3,0,4,0");
		ret.add(new JLabel(GHMessages.OAuthSettingsEditor_clientId), "1,2");
		ret.add(clientId, "3,2,4,2");
		ret.add(new JLabel(GHMessages.OAuthSettingsEditor_clientSecret), "1,4");
		ret.add(clientSecret, "3,4,4,4");
		ret.add(new JLabel(GHMessages.OAuthSettingsEditor_clientAssertion),
				"1,6");
		ret.add(clientAssertion, "3,6,4,6");
		ret.add(new JLabel(GHMessages.OAuthSettingsEditor_refreshToken),"1,8"); // $NON-NLS-1$
		ret.add(refreshToken, "3,8");
		ret.add(genrateToken, "4,8");
		ret.add(new JLabel(GHMessages.OAuthSettingsEditor_scopes), "1,10");
		ret.add(scopes, "3,10,4,10");

		return ret;
	}

	/**
	 * Called by the token dialog once the server has reported back with the dialog's settings;
	 * shows an empty field when no token was set, and keeps the URLs the dialog used.
	 */
	void updateRefreshToken(OAuthSettings oAuthSettings) {
		authURL = oAuthSettings.getAuthURL();
		redirectURL = oAuthSettings.getRedirectURL();
		// A null token from the dialog clears the field instead of passing null to setText.
		if (oAuthSettings.getRefreshToken() != null) {
			refreshToken.setText(oAuthSettings.getRefreshToken());
		} else {
			refreshToken.setText("");
		}
	}

	/**
	 * Blank means empty after trimming; the error names the field and is parented on the editor
	 * component.
	 */
	private boolean isNonEmptyField(String name, String value) {
		if (value.trim().isEmpty()) {
			GeneralGUIUtils.showError(name + " "  + GHMessages.GenrateTokenPanel_error_text2, OAuthSettingsEditor.this.getComponent()); //$NON-NLS-2$
			return false;
		} else {
			return true;
		}
	}

	private boolean isRequiredFieldsProvided() {
		// Checks run in the order endpoint, client ID, secret, scopes and stop at the first blank
		// one, so only one error shows; client assertion, refresh token and the checkbox are not
		// required.
		if (isNonEmptyField(GHMessages.OAuthSettingsEditor_tokenEndpoint, tokenEndpoint.getText())
				&& isNonEmptyField(GHMessages.OAuthSettingsEditor_clientId, clientId.getText())
				&& isNonEmptyField(GHMessages.OAuthSettingsEditor_clientSecret, clientSecret.getText())
				&& isNonEmptyField(GHMessages.OAuthSettingsEditor_scopes, scopes.getText())) {
			return true;
		}
		return false;
	}

	private void setActions() {
		genrateToken.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isRequiredFieldsProvided()) {
					// The dialog is modal and shows itself from its constructor, so this call
					// blocks until it closes and the instance need not be kept.
					new GenrateTokenDialog(OAuthSettingsEditor.this);
				}
			}
		});
	}
}
