/*
 * Stand-in for the host comparison tool's side of a comparison (com.mathworks.comparisons.difference.ComparisonSide).
 */
package com.mathworks.comparisons.difference;

public interface ComparisonSide {
    /** The side's name. */
    default String getID() {
        return this instanceof Enum ? ((Enum<?>) this).name() : toString();
    }
}
