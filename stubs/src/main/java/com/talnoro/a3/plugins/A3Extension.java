// Stand-in for the host product's plug-in extension declaration.
package com.talnoro.a3.plugins;

/** One extension a plug-in offers: the host's extension point and the id that builds it. */
public class A3Extension {

	private final String m_extensionPointID;
	private final String m_id;

	public A3Extension(String extensionPointID, String id) {
		m_extensionPointID = extensionPointID;
		m_id = id;
	}

	/** An extension point named by its interface or class. */
	public A3Extension(Class<?> extensionPoint, String id) {
		this(extensionPoint.getName(), id);
	}

	public String getExtensionPointID() {
		return m_extensionPointID;
	}

	public String getID() {
		return m_id;
	}
}
