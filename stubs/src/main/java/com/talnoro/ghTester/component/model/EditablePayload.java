// Stand-in for the host product's operation payload settings.
package com.talnoro.ghTester.component.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** The formatter, schema and root of one message part, with nested parts (such as the body). */
public class EditablePayload {

	private String nodeFormatter;
	private String schema;
	private String root;
	private final Map<String, EditablePayload> nested = new LinkedHashMap<>();

	public EditablePayload(String nodeFormatter, String schema, String root) {
		this.nodeFormatter = nodeFormatter;
		this.schema = schema;
		this.root = root;
	}

	public String getNodeFormatter() {
		return nodeFormatter;
	}

	public void setNodeFormatter(String nodeFormatter) {
		this.nodeFormatter = nodeFormatter;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public Map<String, EditablePayload> getNested() {
		return nested;
	}
}
