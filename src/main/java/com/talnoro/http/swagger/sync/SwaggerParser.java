/*
 * Base for the Swagger sync parsers: each subclass implements parse and uses the protected
 * helpers, which all route through the one SwaggerSync given at construction. Resources come from
 * the sync context, IDs and sync items carry the sync source ID, and logical items, physical items
 * and bindings are recorded in the sync results.
 */
package com.talnoro.http.swagger.sync;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;

/**
 * Base class for parsers, provides supporting methods.
 * 
 */
public abstract class SwaggerParser {

    private final SwaggerSync sync;

    public SwaggerParser(SwaggerSync sync) {
        this.sync = sync;
        // The field is set before the check, but the exception ends construction, so no parser
        // exists with a null sync and the helpers need not check it.
        if (sync == null) {
            throw new IllegalArgumentException("@sync must be non null.");
        }
    }

    public abstract void parse() throws SyncException;

    public SwaggerSync getSwaggerSync() {
        return this.sync;
    }

    protected void addLogicalItem(SyncSourceItem parent, EditableResource resource,
            SyncSourceItem syncItem) {
        this.sync.getResults().addLogicalItem(parent, syncItem, resource);
    }

    protected void addPhysicalItem(EditableResource resource, SyncSourceItem syncItem) {
        this.sync.getResults().addPhysicalItem(syncItem, resource);
    }

    protected void addBinding(String logicalId, String physicalId) {
        this.sync.getResults().addBinding(logicalId, physicalId);
    }

    protected EditableResource createResource(String type) {
        return this.sync.getContext().createResource(type);
    }

    protected String generateId(String identifier, String type) {
        return SyncUtils.generateUniqueID(this.sync.getSyncSourceId(), identifier, type);
    }

    protected SyncSourceItem createSyncItem(String name, String id, String[] path, String compareInfo) {
        return new SyncSourceItem(name, id, this.sync.getSyncSourceId(), path, compareInfo);
    }

}
