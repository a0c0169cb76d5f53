// Stand-in for the host product's SSL diagnostics.
package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.analyze.HTTPProxyDetails;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public final class SSLUtils {

	private SSLUtils() {
	}

	/**
	 * Connects to host:port (through the proxy when one is given) and, when SSL is on, tries a
	 * handshake; reports each step into buffer.
	 */
	public static void carryOutDiagnostics(String host, String port, HTTPProxyDetails proxy, SslSettings settings, StringBuilder buffer) throws IOException {
		buffer.append("\nDiagnostics for ").append(host).append(':').append(port);
		if (proxy != null && proxy.isSet()) {
			buffer.append(" through proxy ").append(proxy.getHost()).append(':').append(proxy.getPort());
		}
		buffer.append('\n');
		Proxy p = proxy != null && proxy.isSet() ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())) : Proxy.NO_PROXY;
		try (Socket plain = new Socket(p)) {
			plain.connect(new InetSocketAddress(host, Integer.parseInt(port)), 10000);
			buffer.append("TCP connection succeeded\n");
			if (settings.isUseSsl()) {
				try (SSLSocket ssl = (SSLSocket) SslSettingsUtils.createClientContext(AuthenticationManager.getInstance(), settings, host)
						.getSocketFactory().createSocket(plain, host, plain.getPort(), false)) {
					ssl.startHandshake();
					buffer.append("SSL handshake succeeded: ").append(ssl.getSession().getProtocol()).append('\n');
				} catch (Exception e) {
					buffer.append("SSL handshake failed: ").append(e.getMessage()).append('\n');
				}
			}
		} catch (IOException | RuntimeException e) {
			buffer.append("TCP connection failed: ").append(e.getMessage()).append('\n');
		}
	}
}
