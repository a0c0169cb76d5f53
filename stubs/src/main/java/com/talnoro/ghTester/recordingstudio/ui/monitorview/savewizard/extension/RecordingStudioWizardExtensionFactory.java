// Stand-in for the host product's save wizard extension point.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

/** What a transport adds to the Recording Studio save wizard. */
public abstract class RecordingStudioWizardExtensionFactory {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory";

	public abstract NameGeneratorProcessor.NameGenerator createNameGenerator();

	public abstract OperationMetadataBuilder createOperationMetadataBuilder();
}
