// Stand-in for the host product's Kerberos client settings.
package com.talnoro.a3.a3utils.kerberos;

import com.talnoro.config.Config;

/** Kerberos settings read from a Config (null gives the defaults: disabled). */
public class KerberosSettings {

	private boolean enabled;
	private boolean sso;
	private boolean custom;
	private String realm = "";
	private String kdc = "";
	private String location = "";
	private String principal = "";
	private String password = "";

	public KerberosSettings(Config config) {
		if (config != null) {
			enabled = config.getBoolean("enabled", false);
			sso = config.getBoolean("sso", false);
			custom = config.getBoolean("custom", false);
			realm = config.getString("realm", "");
			kdc = config.getString("kdc", "");
			location = config.getString("location", "");
			principal = config.getString("principal", "");
			password = config.getString("password", "");
		}
	}

	public void saveState(Config config) {
		config.set("enabled", enabled);
		config.set("sso", sso);
		config.set("custom", custom);
		config.set("realm", realm);
		config.set("kdc", kdc);
		config.set("location", location);
		config.set("principal", principal);
		config.set("password", password);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the operating system's login is used (single sign-on). */
	public boolean isSSO() {
		return sso;
	}

	/** Whether a custom krb5 configuration file (getLocation) is used. */
	public boolean isCustom() {
		return custom;
	}

	public String getRealm() {
		return realm;
	}

	public String getKDC() {
		return kdc;
	}

	public String getLocation() {
		return location;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getPassword() {
		return password;
	}
}
