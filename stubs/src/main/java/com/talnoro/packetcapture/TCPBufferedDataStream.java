// Stand-in for the host product's captured TCP byte stream.
package com.talnoro.packetcapture;

import com.talnoro.utils.datetime.timeprovider.TimeProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/** Bytes of one direction of a captured connection, with the capture time of the latest data. */
public class TCPBufferedDataStream extends InputStream implements TimeProvider {

	private final LinkedList<byte[]> chunks = new LinkedList<>();
	private byte[] current;
	private int pos;
	private boolean closed;
	private long time = System.currentTimeMillis();

	/** Adds captured bytes seen at captureTime. */
	public synchronized void append(byte[] data, long captureTime) {
		chunks.add(data.clone());
		time = captureTime;
		notifyAll();
	}

	@Override
	public synchronized int read() throws IOException {
		while (current == null || pos >= current.length) {
			if (!chunks.isEmpty()) {
				current = chunks.removeFirst();
				pos = 0;
			} else if (closed) {
				return -1;
			} else {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException(e);
				}
			}
		}
		return current[pos++] & 0xff;
	}

	/** Hands out what has been captured so far, up to len bytes; waits only for the first. */
	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int c = read();
		if (c < 0) {
			return -1;
		}
		b[off] = (byte) c;
		int n = Math.min(len - 1, current.length - pos);
		System.arraycopy(current, pos, b, off + 1, n);
		pos += n;
		return n + 1;
	}

	@Override
	public synchronized int available() {
		int n = current == null ? 0 : current.length - pos;
		for (byte[] c : chunks) {
			n += c.length;
		}
		return n;
	}

	@Override
	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	@Override
	public synchronized long getCurrentTime() {
		return time;
	}
}
