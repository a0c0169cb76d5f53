/*
 * Models one HTTP operation, a method on a path. It holds headers, cookies, path and query
 * parameters, form data, request and response content types, a response code and groups of
 * security schemes. The key, default name and root IDs are built from the method and path plus a
 * content type or response code. Every list getter returns a copy, so the lists change only
 * through the add methods. createShallowCopy builds a detached node that still reports the source
 * node's parent.
 */
package com.talnoro.http.rest.sync.model;

import com.talnoro.http.rest.sync.CompareInfo;
import com.talnoro.http.rest.sync.security.RestApiSecurityScheme;
import com.talnoro.utils.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RestApiOperationNode extends AbstractRestApiModelNode {

    private final String path;
    private final String method;
    private final List<Parameter> headers = new ArrayList<>();
    private final List<Parameter> cookies = new ArrayList<>();
    private String responseContentType;
    private String requestContentType;
    /**
     * Each entry is a list of schemes, copied when added and again when returned, so neither the
     * caller's list nor a returned one changes what the node holds.
     */
    private final List<List<RestApiSecurityScheme>> securitySchemes = new ArrayList<>();

    private final List<Parameter> pathParameters = new ArrayList<>();
    private final List<QueryParameter> queryParameters = new ArrayList<>();

    /**
     * Null until addFormData is called; only one FormData is held, and a later call replaces it.
     */
    private FormData formData;

    private String responseCode;

    public RestApiOperationNode(String method, String path, List<String> sourcePath) {
        super(sourcePath);
        this.method = method;
        this.path = path;
    }

    @Override
    public String getKey() {
        // Method and path are lowercased together, but the request content type is appended
        // unchanged with no separator. For example, path "/Pets", method "GET" and type
        // "application/json" give "/pets:getapplication/json". Nodes that differ only in the case
        // of path or method share a key.
        String key = getPath() + ":" + getMethod();
        key = key.toLowerCase();
        if (getRequestContentType() != null) {
            key += getRequestContentType();
        }
        return key;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String getName() {
        String name = super.getName();
        if (!StringUtils.isBlankOrNull(name)) {
            return name;
        }
        // Gives the same text as generateDefaultName: method "get" and path "/pets" give "GET
        // /pets".
        return MessageFormat.format("{0} {1}",getMethod().toUpperCase(),getPath());
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SyncableOperation [\n");
        builder.append("getSourcePath()=");
        builder.append(getSourcePath());
        builder.append(",\ngetPath()=");
        builder.append(getPath());
        builder.append(",\ngetMethod()=");
        builder.append(getMethod());
        builder.append(",\ngetHeaders()=");
        // Only header names are listed, joined by commas; cookies and parameters are left out.
        builder.append(headers.stream().map(Parameter::getName).collect(Collectors.joining(",")));
        builder.append(",\ngetKey()=");
        builder.append(getKey());
        builder.append(",\ngetName()=");
        builder.append(getName());
        builder.append(",\ngetDocumentation()=");
        builder.append(getDocumentation());
        builder.append(",\ngetDocumentationUri()=");
        builder.append(getDocumentationUri());
        builder.append(",\ngetParent()=");
        builder.append(getParent() == null ? null : getParent().toString().replaceAll("\n", "\n "));
        builder.append("\n]");
        return builder.toString();
    }

    public void addHeader(Parameter header) {
        this.headers.add(header);
    }

    public List<Parameter> getHeaders() {
        return new ArrayList<>(headers);
    }

    public void addCookie(Parameter cookie) {
        this.cookies.add(cookie);
    }

    public List<Parameter> getCookies() {
        return new ArrayList<>(cookies);
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String contentType) {
        this.responseContentType = contentType;
    }

    public String getRequestContentType() {
        return requestContentType;
    }

    public void setRequestContentType(String contentType) {
        this.requestContentType = contentType;
    }

    public void addSecuritySchemes(List<RestApiSecurityScheme> securitySchemes) {
        // The list is copied on entry, so the caller may reuse or change it afterwards.
        this.securitySchemes.add(new ArrayList<>(securitySchemes));
    }

    public List<List<RestApiSecurityScheme>> getSecuritySchemes() {
        return this.securitySchemes.stream()
                .map(requirements -> new ArrayList<>(requirements))
                .collect(Collectors.toList());
    }

    public List<Parameter> getPathParameters() {
        return new ArrayList<>(pathParameters);
    }

    public List<QueryParameter> getQueryParameters() {
        return new ArrayList<>(queryParameters);
    }

    public void addQueryParameter(QueryParameter parameter) {
        this.queryParameters.add(parameter);
    }

    public void addPathParameter(Parameter parameter) {
        this.pathParameters.add(parameter);
    }

    public void addFormData(FormData formData) {
        this.formData = formData;
    }

    public FormData getFormData() {
        return formData;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * The upper-cased method, a space, then the path, for example "POST /orders".
     */
    public String getRootId() {
        return getMethod().toUpperCase() + " " + getPath();
    }

    public String getRequestBodyRootId() {
        // Without a request content type there is no request body root, so null is returned.
        // Otherwise the result is, for example, "POST /orders application/json".
        if (StringUtils.isBlankOrNull(getRequestContentType())) {
            return null;
        }
        return getRootId() + " " + getRequestContentType();
    }

    public String getResponseRootId() {
        if (StringUtils.isBlankOrNull(getResponseContentType())) {
            return null;
        }
        // Puts the response code between the root and the content type, for example "GET /pets 200
        // application/json". Returns null when no response content type is set.
        return getRootId() + " " + getResponseCode() + " " + getResponseContentType();
    }

    @Override
    public CompareInfo getCompareInfo() {
        final CompareInfo compare = super.getCompareInfo();
        // Only these fields and the headers are compared. Cookies, path and query parameters, form
        // data and security schemes are not, so changing only those leaves the comparison data
        // equal.
        compare.add(getMethod());
        compare.add(getPath());
        compare.add(getRequestContentType());
        compare.add(getResponseCode());
        compare.add(getResponseContentType());
        compare.add(getHeaderCompareInfo());
        return compare;
    }

    private CompareInfo getHeaderCompareInfo() {
        final CompareInfo compare = CompareInfo.newBuilder();
        // Adds each header's name, type and default value, in list order.
        headers.forEach(h -> {
            compare.add(h.getName());
            compare.add(h.getType());
            compare.add(h.getDefaultValue());
        });
        return compare;
    }

    @Override
    public RestApiOperationNode createShallowCopy(String key) {
        final RestApiOperationNode source = this;
        // The anonymous subclass reports the source node's parent, but setParent is never called.
        // The copy is therefore absent from that parent's children and has no children of its own.
        final RestApiOperationNode copy = new RestApiOperationNode(getMethod(), getPath(), getSourcePath()) {
            @Override
            public RestApiModelNode getParent() {
                return source.getParent();
            }
        };
        // getName() may return the generated default here, which the copy then stores as an
        // explicit name.
        copy.setName(getName());
        copy.setDocumentation(getDocumentation());
        copy.setDocumentationUri(getDocumentationUri());
        copy.securitySchemes.addAll(getSecuritySchemes());
        copy.setRequestContentType(getRequestContentType());
        copy.setResponseCode(getResponseCode());
        copy.setResponseContentType(getResponseContentType());
        // The lists are new, but the Parameter objects in them are shared with the source node.
        copy.headers.addAll(new ArrayList<>(getHeaders()));
        copy.cookies.addAll(getCookies());
        copy.pathParameters.addAll(getPathParameters());
        copy.queryParameters.addAll(getQueryParameters());
        if (getFormData() != null) {
            // The new FormData has its own list, so adding parameters to the copy's form data
            // leaves the source's unchanged; the allow-additional flag is carried over separately.
            final FormData formData = new FormData(new ArrayList<>(getFormData().getParameters()));
            formData.setAllowAdditional(getFormData().allowsAdditional());
            copy.addFormData(formData);
        }
        return copy;
    }

    @Override
    public String generateDefaultName() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMethod().toUpperCase());
        sb.append(" ");
        sb.append(getPath());
        return sb.toString();
    }

}
