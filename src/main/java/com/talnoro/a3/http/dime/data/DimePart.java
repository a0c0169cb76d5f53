package com.talnoro.a3.http.dime.data;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One DIME record: its payload, type-name format, type and optional id. It writes itself as a
 * 12-byte header followed by the id, type and data, each padded to a multiple of 4 bytes.
 */
public class DimePart {
	static final int VERSION = 1;
	static final byte MB = 0x04;
	static final byte ME = 0x02;
	static final byte CF = 0x01;

	private final byte[] data;
	private final DimeTypeNameFormat typeNameFormat;
	private final String type;
	private final String id;

	public DimePart(byte[] data, DimeTypeNameFormat typeNameFormat, String type, String id) {
		this.data = data == null ? new byte[0] : data;
		this.typeNameFormat = typeNameFormat;
		this.type = type;
		this.id = id;
	}

	public byte[] getData() {
		return data;
	}

	public DimeTypeNameFormat getTypeNameFormat() {
		return typeNameFormat;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * Writes this record; first and last set the MB and ME flags.
	 */
	void write(OutputStream os, boolean first, boolean last) throws IOException {
		byte[] idBytes = id == null ? new byte[0] : id.getBytes(StandardCharsets.UTF_8);
		byte[] typeBytes = type == null || typeNameFormat == DimeTypeNameFormat.NODATA ? new byte[0] : type.getBytes(StandardCharsets.UTF_8);
		byte[] payload = typeNameFormat == DimeTypeNameFormat.NODATA ? new byte[0] : data;
		if (idBytes.length > 0xFFFF || typeBytes.length > 0xFFFF) {
			throw new IOException("DIME record id or type is longer than 65535 bytes");
		}
		os.write((VERSION << 3) | (first ? MB : 0) | (last ? ME : 0));
		os.write((typeNameFormat == null ? DimeTypeNameFormat.UNKNOWN : typeNameFormat).toByte() << 4);
		writeShort(os, 0);
		writeShort(os, idBytes.length);
		writeShort(os, typeBytes.length);
		writeShort(os, payload.length >>> 16);
		writeShort(os, payload.length & 0xFFFF);
		writePadded(os, idBytes);
		writePadded(os, typeBytes);
		writePadded(os, payload);
	}

	private static void writeShort(OutputStream os, int v) throws IOException {
		os.write((v >>> 8) & 0xFF);
		os.write(v & 0xFF);
	}

	private static void writePadded(OutputStream os, byte[] b) throws IOException {
		os.write(b);
		os.write(new byte[padding(b.length)]);
	}

	static int padding(long length) {
		return (int) ((4 - (length % 4)) % 4);
	}
}
