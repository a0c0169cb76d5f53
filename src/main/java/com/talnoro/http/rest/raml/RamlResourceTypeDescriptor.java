/*
 * Supplies fixed display metadata for the RAML resource type: its group, localised names and
 * description, and the classpath path of its icon.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.http.nls.GHMessages;

public class RamlResourceTypeDescriptor implements EditableResourceTypeDescriptor {

	@Override
	public String getGroupName() {
		return "External Resources";
	}

	@Override
	public String getDisplayType() {
		return GHMessages.RamlResourceTypeDescriptor_DisplayString;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// The title reuses the plain localised display type.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.RamlResourceTypeDescriptor_NewItemString;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.RamlResourceTypeDescriptor_TypeDescription;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/http/rest16.png"; //$NON-NLS-1$
	}

}
