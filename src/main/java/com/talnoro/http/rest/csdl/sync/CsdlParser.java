package com.talnoro.http.rest.csdl.sync;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;

/**
 * I can parse a specific kind of a CSDL element in order to add the agents, port-types, transports, ... to the
 * workspace.
 */
abstract class CsdlParser {

    private final CsdlSync sync;

    /**
     * @param sync
     *            the Olingo csdl to parse
     */
    public CsdlParser(final CsdlSync sync) {
        // The field is assigned before the null check, but the constructor throws on null, so no
        // parser is ever built without a sync.
        this.sync = sync;

        if (sync == null) {
            throw new IllegalArgumentException("@sync must be non null.");
        }
    }

    /**
     * I parse the Olingo csdl
     *
     * @throws SyncException
     *             if anything goes wrong
     */
    public abstract void parse() throws SyncException;

    public CsdlSync getCsdlSync() {
        return this.sync;
    }

    protected void addLogicalItem(final SyncSourceItem parent, final EditableResource resource, final SyncSourceItem syncItem) {
        // Logical items are attached under the given parent, which places the resource in the
        // project tree.
        this.sync.getResults().addLogicalItem(parent, syncItem, resource);
    }

    protected void addPhysicalItem(final EditableResource resource, final SyncSourceItem syncItem) {
        this.sync.getResults().addPhysicalItem(syncItem, resource);
    }

    protected void addBinding(final String logicalId, final String physicalId) {
        this.sync.getResults().addBinding(logicalId, physicalId);
    }

    /**
     * Creates a resource within the edited project
     *
     * @param type
     * @return the created resource
     */
    protected EditableResource createResource(final String type) {
        return this.sync.getContext().createResource(type);
    }

    protected String generateId(final String identifier, final String type) {
        // IDs are scoped by the sync source id, so the same identifier and type always give the
        // same ID within one source.
        return SyncUtils.generateUniqueID(this.sync.getSyncSourceId(), identifier, type);
    }

    protected SyncSourceItem createSyncItem(final String name, final String id, final String[] path, final String compareInfo) {
        return new SyncSourceItem(name, id, this.sync.getSyncSourceId(), path, compareInfo);
    }
}
