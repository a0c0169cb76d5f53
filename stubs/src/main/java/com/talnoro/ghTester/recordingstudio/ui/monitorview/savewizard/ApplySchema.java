// Stand-in for the host product's save wizard action that applies a schema to a recorded field.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;

/** Sets the node's formatter and schema and records the change for the item in the store. */
public class ApplySchema {

	private final MessageFieldNode m_node;
	private final RecordingStudioWizardItem m_item;
	private final MessageModificationsStore m_store;
	private final ApplyFormatterToNodeParameter m_parameter;

	public ApplySchema(MessageFieldNode node, RecordingStudioWizardItem item, MessageModificationsStore store, ApplyFormatterToNodeParameter parameter) {
		m_node = node;
		m_item = item;
		m_store = store;
		m_parameter = parameter;
	}

	public void execute() {
		m_node.setNodeFormatter(m_parameter.getFormatterId());
		m_node.setSchemaName(m_parameter.getSchemaName());
		m_store.add(new MessageModificationsStore.Modification(m_item, m_node, m_parameter));
	}
}
