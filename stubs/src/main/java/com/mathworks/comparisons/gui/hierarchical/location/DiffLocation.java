/*
 * Stand-in for the host comparison tool's place of a difference in a find walk
 * (com.mathworks.comparisons.gui.hierarchical.location.DiffLocation).
 */
package com.mathworks.comparisons.gui.hierarchical.location;

import java.util.Objects;

public class DiffLocation {
    private final Object fDifference;

    public DiffLocation(Object difference) {
        fDifference = difference;
    }

    public Object getDifference() {
        return fDifference;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DiffLocation && Objects.equals(fDifference, ((DiffLocation) other).fDifference);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fDifference);
    }
}
