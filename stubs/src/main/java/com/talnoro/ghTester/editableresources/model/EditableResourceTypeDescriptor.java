// Stand-in for the host product's editable resource type descriptor.
package com.talnoro.ghTester.editableresources.model;

/** How the host shows a resource type. */
public interface EditableResourceTypeDescriptor {

	String getGroupName();

	String getDisplayType();

	String getDisplayTypeForTitle();

	String getNewItemText();

	String getDisplayDescription();

	String getIconURL();
}
