/*
 * Holds the tag-to-value pairs from one block of text together with the character region the block
 * covers, and answers tag lookups only for positions inside that region.
 */
package com.talnoro.a3.http.mime;

import java.util.HashMap;
import java.util.Map;

public class MagicTagBlock {
	private final Map<String, String> m_mappings;
	private final int m_regionStart;
	private final int m_reqionEnd;

	public MagicTagBlock(final int start, final int end, final String magicTagBlock) {
		m_regionStart = start;
		m_reqionEnd = end;
		m_mappings = getMappings(magicTagBlock);
	}

	/**
	 * Returns "" outside the region and null for a position inside it whose tag has no mapping.
	 */
	public String getTagValue(final int start, final String magicTagRef) {
		if(isInRegion(start)) {
			return m_mappings.get(magicTagRef);
		}

		return "";
	}

	/**
	 * The start bound is exclusive and the end inclusive, so a position equal to the region start
	 * is outside.
	 */
	public boolean isInRegion(final int start) {
		if((start > m_regionStart) && (start <= m_reqionEnd)) {
			return true;
		}

		return false;
	}

	/**
	 * @return the distance from the start of the region, -1 if not in region.
	 */
	public int distance(final int start) {
		// Inside the region the result is always at least 1, since the start bound is exclusive.
		if(isInRegion(start)) {
			return start - m_regionStart;
		}

		return -1;
	}

	/**
	 * Each line is split at its first '=', so values may contain further '='; lines without '='
	 * are skipped, keys and values are not trimmed, and a repeated key keeps its last value.
	 */
	private Map<String, String> getMappings(final String magicTagBlock) {
		final Map<String, String> ret = new HashMap<>();

		final String[] mappings = magicTagBlock.split("\n");
		for (final String mapping : mappings) {
			final int equalsIndex = mapping.indexOf("=");
			if (equalsIndex != -1) {
				final String magicTag = mapping.substring(0, equalsIndex);
				final String cid = mapping.substring(equalsIndex + 1, mapping.length());
				ret.put(magicTag, cid);
			}
		}

		return ret;
	}

}
