package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.utils.http.mimetypes.ContentTypeEncodingMatcher;

import java.nio.charset.StandardCharsets;

import javax.mail.internet.ContentType;

/**
 * The ContentTypeEncodingMatcher for form content types
 */
public class URLContentTypeEncodingMatcher implements ContentTypeEncodingMatcher {
	
	/**
	 * Compares only the base type, case-insensitively, so parameters such as charset do not affect
	 * the match.
	 */
	public boolean matches( ContentType contentType ) {
    	return contentType.getBaseType().equalsIgnoreCase("application/x-www-form-urlencoded"); //$NON-NLS-1$
	}
    
    @Override
	public String getEncoding(byte[] content) {
    	//there not much we can say about urlencoded form, because we don't know if it has nothing, just percent encoded symbols or any provided raw string
    	return null;
    }	
    
	public String getDefaultEncoding(){
    	return StandardCharsets.UTF_8.name();
    }
}
