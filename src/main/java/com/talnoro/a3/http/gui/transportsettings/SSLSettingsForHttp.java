/*
 * Wraps an SslPanel's editor in a padded panel so the HTTP transport settings can get and set
 * SslSettings, delegating both directly to the SslPanel. As a MapChangeListener it reacts to two
 * keys in a changed map, an authentication manager and an editor launcher, and hands each value to
 * the SslPanel.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.MapChangeListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SSLSettingsForHttp extends JPanel implements MapChangeListener {
    private final SslPanel sslPanel = new SslPanel();

    public SSLSettingsForHttp(TagSupport ts) {
		X_layout();
	}

	public SslSettings getValue() {
		return sslPanel.getValue();
	}

	public void setValue(SslSettings value) {
		sslPanel.setValue(value);
	}

	public void setListeners( ListenerFactory factory ) {
    	factory.createEditNotifier(sslPanel.getEditor());
	}

	/*
	 * @see com.talnoro.utils.MapChangeListener.onChanged(change)
	 */
	public void onChanged(Change change) {
		// The value is read back from the map for the changed key. A null authentication manager
		// is ignored, while the EditorLauncher key passes its value on even when null. A value of
		// the wrong type raises ClassCastException, which is swallowed, so the panel keeps its
		// previous setting.
		Object value = change.getMap().get( change.getKey() );
		try {
			if( "authenticationManager".equals( change.getKey() ) && value != null ) {
				sslPanel.setAuthenticationManager( (AuthenticationManager)value );
			}
			if( "EditorLauncher".equals( change.getKey() )) {
				sslPanel.setEditorLauncher( (EditorLauncher)value );
			}
		} catch( ClassCastException cce ) {}
	}

	private void X_layout() {
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setLayout(new BorderLayout());
		add(sslPanel.getEditor(), BorderLayout.CENTER);
	}
}
