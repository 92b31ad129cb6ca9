package com.mathworks.toolbox.coder.model;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable class that represents a potentially open range of values (a subset of the real
 * number line that's either bounded or unbounded at each end).
 */
public final class Range {

    private final Double fMin;
    private final Double fMax;

    public Range(Double min, Double max) {
        fMin = min;
        fMax = max;
    }

    /**
     * @return the minimum value of this range, or null if the range's lower bound is negatively
     *         unbounded.
     */
    @Nullable
    public Double getMin() {
        return fMin;
    }

    /**
     * @return the maximum value of this range, or null if the range's upper bound is positively
     *         unbounded.
     */
    @Nullable
    public Double getMax() {
        return fMax;
    }

    @Override
    public String toString() {
        // Unbounded ends print as "null", e.g. "null:5.0".
        return fMin + ":" + fMax;
    }

    /**
     * @param other the range to be tested for containment.
     * @return true if this range contains the given range; that is, true if all bounds are set,
     *         the min of this range is less than or equal to the min of the other range and the
     *         max of this range is greater than or equal to the max of the other range.
     */
    public boolean contains(Range other) {
        // A null bound on either range makes this false, so an unbounded range contains nothing,
        // not even itself.
        return fMin != null &&
               other.getMin() != null &&
               fMin <= other.getMin() &&
               fMax != null &&
               other.getMax() != null &&
               fMax >= other.getMax();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Range)) {
            return false;
        }
        final Double min = ((Range) o).getMin();
        final Double max = ((Range) o).getMax();
        // Two null bounds are equal, but a null bound never equals a set one. Double.equals treats
        // NaN as equal to NaN and 0.0 as unequal to -0.0.
        return (min == null && fMin == null || fMin != null && min != null && fMin.equals(min)) &&
               (max == null && fMax == null || max != null && fMax != null && fMax.equals(max));
    }    

    @Override
    public int hashCode() {
        return 31 * (fMin == null ? 0 : fMin.hashCode()) + (fMax == null ? 0 : fMax.hashCode());
    }
}
