// Stand-in for the host product's editable resource extension.
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.schema.SchemaTypeDescriptor;

/** A resource type a plug-in adds: its factory, how it is shown and edited, and its locations. */
public class EditableResourcePlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin";

	private final EditableResourceFactory factory;
	private final EditableResourceTypeDescriptor descriptor;
	private final String shortID;
	private final EditStrategy editStrategy;
	private final EditableResourceLocationRecognition locationRecognition;

	public EditableResourcePlugin(EditableResourceFactory factory, EditableResourceTypeDescriptor descriptor, String shortID, EditStrategy editStrategy,
			EditableResourceLocationRecognition locationRecognition) {
		this.factory = factory;
		this.descriptor = descriptor;
		this.shortID = shortID;
		this.editStrategy = editStrategy;
		this.locationRecognition = locationRecognition;
	}

	/** A schema resource type: new resources are made by the definition's create, shown as the schema type. */
	public static EditableResourcePlugin createPluginSchema(SchemaSourceDefinition definition, SchemaTypeDescriptor schemaType, String shortID) {
		EditableResourceTypeDescriptor descriptor = new EditableResourceTypeDescriptor() {
			@Override
			public String getGroupName() {
				return schemaType.getCategory().name();
			}

			@Override
			public String getDisplayType() {
				return schemaType.getName();
			}

			@Override
			public String getDisplayTypeForTitle() {
				return schemaType.getName();
			}

			@Override
			public String getNewItemText() {
				return schemaType.getName();
			}

			@Override
			public String getDisplayDescription() {
				return schemaType.getDescription();
			}

			@Override
			public String getIconURL() {
				return schemaType.getIconPath();
			}
		};
		return new EditableResourcePlugin(definition::create, descriptor, shortID, EditStrategy.LOGICAL_VIEW, null);
	}

	/** A transport resource type: new resources are made by the definition's create, shown with its template's texts. */
	public static EditableResourcePlugin createPluginTransport(TransportDefinition definition, String shortID) {
		TransportTemplate template = definition.getTransportTemplate();
		EditableResourceTypeDescriptor descriptor = new EditableResourceTypeDescriptor() {
			@Override
			public String getGroupName() {
				return template.getName();
			}

			@Override
			public String getDisplayType() {
				return template.getPhysicalName();
			}

			@Override
			public String getDisplayTypeForTitle() {
				return template.getPhysicalName();
			}

			@Override
			public String getNewItemText() {
				return template.getPhysicalNewText();
			}

			@Override
			public String getDisplayDescription() {
				return template.getDescription();
			}

			@Override
			public String getIconURL() {
				return null;
			}
		};
		return new EditableResourcePlugin(definition::create, descriptor, shortID, EditStrategy.PHYSICAL_VIEW, null);
	}

	public EditableResourceFactory getFactory() {
		return factory;
	}

	public EditableResourceTypeDescriptor getDescriptor() {
		return descriptor;
	}

	public String getShortID() {
		return shortID;
	}

	public EditStrategy getEditStrategy() {
		return editStrategy;
	}

	public EditableResourceLocationRecognition getLocationRecognition() {
		return locationRecognition;
	}
}
