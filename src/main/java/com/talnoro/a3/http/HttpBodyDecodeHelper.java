package com.talnoro.a3.http;

import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.utils.EncodingTypes;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.message.HeaderGroup;

public class HttpBodyDecodeHelper {

	private final HeaderGroup headerGroup;
	private byte[] body;
	private final String encoding;

	public HttpBodyDecodeHelper(final HeaderGroup headerGroup, byte[] body, boolean removeBom) {
		this.headerGroup = headerGroup;
		// This must run before the BOM step, because removeBomIfNecessary compares against this
		// field; the encoding is therefore found from the body as received, with any BOM still
		// present.
		encoding = determineEncoding(headerGroup, body);
		this.body = removeBom ? removeBomIfNecessary(body) : body;
	}

	HeaderGroup getHeaderGroup() {
		return headerGroup;
	}

	byte[] getBody() {
		return body;
	}
	
	void setBody(byte[] body) {
		this.body = body;
	}

	String getEncoding() {
		return encoding;
	}
	
	/**
	 * Determines the encoding to be used for this body.  The charset of the Content-Type
	 * header is used first; without one the BOM decides, and without a BOM ISO-8859-1 is used.
	 */
	private String determineEncoding(HeaderGroup headerGroup, byte[]body) {
		try {
			String contentTypeCharset = HttpUtils.getCharsetForMimeType(headerGroup, body);
			if ( contentTypeCharset != null ) {
				return contentTypeCharset;
			}
			
			EncodingTypes.EncodingType encoding = EncodingTypes.getBomEncoding(body);
			if ( encoding == null ) {
				
				return "ISO-8859-1";
			}
			return encoding.getName();
		} catch (Exception e) {
			// Any failure while reading the header charset or the BOM falls back to ISO-8859-1
			// instead of failing construction.
			Logger.getLogger(HttpBodyDecodeHelper.class.getName()).log(Level.SEVERE, "Failed to get content type charset" , e); //$NON-NLS-1$
			return "ISO-8859-1";
		}
	}
	
	private byte[] removeBomIfNecessary( byte[] data ) {
		EncodingTypes.EncodingType encodingType = EncodingTypes.getBomEncoding( data );
		if ( encodingType != null ) {
			// The BOM is stripped only when the chosen encoding name starts with the BOM type's
			// name, ignoring case; a Content-Type charset that disagrees with the BOM leaves the
			// bytes untouched, and a failed removal is logged and returns the original array.
			if ( encoding.toLowerCase().startsWith( encodingType.getName().toLowerCase() ) ) {
				try {
					data = EncodingTypes.removeBom( data );
				}
				catch (Exception ex) {
					Logger.getLogger( HttpBodyDecodeHelper.class.getName() ).log( Level.SEVERE, "Exception caught trying to remove Byte Order Mark (BOM) from message body.", ex ); //$NON-NLS-1$
				}
			}
		}
		return data;
	}
}
