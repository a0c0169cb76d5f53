// Stand-in for the host product's message property editor factory.
package com.talnoro.a3.a3GUI;

/** Builds the editor a PropertiesPanel uses to add or change one property. */
@FunctionalInterface
public interface MessagePropertyEditorFactory {
	MessagePropertyEditor createEditor();
}
