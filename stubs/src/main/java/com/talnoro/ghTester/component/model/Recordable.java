// Stand-in for the host product's recordable resource.
package com.talnoro.ghTester.component.model;

/** A resource Recording Studio can monitor through its endpoints. */
public interface Recordable {

	MEPProperties getProperties();
}
