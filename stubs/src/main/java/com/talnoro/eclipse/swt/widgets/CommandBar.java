// Stand-in for the host product's command bar (a tool bar of actions).
package com.talnoro.eclipse.swt.widgets;

import javax.swing.JToolBar;

/** A tool bar; add(Action) puts a button for the action on it. */
public class CommandBar extends JToolBar {
}
