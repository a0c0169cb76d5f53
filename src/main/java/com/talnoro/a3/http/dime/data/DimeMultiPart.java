package com.talnoro.a3.http.dime.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of DIME records written as one message: MB on the first record, ME on the last.
 */
public class DimeMultiPart {
	private final List<DimePart> parts = new ArrayList<DimePart>();

	public void addBodyPart(DimePart part) {
		parts.add(part);
	}

	public void write(OutputStream os) throws IOException {
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).write(os, i == 0, i == parts.size() - 1);
		}
	}
}
