// Stand-in for the host product's observed resource details renderer base.
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;

/** The summary of a resource is the message its subclass writes for it. */
public abstract class AbstractDetailsRenderer implements ObservationResourceRenderer {

	protected abstract String getMessage(ObservationResource resource);

	@Override
	public String getSummary(ObservationResource resource) {
		return getMessage(resource);
	}
}
