/*
 * Immutable pair of bounds where either end may be null; it offers inclusive containment and value
 * equality.
 */
package com.mathworks.toolbox.coder.fixedpoint;

public final class Range {

    private final Double fMin;
    private final Double fMax;

    public Range(Double min, Double max) {
        fMin = min;
        fMax = max;
    }

    public Double getMin() {
        return fMin;
    }

    public Double getMax() {
        return fMax;
    }

    @Override
    public String toString() {
        // A null bound prints as "null", as in "null:5.0".
        return fMin + ":" + fMax;
    }

    /**
     * Inclusive on both ends, and any null bound on either range gives false: [0,10] contains
     * [2,10], but [null,10] contains nothing.
     */
    public boolean contains(Range other) {
        return fMin  != null && other.getMin() != null && fMin  <= other.getMin() &&
               fMax  != null && other.getMax() != null && fMax  >= other.getMax();
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Range)) return false;
        
        final Double otherMin = ((Range) o).getMin();
        final Double otherMax = ((Range) o).getMax();
        // Two null bounds match; otherwise Double.equals is used, so NaN equals NaN while 0.0 and
        // -0.0 differ, which matches hashCode.
        return ((otherMin == null && fMin == null) || (fMin != null && otherMin != null && fMin.equals(otherMin))) &&
               ((otherMax == null && fMax == null) || (otherMax != null && fMax != null && fMax.equals(otherMax)));
    }

    @Override
    public int hashCode() {
        // Null bounds add 0, so a range with both ends null hashes to 0.
        return 31 * (fMin == null ? 0 : fMin.hashCode()) + (fMax == null ? 0 : fMax.hashCode());
    }
}
