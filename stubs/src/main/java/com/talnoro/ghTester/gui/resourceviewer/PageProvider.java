// Stand-in for the host product's resource viewer page.
package com.talnoro.ghTester.gui.resourceviewer;

import java.awt.Component;

/** One tab of a resource viewer. */
public interface PageProvider {

	String getTabName();

	Component getComponent();

	void applyChanges();
}
