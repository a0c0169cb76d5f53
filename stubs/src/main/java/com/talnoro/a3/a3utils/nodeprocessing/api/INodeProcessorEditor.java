// Stand-in for the host product's node processor settings editor.
package com.talnoro.a3.a3utils.nodeprocessing.api;

import javax.swing.JComponent;

/** A panel editing a node processor configuration: restore shows it, save writes the edits back. */
public interface INodeProcessorEditor {

	JComponent getComponent();

	String getTitle();

	void restoreState(INodeProcessorConfiguration configuration);

	void saveState(INodeProcessorConfiguration configuration);
}
