// Stand-in for Membrane's HTTP header set.
package com.predic8.membrane.core.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Header implements Iterable<HeaderField> {

	private final List<HeaderField> fields = new ArrayList<>();

	public void add(String name, String value) {
		fields.add(new HeaderField(name, value));
	}

	/** The value of the first field of that name (any case), or null. */
	public String getFirstValue(String name) {
		HeaderName n = new HeaderName(name);
		for (HeaderField f : fields) {
			if (f.getHeaderName().equals(n)) {
				return f.getValue();
			}
		}
		return null;
	}

	/** Every field of that name, in order. */
	public List<HeaderField> getValues(HeaderName name) {
		List<HeaderField> result = new ArrayList<>();
		for (HeaderField f : fields) {
			if (f.getHeaderName().equals(name)) {
				result.add(f);
			}
		}
		return result;
	}

	/** The Host header's value, or null. */
	public String getHost() {
		return getFirstValue("Host");
	}

	@Override
	public Iterator<HeaderField> iterator() {
		return fields.iterator();
	}
}
