/*
 * Stand-in for the host comparison tool's test that a difference is a conflict
 * (com.mathworks.comparisons.compare.ConflictPredicate).
 */
package com.mathworks.comparisons.compare;

public interface ConflictPredicate<D> {
    boolean isConflicted(D difference);
}
