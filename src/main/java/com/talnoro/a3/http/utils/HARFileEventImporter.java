package com.talnoro.a3.http.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.http.HttpTransportMessageFormatter;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.RecordingStudioEventImporter;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.MessageSequencer;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorEntryFactory;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.MonitorDescription;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.problems.Problem;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.colour.ColorPool;
import com.talnoro.utils.throwable.GHException;

import de.sstoehr.harreader.HarReaderException;
import de.sstoehr.harreader.jackson.ExceptionIgnoringDateDeserializer;
import de.sstoehr.harreader.jackson.ExceptionIgnoringIntegerDeserializer;
import de.sstoehr.harreader.model.Har;
import de.sstoehr.harreader.model.HarEntry;
import de.sstoehr.harreader.model.HarHeader;
import de.sstoehr.harreader.model.HarRequest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

public class HARFileEventImporter implements RecordingStudioEventImporter {

	private static final String SEND_REQUEST_ACTION = "send_request_action";

	private static final String RECEIVE_REPLY_ACTION = "receive_reply_action";
	
	private static final String HTTP_TRANSPORT = "http_transport";

	private static final ColorPool colourPool = ColorPool.INSTANCE;

	private static final String HOST = "Host";
	private static final String BASE64 = "Base64";

	
	/**
	 * Set for each entry from its Host header; an entry with no Host header, or an empty one,
	 * keeps the previous entry's id, or this initial value for the first entry. generateEvent,
	 * createAdHocMonitor and createMonitorEntry also read it.
	 */
	private String monitorId = "monitorId";
	/**
	 * Copied from monitorId just before an ad hoc monitor is built, and used only as that
	 * monitor's name.
	 */
	private String monitorName  = "monitorName";
	
	private static final Logger logger = Logger.getLogger( HARFileEventImporter.class.getName() );

	
	/**
	 * Any read or parse failure is rethrown as a GHException. The original exception is passed
	 * on as its cause.
	 */
	@Override
	public List<RecordingStudioEvent> getEventsFromHAR(String fileName, Project project,
			MessageModificationsStore messageModifications, MonitorStateModel monitorStateModel) throws HarReaderException, GHException, MalformedURLException {

		List<RecordingStudioEvent> events = new ArrayList<>();
		
		Har harFileContents = null;
		try {		
		// The harreader exception-ignoring deserializers stop a badly formatted date or integer
		// from failing the whole read, and JSON properties unknown to the HAR model are skipped.
		ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(Date.class, new ExceptionIgnoringDateDeserializer());
        simpleModule.addDeserializer(Integer.class, new ExceptionIgnoringIntegerDeserializer());
        objectMapper.registerModule(simpleModule);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);		
		harFileContents = objectMapper.readValue(new File(fileName), de.sstoehr.harreader.model.Har.class);
		}
		catch (Exception e) {
			throw new GHException(GHMessages.RecordingStudioWizardUtils_HARFileImport_readError, e);
		}
		
