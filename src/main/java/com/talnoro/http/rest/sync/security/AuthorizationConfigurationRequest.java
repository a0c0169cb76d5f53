/*
 * Groups the configuration requests of all security schemes into one request, keyed by scheme
 * name, so each scheme is configured once however many resources use it. Callers add schemes
 * together with the ids of the resources they apply to. getComponent then builds one titled panel
 * per scheme, and apply forwards to every grouped request in turn.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.swing.MultilineLabel;

import info.clearthought.layout.TableLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AuthorizationConfigurationRequest implements ConfigurationRequest {

    /**
     * Keyed by scheme name; a HashMap, so panel order and apply order are unspecified.
     */
    private final Map<String, SecuritySchemeConfigurationRequest> requestsForScheme;

    /**
     * Built on the first getComponent call and then reused, so requests added afterwards never
     * appear in it.
     */
    private JPanel component;

    public AuthorizationConfigurationRequest() {
        this.requestsForScheme = new HashMap<>();
    }

    public int getRequestCount() {
        return requestsForScheme.size();
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getName() {
        return GHMessages.AuthorizationConfigurationRequest_title;
    }

    @Override
    public String getDescription() {
        return GHMessages.AuthorizationConfigurationRequest_description;
    }

    /**
     * The first scheme seen for a name creates the request; later schemes with that name only
     * contribute ids. A scheme whose request is null, such as the none scheme, is never stored,
     * and its ids are dropped.
     */
    public void addRequest(RestApiSecurityScheme securityScheme, List<String> ids) {
        SecuritySchemeConfigurationRequest request = requestsForScheme.get(securityScheme.getName());
        if (request == null) {
            request = securityScheme.createConfigurationRequest();
            if (request != null) {
                requestsForScheme.put(securityScheme.getName(), request);
            }
        }
        if (request != null && ids != null) {
            request.addIds(ids);
        }
    }

    /**
     * Merges by request name: a new name stores this request as is, while a known name copies only
     * its ids into the stored one.
     */
    public void addRequest(SecuritySchemeConfigurationRequest request) {
        SecuritySchemeConfigurationRequest existing = requestsForScheme.get(request.getName());
        if (existing == null) {
            requestsForScheme.put(request.getName(), request);
        } else {
            existing.addIds(request.getIds());
        }
    }

    private JPanel buildComponent(final GHTesterWorkspace workspace) {
        final JPanel panel = new JPanel(new TableLayout(new double[] { TableLayout.FILL }, new double[] {}));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        requestsForScheme.forEach((name, request) -> {
            JPanel requestPanel = new JPanel(new TableLayout(new double[][] { {TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
            requestPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(request.getName() + " (" + request.getType() + ")"), GeneralGUIUtils.emptyBorder()));

            TableLayout layout = (TableLayout) panel.getLayout();
            requestPanel.add(new MultilineLabel(request.getDescription()), "0,0");
            JComponent requestComponent = request.getComponent(workspace);
            requestPanel.add(requestComponent, "0,2");

            // Each scheme appends a 5-pixel gap row, then a preferred-height row, and goes into
            // the last row. From an empty layout the first panel lands in row 1 and the second in
            // row 3.
            layout.insertRow(layout.getNumRow(), 5);
            layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
            panel.add(requestPanel, "0," + (layout.getNumRow() - 1));
        });
        return panel;
    }

    @Override
    public JComponent getComponent(GHTesterWorkspace workspace) {
        if (component == null) {
            component = buildComponent(workspace);
        }
        return component;
    }

    @Override
    public void apply(GHTesterWorkspace workspace) {
        requestsForScheme.forEach((name, request) -> request.apply(workspace));
    }
}
