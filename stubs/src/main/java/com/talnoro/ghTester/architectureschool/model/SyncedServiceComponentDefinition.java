// Stand-in for the host product's synced service component resource (an API definition to sync).
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.LocationType;

/**
 * A service component synchronised from a definition at a location (a file, or a URL kept as
 * "locationURI"), with the identity and proxy used to read it.
 */
public class SyncedServiceComponentDefinition extends EditableResource {

	private final SyncedServiceComponentFactory factory;
	private LocationType locationType;
	private String location;
	private IdentityProvider identityProvider;
	private ProxyExtension.ProxyDefinition proxyDefinition;

	public SyncedServiceComponentDefinition(Project project, SyncedServiceComponentFactory factory) {
		super(project);
		this.factory = factory;
	}

	/**
	 * A new resource of the factory's type at the location: a URL location when it has a URL
	 * scheme or the factory forces URLs, a file otherwise. Its name is the factory's description.
	 */
	public static EditableResource setLocation(SyncedServiceComponentFactory factory, Project project, String location) {
		SyncedServiceComponentDefinition definition = factory.create(project);
		boolean url = location.matches("(?i)^(https?|ftp)://.*");
		definition.setLocation(url || factory.getForceURL() ? LocationType.URL : LocationType.FILE, location);
		definition.setName(factory.getDisplayDescription(definition));
		return definition;
	}

	@Override
	public String getType() {
		return factory.getType();
	}

	public void setLocation(LocationType locationType, String location) {
		this.locationType = locationType;
		this.location = location;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public String getLocation() {
		return location;
	}

	/** Writes "locationtype" and a "location" (file) or "locationURI" child holding the location. */
	public void saveResourceState(Config config) {
		if (locationType == null) {
			return;
		}
		config.set("locationtype", locationType);
		Config child = config.createNew(locationType == LocationType.FILE ? "location" : "locationURI");
		child.setTextValue(location);
		config.addChild(child);
	}

	public IdentityProvider getIdentityProvider() {
		return identityProvider;
	}

	public void setIdentityProvider(IdentityProvider identityProvider) {
		this.identityProvider = identityProvider;
	}

	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return proxyDefinition;
	}

	public void setProxyDefinition(ProxyExtension.ProxyDefinition proxyDefinition) {
		this.proxyDefinition = proxyDefinition;
	}
}
