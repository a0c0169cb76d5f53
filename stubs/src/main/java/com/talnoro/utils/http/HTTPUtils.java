// Stand-in for the host product's HTTP body and header helpers.
package com.talnoro.utils.http;

import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.mail.internet.MimeMultipart;

/** Header maps passed here are the transport's case-insensitive header maps. */
public final class HTTPUtils {

	/** The content codings the helpers can apply and undo. */
	public enum CompressionType {
		GZIP, DEFLATE, IDENTITY
	}

	private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s*=\\s*\"?([^\";\\s]+)\"?");
	private static final Pattern XML_ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	private HTTPUtils() {
	}

	/** A javax.mail multipart body becomes its bytes, and Content-Type takes its boundary; other bodies are unchanged. */
	public static Object transformMultipartMIME(Map<String, String> headers, Object body) {
		if (body instanceof MimeMultipart) {
			MimeMultipart mm = (MimeMultipart) body;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				mm.writeTo(out);
				headers.put("Content-Type", mm.getContentType().replaceAll("\\s*\\r?\\n\\s*", " "));
				return out.toByteArray();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot write the multipart body: " + e.getMessage(), e);
			}
		}
		return body;
	}

	/** A text body sent with "Content-Transfer-Encoding: hex" becomes the bytes it spells; that header is dropped. */
	public static Object recodeHexBody(Map<String, String> headers, Object body) {
		String cte = headers.get("Content-Transfer-Encoding");
		if (body instanceof String && "hex".equalsIgnoreCase(cte == null ? null : cte.trim())) {
			headers.remove("Content-Transfer-Encoding");
			return GeneralUtils.convertHexStringToBytes(((String) body).replaceAll("\\s", ""));
		}
		return body;
	}

	public static List<CompressionType> getCompressionTypes(String contentEncoding) {
		List<CompressionType> types = new ArrayList<>();
		if (contentEncoding != null) {
			for (String token : contentEncoding.split(",")) {
				String t = token.trim().toLowerCase(Locale.ROOT);
				if (t.equals("gzip") || t.equals("x-gzip")) {
					types.add(CompressionType.GZIP);
				} else if (t.equals("deflate")) {
					types.add(CompressionType.DEFLATE);
				} else if (t.equals("identity")) {
					types.add(CompressionType.IDENTITY);
				}
			}
		}
		return types;
	}

	/** Undoes the codings, last applied first; with nothing to undo the same array is returned. */
	public static byte[] decompressPayload(List<CompressionType> types, byte[] body) throws IOException {
		byte[] result = body;
		List<CompressionType> reversed = new ArrayList<>(types);
		Collections.reverse(reversed);
		for (CompressionType t : reversed) {
			if (t == CompressionType.GZIP) {
				result = readAll(new GZIPInputStream(new ByteArrayInputStream(result)));
			} else if (t == CompressionType.DEFLATE) {
				result = readAll(new InflaterInputStream(new ByteArrayInputStream(result)));
			}
		}
		return result;
	}

	public static boolean headerContainsCompressionEncoding(Map<String, String> headers) {
		for (CompressionType t : getCompressionTypes(headers.get("Content-Encoding"))) {
			if (t != CompressionType.IDENTITY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the codings the Content-Encoding of headers names, in order. requestHeaders are the
	 * headers of the request being answered (null when sending a request).
	 */
	public static byte[] doCompressionEncoding(Map<String, String> headers, Map<String, String> requestHeaders, byte[] body, boolean isReply) throws IOException {
		if (body == null) {
			return null;
		}
		byte[] result = body;
		for (CompressionType t : getCompressionTypes(headers.get("Content-Encoding"))) {
			if (t == CompressionType.IDENTITY) {
				continue;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (OutputStream z = t == CompressionType.GZIP ? new GZIPOutputStream(out) : new DeflaterOutputStream(out)) {
				z.write(result);
			}
			result = out.toByteArray();
		}
		return result;
	}

	public static boolean isContentChunked(Map<String, String> headers) {
		String te = headers.get("Transfer-Encoding");
		return te != null && te.toLowerCase(Locale.ROOT).contains("chunked");
	}

	/** As isContentChunked(headers); with removeHeader the Transfer-Encoding header leaves the map, for a client that frames the body itself. */
	public static boolean isContentChunked(Map<String, String> headers, boolean removeHeader) {
		boolean chunked = isContentChunked(headers);
		if (chunked && removeHeader) {
			headers.remove("Transfer-Encoding");
		}
		return chunked;
	}

	/** The Content-Type to send a text body with ("text/plain" when none is set) and its charset (null when none is known). */
	public static PairValue<String, String> getContentTypeWithCharset(Map<String, String> headers, String content) {
		String contentType = headers.get("Content-Type");
		if (contentType == null || contentType.trim().isEmpty()) {
			contentType = "text/plain";
		}
		byte[] bytes = content == null ? new byte[0] : content.getBytes(StandardCharsets.ISO_8859_1);
		return PairValue.of(contentType, getCharsetForMimeType(contentType, bytes));
	}

	/** Sets Content-Type to contentType, adding the charset when contentType has none. */
	public static void addContentTypeHeader(Map<String, String> headers, String contentType, String charset) {
		String value = contentType;
		if (charset != null && !CHARSET.matcher(contentType).find()) {
			value = contentType + "; charset=" + charset;
		}
		headers.put("Content-Type", value);
	}

	/** The charset parameter of contentType; else an XML body's declared encoding; else UTF-8 for JSON; else null. */
	public static String getCharsetForMimeType(String contentType, byte[] content) {
		if (contentType != null) {
			Matcher m = CHARSET.matcher(contentType);
			if (m.find()) {
				return m.group(1);
			}
		}
		String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
		if (content != null && (type.contains("xml") || type.isEmpty())) {
			String head = new String(content, 0, Math.min(content.length, 200), StandardCharsets.ISO_8859_1);
			Matcher m = XML_ENCODING.matcher(head);
			if (m.find()) {
				return m.group(1);
			}
		}
		if (type.contains("json")) {
			return "UTF-8";
		}
		return null;
	}

	public static String getMessageForHttpMethodRequiresBody(String method) {
		return "The HTTP method " + method + " requires a message body";
	}

	public static String getMessageForUnsupportedCharsetOnPublish(String charset) {
		return "Cannot publish the message: the charset " + charset + " is not supported";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}
}
