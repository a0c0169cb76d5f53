/*
 * Applies only to resources of type "http_transport". It adds no menus, but supplies a page
 * provider factory for a Recording Studio tab. The page it creates shows an empty panel and has
 * nothing to apply.
 */
package com.talnoro.ghTester.architectureschool.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * A contribution to the logical resource UI. Supports http logical resources
 */
public class HTTPLogicalResourceContribution implements LogicalResourceUIContribution {

    @Override
    public boolean willContributeTo(String type) {
        return "http_transport".equals(type);
    }

    @Override
    public boolean willContributeMenus() {
        return false;
    }

    @Override
    public JMenuItem[] getMenus(IWorkbenchWindow workbenchWindow, GHTesterWorkspace workspace) {
        // Returning null goes with willContributeMenus returning false.
        return null;
    }

    @Override
    public boolean willContributePageProviderFactory() {
        return true;
    }

    @Override
    public PageProviderFactory getPageProviderFactory() {
        // Each call builds a new factory, and each newInstance call builds a new page for the
        // viewer it is given.
        return new AbstractPageProviderFactory(RecordingStudioPage.TAB_NAME) {
            @Override
            public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                RecordingStudioPageContibution pageConfig = new RecordingStudioPageContibution() {
                    
                    @Override
                    public void applyChanges() {
                    }
                    
                    @Override
                    public Component getComponent(InfrastructureComponentEditor owner) {
                        // A new empty panel is returned each time the page asks for its component.
                        return new JPanel();
                    }
                };
                // The cast through Object compiles whatever the static type is, so the viewer must
                // really be an InfrastructureComponentEditor at runtime or a ClassCastException is
                // thrown.
                return new RecordingStudioPage(pageConfig, (InfrastructureComponentEditor) (Object) viewer);
            }
        };
    }
}
