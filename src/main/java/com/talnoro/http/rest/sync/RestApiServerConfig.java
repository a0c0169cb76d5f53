/*
 * Server settings of a physical transport; the operation transformer uses only getBasePath.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;

import java.util.Set;

public interface RestApiServerConfig {
	String getScheme();
	String getHost();
	String getPort();
	String getBasePath();
	
	Set<EnvironmentProperty> getEnvironmentProperties();
}
