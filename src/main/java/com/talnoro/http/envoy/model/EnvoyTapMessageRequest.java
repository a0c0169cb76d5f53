/*
 * Holds the request side of a tapped exchange as Jackson binds it: header and trailer lists of
 * key-value pairs and the body. Any of these stays null when the JSON omits that field.
 */
package com.talnoro.http.envoy.model;

import java.util.List;

public class EnvoyTapMessageRequest {
    private List<EnvoyTapMessageKeyValuePair> headers;

    private EnvoyTapMessageBody body;

    private List<EnvoyTapMessageKeyValuePair> trailers;

    public EnvoyTapMessageBody getBody() {
        return body;
    }
    public void setBody(EnvoyTapMessageBody body) {
        this.body = body;
    }

    public List<EnvoyTapMessageKeyValuePair> getHeaders() {
        return headers;
    }

    public void setHeaders(List<EnvoyTapMessageKeyValuePair> headers) {
        this.headers = headers;
    }
    public List<EnvoyTapMessageKeyValuePair> getTrailers() {
        return trailers;
    }
    public void setTrailers(List<EnvoyTapMessageKeyValuePair> trailers) {
        this.trailers = trailers;
    }
}
