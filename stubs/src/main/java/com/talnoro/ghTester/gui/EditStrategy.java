// Stand-in for the host product's resource edit strategies.
package com.talnoro.ghTester.gui;

public enum EditStrategy {
	LOGICAL_VIEW,
	PHYSICAL_VIEW
}
