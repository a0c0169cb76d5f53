// Stand-in for the host product's save wizard batch namer.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;

/** Names a whole batch of recorded exchanges at once, after every exchange has been seen. */
public interface DelayedNameProvider {

	Multimap<String, List<RecordingStudioWizardItem>> nameAll(Collection<List<RecordingStudioWizardItem>> groups, WizardServices services);
}
