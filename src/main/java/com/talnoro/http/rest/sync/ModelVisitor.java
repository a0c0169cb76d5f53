/*
 * Callbacks for walking a REST API model, one for each resource node and one for each operation
 * node, plus a source for the security configuration request.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiResourceNode;

interface ModelVisitor {

	void visitResource(RestApiResourceNode resourceNode);

	void visitOperation(RestApiOperationNode operationNode);
	
	ConfigurationRequest getSecurityConfigurationRequest();

}
