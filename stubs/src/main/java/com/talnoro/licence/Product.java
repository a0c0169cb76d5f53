// Stand-in for the host product's product identity.
package com.talnoro.licence;

/** Which product is running. The stand-in is the plain product, not the agent. */
public final class Product {

	private static final Product PRODUCT = new Product("Integration Tester", false);

	private final String name;
	private final boolean agent;

	private Product(String name, boolean agent) {
		this.name = name;
		this.agent = agent;
	}

	public static Product getProduct() {
		return PRODUCT;
	}

	public String getName() {
		return name;
	}

	public boolean isAgent() {
		return agent;
	}
}
