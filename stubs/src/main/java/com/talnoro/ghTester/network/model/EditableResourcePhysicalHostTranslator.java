// Stand-in for the host product's network model host translator.
package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.gui.EditableResource;

/** Works out the physical host a resource connects to, for the network model. */
public interface EditableResourcePhysicalHostTranslator {

	String getHost(EditableResource resource);
}
