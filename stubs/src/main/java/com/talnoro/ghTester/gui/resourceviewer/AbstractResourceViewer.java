// Stand-in for the host product's resource viewer base class (the editor of one project resource).
package com.talnoro.ghTester.gui.resourceviewer;

import java.awt.Component;

import javax.swing.JComponent;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Edits one resource: the host builds getComponent, the viewer fires dirty on edits and the host
 * calls doSave. The input carries what the editor was opened with (e.g. a message to seed from).
 */
public abstract class AbstractResourceViewer<T> implements ResourceViewer<T> {
	private static final IAdaptable NO_INPUT = new IAdaptable() {
		@Override
		public <A> A getAdapter(Class<A> adapter) {
			return null;
		}
	};

	private final T m_resource;
	private IAdaptable m_input = NO_INPUT;
	private boolean m_dirty;

	protected AbstractResourceViewer(T resource) {
		m_resource = resource;
	}

	public T getResource() {
		return m_resource;
	}

	public IAdaptable getInput() {
		return m_input;
	}

	public void setInput(IAdaptable input) {
		m_input = input == null ? NO_INPUT : input;
	}

	protected abstract JComponent getComponent(Component parent);

	public boolean isDirty() {
		return m_dirty;
	}

	protected void fireDirty() {
		m_dirty = true;
	}

	/** Saves the resource; the base marks the viewer clean. */
	public void doSave() {
		m_dirty = false;
	}
}
