package com.talnoro.a3.http.dime.data;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads one DIME record from a stream: the constructor reads its header, read() yields its payload
 * (chunks flagged CF are joined, padding is skipped) and returns -1 at its end, and getNextStream()
 * gives a stream for the following record, or null after the record flagged ME.
 */
public class DimeDelimitedInputStream extends InputStream {
	private final DataInputStream in;
	private final boolean first;
	private String id;
	private String type;
	private DimeTypeNameFormat typeNameFormat;
	private boolean chunked;
	private boolean end;
	private long remaining;
	private int padding;
	private boolean done;

	public DimeDelimitedInputStream(InputStream is) throws IOException {
		this(new DataInputStream(is), true);
	}

	private DimeDelimitedInputStream(DataInputStream in, boolean first) throws IOException {
		this.in = in;
		this.first = first;
		readHeader(false);
	}

	private void readHeader(boolean chunk) throws IOException {
		int b0;
		int b1;
		try {
			b0 = in.readUnsignedByte();
			b1 = in.readUnsignedByte();
		} catch (EOFException e) {
			throw new IOException("Not a DIME message: the record header is missing", e);
		}
		if ((b0 >>> 3) != DimePart.VERSION) {
			throw new IOException("Not a DIME message: unsupported version " + (b0 >>> 3));
		}
		boolean mb = (b0 & DimePart.MB) != 0;
		if (!chunk && mb != first) {
			throw new IOException("Not a DIME message: the MB flag is misplaced");
		}
		DimeTypeNameFormat tnf = DimeTypeNameFormat.parseByte((byte) (b1 >>> 4));
		if (tnf == null || (chunk != (tnf == DimeTypeNameFormat.NOCHANGE))) {
			throw new IOException("Not a DIME message: bad type name format " + (b1 >>> 4));
		}
		int optionsLength = in.readUnsignedShort();
		int idLength = in.readUnsignedShort();
		int typeLength = in.readUnsignedShort();
		long dataLength = in.readInt() & 0xFFFFFFFFL;
		skipFully(optionsLength + DimePart.padding(optionsLength));
		String recordId = readString(idLength);
		String recordType = readString(typeLength);
		if (!chunk) {
			id = recordId;
			type = recordType;
			typeNameFormat = tnf;
		}
		chunked = (b0 & DimePart.CF) != 0;
		end = (b0 & DimePart.ME) != 0;
		remaining = dataLength;
		padding = DimePart.padding(dataLength);
	}

	private String readString(int length) throws IOException {
		if (length == 0) {
			return null;
		}
		byte[] b = new byte[length];
		in.readFully(b);
		skipFully(DimePart.padding(length));
		return new String(b, StandardCharsets.UTF_8);
	}

	private void skipFully(int n) throws IOException {
		in.readFully(new byte[n]);
	}

	public String getContentId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public DimeTypeNameFormat getDimeTypeNameFormat() {
		return typeNameFormat;
	}

	@Override
	public int read() throws IOException {
		while (remaining == 0) {
			if (done) {
				return -1;
			}
			skipFully(padding);
			padding = 0;
			if (chunked) {
				readHeader(true);
			} else {
				done = true;
			}
		}
		remaining--;
		int b = in.read();
		if (b < 0) {
			throw new EOFException("DIME record data is truncated");
		}
		return b;
	}

	/**
	 * Skips what is left of this record and returns the next one, or null when this record ends
	 * the message.
	 */
	public DimeDelimitedInputStream getNextStream() throws IOException {
		while (read() != -1) {
			// skip the unread payload
		}
		return end ? null : new DimeDelimitedInputStream(in, false);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
