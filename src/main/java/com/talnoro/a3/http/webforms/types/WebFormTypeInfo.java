/*
 * A string type info subclass that adds nothing to StringTypeInfo.
 */
package com.talnoro.a3.http.webforms.types;

import com.talnoro.type.stringType.StringTypeInfo;

public class WebFormTypeInfo extends StringTypeInfo {
	public WebFormTypeInfo() {
	}
}
