// Stand-in for the host product's type plug-in interface.
package com.talnoro.type;

public interface TypePlugin {

	String EXTENSION_POINT_ID = "com.talnoro.type.TypePlugin";

	String getID();

	TypeList getSupporttedFieldTypes();

	TypeMapper getTypeMapper();
}
