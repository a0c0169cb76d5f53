// Stand-in for the host product's sync parser context.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.EditableResource;

/** What a parser asks of the host while it parses: new resources by type, and resource names. */
public interface SyncSourceParserContext {

	EditableResource createResource(String type);

	String getResourceName(String id);
}
