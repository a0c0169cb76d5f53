// Stand-in for the host product's document listener adapter (one method for every change).
package com.talnoro.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Sends insert, remove and change events alike to update. */
public abstract class DocumentListenerAllAdapter implements DocumentListener {

	public abstract void update(DocumentEvent e);

	@Override
	public void insertUpdate(DocumentEvent e) {
		update(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		update(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		update(e);
	}
}
