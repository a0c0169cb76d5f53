// Stand-in for the host product's save wizard item (one recorded message).
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.A3MsgNode;

public class RecordingStudioWizardItem {

	private final A3MsgNode m_message;

	public RecordingStudioWizardItem(A3MsgNode message) {
		m_message = message;
	}

	public A3MsgNode getMessage() {
		return m_message;
	}
}
