package com.talnoro.a3.http;

/**
 * A received HTTP body as handed to the "MIME Content" formatter: its content type, the charset
 * its text is decoded with, and its bytes.
 */
public class MimeBodyContent {
	private final String contentType;
	private final String textCharSet;
	private final byte[] bytes;

	public MimeBodyContent(String contentType, String textCharSet, byte[] bytes) {
		this.contentType = contentType;
		this.textCharSet = textCharSet;
		this.bytes = bytes;
	}

	public String getContentType() {
		return contentType;
	}

	public String getTextCharSet() {
		return textCharSet;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
