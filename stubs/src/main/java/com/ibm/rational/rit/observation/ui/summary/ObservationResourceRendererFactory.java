// Stand-in for the host product's observed resource renderer extension point.
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;

public interface ObservationResourceRendererFactory {

	String EXTENSION_POINT_ID = "com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory";

	boolean canWorkWithResource(ObservationResource resource);

	ObservationResourceRenderer getRenderer();
}
