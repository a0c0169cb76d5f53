/*
 * Runs a REST API sync through the host's own extension, parser and project model, then lets tests
 * look up what it produced. sync must come first, because it both returns the SyncResults and
 * stores every resulting resource in the project. items and resource only search a SyncResults
 * that sync has returned, by target type and then by display name.
 */
package com.talnoro.a3.http;

import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The host's part of a REST API sync in tests: the sync run as the host runs it (resource from the
 * location, sync source, parser, results saved in the project).
 */
public final class RestSyncTestProject {

	private RestSyncTestProject() {
	}

	public static SyncResults sync(SyncExtension extension, EditableResourceLocationRecognition recognition, Project project, String location) throws SyncException {
		// The resource built from the location is stored under the fixed id api before parsing, so
		// the project already holds it while the parser runs.
		EditableResource definition = recognition.buildResource(project, location);
		definition.setID("api");
		project.getApplicationModel().saveEditableResource("api", definition);
		// Parses with a context over the whole project, a NullProgressMonitor that ignores
		// progress reports, and an empty list.
		SyncResults results = extension.getSyncSourceFactory().createSource(definition).createParser()
				.parse(new WorkspaceParserContext(project), new NullProgressMonitor(), new ArrayList<>());
		// Logical items are saved before physical ones, each under its own item id, so afterwards
		// the project holds every resource the sync produced.
		results.getLogicalItems().forEach(i -> project.getApplicationModel().saveEditableResource(i.getItemID(), results.getResource(i.getItemID())));
		results.getPhysicalItems().forEach(i -> project.getApplicationModel().saveEditableResource(i.getItemID(), results.getResource(i.getItemID())));
		return results;
	}

	/** The items of one target type, physical ones included. */
	public static List<SyncSourceItem> items(SyncResults results, String type) {
		List<SyncSourceItem> all = new ArrayList<>(results.getLogicalItems());
		all.addAll(results.getPhysicalItems());
		return all.stream().filter(i -> type.equals(i.getTargetType())).collect(Collectors.toList());
	}

	public static <T> T resource(SyncResults results, String type, String displayName, Class<T> resourceClass) {
		// orElseThrow throws NoSuchElementException when no item of the type has that display
		// name, and cast throws ClassCastException when the resource is of another class.
		SyncSourceItem item = items(results, type).stream().filter(i -> displayName.equals(i.getDisplayName())).findFirst().orElseThrow();
		return resourceClass.cast(results.getResource(item.getItemID()));
	}
}
