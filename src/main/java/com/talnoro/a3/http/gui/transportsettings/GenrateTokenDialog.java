/*
 * Runs an interactive OAuth authorization step: the user confirms an authorization endpoint and
 * redirect URI, the dialog opens a browser at the endpoint with the client's parameters appended,
 * and a local AppServer is started. This dialog is handed to the AppServer as its Observer,
 * together with the shared OAuthSettings. Pressing OK calls openBrowser and, only on success,
 * starts a ServerJob for that server on a new thread inside a progress dialog. When update is
 * called it stops the server, gives the settings back to the editor, closes the progress dialog
 * and disposes this dialog.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.http.gui.auth.server.netty.AppServer;
import com.talnoro.a3.http.gui.auth.server.netty.ServerJob;
import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.hc.core5.net.URIBuilder;
import org.eclipse.core.runtime.jobs.Job;

public class GenrateTokenDialog extends JDialog implements Observer {
	private static final Logger log = Logger.getLogger(GenrateTokenDialog.class.getName());

	private JTextField authEndpointField;

	private JTextField redirectURIField;

	private final OAuthSettings oAuthSettings;

	private ProgressDialog progress;

	private final AppServer redirectURIServer;

	private final OAuthSettingsEditor oAuthSettingsEditor;

	public GenrateTokenDialog(OAuthSettingsEditor oAuthSettingsEditor) {
		super((Window) GeneralGUIUtils.getWindowForParent(oAuthSettingsEditor.getComponent()));
		setResizable(false);
		setModal(true);
		setTitle(GHMessages.OAuthSettingsEditor_authDialog);
		this.oAuthSettingsEditor = oAuthSettingsEditor;
		// Settings built from the editor's fields; the URLs written in openBrowser and the token go
		// back to the editor in update.
		this.oAuthSettings = oAuthSettingsEditor.getValue();
		this.redirectURIServer = new AppServer(this,oAuthSettings);
		// buildDialog ends with setVisible(true) on this modal dialog, so the constructor does not
		// return until the dialog is disposed; the settings and server must already be assigned,
		// since the input fields and the OK handler read them.
		buildDialog();
	}

	private void buildDialog() {
		final JPanel inputPanel = buildInputPanel();
		final JPanel controlsPanel = new ControlsPanel();
		final JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		main.add(inputPanel, BorderLayout.NORTH);
		main.add(controlsPanel, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);

		pack();
		GeneralGUIUtils.centreOnScreen(this);
		setVisible(true);
	}

	@Override
	public void update(Observable o, Object arg) {
		redirectURIServer.stop();
		oAuthSettingsEditor.updateRefreshToken(oAuthSettings);
		// progress is assigned only in startServer, so this relies on the OK path having built the
		// progress dialog before update is called.
		getProgressDialog().cancelJobAndClose();
		dispose();

	}

	/**
	 * Blank means empty after trimming, so a value of only spaces fails; the error message names
	 * the field and is shown over this dialog.
	 */
	private boolean checkField(String name, String value) {
		if (value.trim().isEmpty()) {
			GeneralGUIUtils.showError(name + " " + GHMessages.GenrateTokenPanel_error_text2, GenrateTokenDialog.this); //$NON-NLS-2$
			return false;
		} else {
			return true;
		}
	}

	private boolean openBrowser() {
		String authURI = authEndpointField.getText();
		String redirectURI = redirectURIField.getText();
		// The typed URLs are stored in the shared settings before the blank checks run, so the
		// settings hold what was typed even when validation then fails.
		oAuthSettings.setAuthURL(authURI);
		oAuthSettings.setRedirectURL(redirectURI);
		String clientID = oAuthSettings.getClientId();
		String scopes = oAuthSettings.getScopes();
		String accessType = oAuthSettings.getAccess_type();
		String responseType = oAuthSettings.getResponse_type();

		// The && stops at the first blank field, so at most one error is shown; the redirect field
		// is checked only if the endpoint passes.
		if (checkField(GHMessages.GenrateTokenPanel_authLabel, authEndpointField.getText())
				&& checkField(GHMessages.GenrateTokenPanel_redirectLabel, redirectURIField.getText())) {

			URIBuilder buildURI;
			try {
				// addParameter appends, so any query already on the endpoint is kept and these
				// five parameters follow it in this order, each encoded by URIBuilder.
				buildURI = new URIBuilder(authURI);
				buildURI.addParameter("redirect_uri", redirectURI);
				buildURI.addParameter("client_id", clientID);
				buildURI.addParameter("scope", scopes);
				buildURI.addParameter("access_type", accessType);
				buildURI.addParameter("response_type", responseType);
				if (browse(buildURI.toString())) {
					return true;
				} else {
					GeneralGUIUtils.showError(GHMessages.GenrateTokenPanel_error_text1, GenrateTokenDialog.this);//$NON-NLS-1$
					return false;
				}
			} catch (URISyntaxException e) {
				GeneralGUIUtils.showError(GHMessages.GenrateTokenPanel_error_text1, GenrateTokenDialog.this);//$NON-NLS-1$
				log.log(Level.SEVERE, e.getMessage(), e); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as the launch call returns without an exception; it cannot tell whether
	 * a browser actually loaded the page. Without java.awt.Desktop support it falls back to the
	 * Windows rundll32 URL handler.
	 */
	private boolean browse(String url) {

		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.browse(new URI(url));
			} catch (IOException | URISyntaxException e) {
				log.log(Level.SEVERE, e.getMessage(), e); //$NON-NLS-1$
				return false;
			}
		} else {
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec("rundll32 url.dll,FileProtocolHandler " + url); //$NON-NLS-1$
			} catch (IOException e) {
				log.log(Level.SEVERE, e.getMessage(), e); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	private JPanel buildInputPanel() {
		final JPanel inputPanel = new JPanel();

		authEndpointField = new JTextField();
		redirectURIField = new JTextField();
		authEndpointField.setText(oAuthSettings.getAuthURL());
		authEndpointField.setToolTipText(GHMessages.GenrateTokenPanel_toolTip_authEndpointField);
		redirectURIField.setText(oAuthSettings.getRedirectURL());
		redirectURIField.setToolTipText(GHMessages.GenrateTokenPanel_toolTip_redirectURIField);

		// Columns are a 10 px margin, the label width, a 10 px gap, a 300 px field and a 10 px
		// margin; rows are 20 px top space, the endpoint row, a 10 px gap, the redirect row, an
		// extra preferred row and 50 px bottom space. The "col,row" strings below index into these
		// arrays.
		double[][] size = { { 10, TableLayout.PREFERRED, 10, 300, 10 }, { 20, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.PREFERRED, 50 } };

		inputPanel.setLayout(new TableLayout(size));
		inputPanel.add(new JLabel(GHMessages.GenrateTokenPanel_authLabel), "1,1");//$NON-NLS-1$
		inputPanel.add(authEndpointField, "3,1");//$NON-NLS-1$
		inputPanel.add(new JLabel(GHMessages.GenrateTokenPanel_redirectLabel), "1,3");//$NON-NLS-1$
		inputPanel.add(redirectURIField, "3,3");//$NON-NLS-1$
		return inputPanel;
	}

	/**
	 * Holds the OK and Cancel buttons, right-aligned, and wires their handlers to the enclosing
	 * dialog's methods.
	 */
	private class ControlsPanel extends JPanel {

		private final JButton btnOk = new JButton(
				GHMessages.GenrateTokenPanel_ok);
		private final JButton btnCancel = new JButton(
				GHMessages.GenrateTokenPanel_cancel);

		public ControlsPanel() {
			setLayout(new FlowLayout(FlowLayout.RIGHT));
			setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			add(btnOk);
			add(btnCancel);
			setActionHandlers();
		}

		private void setActionHandlers() {
			btnOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Nothing is started when openBrowser reports a failure; otherwise startServer
					// runs on a new thread, not on the event thread that called this handler.
					if (openBrowser()) {
						new Thread(() -> startServer(new ServerJob
								("Server For Refesh Token", redirectURIServer)))
						.start();
					}
				}
			});

			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel disposes the dialog without passing any settings back to the editor.
					GenrateTokenDialog.this.dispose();
				}
			});
		}
	}

	/**
	 * Builds the progress dialog with this dialog as parent, stores it in progress so update can
	 * close it later, then passes the job to invokeAndWait.
	 */
	private void startServer(Job startServerJob) {
		progress = new ProgressDialogBuilder(new JobInfo(
				GHMessages.GenrateTokenPanel_progressTitle,
				GHMessages.GenrateTokenPanel_progressMsg,
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))) //$NON-NLS-1$
		.parent(this).delays(500, 2000).build();
		progress.invokeAndWait(startServerJob);
	}

	public ProgressDialog getProgressDialog() {
		return this.progress;
	}
}
