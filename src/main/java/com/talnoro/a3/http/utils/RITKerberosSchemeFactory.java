/*
 * Provides HttpClient 5 with an auth scheme factory: every create call returns a new
 * RITSPNegoScheme built from the same KerberosSettings, and the context is ignored.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3utils.kerberos.KerberosSettings;

import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.core5.http.protocol.HttpContext;

public class RITKerberosSchemeFactory implements AuthSchemeFactory {
    private final KerberosSettings settings;

    public RITKerberosSchemeFactory(KerberosSettings settings) {
        this.settings = settings;
    }

    @Override
    public AuthScheme create(HttpContext context) {
        return new RITSPNegoScheme(settings);
    }
}
