/*
 * Defines the string keys that callers pass to the HTTP header property getters and setters. Each
 * support class uses these as case labels or equals targets in both get and set, so changing a
 * value changes which branch handles it. The keys are distinct from the storage names inside
 * Config or Message; for example, URL_PROPERTY "url" is stored under "URL". Keys used in the same
 * switch must stay distinct compile-time constants.
 */
package com.talnoro.a3.http.model.header;

/**
 * Holds constants only; the private constructor prevents instances.
 */
public final class HTTPHeaderConstants {

    /**
     * Property for setting Message Type.
     */
    public static final String MESSAGE_TYPE_PROPERTY = "msgType";
    
    /**
     * Property Key for setting the URL.
     */
    public static final String URL_PROPERTY = "url";

    /**
     * Property key for Setting the Method.
     */
    public static final String METHOD_PROPERTY = "method";

    /**
     * Property key for setting the Properties.
     * i.e.: map<name, value> pairs
     */
    public static final String PROPS_PROPERTY = "props";

    /**
     * Property key for setting whether redirects are followed.
     */
    public static final String REDIRECT_PROPERTY = "redirect";

    /**
     * Property key for setting the HTTP status code of the Reply.
     */
    public static final String STATUS_CODE_PROPERTY = "statCode";

    /**
     * Property key for setting the reason phrase of the Reply.
     */
    public static final String REASON_PHRASE_PROPERTY = "reasonPhrase";

    /**
     * Property key for setting the version of the messages.
     * Default: {@link HTTPHeaderDefaults#getDefaultVersion()}
     */
    public static final String VERSION_PROPERTY = "ver";

    /**
     * Property key for the host of consumer
     */
    public static final String HOST_PROPERTY = "host";

    /**
     * Property key. Set to <code>true</code> to filter server resource paths, otherwise set to <code>false</code>.
     */
    public static final String FILTER_PATH_PROPERTY = "filterPath";

    /**
     * Property key. Indicates how the path to match is constructed and manipulated.
     * See {@link PathFilter} for details.
     */
    public static final String SUBPATH_PROPERTY = "subpath";

    /**
     * Property key. Set to <code>true</code> to allow filtering http method, otherwise set to <code>false</code>.
     */
    public static final String FILTER_METHOD_PROPERTY = "filterHttpMethod";

    /**
     * Property key. Set to <code>true</code> to allow filtering received headers, otherwise set to <code>false</code>.
     */
    public static final String FILTER_HEADERS_PROPERTY = "filterHeaders";
    
    /**
     * The list of headers that is used to filter headers
     */
    public static final String FILTER_HEADERS_LIST = "filterHeadersList";
    
    /**
     * Property key for webservice consumer types
     * <p>
     * Valid values are from {@link HttpConsumerTypes}
     */
    public static final String CONSUMER_TYPE="consumerType";
    
    /**
     * Private to prevent instance creation.
     */
    private HTTPHeaderConstants() {
    }
    
}
