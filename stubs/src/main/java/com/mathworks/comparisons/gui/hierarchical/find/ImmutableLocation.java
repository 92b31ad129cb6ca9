/*
 * Stand-in for the host comparison tool's place in a report (com.mathworks.comparisons.gui.hierarchical.find.
 * ImmutableLocation): a fixed path of segments; two paths of equal segments are the same place.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImmutableLocation implements LocationPath {
    private final List<Object> fSegments;

    public ImmutableLocation(Object... segments) {
        fSegments = Arrays.asList(segments.clone());
    }

    /** The place within the given item: the item, then the segments of the place within it. */
    static ImmutableLocation within(Object item, LocationPath place) {
        List<Object> segments = new ArrayList<>();
        segments.add(item);
        for (int i = 0; i < place.length(); i++) {
            segments.add(place.getSegment(i));
        }
        return new ImmutableLocation(segments.toArray());
    }

    @Override
    public int length() {
        return fSegments.size();
    }

    @Override
    public Object getSegment(int index) {
        return fSegments.get(index);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LocationPath) || ((LocationPath) other).length() != length()) {
            return false;
        }
        for (int i = 0; i < length(); i++) {
            if (!fSegments.get(i).equals(((LocationPath) other).getSegment(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return length() == 0 ? 0 : fSegments.hashCode();
    }
}
