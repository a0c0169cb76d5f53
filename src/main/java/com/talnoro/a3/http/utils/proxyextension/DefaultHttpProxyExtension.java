/*
 * Registers the plain HTTP proxy type and supplies a Swing panel for editing its settings.
 * createDefinition hands out an empty DefaultHttpProxySettings, and createEditorPanel hands out an
 * HttpProxySetttingsPanel. The panel copies field text into a new settings object in getSettings
 * and back into the fields in setSettings. Host names are stored IDN-encoded and shown decoded, so
 * the two directions pass through IDNUtils.encodeHost and IDNUtils.decodeHost. Every field is
 * created in the panel constructor before buildUi places it, and setOnEditHandler wires one shared
 * listener to all five fields.
 */
package com.talnoro.a3.http.utils.proxyextension;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IAdaptable;

public class DefaultHttpProxyExtension implements ProxyExtension {
	
	public static class HttpProxySetttingsPanel extends ProxySettingsPanel {

		private final JLabel hostLabel = new JLabel(GHMessages.HttpProxySetttingsPanel_host);
		private final ScrollingTagAwareTextField hostField;

		private final JLabel portLabel = new JLabel(GHMessages.HttpProxySetttingsPanel_port);
		private final ScrollingTagAwareTextField portField;

		private final JLabel usernameLabel = new JLabel(GHMessages.HttpProxySetttingsPanel_username);
		private final ScrollingTagAwareTextField usernameField;

		private final JLabel passwordLabel = new JLabel(GHMessages.HttpProxySetttingsPanel_password);
		private final JPasswordProviderField passwordField;

		private final JLabel ntlmDomainLabel = new JLabel(GHMessages.HttpProxySetttingsPanel_ntlmDomain);
		private final ScrollingTagAwareTextField ntlmDomainField;

		/**
		 * All five fields must exist before buildUi runs, because the layout adds each of them.
		 * The four text fields come from TagSupport; the password field does not.
		 */
		public HttpProxySetttingsPanel(TagSupport ts) {

			hostField = ts.createTagAwareTextField();
			portField = ts.createTagAwareTextField();
			passwordField = new JPasswordProviderField();
			usernameField = ts.createTagAwareTextField();
			ntlmDomainField = ts.createTagAwareTextField();

			buildUi();
		}

		/**
		 * Builds a fresh settings object on each call rather than updating one. The password is
		 * taken in its stored config form, not as plain text. The port stays as typed text, and
		 * DefaultHttpProxySettings.getPortInt parses it later.
		 */
		@Override
		public DefaultHttpProxySettings getSettings() {

			DefaultHttpProxySettings settings = new DefaultHttpProxySettings();

			settings.setProxyPasswordConfig(passwordField.getPasswordConfig());
			settings.setUsername(usernameField.getText());
			settings.setPort(portField.getText());
			settings.setHostName(IDNUtils.encodeHost(hostField.getText()));

			settings.setNtlmDomain(ntlmDomainField.getText());

			return settings;
		}

		@Override
		public void setSettings(ProxyDefinition settings) {
			// Null leaves the fields as they are. Any other definition must be a
			// DefaultHttpProxySettings, or the cast below throws ClassCastException.
			if ( settings == null ) {
				return;
			}
			
			DefaultHttpProxySettings httpProxySettings = (DefaultHttpProxySettings) settings;
			
			passwordField.setPasswordConfig(httpProxySettings.getProxyPasswordConfig());
			usernameField.setText(httpProxySettings.getUsername());
			portField.setText(httpProxySettings.getPort());
			hostField.setText(IDNUtils.decodeHost(httpProxySettings.getHost()));
			ntlmDomainField.setText(httpProxySettings.getNtlmDomain());
		}

		@Override
		public void setOnEditHandler(EditNotifier.OnEditHandler editHandler) {
			// One listener serves all five fields, so an insert, remove or change in any of them
			// calls the same onEdit. Each call adds another listener, so calling this twice
			// notifies twice per edit.
			final DocumentListener docListener = DocumentAdapter.createForAll((e) -> editHandler.onEdit());
			hostField.getDocument().addDocumentListener(docListener);
			portField.getDocument().addDocumentListener(docListener);
			usernameField.getDocument().addDocumentListener(docListener);
			passwordField.addDocumentListener(docListener);
			ntlmDomainField.getDocument().addDocumentListener(docListener);
		}

		@Override
		public void setEnabled(boolean enabled) {
			hostField.setEnabled(enabled);
			portField.setEnabled(enabled);
			usernameField.setEnabled(enabled);
			passwordField.setEnabled(enabled);
			ntlmDomainField.setEnabled(enabled);

			// The labels are not touched; the super call applies the state to the panel itself.
			super.setEnabled(enabled);
		}

		/**
		 * The layout has three columns (labels, a gap, fields that fill the width) and nine rows,
		 * with gaps between them. Cells are written as "column,row", so each label sits in column
		 * 0 and its field in column 2 on rows 0, 2, 4, 6 and 8.
		 */
		private void buildUi() {
			// -2.0 = preferred size, -1.0 = fill, 5.0 = gap
			final double size[][] = { { -2.0, 5.0, -1.0 }, { -2.0, 5.0, -2.0, 5.0, -2.0, 5.0, -2.0, 5.0, -2.0 } };
			setLayout(new TableLayout(size));
			add(hostLabel, "0,0");
			add(hostField, "2,0");
			add(portLabel, "0,2");
			add(portField, "2,2");

			add(usernameLabel, "0,4");
			add(usernameField, "2,4");

			add(passwordLabel, "0,6");
			add(passwordField, "2,6");

			add(ntlmDomainLabel, "0,8");
			add(ntlmDomainField, "2,8");

			hostField.setToolTipText(GHMessages.HttpProxySetttingsPanel_hostnameOrIp);
			portField.setToolTipText(GHMessages.HttpProxySetttingsPanel_portNumber);
			ntlmDomainField.setToolTipText(GHMessages.HttpProxySetttingsPanel_ntDomainName);
		}
	}

	/**
	 * DefaultHttpProxySettings passes this ID to its superclass constructor, which ties each
	 * settings object to this extension.
	 */
	static final String ID = "http.proxy.default";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return "HTTP"; //$NON-NLS-1$
	}

	public Type getProxyType() {
		return Type.HTTP;
	}

	/**
	 * Every string field of the new settings starts empty, so isUseProxy is false until both host
	 * and port are set.
	 */
	public ProxyDefinition createDefinition() {
		return new DefaultHttpProxySettings();
	}

	@Override
	public ProxySettingsPanel createEditorPanel(TagSupport ts, IAdaptable input) {
		return new HttpProxySetttingsPanel(ts);
	}

	
}
