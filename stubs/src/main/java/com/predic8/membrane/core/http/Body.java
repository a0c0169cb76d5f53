// Stand-in for Membrane's HTTP message body, read from the connection on demand.
package com.predic8.membrane.core.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a request still on its stream. With a Content-Length its length is known and its
 * stream ends after that many bytes; a chunked body has length -1 and its stream yields the
 * de-chunked data; with neither the body is empty.
 */
public class Body {

	private final InputStream in;
	private final int length;
	private final boolean chunked;

	Body(InputStream in, int length, boolean chunked) {
		this.in = in;
		this.length = length;
		this.chunked = chunked;
	}

	/** The Content-Length, or -1 when there is none. */
	public int getLength() {
		return length;
	}

	public InputStream getBodyAsStream() {
		if (length >= 0) {
			return new FixedLengthStream(in, length);
		}
		if (chunked) {
			return new ChunkedStream(in);
		}
		return new ByteArrayInputStream(new byte[0]);
	}

	private static final class FixedLengthStream extends InputStream {
		private final InputStream in;
		private int left;

		FixedLengthStream(InputStream in, int length) {
			this.in = in;
			this.left = length;
		}

		@Override
		public int read() throws IOException {
			if (left <= 0) {
				return -1;
			}
			int b = in.read();
			if (b >= 0) {
				left--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0) {
				return -1;
			}
			int n = in.read(b, off, Math.min(len, left));
			if (n > 0) {
				left -= n;
			}
			return n;
		}
	}

	private static final class ChunkedStream extends InputStream {
		private final InputStream in;
		private int left;
		private boolean done;

		ChunkedStream(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			if (done) {
				return -1;
			}
			if (left == 0) {
				String sizeLine = Request.readLine(in);
				if (sizeLine == null) {
					done = true;
					return -1;
				}
				int semi = sizeLine.indexOf(';');
				String size = (semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim();
				left = Integer.parseInt(size, 16);
				if (left == 0) {
					// trailers up to the blank line
					String trailer;
					do {
						trailer = Request.readLine(in);
					} while (trailer != null && !trailer.isEmpty());
					done = true;
					return -1;
				}
			}
			int b = in.read();
			if (b < 0) {
				done = true;
				return -1;
			}
			if (--left == 0) {
				Request.readLine(in); // CRLF after the chunk data
			}
			return b;
		}
	}
}
