// Stand-in for Membrane's HTTP request, read from a stream.
package com.predic8.membrane.core.http;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a request line and headers byte by byte, so the body stays on the stream until its
 * {@link Body} is read.
 */
public class Request {

	private String method;
	private String uri;
	private String version;
	private final Header header = new Header();
	private Body body = new Body(InputStream.nullInputStream(), -1, false);

	/**
	 * Reads the request line and headers from in. Empty lines before the request line are
	 * skipped; a stream that ends first gives EOFException.
	 */
	public void read(InputStream in, boolean createBody) throws IOException {
		String line;
		do {
			line = readLine(in);
			if (line == null) {
				throw new EOFException("The stream ended before a request line");
			}
		} while (line.isEmpty());
		String[] parts = line.split(" ");
		if (parts.length != 3 || !parts[2].startsWith("HTTP/")) {
			throw new IOException("Not an HTTP request line: " + line);
		}
		method = parts[0];
		uri = parts[1];
		version = parts[2].substring("HTTP/".length());

		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon <= 0) {
				throw new IOException("Not a header line: " + line);
			}
			header.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}

		if (createBody) {
			String contentLength = header.getFirstValue("Content-Length");
			String transferEncoding = header.getFirstValue("Transfer-Encoding");
			int length = contentLength == null ? -1 : Integer.parseInt(contentLength.trim());
			boolean chunked = transferEncoding != null && transferEncoding.toLowerCase().contains("chunked");
			body = new Body(in, chunked ? -1 : length, chunked);
		}
	}

	/** One line without its CR LF (or LF), ISO-8859-1; null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				byte[] bytes = line.toByteArray();
				int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
				return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
			}
			line.write(b);
		}
		return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	public String getMethod() {
		return method;
	}

	/** The request target as sent: path and query. */
	public String getPathAndQuery() {
		return uri;
	}

	/** The protocol version, e.g. "1.1". */
	public String getVersion() {
		return version;
	}

	public Header getHeader() {
		return header;
	}

	public Body getBody() {
		return body;
	}
}
