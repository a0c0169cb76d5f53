// Stand-in for the host product's plain schema resource (a schema source read from a location).
package com.talnoro.ghTester.schema.gui;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

/** A schema resource of a given type, with the identity and proxy used to read its location. */
public class SimpleSchemaSourceDefinition extends SchemaSourceDefinition {

	private final String type;
	private IdentityProvider identityProvider;
	private ProxyExtension.ProxyDefinition proxyDefinition;

	public SimpleSchemaSourceDefinition(Project project, String type, SchemaSourceFactory factory) {
		super(project, factory);
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public SchemaSourceDefinition create(Project project) {
		return new SimpleSchemaSourceDefinition(project, type, getSchemaSourceFactory());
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
