// Stand-in for the host product's physical resource matcher extension point.
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Map;

/** Decides whether a physical resource fits observed match criteria. */
public interface PhysicalResourceMatcher {

	String EXTENSION_POINT_ID = "com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher";

	boolean matches(EditableResource resource, Map<String, Object> matchCriteria);
}
