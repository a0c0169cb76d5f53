/*
 * Holds a default value and a description for each variable name. Looking up an unknown name
 * yields null for both through a shared empty pair.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.utils.PairValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class VariableInfo {

	private static final PairValue<String, String> NULL = PairValue.of(null, null);

	private final Map<String, PairValue<String, String>> variables = new HashMap<>();

	/**
	 * Adding a name again replaces its entry. Lookups here are case-sensitive, while
	 * `TemplatedUriParser` substitutes names case-insensitively.
	 */
	public final void addVariable(String name, String defaultValue, String description) {
		variables.put(name, PairValue.of(defaultValue, description));
	}

	public String getDescription(String varName) {
		return getVariable(varName).getSecond();
	}

	public String getDefaultValue(String varName) {
		return getVariable(varName).getFirst();
	}

	public Set<String> getVariableNames() {
		return variables.keySet();
	}

	private PairValue<String, String> getVariable(String varName) {
		return Optional.ofNullable(variables.get(varName)).orElse(NULL);
	}
}
