/*
 * Stand-in for the host comparison tool's place in a report where nothing is found or selected
 * (com.mathworks.comparisons.gui.hierarchical.find.EmptyLocation): a path of no segments.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public class EmptyLocation implements LocationPath {
    @Override
    public int length() {
        return 0;
    }

    @Override
    public Object getSegment(int index) {
        throw new IndexOutOfBoundsException("An empty location has no segment " + index);
    }

    /** All empty paths are the same place. */
    @Override
    public boolean equals(Object other) {
        return other instanceof LocationPath && ((LocationPath) other).length() == 0;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
