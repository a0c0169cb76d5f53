// Stand-in for the host product's component tree node kinds.
package com.talnoro.ghTester.component.ui;

public enum ComponentNodeType {
	CompositeItem
}
