// Stand-in for the host product's application model roots.
package com.talnoro.ghTester.applicationmodel;

public enum ApplicationModelRoot {
	LOGICAL, PHYSICAL
}
