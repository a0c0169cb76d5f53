/*
 * Tests the HAR importer from the shared plugin. A fixture with two entries must turn each entry
 * into a request event and a reply event under one ad-hoc monitor for the host and port. An
 * unreadable path must fail with a GHException that carries the fixed read-error message and keeps
 * the FileNotFoundException as its cause.
 */
package com.talnoro.a3.http.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.http.HostStartUp;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.ghTester.RecordingStudioEventImporter;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class HARFileEventImporterTest {

	private final RecordingStudioEventImporter importer = (RecordingStudioEventImporter) HostStartUp.plugin().getInstance("http.har.importer");

	@Test
	void importsEachEntryAsRequestAndReplyUnderAnAdHocMonitor() throws Exception {
		Project project = new Project();
		MonitorStateModel monitors = new MonitorStateModel();
		// The fixture is turned into a file-system path through its URI, because the importer
		// takes a path string.
		String har = new File(getClass().getResource("/handlers/two-entries.har").toURI()).getPath();

		List<RecordingStudioEvent> events = importer.getEventsFromHAR(har, project, new MessageModificationsStore(), monitors);

		// Two entries, each a request plus a reply, give 4 events.
		assertEquals(4, events.size());
		// A single monitor is created, with an id of the host followed by the port in parentheses.
		assertEquals(List.of("shop.example(8080)"), List.copyOf(monitors.getMonitorableIds()));
		assertTrue(project.getApplicationModel().getEditableResource("shop.example(8080)") instanceof AdhocMonitorResource);
		// The new monitor reports one problem, because no transport is set up for it.
		assertEquals(1, monitors.getEntry("shop.example(8080)").getProblems().getProblems().size(), "no transport for the monitor");
		DefaultUnmaskedMonitorEvent request = (DefaultUnmaskedMonitorEvent) events.get(0).getEvent();
		DefaultUnmaskedMonitorEvent reply = (DefaultUnmaskedMonitorEvent) events.get(1).getEvent();
		// A request and its reply share one correlation value, while the next entry's request gets
		// a different one.
		assertEquals(request.getCorrelationValue(), reply.getCorrelationValue());
		assertEquals("send_request_action", request.getEventType());
		assertEquals("GET /orders/17?view=full", request.getDescription());
		assertEquals("200 - OK", reply.getDescription());
		// The test expects the reply to be timed 25 after its request, with a higher sequence
		// number.
		assertEquals(events.get(0).getTime() + 25, events.get(1).getTime());
		assertTrue(events.get(1).getSequenceNumber() > events.get(0).getSequenceNumber());
		// The body text is taken as given in the HAR, while the reply's gzip Content-Encoding
		// header is still kept.
		assertEquals("order 17", reply.getMessage().getBody().getChild("text").getValue(), "HAR text of a gzip reply is already decoded");
		assertEquals("gzip", reply.getMessage().getHeader().getChildString(new String[] { "httpDetails", "httpHeaders", "Content-Encoding" }));
		assertNotEquals(request.getCorrelationValue(), ((DefaultUnmaskedMonitorEvent) events.get(2).getEvent()).getCorrelationValue());
	}

	@Test
	void unreadableHarFileIsReported() {
		GHException e = assertThrows(GHException.class, () -> importer.getEventsFromHAR("/no/such/file.har", new Project(),
				new MessageModificationsStore(), new MonitorStateModel()));
		// The message is the fixed read-error text, not the underlying I/O message.
		assertEquals(com.talnoro.ghTester.nls.GHMessages.RecordingStudioWizardUtils_HARFileImport_readError, e.getMessage());
	}

	@Test
	void unreadableHarFileKeepsTheReadFailureAsCause() {
		GHException e = assertThrows(GHException.class, () -> importer.getEventsFromHAR("/no/such/file.har", new Project(),
				new MessageModificationsStore(), new MonitorStateModel()));
		// The original FileNotFoundException is kept as the cause.
		assertTrue(e.getCause() instanceof java.io.FileNotFoundException, String.valueOf(e.getCause()));
	}
}
