// Stand-in for the host product's save wizard services.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * What the save wizard offers its extensions: the project's resources (new ones are made by the
 * host's resource factories and get a fresh id), schemas, tags and the modifications store of the
 * recorded messages.
 */
public class WizardServices {

	private final Project m_project;
	private final SchemaProvider m_schemaProvider;
	private final TagDataStore m_tagDataStore;
	private final MessageModificationsStore m_modifications;

	public WizardServices(Project project, SchemaProvider schemaProvider, TagDataStore tagDataStore, MessageModificationsStore modifications) {
		m_project = project;
		m_schemaProvider = schemaProvider;
		m_tagDataStore = tagDataStore;
		m_modifications = modifications;
	}

	/** A new resource of the class, made by the host's factory that makes that class; null when none does. */
	public <T extends EditableResource> T create(Class<T> type) {
		for (EditableResourceFactory factory : EditableResourceManager.getInstance().getFactories()) {
			EditableResource resource = factory.create(m_project);
			if (type.isInstance(resource)) {
				resource.setID(UUID.randomUUID().toString());
				return type.cast(resource);
			}
		}
		return null;
	}

	public <T> Collection<T> getAll(Class<T> type) {
		return m_project.getApplicationModel().getEditableResources().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	public void add(EditableResource resource) {
		m_project.getApplicationModel().saveEditableResource(resource.getID(), resource);
	}

	public void save(EditableResource resource) {
		m_project.getApplicationModel().saveEditableResource(resource.getID(), resource);
	}

	public SchemaProvider getSchemaProvider() {
		return m_schemaProvider;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public MessageModificationsStore getMessageModificationsStore() {
		return m_modifications;
	}
}
