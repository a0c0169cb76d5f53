// Stand-in for the host product's base of expanders whose fields the editor may collapse.
package com.talnoro.a3.a3utils.fieldexpander.api;

/** A field expander whose expanded fields the editor may collapse back to text by hand. */
public abstract class AbstractCollapsibleFieldExpander extends AbstractFieldExpander {

	protected AbstractCollapsibleFieldExpander(FieldExpanderProperties properties) {
		super(properties);
	}
}
