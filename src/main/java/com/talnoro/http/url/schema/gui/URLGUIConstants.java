/*
 * Holds the classpath locations of the toolbar icons, which the schema editor panel passes to
 * GeneralGUIUtils.getIcon.
 */
package com.talnoro.http.url.schema.gui;

/**
 * Contains only static String constants, each a resource path relative to the classpath root.
 */
public class URLGUIConstants {

	public static final String ADD_ICON_PATH    = "com/talnoro/ghTester/images/add.png";		//$NON-NLS-1$
	public static final String REMOVE_ICON_PATH  = "com/talnoro/ghTester/images/remove.png";	//$NON-NLS-1$
	public static final String EDIT_ICON_PATH    = "com/talnoro/ghTester/images/edit.png";		//$NON-NLS-1$
	public static final String UP_ICON_PATH      = "com/talnoro/ghTester/images/up.png";		//$NON-NLS-1$
	public static final String DOWN_ICON_PATH    = "com/talnoro/ghTester/images/down.png";		//$NON-NLS-1$
	public static final String COPY_ICON_PATH    = "com/talnoro/ghTester/images/copy.png";	 	//$NON-NLS-1$
	public static final String IMPORT_ICON_PATH  = "com/talnoro/ghTester/images/import.gif"; 	//$NON-NLS-1$

}
