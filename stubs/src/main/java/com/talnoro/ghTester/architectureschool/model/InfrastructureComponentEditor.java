// Stand-in for the host product's Architecture School editor of a logical infrastructure component.
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** Shows one tab per contributed page; saving applies every page's changes. */
public class InfrastructureComponentEditor extends AbstractResourceViewer<InfrastructureComponentDefinition> {

	private final List<PageProvider> m_pages = new ArrayList<>();

	public InfrastructureComponentEditor(InfrastructureComponentDefinition resource) {
		super(resource);
	}

	/** Adds the page the factory builds for this editor. */
	public void addPage(PageProviderFactory factory) {
		m_pages.add(factory.newInstance(this));
	}

	public List<PageProvider> getPages() {
		return m_pages;
	}

	@Override
	protected JComponent getComponent(Component parent) {
		JTabbedPane tabs = new JTabbedPane();
		for (PageProvider page : m_pages) {
			tabs.addTab(page.getTabName(), page.getComponent());
		}
		return tabs;
	}

	@Override
	public void doSave() {
		m_pages.forEach(PageProvider::applyChanges);
		super.doSave();
	}
}
