// Stand-in for the host product's Architecture School logical resource UI extension point.
package com.talnoro.ghTester.architectureschool.ui.contribution;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JMenuItem;

/** Adds menus and resource viewer pages for a logical resource type. */
public interface LogicalResourceUIContribution {

	String EXTENSION_POINT_ID = "com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution";

	boolean willContributeTo(String type);

	boolean willContributeMenus();

	JMenuItem[] getMenus(IWorkbenchWindow workbenchWindow, GHTesterWorkspace workspace);

	boolean willContributePageProviderFactory();

	PageProviderFactory getPageProviderFactory();
}
