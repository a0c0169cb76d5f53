// Stand-in for the host product's save wizard services.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * What the save wizard offers its extensions: the project's resources (new ones are made by the
 * factory registered for their class and get a fresh id), schemas, tags and the modifications
 * store of the recorded messages.
 */
public class WizardServices {

	private final Project m_project;
	private final SchemaProvider m_schemaProvider;
	private final TagDataStore m_tagDataStore;
	private final MessageModificationsStore m_modifications;
	private final Map<Class<?>, Function<Project, ? extends EditableResource>> m_factories = new HashMap<>();

	public WizardServices(Project project, SchemaProvider schemaProvider, TagDataStore tagDataStore, MessageModificationsStore modifications) {
		m_project = project;
		m_schemaProvider = schemaProvider;
		m_tagDataStore = tagDataStore;
		m_modifications = modifications;
	}

	public <T extends EditableResource> void registerFactory(Class<T> type, Function<Project, T> factory) {
		m_factories.put(type, factory);
	}

	public <T extends EditableResource> T create(Class<T> type) {
		T resource = type.cast(m_factories.get(type).apply(m_project));
		resource.setID(UUID.randomUUID().toString());
		return resource;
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
