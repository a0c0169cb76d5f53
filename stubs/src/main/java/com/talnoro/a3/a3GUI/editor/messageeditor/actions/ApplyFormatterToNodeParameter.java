// Stand-in for the host product's parameters of applying a node formatter to a field.
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;

/** Which formatter to apply, with which schema and root, and where schemas come from. */
public class ApplyFormatterToNodeParameter {

	private final String m_formatterId;
	private final SchemaProvider m_schemaProvider;
	private final WorkspaceSettings m_settings;
	private String m_schemaName;
	private String m_rootId;
	private boolean m_recursive;
	private TagDataStore m_tags;

	public ApplyFormatterToNodeParameter(String formatterId, SchemaProvider schemaProvider, WorkspaceSettings settings) {
		m_formatterId = formatterId;
		m_schemaProvider = schemaProvider;
		m_settings = settings;
	}

	/** Sets the schema and root; returns this. */
	public ApplyFormatterToNodeParameter schema(String schemaName, String rootId) {
		m_schemaName = schemaName;
		m_rootId = rootId;
		return this;
	}

	/** Expands the formatted contents all the way down; returns this. */
	public ApplyFormatterToNodeParameter recursivelyExpandContents() {
		m_recursive = true;
		return this;
	}

	/** The tags the formatted contents may refer to; returns this. */
	public ApplyFormatterToNodeParameter tags(TagDataStore tags) {
		m_tags = tags;
		return this;
	}

	public boolean isRecursive() {
		return m_recursive;
	}

	public TagDataStore getTags() {
		return m_tags;
	}

	public String getFormatterId() {
		return m_formatterId;
	}

	public SchemaProvider getSchemaProvider() {
		return m_schemaProvider;
	}

	public WorkspaceSettings getSettings() {
		return m_settings;
	}

	public String getSchemaName() {
		return m_schemaName;
	}

	public String getRootId() {
		return m_rootId;
	}
}
