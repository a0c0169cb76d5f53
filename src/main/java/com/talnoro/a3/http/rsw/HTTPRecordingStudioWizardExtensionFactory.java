/*
 * Connects the HTTP name generator and operation metadata builder to the recording studio save
 * wizard; each call returns a new instance, so no state is shared between them.
 */
package com.talnoro.a3.http.rsw;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.OperationMetadataBuilder;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;

public class HTTPRecordingStudioWizardExtensionFactory extends RecordingStudioWizardExtensionFactory {

    @Override
    public NameGeneratorProcessor.NameGenerator createNameGenerator() {
        return new HTTPNameGenerator();
    }

    @Override
    public OperationMetadataBuilder createOperationMetadataBuilder() {
        return new HTTPOperationMetadataBuilder();
    }

}
