/*
 * Lets the user enter the bearer token for one scheme and stores it as an environment property
 * under the scheme's tag name. The text field is filled from the current environment when the
 * panel is first built, and apply writes its text back under the same name.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.http.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BearerConfigurationRequest extends SecuritySchemeConfigurationRequest {

    /**
     * Created in the constructor, so apply can read it even if the panel was never built; in that
     * case it holds empty text.
     */
    private final JTextField token;
    private final BearerAuthenticationSecurityScheme securityScheme;

    private JPanel panel;

    public BearerConfigurationRequest(BearerAuthenticationSecurityScheme securityScheme) {
        this.securityScheme = securityScheme;
        this.token = new JTextField();
    }

    private JPanel buildComponent(GHTesterWorkspace workspace) {
        JPanel comp = new JPanel();
        // Columns are label, 5-pixel gap, field; rows are token on row 0 and tag name on row 2,
        // with a 5-pixel gap between them.
        double size[][] = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        comp.setLayout(new TableLayout(size));

        comp.add(new JLabel(GHMessages.BearerConfigurationRequest_tokenLabel), "0,0");
        comp.add(token, "2,0");

        Environment environment = workspace.getProject().getEnvironmentRegistry().getEnvironment();
        token.setText(environment.getProperty(securityScheme.getTagName()));

        JLabel tagLabel = new JLabel(GHMessages.BearerConfigurationRequest_tagLabel);
        tagLabel.setToolTipText(GHMessages.DefaultConfigurationRequest_tagTooltip);
        JTextField tagname = new JTextField(securityScheme.getTagName());
        tagname.setToolTipText(GHMessages.DefaultConfigurationRequest_tagTooltip);
        // Shown for reference only; the name comes from the scheme and cannot be changed here.
        tagname.setEditable(false);
        comp.add(tagLabel, "0,2");
        comp.add(tagname, "2,2");
        return comp;
    }

    @Override
    public JComponent getComponent(GHTesterWorkspace workspace) {
        if (panel == null) {
            panel = buildComponent(workspace);
        }
        return panel;
    }

    @Override
    public String getType() {
        return GHMessages.BearerConfigurationRequest_title;
    }
    
    @Override
    public String getName() {
        return securityScheme.getName();
    }

    @Override
    public String getDescription() {
        return GHMessages.BearerConfigurationRequest_description;
    }

    @Override
    public void apply(GHTesterWorkspace workspace) {
        // The description argument is left empty.
        workspace.getProject().getEnvironmentRegistry().getEnvironment().setProperty(securityScheme.getTagName(), token.getText(), "");
    }

}
