/*
 * Supplies the fixed MIME schema under MIMEConstants.SCHEMA_TYPE, loading its definition from a
 * GSC stylesheet resource found in the com.talnoro.http bundle.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class MIMESchemaSource extends FixedSchemaSource {

	private static final String GSC_FILE = "stylesheets/com/talnoro/a3/http/mime/MIME.gsc";

	public MIMESchemaSource() {
		super(MIMEConstants.SCHEMA_TYPE);
	}

	@Override
	protected URL getURL() {
		return EclipseUtils.findURL("com.talnoro.http", GSC_FILE);
	}
}
