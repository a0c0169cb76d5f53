/*
 * Scores a message field's text as web-form URL-encoded content. The inherited node-level check
 * delegates to the string-level check, which returns PATTERN_MATCH when the text, after optional
 * hex-to-ASCII decoding, consists entirely of name=value pairs, and zero otherwise.
 */
package com.talnoro.a3.http.webforms.urlencoded.content;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.contentrecognition.api.AbstractStringContentRecogniser;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All message parts that look like a string formatted like ?a=b&c=d but with any combination
 * of %-encoded characters and any number of name-value pairs
 */
public class WebFormUrlEncodedContentRecognition extends AbstractStringContentRecogniser {

	/**
	 * Confidence given when the pattern matched
	 */
	public static final int PATTERN_MATCH = 8;

	@Override
	public int getConfidence(MessageFieldNode node) {
		return super.getConfidence(node);
	}

	@Override
	public String getID() {
		return "webform.urlencoded.content.recognition";
	}

	@Override
	protected int getConfidence(String contents) {
		return patternMatch(contents) ? PATTERN_MATCH : 0;
	}

	private boolean patternMatch(String contents) {
		// Text of 8192 characters or more is rejected before any hex decoding, so the limit
		// applies to the raw, possibly hex-encoded form.
		final int maxLength = 8 * 1024;
		boolean match = false;
		try {
			if (contents == null || contents.length() >= maxLength) {
				return false;
			}
			
			if (GeneralUtils.isHexString(contents)) {
				contents = GeneralUtils.convertHexStringToString(contents, "ASCII");
			}
			
			String key = "[a-zA-Z0-9%+\\-_.*]+";
			String value = "[a-zA-Z0-9%+\\-_.*]*";
			String pattern = "(?:/)?(?:\\?)?";
			// Accepts, for example, "/?a=b&c=%20d" or "a=&b=c". A space, or any character outside
			// the key and value classes, makes matches() fail, because the whole string must fit
			// the pattern.
			pattern += "(" + key + "=" + value + ")+";
			pattern += "(&" + key + "=" + value + ")*";

			Pattern nameValuePairs = Pattern.compile(pattern);
			Matcher matcher = nameValuePairs.matcher(contents);
			if (matcher.matches()) {
				match = true;
			}

		} catch (GHException e) {
			// A GHException from either GeneralUtils helper is treated as no match, which gives
			// zero confidence.
			return false;
		}
		return match;
	}

}
