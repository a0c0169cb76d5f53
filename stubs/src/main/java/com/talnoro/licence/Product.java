// Stand-in for the host product's product identity.
package com.talnoro.licence;

/** Which product is running. The stand-in is the plain product, not the agent. */
public final class Product {

	private static final Product PRODUCT = new Product(false);

	private final boolean agent;

	private Product(boolean agent) {
		this.agent = agent;
	}

	public static Product getProduct() {
		return PRODUCT;
	}

	public boolean isAgent() {
		return agent;
	}
}
