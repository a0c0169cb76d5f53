// Stand-in for the host product's description of the String field type.
package com.talnoro.type.stringType;

import com.talnoro.type.Type;

public class StringTypeInfo {

	public Type getType() {
		return StringType.getInstance();
	}
}
