/*
 * Supplies a REST sync source's title, description, model root and JSON schema needs.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.http.rest.sync.model.RestApiResourceNode;

public interface RestSyncSourceAdapter {

	String getJsonSchemaRootId(String entityName);

	boolean requiresJsonSchemaSource();

	String getTitle();

	String getDescription();

	RestApiResourceNode getRoot();

}
