// Stand-in for the host product's SSL settings provider.
package com.talnoro.ssl;

public interface SslSettingsProvider {

	SslSettings getSslSettings();
}
