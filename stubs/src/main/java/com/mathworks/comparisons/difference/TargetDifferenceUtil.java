/*
 * Stand-in for the host comparison tool's helper that finds the parent of a difference in the
 * merge target (com.mathworks.comparisons.difference.TargetDifferenceUtil).
 */
package com.mathworks.comparisons.difference;

public interface TargetDifferenceUtil<D> {
    /** The difference that holds the difference's parent, or null at the top. */
    D getParent(D difference);
}
