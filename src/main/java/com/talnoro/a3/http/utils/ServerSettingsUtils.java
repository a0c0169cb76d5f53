package com.talnoro.a3.http.utils;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless helpers for reading server socket settings from the transport configuration.
 */
public class ServerSettingsUtils {

    /**
     * Get the address override that the server socket should bind to
     * 
     * @param config the transport configuration
     * @return the bind address override, or null if none is set
     */
    public static String getBindAddress(HttpTransportConfiguration config) {

        String bindAddress = config.getServerSettings().getServerSocketBindAddressOverride();

        // Blank and whitespace-only overrides count as unset, so callers only need a null check.
        if (StringUtils.isBlank(bindAddress)) {
            return null;
        }

        return bindAddress;
    }

}
