package com.talnoro.a3.http.dime.data;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiPartDimeInputStream extends FilterInputStream {

	private static final String READ_ALL[] = new String[] { (" * \u0000 ").intern() };
	private boolean closed = false;
	private boolean eos = false;
	private InputStream mainStream = null;
	private final List<DimePart> orderedParts = new ArrayList<DimePart>();
	private DimeDelimitedInputStream dimeDelimitedStream = null;
	private String contentId = null;

	public MultiPartDimeInputStream(InputStream is) throws IOException {
		super(null);
		mainStream = dimeDelimitedStream = new DimeDelimitedInputStream( is );
		contentId = dimeDelimitedStream.getContentId();
	}

	//
	// InputStream overrides
	//

	public void close() throws IOException {
		closed = true;
		mainStream.close();
	}

	public void mark(int readlimit) {
		if (!closed && !eos) {
			mainStream.mark(readlimit);
		}
	}

	public void reset() throws IOException {
		if (!closed) {
			mainStream.reset();
		}
	}

	public boolean markSupported() {
		if (!closed) {
			return mainStream.markSupported();
		} else {
			return false;
		}
	}

	public int available() throws IOException {
		return mainStream.available();
	}

	//
	// Parts extensions
	//

	private void addPart(DimePart part) {
		orderedParts.add(part);
	}

	private void readAll() throws Exception {
		readTillFound(READ_ALL);
	}

	public List<DimePart> getParts() throws Exception {
		readAll();
		return new ArrayList<DimePart>(orderedParts);
	}

	private void readTillFound(String[] id) throws IOException {
		if (dimeDelimitedStream == null) { return; }

		DimePart part;
		Object ret = null;

		if (dimeDelimitedStream != null) {
			do {
				String contentId = dimeDelimitedStream.getContentId();
				String type = dimeDelimitedStream.getType();
				DimeTypeNameFormat tnf = dimeDelimitedStream.getDimeTypeNameFormat();
				byte[] data = null;
				ByteArrayOutputStream os = null;
				try {
					os = new ByteArrayOutputStream();
					int b;
					while ((b = dimeDelimitedStream.read()) != -1){
						os.write(b);
					}
					data = os.toByteArray();
				} finally {
					if (os != null) {
						os.close();
					}
				}

				part = new DimePart(data, tnf, type, contentId);

				addPart(part);

				for (int i= id.length-1; ret == null && i > -1; i--) {
					if (contentId != null && id[i].equals(contentId)) {
						ret = part;
					}
				}
				dimeDelimitedStream = dimeDelimitedStream.getNextStream();
			} while (ret == null && dimeDelimitedStream != null);
		}
	}

	public String getContentLocation() {
		return null;
	}

	public String getContentId() {
		return contentId;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream is closed");
		} else if (eos) {
			return -1;
		}
		int read = mainStream.read(b, off, len);

		if (read < 0) {
			eos = true;
		}
		return read;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read() throws IOException {
		if (closed) {
			throw new IOException("Stream is closed");
		} else if (eos) {
			return -1;
		}
		int ret = mainStream.read();
		if (ret < 0) {
			eos = true;
		}
		return ret;
	}
}
