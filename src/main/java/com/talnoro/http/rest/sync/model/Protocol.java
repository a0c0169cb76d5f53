/*
 * The two URL schemes a configuration can use, with a lookup by name.
 */
package com.talnoro.http.rest.sync.model;

public enum Protocol {
    HTTP,
    HTTPS;

    /**
     * Case-insensitive, so "https" gives HTTPS. A null or unknown name returns null.
     */
    public static Protocol forString(String protocolName) {
        for (final Protocol protocol : values()) {
            if (protocol.name().equalsIgnoreCase(protocolName)) {
                return protocol;
            }
        }
        return null;
    }
}
