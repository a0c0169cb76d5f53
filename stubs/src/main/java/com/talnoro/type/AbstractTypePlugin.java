// Stand-in for the host product's base class of a formatter's type plug-in.
package com.talnoro.type;

import java.util.Set;

/**
 * A type plug-in for one message formatter: its id is the formatter's id and its supported types
 * are those the subclass lists.
 */
public abstract class AbstractTypePlugin implements TypePlugin {

	public abstract Set<Type> getTypes();

	public abstract String getMessageFormatterID();

	@Override
	public String getID() {
		return getMessageFormatterID();
	}

	@Override
	public TypeList getSupporttedFieldTypes() {
		return new TypeList(getTypes());
	}

	@Override
	public TypeMapper getTypeMapper() {
		return new TypeMapper() {
		};
	}
}
