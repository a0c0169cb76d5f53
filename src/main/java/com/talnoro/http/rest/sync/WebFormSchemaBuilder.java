/*
 * Gathers named form data and writes it into one form-urlencoded schema source. The source is
 * created in the constructor with an ID derived from the sync source ID.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedSchemaSourceDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.http.rest.sync.model.FormData;

import java.util.HashMap;
import java.util.Map;

public class WebFormSchemaBuilder {
	private final Map<String, FormData> formData = new HashMap<>();

	private final WebFormUrlEncodedSchemaSourceDefinition source;
	private final String location;

	public WebFormSchemaBuilder(String syncSourceID, SyncSourceParserContext context, String location) {
		this.location = location;

		// The cast relies on the context returning this type for "form_urlencoded".
		source = (WebFormUrlEncodedSchemaSourceDefinition) context.createResource("form_urlencoded");
		source.setID(com.talnoro.ghTester.synchronisation.model.SyncUtils.generateUniqueID(syncSourceID, "", "form_urlencoded"));
	}

	protected String getSchemaSourceId() {
		return source.getID();
	}

	public WebFormSchemaBuilder formData(String name, FormData formData) {
		// A repeated name replaces the earlier form data.
		this.formData.put(name, formData);
		return this;
	}

	/**
	 * Each call writes the whole map into the source again and returns the same source instance.
	 */
	public WebFormUrlEncodedSchemaSourceDefinition build() {
		source.setFormData(formData, location);
		return source;
	}

}
