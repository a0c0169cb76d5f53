// Stand-in for the host product's resource viewer page factory.
package com.talnoro.ghTester.gui.resourceviewer;

public interface PageProviderFactory {

	String getTabName();

	PageProvider newInstance(AbstractResourceViewer<?> viewer);
}
