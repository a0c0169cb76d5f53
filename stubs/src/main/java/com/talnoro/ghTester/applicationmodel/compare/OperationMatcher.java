// Stand-in for the host product's operation matcher extension point.
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

/** Decides whether an operation's endpoints fit observed match criteria. */
public interface OperationMatcher {

	String EXTENSION_POINT_ID = "com.talnoro.ghTester.applicationmodel.compare.OperationMatcher";

	boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endPoint, Map<String, Object> matchCriteria);

	boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endPoint, Map<String, Object> matchCriteria);
}
