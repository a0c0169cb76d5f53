// Stand-in for the host product's JSON schema root (a message root a JSON schema source offers).
package com.talnoro.json.schema;

import com.fasterxml.jackson.core.JsonPointer;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

/** The schema at a pointer, offered as a root with a title and an id. */
public class JSONSchemaRoot {

	private final JsonPointer pointer;
	private final String title;
	private final String id;

	public JSONSchemaRoot(JsonPointer pointer, String title, String id) {
		this.pointer = pointer;
		this.title = title;
		this.id = id;
	}

	public JsonPointer getPointer() {
		return pointer;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	/** The root as a "root" config holding its pointer, title and id. */
	public static Config save(JSONSchemaRoot root) {
		Config config = new SimpleXMLConfig("root");
		config.set("pointer", root.getPointer().toString());
		config.set("title", root.getTitle());
		config.set("id", root.getId());
		return config;
	}
}
