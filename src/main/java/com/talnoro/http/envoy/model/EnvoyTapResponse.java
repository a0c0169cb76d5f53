/*
 * Holds one object from the tap stream, which the capture manager reads and passes to listeners;
 * its trace is bound from http_buffered_trace.
 */
package com.talnoro.http.envoy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EnvoyTapResponse {
    @JsonProperty("http_buffered_trace")
    private EnvoyTapBufferedTrace httpBufferedTrace;

    public EnvoyTapBufferedTrace getHttpBufferedTrace() {
        return httpBufferedTrace;
    }

    public void setHttpBufferedTrace(EnvoyTapBufferedTrace httpBufferedTrace) {
        this.httpBufferedTrace = httpBufferedTrace;
    }
}
