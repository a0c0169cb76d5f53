// Stand-in for the host product's workbench window.
package com.talnoro.eclipse.ui;

public interface IWorkbenchWindow {
}
