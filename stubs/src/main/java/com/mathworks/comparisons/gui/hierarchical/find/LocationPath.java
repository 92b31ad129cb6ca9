/*
 * Stand-in for the host comparison tool's place in a report
 * (com.mathworks.comparisons.gui.hierarchical.find.LocationPath): the path of segments from a difference of
 * the report's comparison (segment 0) down to the item found in it.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public interface LocationPath {
    int length();

    Object getSegment(int index);

    /** The first segment, or null where the path is empty. */
    default boolean isEmpty() {
        return length() == 0;
    }

    default Object getLastPathSegment() {
        return length() == 0 ? null : getSegment(length() - 1);
    }

    default Object root() {
        return length() == 0 ? null : getSegment(0);
    }
}
