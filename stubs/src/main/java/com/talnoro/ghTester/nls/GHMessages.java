// Stand-in for the host product's message texts.
package com.talnoro.ghTester.nls;

public class GHMessages {

	public static String RecordingStudioWizardUtils_HARFileImport_readError = "The HAR file could not be read";
	public static String MonitorListExporter_adHocMonitorNoTransportProblemMessage = "The ad hoc monitor has no transport in the project";
	public static String MonitorListExporter_adHocMonitorNoTransportProblemSource = "Ad hoc monitor";
}
