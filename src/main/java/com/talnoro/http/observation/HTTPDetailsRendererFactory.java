package com.talnoro.http.observation;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

/**
 * Supplies {@link HTTPDetailsRenderer} instances for observed HTTP resources.
 */
public class HTTPDetailsRendererFactory implements ObservationResourceRendererFactory {

	/**
	 * Always accepts, so this factory claims every resource it is offered.
	 */
	public boolean canWorkWithResource(ObservationResource resource) {
		//can work with any resource
		return true;
	}

	@Override
	public ObservationResourceRenderer getRenderer() {
		return new HTTPDetailsRenderer();
	}
}
