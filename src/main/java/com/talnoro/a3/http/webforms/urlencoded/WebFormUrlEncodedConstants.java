/*
 * Holds the default charset and default charset field name for urlencoded forms, localized titles
 * for the encoding settings, and the property keys that hold the chosen charset and inline charset
 * field.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.http.nls.GHMessages;

public final class WebFormUrlEncodedConstants {

	public static final String DEFAULT_CHARSET = "UTF-8"; //$NON-NLS-1$
	public static final String DEFAULT_CHARSET_FIELD = "_charset_"; //$NON-NLS-1$

    private WebFormUrlEncodedConstants() {
    	super();
    }

    public static final String ENCODING_TITLE		= GHMessages.WebFormUrlEncodedConstants_EncodingTitle;
    
    public static final String INLINE_FIELD			= GHMessages.WebFormUrlEncodedConstants_EncodingFieldTitle;
    
    public static final String CHARSET_PROPERTY = "charset_property"; //$NON-NLS-1$
    public static final String INLINE_CHARSET_FIELD_PROPERTY = "inline_charset_field_property"; //$NON-NLS-1$

    
}
