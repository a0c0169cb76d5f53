// Stand-in for the host product's configured schema source base.
package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema source built from its config (whose "id" is the source id). getSchema builds the schema
 * once through the subclass's refreshSchema; warnings are collected.
 */
public abstract class AbstractSchemaSource implements SchemaSource {

	private final Config m_config;
	private final List<String> m_warnings = new ArrayList<>();
	private String m_uri;
	private String m_displayName;
	private Schema m_schema;

	protected AbstractSchemaSource(Config config) {
		m_config = config;
	}

	@Override
	public String getID() {
		return m_config == null ? null : m_config.getString("id");
	}

	public String getURI() {
		return m_uri;
	}

	public void setURI(String uri) {
		m_uri = uri;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public void setDisplayName(String displayName) {
		m_displayName = displayName;
	}

	public LocationType getSourceType() {
		return LocationType.FILE;
	}

	public boolean pushOnPerformanceTest() {
		return false;
	}

	public List<String> getWarnings() {
		return m_warnings;
	}

	@Override
	public Schema getSchema() throws Exception {
		if (m_schema == null) {
			m_schema = refreshSchema(m_warnings::add);
		}
		return m_schema;
	}

	protected abstract Schema refreshSchema(SchemaWarningHandler handler) throws Exception;
}
