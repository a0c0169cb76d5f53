/*
 * A type plugin with ID "webform.message" that returns a new pass-through WebFormTypeMapper on
 * each call and null for supported field types.
 */
package com.talnoro.a3.http.webforms.types;

import com.talnoro.a3.a3utils.TypePlugin;
import com.talnoro.type.TypeList;
import com.talnoro.type.TypeMapper;

public class WebFormTypePlugin implements TypePlugin {

	public WebFormTypePlugin() {
	}

	@Override
	public TypeList getSupporttedFieldTypes() {
		return null;
	}

	@Override
	public String getID() {
		return "webform.message";
	}

	@Override
	public TypeMapper getTypeMapper() {
		return new WebFormTypeMapper();
	}

}
