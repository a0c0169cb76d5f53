/*
 * Runs the OAuth authorization-code flow of the transport editor with two local servers. A JDK
 * HttpServer stands in for the token endpoint; it records the request body and answers with a
 * fixed access and refresh token pair. The plugin's AppServer listens on the redirect URL. The
 * first test fills the OAuth editor and starts AppServer on its own thread, then shows that a
 * request on another path is not taken as the callback. It then sends a code to the redirect path
 * and waits on a latch until the callback has put the refresh token into the editor, which the
 * pane's save must carry. The second test checks that a redirect carrying an error instead of a
 * code gets a 200 reply while the server stays active.
 */
package com.talnoro.a3.http.gui.transportsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.gui.auth.server.netty.AppServer;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.utils.OAuthSettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Generate: the redirect server takes the code, swaps it at the token endpoint, the token lands in the editor. */
class OAuthRefreshTokenTest {

	/**
	 * Unlike the pane tests' helper, this looks only at the runtime class's own declared fields
	 * and never walks superclasses.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static ScrollingTagAwareTextField text(OAuthSettingsEditor editor, String name) throws Exception {
		return field(editor, name);
	}

	@Test
	void codeOnRedirectPathIsExchangedForRefreshToken() throws Exception {
		AtomicReference<String> tokenRequest = new AtomicReference<>();
		// Port 0 lets the system choose a free port; the chosen port is read back through
		// getAddress when the endpoint URL is typed.
		HttpServer tokenEndpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tokenEndpoint.createContext("/token", ex -> {
			// The form body is kept so later assertions can check the code, client id and grant
			// type sent by the exchange.
			tokenRequest.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"access_token\":\"a\",\"refresh_token\":\"r-123\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		tokenEndpoint.start();
		int redirectPort;
		// Opening and closing a ServerSocket on port 0 yields a currently free port to put into
		// the redirect URL, because AppServer takes its port from that URL.
		try (ServerSocket s = new ServerSocket(0)) {
			redirectPort = s.getLocalPort();
		}
		try {
			HttpPlugin plugin = HostStartUp.plugin();
			A3GUIPane pane = ((A3GUIFactory) plugin.getInstance("com.talnoro.a3.http.gui.HttpGUIFactory"))
					.getTransportConfigPane(new TagSupport(tag -> null));
			OAuthSettingsEditor editor = field(field(pane, "clientAuthSettingsPanel"), "oAuthSettingsEditor");
			text(editor, "tokenEndpoint").setText("http://127.0.0.1:" + tokenEndpoint.getAddress().getPort() + "/token");
			text(editor, "clientId").setText("cid");
			text(editor, "clientSecret").setText("secret");
			text(editor, "scopes").setText("read");

			// what GenrateTokenDialog does: settings from the editor, the URLs typed in the dialog
			OAuthSettings settings = editor.getValue();
			// The auth URL only has to round-trip into the saved settings; this test never
			// requests it.
			settings.setAuthURL("http://127.0.0.1:1/auth");
			settings.setRedirectURL("http://127.0.0.1:" + redirectPort + "/oauth/done");
			CountDownLatch done = new CountDownLatch(1);
			// The callback is created inside the AppServer constructor call, so the reference lets
			// it reach the server once the server exists.
			AtomicReference<AppServer> server = new AtomicReference<>();
			// Stop, update the editor, then count down: when the latch opens, the editor already
			// holds the refresh token.
			server.set(new AppServer((o, arg) -> {
				server.get().stop();
				editor.updateRefreshToken(settings);
				done.countDown();
			}, settings));
			// run is called on its own thread so the test thread can send requests to the server.
			Thread serverThread = new Thread(() -> server.get().run());
			serverThread.start();

			// a request on another path than the redirect URI's is not taken as the callback
			int status = 0;
			// Retries up to 50 times, 100 ms apart (about 5 s), while the connection is refused
			// because the server thread may not be listening yet; any HTTP status ends the loop.
			for (int i = 0; i < 50 && status == 0; i++) {
				try {
					status = ((HttpURLConnection) new URL("http://127.0.0.1:" + redirectPort + "/callback?code=x").openConnection()).getResponseCode();
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			// The request on /callback must not have triggered a token exchange.
			assertEquals(null, tokenRequest.get());
			// the browser is sent back to the redirect URI with the code
			status = ((HttpURLConnection) new URL(settings.getRedirectURL() + "?code=abc").openConnection()).getResponseCode();
			assertEquals(200, status);
			// Waits up to 10 s for the callback to finish; the assertion fails if it never runs.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			serverThread.join(10000);

			// The token request body must carry the code from the redirect, the client id and the
			// authorization_code grant type.
			assertTrue(tokenRequest.get().contains("code=abc"));
			assertTrue(tokenRequest.get().contains("client_id=cid"));
			assertTrue(tokenRequest.get().contains("grant_type=authorization_code"));
			// saved with the transport under the client's "oauth" child
			Config out = new SimpleXMLConfig();
			// Saving the pane shows whether the token stored through updateRefreshToken and the
			// dialog's URLs reach the transport configuration.
			pane.saveState(out);
			HttpTransportConfiguration back = new HttpTransportConfiguration();
			back.restoreState(out);
			OAuthSettings saved = back.getClientSettings().getOauthSettings();
			assertEquals("r-123", saved.getRefreshToken());
			assertEquals(settings.getRedirectURL(), saved.getRedirectURL());
			assertEquals("http://127.0.0.1:1/auth", saved.getAuthURL());
		} finally {
			// Stops the token endpoint at once, whether the test passed or failed.
			tokenEndpoint.stop(0);
		}
	}

	@Test
	void aRedirectWithoutCodeIsAnsweredAndTheServerKeepsWaiting() throws Exception {
		int redirectPort;
		try (ServerSocket s = new ServerSocket(0)) {
			redirectPort = s.getLocalPort();
		}
		// The token endpoint on port 1 is never reached here, because no code arrives.
		OAuthSettings settings = OAuthSettings.builder().enabled(true).tokenEndpoint("http://127.0.0.1:1/token")
				.clientId("cid").clientSecret("secret").scopes("read").authURL("http://127.0.0.1:1/auth")
				.redirect_url("http://127.0.0.1:" + redirectPort + "/cb").build();
		// A no-op callback: with no code, nothing should be exchanged.
		AppServer server = new AppServer((o, arg) -> { }, settings);
		Thread serverThread = new Thread(server::run);
		serverThread.start();
		try {
			int status = 0;
			for (int i = 0; i < 50 && status == 0; i++) {
				try {
					// the provider sends the browser back with an error instead of a code
					HttpURLConnection c = (HttpURLConnection) new URL(settings.getRedirectURL() + "?error=access_denied").openConnection();
					// A read timeout makes a server that never answers fail the test instead of
					// blocking it.
					c.setReadTimeout(5000);
					status = c.getResponseCode();
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			assertEquals(200, status);
			// An error redirect must leave the server running and waiting for a real code.
			assertTrue(server.isActive());
		} finally {
			// Stops the server and joins its thread so it does not outlive the test.
			server.stop();
			serverThread.join(10000);
		}
	}
}
