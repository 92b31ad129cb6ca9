/*
 * Stand-in for the host comparison tool's test of whether a difference shows as deleted on a side of a
 * report (com.mathworks.comparisons.compare.DeletionPredicate).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.ComparisonSide;

public interface DeletionPredicate<D> {
    boolean isDeletion(D difference, ComparisonSide side);
}
