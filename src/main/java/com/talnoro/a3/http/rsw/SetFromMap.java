/*
 * Presents a map's values as a set, keying each element by the key that subclasses derive from it,
 * so adding an element replaces any element with the same key.
 */
package com.talnoro.a3.http.rsw;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

abstract class SetFromMap<K, V> extends AbstractSet<V> {

    private final Map<K, V> backing;

    public SetFromMap(Map<K, V> backing) {
        this.backing = backing;
    }

    protected abstract K getKey(V v);

    public V get(K k) {
        return backing.get(k);
    }

    @Override
    public boolean add(V e) {
        // Returns true only when the key had no earlier mapping; an element with an existing key
        // replaces the old one but is reported as not added.
        V oldV = backing.put(getKey(e), e);
        return oldV == null;
    }

    @Override
    public Iterator<V> iterator() {
        return backing.values().iterator();
    }

    @Override
    public int size() {
        return backing.size();
    }

}
