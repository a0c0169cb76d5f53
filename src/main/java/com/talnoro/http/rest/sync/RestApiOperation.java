/*
 * Describes one REST operation to be synced: its path, HTTP method, content types, headers, path
 * and query parameters, form data, security scheme, protocols and response details. Setters fill
 * it incrementally; the path, method and transport setters return this for chaining. getKey
 * combines path, method and request content type into the identity used by the shared base class.
 * Parameter lists are append-only here and are handed out as copies or read-only views.
 */
package com.talnoro.http.rest.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RestApiOperation extends AbstractRestApiSyncable {

    private String transportKey;
    private String path;
    private String method;
    private final List<Parameter> headers = new ArrayList<>();
    private String responseContentType;
    private String requestContentType;
    /**
     * Starts with the no-security scheme, so getSecurityScheme returns a non-null value until
     * another scheme is set.
     */
    private RestApiSecurityScheme securityScheme = RestApiSecurityScheme.NoneSecurityScheme.INSTANCE;
    /**
     * Insertion-ordered, so protocols keep their given order and duplicates are dropped;
     * setProtocols replaces this with a read-only set.
     */
    private Set<Protocol> protocols = new LinkedHashSet<>();
    private final List<Parameter> pathParameters = new ArrayList<>();
    private final List<QueryParameter> queryParameters = new ArrayList<>();
    private FormData formData;
    private String responseCode;
    private boolean hasBodySchema;
    private boolean hasResponseSchema;


    public RestApiOperation(List<String> sourcePath) {
        super(sourcePath);
    }

    @Override
    public String getKey() {
        // Path and method are lowercased together, but the content type is appended afterwards
        // unchanged and without a separator. For example, path "/Users", method "GET" and type
        // "application/json" give "/users:getapplication/json".
        String key = this.getPath() + ":" + this.getMethod();
        key = key.toLowerCase();
        if (this.getRequestContentType() != null) {
            key += this.getRequestContentType();
        }
        return key;
    }

    @Override
    public String getName() {
        // The base name starts as "", so this branch is taken unless setName(null) was called.
        // Only then is a name built from method, path and request content type, e.g. "GET /users
        // null" when no request type is set.
        if (super.getName() != null) {
            return super.getName();
        }
        return this.getMethod().toUpperCase() + " " + this.getPath() + " " + this.getRequestContentType();
    }

    public RestApiOperation setTransportKey(String transportRef) {
        this.transportKey = transportRef;
        return this;
    }

    public RestApiOperation setPath(String path) {
        this.path = path;
        return this;
    }

    public RestApiOperation setMethod(String method) {
        this.method = method;
        return this;
    }

    public String getTransportKey() {
        return this.transportKey;
    }

    public String getPath() {
        return this.path;
    }

    public String getMethod() {
        return this.method;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SyncableOperation [\n");
        builder.append("getTransportRef()=");
        builder.append(this.getTransportKey());
        builder.append(",\n");
        builder.append("getSourcePath()=");
        builder.append(this.getSourcePath());
        builder.append(",\n");
        builder.append("getPath()=");
        builder.append(this.getPath());
        builder.append(",\n");
        builder.append("getMethod()=");
        builder.append(this.getMethod());
        builder.append(",\n");
        builder.append("getHeaders()=");
        builder.append(this.getHeaders());
        builder.append(",\n");
        builder.append("getKey()=");
        builder.append(this.getKey());
        builder.append(",\n");
        builder.append("getName()=");
        builder.append(this.getName());
        builder.append(",\n");
        builder.append("getDocumentation()=");
        builder.append(this.getDocumentation());
        builder.append(",\n");
        builder.append("getDocumentationUri()=");
        builder.append(this.getDocumentationUri());
        builder.append(",\n");
        builder.append("getParent()=");
        builder.append(this.getParent() == null ? null : this.getParent().toString().replaceAll("\n", "\n "));
        builder.append("\n]");
        return builder.toString();
    }

    public void addHeader(Parameter header) {
        this.headers.add(header);
    }

    public List<Parameter> getHeaders() {
        // Read-only view: callers see later addHeader calls but cannot add through it, whereas the
        // path and query parameter getters below return copies.
        return Collections.unmodifiableList(this.headers);
    }

    public String getResponseContentType() {
        return this.responseContentType;
    }

    public void setResponseContentType(String contentType) {
        this.responseContentType = contentType;
    }

    public String getRequestContentType() {
        return this.requestContentType;
    }

    public void setRequestContentType(String contentType) {
        this.requestContentType = contentType;
    }

    public List<Protocol> getProtocols() {
        // Returns a fresh modifiable copy on each call, so edits by callers do not reach the
        // stored set.
        return new ArrayList<>(this.protocols);
    }

    public void setProtocols(List<Protocol> protocols) {
        // Copies into a new ordered set, so duplicates in the given list are removed and later
        // changes to that list are ignored; a null list fails here with a NullPointerException.
        this.protocols = Collections.unmodifiableSet(new LinkedHashSet<Protocol>(protocols));
    }

    public void setSecurityScheme(RestApiSecurityScheme securityScheme) {
        this.securityScheme = securityScheme;
    }

    public RestApiSecurityScheme getSecurityScheme() {
        return this.securityScheme;
    }

    public List<Parameter> getPathParameters() {
        return new ArrayList<>(this.pathParameters);
    }

    public List<QueryParameter> getQueryParameters() {
        return new ArrayList<>(this.queryParameters);
    }

    public void addQueryParameter(QueryParameter parameter) {
        this.queryParameters.add(parameter);
    }

    public void addPathParameter(Parameter parameter) {
        this.pathParameters.add(parameter);
    }

    /**
     * Despite the add prefix, this replaces any previously stored form data; only one is kept.
     */
    public void addFormData(FormData formData) {
        this.formData = formData;
    }

    public FormData getFormData() {
        return this.formData;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return this.responseCode;
    }

    public void setHasBodySchema(boolean hasBodySchema) {
        this.hasBodySchema = hasBodySchema;
    }

    public boolean hasBodySchema() {
        return this.hasBodySchema;
    }

    public void setHasResponseSchema(boolean hasResponseSchema) {
        this.hasResponseSchema = hasResponseSchema;
    }

    public boolean hasResponseSchema() {
        return this.hasResponseSchema;
    }
}
