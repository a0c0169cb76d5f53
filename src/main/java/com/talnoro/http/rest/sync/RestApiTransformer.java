/*
 * Base for transformers that turn one parsed REST item into a resource and record it in a shared
 * SyncResults. Subclasses create the resource in transform and call addLogical or addPhysical.
 * Both generate the item id from the sync source id, the item key and the target type, stamp that
 * id on the resource and register it. Logical items are placed under the parent item found with
 * the same id scheme.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;

import java.net.URI;

public abstract class RestApiTransformer<F extends RestApiSyncable> {

	private final SyncSourceParserContext context;
	
	private final String syncSourceId;
	
	private final SyncResults results;
	
	public RestApiTransformer(String syncSourceId, SyncSourceParserContext context, SyncResults results) {
		this.context = context;
		this.syncSourceId = syncSourceId;
		this.results = results;
	}
	
	protected SyncSourceParserContext getContext() {
		return context;
	}
	
	protected String getSyncSourceId() {
		return syncSourceId;
	}
	
	public abstract void transform(F source);


	/**
	 * The description is always overwritten, even with null, but the external link is set only
	 * when a URI exists.
	 */
	protected void applyDocumentation(F source, EditableResource resource) {
		Documentation doc = resource.getDocumentation();
		doc.setDescription(source.getDocumentation());
		
		URI documentationUri = source.getDocumentationUri();
		if(documentationUri != null) {
			doc.setExternalDocumentation(documentationUri.toString());
		}
	}
	
	// COMMON SYNC METHODS
	
	protected SyncSourceItem createSyncItem(RestApiSyncable syncable, String name, String targetType, String displayType, String compareInfo) {
		// The same source id, key and type always produce the same id, which is what lets
		// getParentSyncItem and the operation transformer's transport lookup find items registered
		// earlier.
		String id = RestApiSyncUtils.generateId(syncSourceId, syncable.getKey(), targetType);
		
		SyncSourceItem item = new SyncSourceItem(name, id, syncSourceId, syncable.getSourcePath().toArray(new String[0]), compareInfo);
		item.setTargetType(targetType);
		item.setDisplayType(displayType);
		item.setDisplayName(name);
		
		return item;
	}
	
	/**
	 * Returns null for top-level items; otherwise it finds the parent by regenerating its id with
	 * parentType, so the parent must have been added with that target type.
	 */
	protected SyncSourceItem getParentSyncItem(RestApiSyncable syncable, String parentType) {
		if(syncable.getParent() == null) {
			return null;
		}
		
		return results.getSyncTargetItem(RestApiSyncUtils.generateId(syncSourceId, syncable.getParent().getKey(), parentType));
	}

	protected void addEnvironmentTag(EnvironmentProperty property) {
		results.addEnvironmentVariable(property, true);
	}

	/**
	 * Unlike addPhysical, this takes an already built sync item and reuses its id.
	 */
	protected void addPhysicalItem(SyncSourceItem syncItem, EditableResource resource) {
		resource.setID(syncItem.getItemID());
		results.addPhysicalItem(syncItem, resource);
	}

	protected void addBinding(String logicalId, String physicalId) {
		results.addBinding(logicalId, physicalId);
	}
	
	/**
	 * Returns the generated id. displayType may be null, as the five-argument overload passes.
	 */
	protected String addLogical(RestApiSyncable syncable, String name, String logicalType, EditableResource resource, String parentType, String displayType) {
		SyncSourceItem parentSyncItem = getParentSyncItem(syncable, parentType); 
		
		SyncSourceItem syncItem = createSyncItem(syncable, name, logicalType, displayType, name);
		resource.setID(syncItem.getItemID());
		
		results.addLogicalItem(parentSyncItem, syncItem, resource);
		
		return syncItem.getItemID();
	}
	
	/**
	 * Physical items are registered without a parent and without a display type.
	 */
	protected String addPhysical(RestApiSyncable syncable, String name, String physicalType, EditableResource resource, String compareInfo) {
		SyncSourceItem item = createSyncItem(syncable, name, physicalType, null, compareInfo);
		resource.setID(item.getItemID());
		
		results.addPhysicalItem(item, resource);
		
		return item.getItemID();
	}
	
	protected void addLogical(RestApiSyncable syncable, String name, String logicalType, EditableResource resource, String parentType) {
		addLogical(syncable, name, logicalType, resource, parentType, null);
	}
}
