package com.talnoro.http.rest.sync;

/**
 * Accumulates the text representations of the parts being compared. Two CompareInfo values match
 * when their accumulated strings match.
 */
public class CompareInfo {

	private final StringBuilder stringBuilder;

	private CompareInfo() {
		stringBuilder = new StringBuilder();
	}

	public static CompareInfo newBuilder() {
		return new CompareInfo();
	}

	/** @return {@code this} if fluent interface is required */
	public CompareInfo add(Object object) {
		this.stringBuilder.append(object);
		return this;
	}

	/** @return {@code this} if fluent interface is required */
	public CompareInfo add(CompareInfo compInfo) {
		// Appends the other builder's current text as it is at this moment. Later additions to
		// compInfo are not reflected here.
		this.stringBuilder.append(compInfo.toString());
		return this;
	}

	/**
	 * Returns String.hashCode of the text as a decimal string. Different texts can collide.
	 */
	public String toHashCode() {
		return String.valueOf(stringBuilder.toString().hashCode());
	}

	@Override
	public String toString() {
		return this.stringBuilder.toString();
	}

}
