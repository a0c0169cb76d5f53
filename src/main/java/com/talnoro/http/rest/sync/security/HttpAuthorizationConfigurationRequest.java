/*
 * Collects a username and password and writes them into the client settings of every HTTP
 * transport resource whose id was added to this request. getComponent must run before apply,
 * because the fields are created there and apply reads them. Name and type are fixed at
 * construction, and the enclosing request shows them in the panel title.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.a3.http.HttpTransportEditableResourceTemplate;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class HttpAuthorizationConfigurationRequest extends SecuritySchemeConfigurationRequest {

    /**
     * Null until getComponent first runs; it is tag-aware, backed by the project's tag data store.
     */
    private ScrollingTagAwareTextField username;

    private JPasswordField password;

    private JPanel panel;
    private final String name;
    private final String type;

    public HttpAuthorizationConfigurationRequest(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return GHMessages.HttpAuthorizationConfigurationRequest_description;
    }

    /**
     * Same grid as the bearer panel: username on row 0 and password on row 2, each label separated
     * from its field by a 5-pixel column.
     */
    private JPanel buildComponent() {
        JPanel comp = new JPanel();
        double size[][] = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        comp.setLayout(new TableLayout(size));

        comp.add(new JLabel(GHMessages.HttpAuthorizationConfigurationRequest_usernameLabel), "0,0");
        comp.add(username, "2,0");

        comp.add(new JLabel(GHMessages.HttpAuthorizationConfigurationRequest_passwordLabel), "0,2");
        comp.add(password, "2,2");

        return comp;
    }

    @Override
    public JComponent getComponent(GHTesterWorkspace workspace) {
        if (panel == null) {
            username = ScrollingTagAwareTextFields.createTextField(new ProjectTagDataStore(workspace.getProject()));
            password = new JPasswordField();

            panel = buildComponent();
        }
        return panel;
    }

    @Override
    public void apply(GHTesterWorkspace workspace) {
        IApplicationModel model = workspace.getProject().getApplicationModel();

        // Each id is looked up in the application model; only resources of type http_transport are
        // changed, but every looked-up resource is saved back.
        for (String id : getIds()) {
            EditableResource er = model.getEditableResource(id);
            if (isPhysicalHttpTransport(er)) {
                updateCredentials((HttpTransportEditableResourceTemplate) er);
            }
            model.saveEditableResource(id, er);
        }
    }

    private boolean isPhysicalHttpTransport(EditableResource er) {
        return er.getType().equals("http_transport");
    }

    /**
     * Sets both values from the fields, even when they are empty.
     */
    private void updateCredentials(HttpTransportEditableResourceTemplate transport) {
        HttpTransportConfiguration configuration = transport.getHTTPTransportConfiguration();
        configuration.getClientSettings().setUsernameCredentials(username.getText());
        configuration.getClientSettings().setPasswordCredentials(password.getText());

        // The updated configuration is saved into a fresh XML config and restored into the
        // transport, so the template's own state reflects the new credentials rather than only the
        // configuration object.
        Config config = new SimpleXMLConfig();

        configuration.saveState(config);
        transport.restoreTransportState(config);
    }

}
