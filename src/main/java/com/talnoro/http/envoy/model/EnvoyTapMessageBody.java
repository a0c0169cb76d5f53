/*
 * Holds a captured message body as Jackson binds it from the tap stream, along with a flag for
 * whether the body was truncated.
 */
package com.talnoro.http.envoy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EnvoyTapMessageBody {
    /**
     * Bound from the JSON field as_bytes and kept as a string.
     */
    @JsonProperty("as_bytes")
    private String asBytes;

    private boolean truncated;

    public String getAsBytes() {
        return asBytes;
    }
    public void setAsBytes(String asBytes) {
        this.asBytes = asBytes;
    }
    public boolean isTruncated() {
        return truncated;
    }
    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }
}
