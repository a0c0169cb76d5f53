// Stand-in for the host product's schema type descriptor.
package com.talnoro.schema;

/** How a schema type is shown: name, icon path, description and category. */
public class SchemaTypeDescriptor {

	public enum SchemaCategory {
		Web
	}

	private final String m_name;
	private final String m_iconPath;
	private final String m_description;
	private final SchemaCategory m_category;

	public SchemaTypeDescriptor(String name, String iconPath, String description, SchemaCategory category) {
		m_name = name;
		m_iconPath = iconPath;
		m_description = description;
		m_category = category;
	}

	public String getName() {
		return m_name;
	}

	public String getIconPath() {
		return m_iconPath;
	}

	public String getDescription() {
		return m_description;
	}

	public SchemaCategory getCategory() {
		return m_category;
	}
}
