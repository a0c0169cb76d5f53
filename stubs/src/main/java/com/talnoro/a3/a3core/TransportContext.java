// Stand-in for the host product's transport context.
package com.talnoro.a3.a3core;

/** The context a listener was registered in; the plug-in only passes it through. */
public interface TransportContext {
}
