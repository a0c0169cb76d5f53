/*
 * Holds Kubernetes-style object metadata that is built through chained setters and read back
 * through getters. On JSON input, unknown properties are ignored. On output, null or empty values
 * are left out, including empty label and annotation maps, and the named fields are written in a
 * fixed order.
 */
package com.talnoro.a3.http.istio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"name","namespace","generateName","labels","resourceVersion"})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Metadata {
	private String name;
	private String namespace;
	private String generateName;
	// Both maps are created once and never replaced, and label or annotation overwrites any
	// existing value for the same key.
	private final Map<String, String>  labels = new HashMap<>();
	private final Map<String, String>  annotations= new HashMap<>();
	private String resourceVersion;

	public Metadata name(final String name) {
		this.name = name;
		return this;
	}

	public Metadata namespace(final String namespace) {
		this.namespace = namespace;
		return this;
	}

	public Metadata generateName(final String prefix) {
		this.generateName = prefix;
		return this;
	}

	public Metadata label(final String key, final String value){
		this.labels.put(key, value);
		return this;
	}

	public Metadata annotation(final String key, final String value) {
		this.annotations.put(key, value);
		return this;
	}

	// Unlike the other setters, this one returns void, so it cannot be chained.
	public void resourceVersion(final String resourceVersion){
		this.resourceVersion = resourceVersion;
	}

	public String getName() {
		return this.name;
	}

	public String getNamespace() {
		return this.namespace;
	}

	public String getGenerateName() {
		return this.generateName;
	}

	// Each call returns a fresh copy, so changing the result does not change this object.
	public Map<String, String> getLabels() {
		return new HashMap<>(this.labels);
	}

	public Map<String, String> getAnnotations() {
		return new HashMap<>(this.annotations);
	}

	public String getResourceVersion() {
		return this.resourceVersion;
	}
}
