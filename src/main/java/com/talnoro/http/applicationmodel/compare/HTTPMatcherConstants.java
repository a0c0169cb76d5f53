/*
 * Keys into the match-criteria maps read by the HTTP operation and physical resource matchers. The
 * first group holds values to compare against.
 */
package com.talnoro.http.applicationmodel.compare;

public class HTTPMatcherConstants {
    public static final String PROPERTY_SCHEME = "scheme";
    public static final String PROPERTY_HOST = "host";
    public static final String PROPERTY_PORT = "port";
    public static final String PROPERTY_PATH = "path";
    public static final String PROPERTY_METHOD = "method";
    public static final String PROPERTY_HEADERS = "headers";

    /**
     * These keys hold Boolean flags that are compared with a stub's filter settings.
     */
    public static final String PROPERTY_FILTER_PATH = "filterPath";
    public static final String PROPERTY_FILTER_HEADERS = "filterHeaders";
    public static final String PROPERTY_FILTER_METHOD = "filterMethod";

}
