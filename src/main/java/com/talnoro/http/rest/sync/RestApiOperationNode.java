/*
 * Model node for one HTTP operation, a method plus a path, with its headers, cookies, path and
 * query parameters, form data, security scheme groups, content types and response code. The list
 * fields are reached only through add methods and through getters that return copies;
 * createShallowCopy fills the copy's lists directly. The key, the display name and the root ids
 * are built from the method, path, content types and response code. getCompareInfo adds these,
 * plus header details, to the base comparison.
 */
package com.talnoro.http.rest.sync;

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
	 * Each inner list is one group passed to addSecuritySchemes. Groups are copied on the way in
	 * and on the way out, so callers cannot change a stored group.
	 */
	private final List<List<RestApiSecurityScheme>> securitySchemes = new ArrayList<>();
	private final List<Parameter> pathParameters = new ArrayList<>();
	private final List<QueryParameter> queryParameters = new ArrayList<>();
	private FormData formData;
	private String responseCode;
	
	public RestApiOperationNode(String method, String path, List<String> sourcePath) {
		super(sourcePath);
		this.method = method;
		this.path = path;
	}
	
	@Override
	public String getKey() {
		// Example: path "/Pets", method "GET" and request type "application/json" give
		// "/pets:getapplication/json". Only the path and method are lowercased, and the content
		// type is appended as is, with no separator.
		String operationKey = getPath() + ":" + getMethod();
		operationKey = operationKey.toLowerCase();
		if(getRequestContentType() != null){
			operationKey += getRequestContentType();
		}
		return operationKey;
	}

	public String getPath() {
		return path;
	}
	
	public String getMethod() {
		return method;
	}
	
	@Override
	public String getName() {
		// The base getName already falls back to generateDefaultName. Both produce the same text,
		// e.g. "GET /pets" for method "get" and path "/pets".
		String name = super.getName();
		if(StringUtils.isBlankOrNull(name)){
			return MessageFormat.format("{0} {1}", getMethod().toUpperCase(), getPath());
		}
		return name;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Headers are shown by name only, joined with commas. Cookies, parameters and content
		// types are left out.
		builder.append("SyncableOperation [\n").append("getSourcePath()=").append(getSourcePath())
				.append(",\ngetPath()=").append(getPath())
				.append(",\ngetMethod()=").append(getMethod())
				.append(",\ngetHeaders()=").append(headers.stream().map(Parameter::getName).collect(Collectors.joining(",")))
				.append(",\ngetKey()=").append(getKey())
				.append(",\ngetName()=").append(getName())
				.append(",\ngetDocumentation()=").append(getDocumentation())
				.append(",\ngetDocumentationUri()=").append(getDocumentationUri())
				.append(",\ngetParent()=")
				.append(getParent() == null ? null : getParent().toString().replaceAll("\n", "\n "))
				.append("\n]");
		return builder.toString();
	}

	public void addHeader(Parameter header) {
		this.headers.add(header);
	}
	
	/**
	 * Returns the header parameters for this operation.
	 * @return A new list containing all header parameters.
	 */
	public List<Parameter> getHeaders() {
		return new ArrayList<>(headers);
	}
	
	public void addCookie(Parameter cookie) {
		this.cookies.add(cookie);
	}
	
	/**
	 * Returns the cookies for this operation.
	 * @return A new list containing all cookies
	 */
	public List<Parameter> getCookies() {
		return new ArrayList<>(cookies);
	}

	/**
	 * Returns the response body content type.
	 * @return The content type, or <code>null</code> if {@link #setResponseContentType}
	 * has not been called.
	 */
	public String getResponseContentType() {
		return responseContentType;
	}

	/**
	 * Sets the response body content type.
	 * @param contentType The content type.
	 */
	public void setResponseContentType(String contentType) {
		this.responseContentType = contentType;
	}

	/**
	 * Returns the request body content type.
	 * @return The content type, or <code>null</code> if {@link #setRequestContentType}
	 * has not been called.
	 */
	public String getRequestContentType() {
		return requestContentType;
	}

	/**
	 * Sets the request body content type.
	 * @param contentType The content type.
	 */
	public void setRequestContentType(String contentType) {
		this.requestContentType = contentType;
	}
	
	public void addSecuritySchemes(List<RestApiSecurityScheme> securitySchemes) {
		// The group is copied, so later changes to the caller's list do not reach the node.
		this.securitySchemes.add(new ArrayList<>(securitySchemes));
	}
	
	public List<List<RestApiSecurityScheme>> getSecuritySchemes() {
		// Copies both levels: a new outer list holding new inner lists, though the scheme objects
		// themselves are shared.
		return securitySchemes.stream().map(requirement -> new ArrayList<>(requirement)).collect(Collectors.toList());
	}

	public List<Parameter> getPathParameters() {
		return new ArrayList<>(pathParameters);
	}

	public List<QueryParameter> getQueryParameters() {
		return new ArrayList<>(queryParameters);
	}
	
	public void addQueryParameter(QueryParameter parameter){
		queryParameters.add(parameter);
	}
	public void addPathParameter(Parameter parameter) {
		pathParameters.add(parameter);
	}
	
	public void addFormData(FormData formData){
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

	public String getRootId() {
		// Example: method "get" and path "/pets" give "GET /pets"; the path keeps its case.
		return getMethod().toUpperCase() + " " + getPath();
	}

	public String getRequestBodyRootId() {
		if(StringUtils.isBlankOrNull(getRequestContentType())){
			// Without a request content type there is no request body id. Otherwise the example
			// gives "GET /pets application/json".
			return null;
		}
		return getRootId() + " " + getRequestContentType();
	}

	public String getResponseRootId() {
		if(StringUtils.isBlankOrNull(getResponseContentType())){
			// Only the response content type is checked. Example: code "200" and type
			// "application/json" give "GET /pets 200 application/json". With no code set, the text
			// "null" takes its place.
			return null;
		}
		return getRootId() + " " + getResponseCode() + " " + getResponseContentType();
	}
	
	@Override
	public CompareInfo getCompareInfo(){
		CompareInfo info = super.getCompareInfo();
		info.add(getMethod());
		info.add(getPath());
		info.add(getRequestContentType());
		info.add(getResponseCode());
		info.add(getResponseContentType());
		// Headers go in as one nested CompareInfo. Changes to a header's name, type or default
		// value count, while its description, required flag and tag do not. Cookies, path and
		// query parameters, form data and security schemes are not compared.
		info.add(getHeaderCompareInfo());
		return info;
	}
	
	private CompareInfo getHeaderCompareInfo(){
		CompareInfo info = CompareInfo.newBuilder();
		for(Parameter h : headers){
			info.add(h.getName());
			info.add(h.getType());
			info.add(h.getDefaultValue());
		}
		return info;
	}

	@Override
	public RestApiOperationNode createShallowCopy(String key) {
		RestApiOperationNode source = this;
		// The anonymous subclass reports the source's parent, but the copy is not added to that
		// parent's children, so the tree is left unchanged. The key argument is not used.
		RestApiOperationNode newNode = new RestApiOperationNode(getMethod(), getPath(), getSourcePath()) {
			@Override
			public RestApiModelNode getParent() {
				return source.getParent();
			}
		};
		// getName stores the resolved name, so a copy of an unnamed node holds the generated
		// "METHOD path" text as a set name.
		newNode.setName(getName());
		newNode.setDocumentation(getDocumentation());
		newNode.setDocumentationUri(getDocumentationUri());
		// The copy's private lists can be filled directly because this code is in the same class.
		// The getters already return copies, so the two nodes share no lists, only the element
		// objects.
		newNode.securitySchemes.addAll(getSecuritySchemes());
		newNode.setRequestContentType(getRequestContentType());
		newNode.setResponseCode(getResponseCode());
		newNode.setResponseContentType(getResponseContentType());
		newNode.headers.addAll(new ArrayList<>(getHeaders()));
		newNode.cookies.addAll(getCookies());
		newNode.pathParameters.addAll(getPathParameters());
		newNode.queryParameters.addAll(getQueryParameters());
		if(getFormData() != null){
			// The form data gets a new list, so addParameter on one node's form data does not
			// change the other's. The flag is copied separately because the constructor does not
			// take it.
			FormData data = new FormData(new ArrayList<>(getFormData().getParameters()));
			data.setAllowAdditional(getFormData().allowsAdditional());
			newNode.addFormData(data);
		}
		return newNode;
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
