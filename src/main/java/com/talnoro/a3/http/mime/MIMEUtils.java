/*
 * Static helpers for MIME handling in HTTP messages. They find enclosing part nodes in a
 * message-field tree and name them with dotted index paths, extract "__PART n.m__" references from
 * text, build Content-ID values, classify header groups as MIME, multipart, S/MIME or OData batch,
 * and decide whether a JavaMail body part is plain ASCII text. getMagicTagName climbs the tree
 * through getPart, which matches nodes with nodeIdentity. isOdataBatchMessage builds on
 * isMimeMessage, which builds on isMultipart and isSMimeMessage. isTextualPart and
 * allSubPartsAreTextual recurse into each other for nested multiparts, and the only shared mutable
 * state is the id counter.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.http.ContentTypeMapper;
import com.talnoro.a3.http.HttpTextMessageConverter;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.http.HTTPUtils;
import com.google.common.base.CharMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;

import org.apache.hc.core5.http.message.HeaderGroup;

public class MIMEUtils {
	/**
	 * Matches references such as "__PART 1__" or "__PART 0.2__"; the reluctant group still takes
	 * every dotted index because the trailing "__" must follow.
	 */
	public static final Pattern MAGIC_TAG_REF = Pattern.compile("__PART \\d+(\\.\\d+)*?__");

	/**
	 * DOTALL lets a Content-Type value that spans line breaks still match, and CASE_INSENSITIVE
	 * accepts "Multipart/Mixed".
	 */
	public static final Pattern MUTLIPART_CONTENT_TYPE_PATTERN = Pattern.compile("^multipart.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Reluctant, so each block ends at the first closing marker; DOTALL lets a block span many
	 * lines.
	 */
	public static final Pattern MAGIC_TAG_BLOCK = Pattern.compile("---DYNAMIC_CONTENT.*?DYNAMIC_CONTENT---", Pattern.DOTALL);

	private static int S_id = 0;

	/**
	 * Walks up from node itself and returns the first ancestor named "part" in the MIME schema
	 * whose assocDefID is one of partRootIDs. It returns null at the tree root, at a node with the
	 * "mime_nodeformatter" formatter, and, when allowHeaderHierarchy is false, at any header node,
	 * so a search never crosses those boundaries.
	 */
	static MessageFieldNode getPart(final MessageFieldNode node, final boolean allowHeaderHierarchy, final String ... partRootIDs) {

		if(node == null) {
			return null;
		}

		if("mime_nodeformatter".equals(node.getNodeFormatter())) {
			return null;
		}

		if(allowHeaderHierarchy == false && nodeIdentity(node, "header", "text_header", "binary_header", "multipart_header")) {
			return null;
		}

		if(nodeIdentity(node, "part", partRootIDs)) {
			return node;
		}

		return getPart((MessageFieldNode)node.getParent(), allowHeaderHierarchy, partRootIDs);
	}

	/**
	 * @return the discovered set of magic tag references (never null)
	 */
	static Set<String> extractMagicTagRefs(final String value) {
		if (value != null) {
			final Set<String> ret = new HashSet<>();
			try {
				final Matcher matcher = MAGIC_TAG_REF.matcher(value);
				while (matcher.find()) {
					ret.add(matcher.group());
				}
				return ret;
			} catch (final Exception e) {
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Builds the dotted index path of part and its enclosing parts. Example: a part at index 2
	 * whose nearest enclosing root part has index 0, itself with no enclosing part, yields "PART
	 * 0.2", which is the text of "__PART 0.2__" without the underscores.
	 */
	static String getMagicTagName(final MessageFieldNode part) {
		final StringBuilder b = new StringBuilder();

		MessageFieldNode currentPart = part;
		while(currentPart != null) {
			final MessageFieldNode parent = (MessageFieldNode)currentPart.getParent();
			b.insert(0, Integer.toString(currentPart.getIndex()));

			// Header nodes end the climb here because allowHeaderHierarchy is false.
			currentPart = getPart(parent, false, "text_root", "binary_root", "multipart_root");
			if (currentPart != null) {
				b.insert(0, '.');
			}
		}
		return new StringBuilder("PART ").append(b.toString()).toString();
	}

	/**
	 * True only when the name, the MIME schema name and one of the given association ids all
	 * match.
	 */
	private static boolean nodeIdentity(final MessageFieldNode node, final String searchName, final String... searchADID) {
		final String name = node.getName();
		final String schemaName = node.getSchemaName();
		final String assocDefID = node.getAssocDefID();

		if(searchName.equals(name)) {
			if(MIMEConstants.SCHEMA_TYPE.text().equals(schemaName)) {
				if(Arrays.asList(searchADID).contains(assocDefID)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Produces "<buffer hash>.<counter>.<millis>.Tester.<address>"; the synchronized counter keeps
	 * two values made in the same millisecond distinct within one JVM.
	 */
	static String getUniqueContentIDValue(final Session session)
	{
		String s = null;
		// When the session yields no local address, a fixed local address is used instead.
		final InternetAddress internetaddress = InternetAddress.getLocalAddress(session);
		if(internetaddress != null)
		{
			s = internetaddress.getAddress();
		} else
		{
			s = "testeruser@localhost";
		}
		final StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append(stringbuffer.hashCode()).append('.').append(getUniqueId()).append('.').append(System.currentTimeMillis()).append('.').append("Tester.").append(s);
		return stringbuffer.toString();
	}

	public static boolean isMultipartContentType(final String contentType) {
		return MUTLIPART_CONTENT_TYPE_PATTERN.matcher(contentType).matches();
	}

	/**
	 * Synchronized on the class so concurrent callers never receive the same value; after
	 * Integer.MAX_VALUE calls the int wraps to negative.
	 */
	private static synchronized int getUniqueId()
	{
		return S_id++;
	}

	/**
	 * Any failure in the lookup or the match, such as a null Content-Type reaching the matcher, is
	 * logged at INFO and reported as not multipart.
	 */
	public static boolean isMultipart(final HeaderGroup headers) {
		try {
			return isMultipartContentType(HttpUtils.getContentType(headers));
		} catch (final Exception ex) {
			Logger.getLogger(HttpTextMessageConverter.class.getName()).log(Level.INFO, "Failed to lookup Content-Type header", ex);
			return false;
		}
	}

	public static boolean isMimeMessage(final HeaderGroup headers) {
		try {
			// The header check comes first and short-circuits, so a message with MIME-Version
			// needs no Content-Type lookup.
			if (headers.containsHeader("MIME-Version")
					|| isMultipart(headers)
					|| isSMimeMessage(HttpUtils.getContentType(headers))) {
				return true;
			}
		} catch (final Exception e) {
			Logger.getLogger(HttpTextMessageConverter.class.getName()).log(Level.INFO, "Failed to lookup Content-Type header", e);
		}

		return false;
	}

	public static boolean isOdataBatchMessage(final HeaderGroup headers) {
		final boolean isMime = isMimeMessage(headers);
		final boolean hasOdataVersion = headers.containsHeader("OData-Version");

		if (isMime && hasOdataVersion) {
			return true;
		}
		return false;
	}

	/**
	 * Signed and encrypted S/MIME are both recognised by a case-insensitive prefix of the
	 * Content-Type, so parameters after the type do not matter.
	 */
	public static boolean isSMimeMessage(final String value) {
		if (isSignedMimeContentType(value) || isEncryptedMimeContentType(value)) {
			return true;
		}
		return false;
	}

	public static boolean isSignedMimeContentType(final String value) {
		if (value != null && value.toLowerCase().startsWith("multipart/signed")) {
			return true;
		}
		return false;
	}

	public static boolean isEncryptedMimeContentType(final String value) {
		if (value != null && value.toLowerCase().startsWith("application/pkcs7-mime")) {
			return true;
		}
		return false;
	}

	/**
	 * Only the first Content-Transfer-Encoding header counts; a 7bit-safe one returns true without
	 * reading the body.
	 */
	public static boolean isTextualPart(final BodyPart part) throws MessagingException, IOException {
		final String[] cteHeaders = part.getHeader("Content-Transfer-Encoding");
		if (cteHeaders != null && cteHeaders.length > 0 ) {
			final String cte = cteHeaders[0];
			// A 7bit-safe transfer encoding is treated as textual
			if (is7bitEncoded(cte)) {
				return true;
			}
		}

		if (isEncryptedMimeContentType(part.getContentType())) {
			return false;
		}

		// A multipart is textual only if every nested part is, checked recursively.
		if (part.isMimeType("multipart/*")) {
			if (!allSubPartsAreTextual(part)) {
				return false;
			}
		} else {
			if (!ContentTypeMapper.INSTANCE.isText(part.getContentType())) {
				return false;
			}
			// Reads the whole body, decodes it with the detected charset or ISO-8859-1 as
			// fallback, and requires every char to be ASCII. Example: "café" encoded as UTF-8
			// decodes to a non-ASCII 'é', so the part is not textual.
			try(InputStream is = part.getInputStream()){
				final byte[] content = StreamUtils.streamToBytes( is );
				String charset = HTTPUtils.getCharsetForMimeType(part.getContentType(), content);
				if (charset == null) {
					charset = StandardCharsets.ISO_8859_1.displayName();
				}

				final String contentAsString = new String( content, charset );
				if( !CharMatcher.ascii().matchesAllOf( contentAsString ) ) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true if the specified content transfer encoding is one that yields 7bit aka 'US-ASCII' content.
	 *
	 * @param ith
	 *            The content transfer encoding to test
	 * @return a boolean indicating whether the encoding is identifiable as {@code US-ASCII} aka 7 bit
	 */
	public static boolean is7bitEncoded(final String ith) {
		if (ith != null) {
			switch (ith.toLowerCase()) {
				case "7bit":
				case "base64":
				case "quoted-printable":
					return true;
				default:
					return false;
			}
		}
		return false;
	}

	/**
	 * Content that is not a Multipart, and a multipart with no parts, both count as textual.
	 */
	private static boolean allSubPartsAreTextual(final Part p) throws IOException, MessagingException {
			final Object content = p.getContent();
			if (content instanceof Multipart) {
				final Multipart mp = (Multipart)content;
			    for (int i = 0; i < mp.getCount(); i++) {
			        if (!isTextualPart(mp.getBodyPart(i))) {
			        	return false;
			        }
			    }
			}
		return true;
	}
}
