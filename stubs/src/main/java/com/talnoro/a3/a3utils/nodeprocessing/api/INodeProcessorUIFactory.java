// Stand-in for the host product's node processor UI factory.
package com.talnoro.a3.a3utils.nodeprocessing.api;

/** Builds the editor for a node processor's settings. */
public interface INodeProcessorUIFactory {

	INodeProcessorEditor createEditor();
}
