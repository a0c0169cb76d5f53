/*
 * Holds one tapped HTTP exchange, bound by Jackson from the tap stream: the captured request and
 * the captured response.
 */
package com.talnoro.http.envoy.model;

public class EnvoyTapBufferedTrace {

    private EnvoyTapMessageRequest request;

    private EnvoyTapMessageResponse response;

    public EnvoyTapMessageRequest getRequest() {
        return request;
    }
    public void setRequest(EnvoyTapMessageRequest request) {
        this.request = request;
    }
    public EnvoyTapMessageResponse getResponse() {
        return response;
    }
    public void setResponse(EnvoyTapMessageResponse response) {
        this.response = response;
    }   
}
