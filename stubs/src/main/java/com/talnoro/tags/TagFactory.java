// Stand-in for the host product's tag factory.
package com.talnoro.tags;

/** Makes tags of one type. */
public interface TagFactory {

	Tag createTag(String name);
}
