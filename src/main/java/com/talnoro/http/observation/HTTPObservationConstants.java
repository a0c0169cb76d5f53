/*
 * Holds the property keys under which observed HTTP resources and invocations store their values;
 * the renderer and modeller in this package read them through package-private access.
 */
package com.talnoro.http.observation;

public class HTTPObservationConstants {
	static final String PROPERTY_SCHEME = "http://jazz.net/ns/qm/rtcp/intercept/http#scheme"; //$NON-NLS-1$
	static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/http#host"; //$NON-NLS-1$
	static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/http#port"; //$NON-NLS-1$
	static final String PROPERTY_PATH = "http://jazz.net/ns/qm/rtcp/intercept/http#path"; //$NON-NLS-1$
	static final String PROPERTY_METHOD = "http://jazz.net/ns/qm/rtcp/intercept/http#method"; //$NON-NLS-1$
	/**
	 * The value is one string of headers separated by a literal backslash-n.
	 */
	static final String PROPERTY_HEADERS = "http://jazz.net/ns/qm/rtcp/intercept/http#headers"; //$NON-NLS-1$
}
