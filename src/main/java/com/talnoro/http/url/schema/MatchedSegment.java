package com.talnoro.http.url.schema;

import com.talnoro.utils.PairValue;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * One URL parameter matched against a template: the parameter name and the values found for it in
 * the actual URL (one for a path parameter, any number for a repeated query parameter).
 */
final class MatchedSegment {

    private final String name;
    private final List<String> values;

    MatchedSegment(String name, List<String> values) {
        this.name = name;
        this.values = Collections.unmodifiableList(values);
    }

    /**
     * The segments as (name, values) pairs in input order, in the queue form the expander settings
     * consume with peek and poll.
     */
    static LinkedList<PairValue<String, List<String>>> asPairValues(List<MatchedSegment> segments) {
        LinkedList<PairValue<String, List<String>>> result = new LinkedList<>();
        for (MatchedSegment segment : segments) {
            result.add(PairValue.of(segment.name, segment.values));
        }
        return result;
    }
}
