// Stand-in for the host product's field action (what a field does with its expression).
package com.talnoro.a3.a3utils;

/** The kind of a field's action, e.g. ATTACH_FILE: the expression names a file whose content is used. */
public class FieldAction {

	public static final int NONE = 0;
	public static final int ATTACH_FILE = 9;

	private final int m_actionType;

	public FieldAction(int actionType) {
		m_actionType = actionType;
	}

	public int getActionType() {
		return m_actionType;
	}
}
