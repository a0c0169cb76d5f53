// Stand-in for the host product's sync source parser.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** Reads a sync source into the items, bindings and schemas it defines. */
public interface SyncSourceParser {

	SyncResults parse(SyncSourceParserContext context, IProgressMonitor monitor, List<SyncResults> dependencies) throws SyncException;
}
