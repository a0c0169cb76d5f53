/*
 * Keeps the recording method and an external proxy source for HTTP recording. Only the recording
 * method is persisted, under the key recType; the proxy source lives only in memory and is set
 * through its setter.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.utils.recording.RecordingMethod;

public final class HttpRecordingSettings implements ConfigSerializable {
    private RecordingMethod recordingType;
    private ExternalProxySource source;

    /**
     * Returns null until restoreState has run, since the field has no initializer.
     */
    public RecordingMethod getRecordingMethod () {
        return recordingType;
    }
    @Override
    public void restoreState(Config config) {
        // Falls back to RecordingMethod.getUsersDefault() when recType is absent; the result of
        // getEnum is cast to RecordingMethod.
        recordingType = (RecordingMethod) config.getEnum(RecordingMethod.class, "recType", RecordingMethod.getUsersDefault());
    }

    @Override
    public void saveState(Config config) {
        config.set ("recType", recordingType);
    }

    public void setExternalProxySource(final ExternalProxySource source){
        this.source = source;
    }
    public ExternalProxySource getExternalProxySource(){
        return this.source;
    }
}
