// Stand-in for the host product's document listener factory.
package com.talnoro.swing;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Builds document listeners from lambdas. */
public final class DocumentAdapter {
	private DocumentAdapter() {
	}

	/** A listener that hands every kind of change to the consumer. */
	public static DocumentListener createForAll(Consumer<DocumentEvent> consumer) {
		return new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				consumer.accept(e);
			}
		};
	}
}