		// A log with no entries returns an immutable empty list without touching the monitor state
		// model.
		if(harFileContents.getLog().getEntries().isEmpty()) {
			return Collections.emptyList();
		}
		
			
		for(HarEntry logEntry : harFileContents.getLog().getEntries()) {
			
			HarRequest request = logEntry.getRequest();
			
			List<HarHeader> headers = request.getHeaders();
			// If several Host headers appear, the last non-empty one wins; for example,
			// "shop.local:8443" becomes the id "shop.local(8443)".
			headers.forEach(p -> {					

				if (HOST.equalsIgnoreCase(p.getName())) {
					if (!StringUtils.isEmptyOrNull(p.getValue()))
						monitorId = getMonitorIdFromHost(p.getValue());
				}
			});
			
			// The match against existing monitorable ids ignores case, so a host that differs only
			// in case reuses the existing monitor.
			if(    	monitorStateModel.getMonitorableIds()
							.stream()
							.anyMatch(s -> s.equalsIgnoreCase(monitorId)) == false) {

				monitorName = monitorId;
				MonitorDescription monitorDescription = new MonitorDescription();
				monitorDescription.setAdhoc(true);
		        // monitorName must be set before this call because createAdHocMonitor copies both
		        // fields into the new resource.
		        monitorDescription = createAdHocMonitorFromHAR(monitorDescription, project, harFileContents );
				importMonitorFromHAR(monitorStateModel, project, monitorDescription);
			}
					
			// The request is numbered before the reply, and both numbers come from the same
			// per-monitor sequence.
			int sequenceNumber = MessageSequencer.INSTANCE.next(monitorId);
			
			UUID correlationID = UUID.randomUUID();

			HeaderGroup httpHeaders = new HeaderGroup();
			
			for(HarHeader harHeader:request.getHeaders()) {
				httpHeaders.addHeader(new BasicHeader(harHeader.getName(), harHeader.getValue()));
			}
			
			String fileURI = new URL( logEntry.getRequest().getUrl() ).getFile();

			// The body stays empty when the HAR has no post text; otherwise the text becomes bytes
			// in the platform default charset.
			byte[] inputData="".getBytes();
			
			if(StringUtils.isEmptyOrNull(logEntry.getRequest().getPostData().getText()) == false) {				
				inputData = logEntry.getRequest().getPostData().getText().getBytes();
			}
			
			A3Message requestMessage = HttpUtils.decompileRequest(logEntry.getRequest().getMethod().toString(),
					                                              fileURI,
					                                              logEntry.getRequest().getHttpVersion(),
					                                              httpHeaders,
					                                              inputData,
									                              new HttpTransportMessageFormatter() );
			
			// Node text shown for the request, for example "GET /a/b?x=1".
			String requestDetails = new StringBuilder().append(logEntry.getRequest().getMethod().toString()).append(" ").append(fileURI).toString();

			// Start time of the entry in epoch milliseconds; the reply timestamp is derived from
			// it below.
			long currentTime = logEntry.getStartedDateTime().getTime();			

			events.add(generateEvent(project, messageModifications, requestMessage, requestDetails, currentTime, sequenceNumber, correlationID, SEND_REQUEST_ACTION));

			HeaderGroup responseHttpHeaders = new HeaderGroup();
			
			// A non-Base64 Content-Encoding is held back while the reply is decompiled and added afterwards
			BasicHeader contentEncoding = null;
			for(HarHeader harHeader:logEntry.getResponse().getHeaders()) {
				
				if ("Content-Encoding".equalsIgnoreCase(harHeader.getName())) {
					if (BASE64.equalsIgnoreCase(harHeader.getValue())) {
						responseHttpHeaders.addHeader(new BasicHeader(harHeader.getName(), harHeader.getValue()));
					}
					else {
						contentEncoding = new BasicHeader(harHeader.getName(), harHeader.getValue());						
					}
				}
				else
					responseHttpHeaders.addHeader(new BasicHeader(harHeader.getName(), harHeader.getValue()));
			}

			// The numeric status becomes text; 404 with status text "Not Found" later gives the
			// node text "404 - Not Found".
			String responseStatus = String.valueOf(logEntry.getResponse().getStatus());
			String responseDetails= logEntry.getResponse().getStatusText();
			
			byte[] responseContents="".getBytes();
			
			if(StringUtils.isEmptyOrNull(logEntry.getResponse().getContent().getText()) == false) {				
				responseContents = logEntry.getResponse().getContent().getText().getBytes();
			}
			
			A3Message responseMessage = HttpUtils.decompileReply(responseStatus,
                    										responseDetails,
                    										logEntry.getResponse().getHttpVersion(),
                    										responseHttpHeaders,
                    										responseContents,                  										
					                                        new HttpTransportMessageFormatter());

			if (contentEncoding != null) {
				responseMessage.getHeader().getChildMessage("httpDetails").getChildMessage("httpHeaders").add(contentEncoding.getName(), contentEncoding.getValue());
			}
			
			responseDetails = new StringBuilder().append(responseStatus).append(" - ").append(responseDetails).toString();

			// The entry's total time is truncated to whole milliseconds and added: a start of 1000
			// and a time of 250.7 give a reply timestamp of 1250.
			currentTime+=logEntry.getTime().intValue();			
			sequenceNumber = MessageSequencer.INSTANCE.next(monitorId);			
			
			events.add(generateEvent(project, messageModifications, responseMessage, responseDetails, currentTime, sequenceNumber, correlationID, RECEIVE_REPLY_ACTION));
		}
		return events;
	}

	/**
	 * Keeps the first colon-separated field and wraps each later field in parentheses: "h:8080"
	 * gives "h(8080)", and "h:1:2" gives "h(1)(2)". A value made only of colons splits into no
	 * fields and yields null.
	 */
	private String getMonitorIdFromHost(String hostString) {

		String[] fields = hostString.split(":");
		 
		 String id = null;
		 for(int i=0;i<fields.length;++i) {
			 
			 if (i==0) {
				 id = fields[i];
			 }
			 else {
				 id = new StringBuilder().append(id).append("(").append(fields[i]).append(")").toString();
			 }
		 }
		
		return id;
	}

	/**
	 * Wraps the message in an unmasked monitor event keyed by the correlation id and the event
	 * type, then in a RecordingStudioEvent bound to the current monitorId field.
	 */
	private RecordingStudioEvent generateEvent(Project project, MessageModificationsStore messageModifications,
                                               A3Message messageToProcess, String nodeText, long currentTime,
                                               int sequenceNumber, UUID correlationID, String eventType) {

		UnmaskedMonitorEvent unmaskedEvent = new DefaultUnmaskedMonitorEvent(messageToProcess, nodeText, currentTime, String.valueOf(correlationID),eventType);

		RecordingStudioEvent requestRecordingStudioEvent = new RecordingStudioEvent(sequenceNumber, currentTime, monitorId, unmaskedEvent, project, messageModifications);
		return requestRecordingStudioEvent;
	}
	
	/**
	 * Adds the ad hoc resource to the application model only when no item has its id; if that add
	 * fails, a warning is logged and nothing is added to the state model. When the description has
	 * no entry, the bare monitorId is added instead.
	 */
	private void importMonitorFromHAR(MonitorStateModel monitorStateModel, Project project, MonitorDescription monitorDescription) {

		AdhocMonitorResource adhocMonitorResource = monitorDescription.getAdHocMonitorResource();
		if (adhocMonitorResource != null) {
			if (!project.getApplicationModel().containsItem(adhocMonitorResource.getID())) {
				try {
					DomainModelUtils.addPhysicalResource(project.getApplicationModel(), adhocMonitorResource);

				} catch (ApplicationModelException e) {
					logger.log(Level.WARNING, "Encountered an exception when trying to add an adHoc monitor resource from har file to the app model.", e );
					return;
				}
			}
		}

		MonitorEntry monitorEntry = monitorDescription.getMonitorEntry();
		if (monitorEntry != null) {
			monitorStateModel.add(monitorEntry);
		} else
			monitorStateModel.add(monitorId);
	}

	/**
	 * Builds the ad hoc resource and a monitor entry for the current monitorId and stores both in
	 * the description. The entry carries a problem when the resource's first test endpoint gives
	 * no transport id or that transport is not in the application model.
	 */
	private MonitorDescription createAdHocMonitorFromHAR(MonitorDescription monitorDescription, Project project,
			Har harFileContents) {		

		MonitorEntry monitorEntry = null;
		AdhocMonitorResource adHocMonitor = createAdHocMonitor(project);
		
		monitorDescription.setAdHocMonitorResource(adHocMonitor);

		String transportId = null;
		Problem connectionProblem = null;

		MEPProperties.EndpointGetter transportEndPoint = adHocMonitor.getProperties().getTestEndpointGetter(0);
		if(transportEndPoint != null)
			transportId= transportEndPoint.getTransportID();
		
		if((transportId == null) || 
				(!project.getApplicationModel().containsItem(transportId))) {

			connectionProblem = new SimpleProblem(GHMessages.MonitorListExporter_adHocMonitorNoTransportProblemMessage, 1, GHMessages.MonitorListExporter_adHocMonitorNoTransportProblemSource, null );
		}

		monitorEntry = createMonitorEntry(connectionProblem, project);
		monitorDescription.setMonitorEntry(monitorEntry);

		return monitorDescription;
	}

	private AdhocMonitorResource createAdHocMonitor(Project project) {
		EditableResourceManager resourceManager = EditableResourceManager.getInstance();
		// Each new monitor takes the next colour from the shared pool, so monitors created in one
		// import get successive colours.
		AdhocMonitorResource adhocMonitor = (AdhocMonitorResource)resourceManager.getFactory("adhocmonitor_resource").create(project);
		adhocMonitor.setID(monitorId);
		adhocMonitor.setName(monitorName);
		adhocMonitor.setInfrastructureType(HTTP_TRANSPORT);
		adhocMonitor.setColorString(GeneralGUIUtils.getStringFromColor(colourPool.next()));
		return adhocMonitor;
	}
	/**
	 * Creates the entry for the current monitorId and attaches the given problem only when one is
	 * passed.
	 */
	private MonitorEntry createMonitorEntry(Problem problem, Project project) {
		MonitorEntryFactory entryFactory = new MonitorEntryFactory(project.getEditableResourcePropertyCache());
		MonitorEntry newEntry = entryFactory.create(monitorId, false, true);

		if (problem != null) {
			newEntry.getProblems().addProblem(problem);
		}

		return newEntry;
	}
}
