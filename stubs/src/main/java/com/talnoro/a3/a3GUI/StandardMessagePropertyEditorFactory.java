// Stand-in for the host product's standard message property editor factory.
package com.talnoro.a3.a3GUI;

/** Builds editors with the standard titles. */
public class StandardMessagePropertyEditorFactory implements MessagePropertyEditorFactory {
	@Override
	public MessagePropertyEditor createEditor() {
		return new MessagePropertyEditor() {
			@Override
			protected String getEditorTitleForEdit() {
				return "Edit Property";
			}

			@Override
			protected String getEditorTitleForNew() {
				return "New Property";
			}
		};
	}
}
