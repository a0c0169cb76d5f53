// Stand-in for the host product's observed resource renderer.
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;

import javax.swing.ImageIcon;

public interface ObservationResourceRenderer {

	String getSummary(ObservationResource resource);

	ImageIcon getIcon();
}
