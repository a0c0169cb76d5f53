// Stand-in for the host product's node decompile context.
package com.talnoro.a3.a3utils.nodeprocessing;

/** The context of one received message being decompiled; the plug-in reads nothing from it. */
public class NodeDecompileContext {
}
