/*
 * Compares sequences or multimaps of Substitutable elements. Lists are walked in lockstep, and
 * each superset element judges the subset element at the same position. Multimaps are compared key
 * by key, using the list check on each key's values.
 */
package com.talnoro.http.url.schema.model;

import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Substitutables {
    private Substitutables() {
        // Prevent Instantiation
    }

    static <T extends Substitutable<T>> boolean isSubstitutableFor(Iterable<? extends T> superset, Iterable<? extends T> subset) {
        // A null iterable is treated as empty, so a null subset is judged as an all-missing list.
        Iterator<? extends T> supersetIterator = superset == null ? Collections.<T>emptyList().iterator() : superset.iterator();
        Iterator<? extends T> subsetIterator = subset == null ? Collections.<T>emptyList().iterator() : subset.iterator();

        while(supersetIterator.hasNext()) {
            T supersetSegment = supersetIterator.next();
            // A shorter subset is padded with null. For QuerySegment, this means trailing superset
            // segments must be optional, so [optional p] accepts [].
            T subsetSegment = subsetIterator.hasNext() ? subsetIterator.next() : null;

            if(!supersetSegment.isSubstitutableFor(subsetSegment)) {
                return false;
            }
        }

        // A subset longer than the superset fails; for example, [p] against [a, b] returns false
        // after a is accepted.
        if(subsetIterator.hasNext()) {
            // still items to process
            return false;
        }

        return true;
    }

    static <K, V extends Substitutable<V>> boolean isSubstitutableFor(Multimap<K, V> superset, Multimap<K, V> subset) {
        return isSubstitutableFor(superset.asMap(), subset.asMap());
    }

    private static <K, V extends Substitutable<V>> boolean isSubstitutableFor(Map<K, ? extends Iterable<? extends V>> superset, Map<K, ? extends Iterable<? extends V>> subset) {
    	// Copies the subset so that removing matched keys leaves the caller's map intact. Keys
    	// still left afterwards exist only in the subset.
    	subset = new HashMap<>(subset);

		for (Map.Entry<K, ? extends Iterable<? extends V>> entry : superset.entrySet()) {
			Iterable<? extends V> supersetValues = entry.getValue();
    		// A key absent from the subset yields null, which the list check treats as an empty
    		// list.
    		Iterable<? extends V> subsetValues = subset.remove(entry.getKey());

    		if(!isSubstitutableFor(supersetValues, subsetValues)) {
    			return false;
    		}
		}

    	if(!subset.isEmpty()) {
    		return false;
    	}

    	return true;
    }
}
