// Stand-in for the host product's proxy extension type.
package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.io.IOException;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

/** A kind of proxy a transport can send through: its settings, their editor and running instances. */
public interface ProxyExtension {

	String EXTENSION_POINT_ID = "com.talnoro.a3.proxyextension.ProxyExtension";

	/** The kinds of traffic a proxy carries. */
	enum Type {
		HTTP
	}

	String getId();

	String getName();

	Type getProxyType();

	/** New, empty settings of this extension's kind. */
	ProxyDefinition createDefinition();

	ProxySettingsPanel createEditorPanel(TagSupport tagSupport, IAdaptable input);

	class ProxyCreationFailedException extends Exception {
		private static final long serialVersionUID = 1L;

		public ProxyCreationFailedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A proxy started for one target. */
	interface ProxyInstance {
		void start() throws IOException;

		void stop();
	}

	/** A proxy instance that carries HTTP. */
	interface HttpProxy extends ProxyInstance {
		HttpProxySettings getProxySettings();
	}

	/** The saved settings of one proxy; saveState writes the extension id before the settings. */
	abstract class ProxyDefinition {

		public static final String EXTENSION_ID_KEY = "proxyExtensionId";

		private final String extensionId;

		protected ProxyDefinition(String extensionId) {
			this.extensionId = extensionId;
		}

		public String getExtensionId() {
			return extensionId;
		}

		/** The id of a proxy resource these settings refer to; null when they refer to none. */
		public String getResourceId() {
			return null;
		}

		public abstract boolean isUseProxy();

		public abstract String getEndpointDetails();

		public abstract void restoreState(Config config);

		protected abstract void saveConfiguration(Config config);

		public void saveState(Config config) {
			config.set(EXTENSION_ID_KEY, extensionId);
			saveConfiguration(config);
		}

		public abstract ProxyInstance createInstance(String host, Integer port) throws ProxyCreationFailedException;
	}

	/** The editor of one extension's settings. */
	abstract class ProxySettingsPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public abstract ProxyDefinition getSettings();

		public abstract void setSettings(ProxyDefinition settings);

		public abstract void setOnEditHandler(EditNotifier.OnEditHandler handler);

		/** A value of the editor's shared context changed; panels that use none ignore it. */
		public void onChanged(com.talnoro.utils.MapChangeListener.Change change) {
		}
	}

	/** No proxy: direct connections. */
	HttpProxy NO_HTTP_PROXY = new HttpProxy() {
		private final HttpProxySettings none = new HttpProxySettings() {
			@Override
			public String getHost() {
				return "";
			}

			@Override
			public int getPortInt() {
				return -1;
			}

			@Override
			public String getUsername() {
				return "";
			}

			@Override
			public String getPassword() {
				return "";
			}

			@Override
			public String getNtlmDomain() {
				return "";
			}

			@Override
			public boolean disableConnectionKeepAlive() {
				return false;
			}
		};

		@Override
		public void start() {
		}

		@Override
		public void stop() {
		}

		@Override
		public HttpProxySettings getProxySettings() {
			return none;
		}
	};
}
