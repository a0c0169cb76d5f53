// Stand-in for the host product's field-building settings used while a field expander expands.
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.PairValue;

import java.util.Iterator;

/**
 * Settings tied to one expansion: they answer from the wrapped base settings unless a subclass
 * overrides, and give access to the expansion's ExpandSettings.
 */
public class ExpandMessageFieldNodeSettings extends MessageFieldNodeSettings {

	private final ExpandSettings m_delegate;
	private final MessageFieldNodeSettings m_base;

	public ExpandMessageFieldNodeSettings(ExpandSettings delegate) {
		this(delegate, delegate.getMessageFieldNodeSettings() == null ? MessageFieldNodeSettings.NONE : delegate.getMessageFieldNodeSettings());
	}

	public ExpandMessageFieldNodeSettings(ExpandSettings delegate, MessageFieldNodeSettings base) {
		m_delegate = delegate;
		m_base = base;
	}

	public ExpandSettings delegate() {
		return m_delegate;
	}

	@Override
	public int getOverridingOccurences(MessageFieldNode parent, AssocDef def) {
		return m_base.getOverridingOccurences(parent, def);
	}

	@Override
	public Object getOverridingExpression(MessageFieldNode node) {
		return m_base.getOverridingExpression(node);
	}

	@Override
	public boolean isIncludeOptionalFields() {
		return m_base.isIncludeOptionalFields();
	}

	/**
	 * Takes the next value for one occurrence. A (name, value) pair also names the field, which is
	 * how free-name fields get their names (a pair without a value gives ""); null once the values
	 * run out.
	 */
	protected Object getOverridingExpression(MessageFieldNode node, Iterator<? extends Object> values) {
		if (!values.hasNext()) {
			return null;
		}
		Object next = values.next();
		if (next instanceof PairValue) {
			PairValue<?, ?> pair = (PairValue<?, ?>) next;
			node.setName(String.valueOf(pair.getFirst()));
			return pair.getSecond() == null ? "" : pair.getSecond();
		}
		return next;
	}
}
