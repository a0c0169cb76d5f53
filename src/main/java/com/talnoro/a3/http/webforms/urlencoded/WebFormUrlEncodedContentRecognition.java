/*
 * Scores text as urlencoded form data: 8 when it matches the pattern, 0 otherwise.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractStringContentRecogniser;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebFormUrlEncodedContentRecognition extends AbstractStringContentRecogniser {
	
	
	public static final int PATTERN_MATCH  = 8;
	
	public WebFormUrlEncodedContentRecognition() {
		super();
	}
	
	public String getID() {
		return "form_urlencoded"; //$NON-NLS-1$
	}
	
	protected int getConfidence(String contents) {
		return matches(contents) ? PATTERN_MATCH : 0;
	}
	

	/**
	 * Only text shorter than 8192 characters is tested, and hex text is first converted to an
	 * ASCII string; a conversion failure counts as no match. The pattern needs at least two
	 * name=value pairs joined by &. Names must be non-empty, values may be empty, and both use
	 * letters, digits and %+-_.* only. So "a=1&b=" matches, but a lone "a=1" does not.
	 */
	private boolean matches(String contents) {
		final int maxLength = 8192;
		
		boolean match = false;
		
		try {
			if ((contents != null) && (contents.length() < maxLength)) {
			
				if (GeneralUtils.isHexString(contents)) {
					contents = GeneralUtils.convertHexStringToString(contents, "ASCII");
				}
				
				String key = "[a-zA-Z0-9%+\\-_\\.*]+"; //$NON-NLS-1$
				String value = "[a-zA-Z0-9%+\\-_\\.*]*"; //$NON-NLS-1$
				
				String pattern = key + WebFormExpandUtils.FORM_DATA_NAME_VALUE_SPLITTER + value;
				pattern = pattern + "(" + WebFormExpandUtils.FORM_DATA_SPLITER + pattern + ")+";
				
				Pattern nameValuePairs = Pattern.compile(pattern);
				Matcher matcher = nameValuePairs.matcher(contents);
				if (matcher.matches()) {
					match = true;
				}
			}
		} catch (GHException e) {
			match = false;
		}

		return match;
	}
}
