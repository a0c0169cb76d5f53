/*
 * Common view of parsed REST items; transformers build item ids from getKey and find parent items
 * through getParent, which may be null.
 */
package com.talnoro.http.rest.sync;

import java.net.URI;
import java.util.List;

public interface RestApiSyncable {
	String getKey();
	List<String> getSourcePath();
	
	String getName();
	void setName(String name);
	
	String getDocumentation();
	void setDocumentation(String desc);
	
	URI getDocumentationUri();
	void setDocumentationUri(URI documentationUri);
	
	RestApiSyncable getParent();
}
