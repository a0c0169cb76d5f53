// Stand-in for the host product's resource viewer page factory base.
package com.talnoro.ghTester.gui.resourceviewer;

/** A page factory that knows the name of the tab it builds. */
public abstract class AbstractPageProviderFactory implements PageProviderFactory {

	private final String m_tabName;

	public AbstractPageProviderFactory(String tabName) {
		m_tabName = tabName;
	}

	@Override
	public String getTabName() {
		return m_tabName;
	}
}
