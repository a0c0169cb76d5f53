/*
 * Checks the recording studio page that HttpPlugin contributes to logical resource editors. It
 * applies to http_transport and not to jms_transport. Its page provider factory, once added to an
 * editor, yields a RecordingStudioPage whose component is a panel and whose owner is that editor.
 */
package com.talnoro.ghTester.architectureschool.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class HTTPLogicalResourceContributionTest {

	@Test
	void addsTheRecordingStudioTabToHttpTransports() {
		LogicalResourceUIContribution contribution = (LogicalResourceUIContribution) new HttpPlugin().getInstance("http.logical.recordingstudio.page");
		assertTrue(contribution.willContributeTo("http_transport"));
		assertFalse(contribution.willContributeTo("jms_transport"));
		assertTrue(contribution.willContributePageProviderFactory());

		// A bare project is enough to build the definition the editor works on.
		InfrastructureComponentEditor editor = new InfrastructureComponentEditor(new InfrastructureComponentDefinition(new Project()));
		editor.addPage(contribution.getPageProviderFactory());

		// The contributed page is the only page added, so it is the first.
		PageProvider page = editor.getPages().get(0);
		assertEquals(RecordingStudioPage.TAB_NAME, page.getTabName());
		assertTrue(page.getComponent() instanceof JPanel);
		// The cast expects the provider to be the page itself, and its owner must be the editor it
		// was added to.
		assertEquals(editor, ((RecordingStudioPage) page).getOwner());
	}
}
