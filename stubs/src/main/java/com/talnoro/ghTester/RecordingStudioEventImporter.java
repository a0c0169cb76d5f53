// Stand-in for the host product's Recording Studio event import extension point.
package com.talnoro.ghTester;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.utils.throwable.GHException;

import de.sstoehr.harreader.HarReaderException;

import java.net.MalformedURLException;
import java.util.List;

/** Turns a HAR file into Recording Studio events. */
public interface RecordingStudioEventImporter {

	String EXTENSION_POINT_ID = "com.talnoro.ghTester.RecordingStudioEventImporter";

	List<RecordingStudioEvent> getEventsFromHAR(String fileName, Project project, MessageModificationsStore messageModifications,
			MonitorStateModel monitorStateModel) throws HarReaderException, GHException, MalformedURLException;
}
