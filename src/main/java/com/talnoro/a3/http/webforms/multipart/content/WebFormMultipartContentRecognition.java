/*
 * Scores content for the multipart form-data format: the input arrives as a hex string, only its
 * first 2048 hex characters are decoded as ISO-8859-1 text, and finding a Content-Disposition
 * header with the form-data value gives confidence 8, anything else 0.
 */
package com.talnoro.a3.http.webforms.multipart.content;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractStringContentRecogniser;
import com.talnoro.a3.http.webforms.multipart.WebFormMultipartPluginConstants;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

public class WebFormMultipartContentRecognition extends AbstractStringContentRecogniser {

	private static final int MAX_READ_LEN = 2048;

	@Override
	public String getID() {
		return "webform.multipart.content.recognition";
	}

	@Override
	protected int getConfidence(String hexContents) {
		return patternMatch(hexContents) ? 8 : 0;
	}

	private boolean patternMatch(String hexContents) {
		boolean match = false;
		try {
			if (hexContents == null || !GeneralUtils.isHexString(hexContents)) {
				return match;
			}

			// Two hex characters make one byte, so a 5000-character input is checked only within
			// its first 1024 bytes.
			int len = Math.min(hexContents.length(), MAX_READ_LEN);
			String contents = GeneralUtils.convertHexStringToString(hexContents.substring(0, len), "ISO-8859-1");

			if (contents.contains("Content-Disposition: " + WebFormMultipartPluginConstants.CONTENT_DISPOSITION_FORMDATA)) {
				match = true;
			}

		} catch (final GHException e) {
			// A failed hex conversion counts as no match rather than escaping to the caller.
			match = false;
		}

		return match;
	}

}
