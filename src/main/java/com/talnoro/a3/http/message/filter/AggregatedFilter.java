/*
 * ANDs a collection of filters: the constructor chains each child's condition into one, accept
 * stops at the first child that rejects, and the part counts are summed over the children so two
 * aggregates can be ranked.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.predic8.membrane.core.http.Request;

import java.util.Collection;

import org.apache.hc.core5.http.message.HeaderGroup;

/**
 * This filter is the equivalent to an AND:ing
 * of other filters.
 */
public class AggregatedFilter extends AbstractFilter {

	/**
	 * Held by reference, not copied; an empty collection accepts everything and leaves the
	 * condition null.
	 */
	private final Collection<AbstractFilter> filters;

	public AggregatedFilter(Collection<AbstractFilter> filters) {
		this.filters = filters;
		for (AbstractFilter abstractFilter : filters) {
			addCondition(abstractFilter.toCondition());
		}
	}

	@Override
	public boolean accept(Request reqMsg) {
		for (AbstractFilter f : this.filters) {
			if (!f.accept(reqMsg)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
		for (AbstractFilter f : this.filters) {
			if (!f.accept(requestLine, headers, body)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Positive when this filter has more parts and negative when it has fewer, with header parts
	 * breaking ties. For 3 parts against 2 the result is 1; for 2 against 2, with 1 header part
	 * against 0, it is also 1.
	 */
	public int comparePriority(AggregatedFilter other) {
		if (other.getNumberOfFilterParts() != getNumberOfFilterParts()) {
			return getNumberOfFilterParts() - other.getNumberOfFilterParts();
		}

		if (other.getNumberOfHeaderFilterParts() != getNumberOfHeaderFilterParts()) {
			return getNumberOfHeaderFilterParts() - other.getNumberOfHeaderFilterParts();
		}

		return 0;
	}

	@Override
	public int getNumberOfFilterParts() {
		int c = 0;

		for (AbstractFilter f : this.filters) {
			c += f.getNumberOfFilterParts();
		}

		return c;
	}

	@Override
	public int getNumberOfHeaderFilterParts() {
		int c = 0;

		for (AbstractFilter f : this.filters) {
			c += f.getNumberOfHeaderFilterParts();
		}

		return c;
	}

}
