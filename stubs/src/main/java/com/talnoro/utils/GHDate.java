// Stand-in for the host product's date value.
package com.talnoro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GHDate extends Date {

	private static final long serialVersionUID = 1L;

	public GHDate(long time) {
		super(time);
	}

	/** A date-time value for the given milliseconds since the epoch. */
	public static GHDate createDateTime(long time) {
		return new GHDate(time);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(this);
	}
}
