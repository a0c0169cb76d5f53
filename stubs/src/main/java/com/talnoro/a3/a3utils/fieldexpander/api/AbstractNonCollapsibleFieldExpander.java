// Stand-in for the host product's base of expanders whose fields stay expanded in the editor.
package com.talnoro.a3.a3utils.fieldexpander.api;

/** A field expander whose expanded fields the editor does not offer to collapse by hand. */
public abstract class AbstractNonCollapsibleFieldExpander extends AbstractFieldExpander {

	protected AbstractNonCollapsibleFieldExpander(FieldExpanderProperties properties) {
		super(properties);
	}
}
