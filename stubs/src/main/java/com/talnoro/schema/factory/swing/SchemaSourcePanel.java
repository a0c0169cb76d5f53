// Stand-in for the host product's schema source panel (only its config helper is used).
package com.talnoro.schema.factory.swing;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.LocationType;

/** Schema source settings. */
public final class SchemaSourcePanel {

	private SchemaSourcePanel() {
	}

	/** The config of a schema source read from a file location. */
	public static Config createSchemaSourceConfig(String location) {
		Config config = new SimpleXMLConfig();
		config.set("locationtype", LocationType.FILE);
		Config child = config.createNew("location");
		child.setTextValue(location);
		config.addChild(child);
		return config;
	}
}
