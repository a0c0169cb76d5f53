// Stand-in for the host product's immutable pair.
package com.talnoro.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class PairValue<F, S> {

	private final F first;
	private final S second;

	private PairValue(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> PairValue<F, S> of(F first, S second) {
		return new PairValue<>(first, second);
	}

	/** The second values of the pairs, in order. */
	public static <S> List<S> getSeconds(Collection<? extends PairValue<?, S>> pairs) {
		List<S> result = new ArrayList<>();
		for (PairValue<?, S> p : pairs) {
			result.add(p.getSecond());
		}
		return result;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PairValue)) {
			return false;
		}
		PairValue<?, ?> p = (PairValue<?, ?>) o;
		return Objects.equals(first, p.first) && Objects.equals(second, p.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
