// Stand-in for the host product's Recording Studio page contribution.
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;

import java.awt.Component;

/** The part of the Recording Studio page a transport supplies. */
public interface RecordingStudioPageContibution {

	Component getComponent(InfrastructureComponentEditor owner);

	void applyChanges();
}
