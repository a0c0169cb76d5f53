/*
 * Drives the post-sync security configuration requests as a user would. It syncs an OpenAPI file
 * and then a RAML file into one shared project, walks each request's Swing component tree to find
 * its input fields, types values into them and calls apply on the workspace. The assertions read
 * the applied values back from the project's environment and from the synced HTTP transport stored
 * in the project's application model.
 */
package com.talnoro.http.rest.sync.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.HttpTransportEditableResourceTemplate;
import com.talnoro.a3.http.RestSyncTestProject;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class RestSecuritySetUpTest {

	private final Project project = new Project();
	private final GHTesterWorkspace workspace = new GHTesterWorkspace(project);

	/**
	 * Depth-first walk that includes c itself; each match is appended to found in visit order, and
	 * the same list is returned so callers can stream it or take get(0).
	 */
	private static <T extends Component> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	/** A sync through what HttpPlugin builds for "<format>.sync.source" and "<format>.component.resource". */
	private SyncResults sync(String format, String file) throws Exception {
		HttpPlugin httpPlugin = HostStartUp.plugin();
		return RestSyncTestProject.sync((SyncExtension) httpPlugin.getInstance(format + ".sync.source"),
				((EditableResourcePlugin) httpPlugin.getInstance(format + ".component.resource")).getLocationRecognition(), project,
				Paths.get("src/test/resources/restsync", file).toAbsolutePath().toString());
	}

	@Test
	void appliesApiKeyToTheEnvironmentAndBasicCredentialsToTheSyncedTransports() throws Exception {
		ConfigurationRequest apiKey = sync("openapi", "petstore.yaml").getPostSyncConfigurations().get(0);
		// Read-only text fields are skipped, and orElseThrow fails the test if the component has
		// no editable text field; the first editable one receives the key.
		find(apiKey.getComponent(workspace), JTextField.class, new ArrayList<>()).stream().filter(JTextField::isEditable).findFirst().orElseThrow().setText("secret");
		apiKey.apply(workspace);
		// Applying writes the key into the project's current environment, not into the sync
		// results, so it is read back from there.
		assertEquals("secret", project.getEnvironmentRegistry().getEnvironment().getProperty("petstore.yaml/apiKey/X-Api-Key"));

		SyncResults raml = sync("raml", "petstore.raml");
		ConfigurationRequest basic = raml.getPostSyncConfigurations().get(0);
		// The username goes into the first tag-aware text field and the password into the first
		// password field; each lookup calls getComponent(workspace) again.
		find(basic.getComponent(workspace), ScrollingTagAwareTextField.class, new ArrayList<>()).get(0).setText("alice");
		find(basic.getComponent(workspace), JPasswordField.class, new ArrayList<>()).get(0).setText("pw");
		basic.apply(workspace);
		// The transport is fetched from the project's application model, so the check sees what
		// apply stored in the project.
		String transportID = RestSyncTestProject.items(raml, "http_transport").get(0).getItemID();
		HttpClientSettings client = ((HttpTransportEditableResourceTemplate) project.getApplicationModel().getEditableResource(transportID))
				.getHTTPTransportConfiguration().getClientSettings();
		assertEquals("alice", client.getUsernameCredentials());
	}
}
