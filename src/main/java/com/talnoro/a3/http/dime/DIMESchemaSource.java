/*
 * Supplies the fixed DIME schema under DIMEConstants.SCHEMA_TYPE, loading its definition from a
 * GSC stylesheet resource found in the com.talnoro.http bundle.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

public class DIMESchemaSource extends FixedSchemaSource {
	
	private static final SchemaType ID = DIMEConstants.SCHEMA_TYPE;
	private static final String GSC_FILE = "stylesheets/com/talnoro/a3/http/dime/DIME.gsc";

	public DIMESchemaSource() {
		super(ID);
	}

	@Override
	protected URL getURL() {
		return EclipseUtils.findURL("com.talnoro.http", GSC_FILE);
	}

}
