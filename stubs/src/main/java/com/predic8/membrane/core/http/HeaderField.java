// Stand-in for Membrane's HTTP header field.
package com.predic8.membrane.core.http;

public class HeaderField {

	private final HeaderName headerName;
	private final String value;

	public HeaderField(String name, String value) {
		this(new HeaderName(name), value);
	}

	public HeaderField(HeaderName headerName, String value) {
		this.headerName = headerName;
		this.value = value;
	}

	public HeaderName getHeaderName() {
		return headerName;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return headerName + ": " + value;
	}
}
