// Stand-in for the host product's Recording Studio resource viewer page.
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

import java.awt.Component;

/** The Recording Studio tab of an infrastructure component: shows and applies the contribution. */
public class RecordingStudioPage implements PageProvider {

	public static final String TAB_NAME = "Recording Studio";

	private final RecordingStudioPageContibution m_contribution;
	private final InfrastructureComponentEditor m_owner;
	private Component m_component;

	public RecordingStudioPage(RecordingStudioPageContibution contribution, InfrastructureComponentEditor owner) {
		m_contribution = contribution;
		m_owner = owner;
	}

	@Override
	public String getTabName() {
		return TAB_NAME;
	}

	@Override
	public Component getComponent() {
		if (m_component == null) {
			m_component = m_contribution.getComponent(m_owner);
		}
		return m_component;
	}

	@Override
	public void applyChanges() {
		m_contribution.applyChanges();
	}

	public InfrastructureComponentEditor getOwner() {
		return m_owner;
	}
}
