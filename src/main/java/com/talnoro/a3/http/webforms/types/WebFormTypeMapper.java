/*
 * A type mapper that returns each primitive type as given and ignores the list of eligible types.
 */
package com.talnoro.a3.http.webforms.types;

import com.talnoro.type.Type;
import com.talnoro.type.TypeList;
import com.talnoro.type.TypeMapper;

public class WebFormTypeMapper implements TypeMapper {

	public WebFormTypeMapper() {
	}

	@Override
	public Type mapPrimitiveType(TypeList eligableTypes, Type t) {
		return t;
	}

}
