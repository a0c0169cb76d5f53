package com.talnoro.utils.http;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;

/**
 * Enumeration of HTTP authentication types.
 */
public enum HTTPCredentials implements Config.MigrateToEnum
{
    /**
     * Changing a number changes that constant's representation string.
     */
    NONE(0),
    BASIC(1),
    DIGEST(2),
    NTLM(3),
    ALL(4),
    SPNEGO(5),
    /** Holds ordinal 6, so OAUTH2 stays at ordinal 7. */
    RESERVED(6),
    OAUTH2(7)
    ;

    private final int io;

    HTTPCredentials(int io)
    {
        this.io = io;
    }

    /**
     * Each constant's only representation is its number as a decimal string, so DIGEST gives "2".
     */
    @Override
    public Collection<String> representations() {
        return Collections.singleton(Integer.toString(io));
    }
}
