// Stand-in for the host product's Automation Server utilities.
package com.hcl.onetestapi.otsclient;

public final class AutomationServerUtils {

	private AutomationServerUtils() {
	}

	/** The display name of the server product, read from system property "automationServerName". */
	public static String getServerName() {
		return System.getProperty("automationServerName", "Automation Server");
	}
}
