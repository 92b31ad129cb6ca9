/*
 * Stand-in for the host comparison tool's test of whether a difference shows as deleted in the merge
 * target of a report (com.mathworks.comparisons.compare.TargetDeletionPredicate).
 */
package com.mathworks.comparisons.compare;

public interface TargetDeletionPredicate<S, D> {
    boolean isDeletion(D difference);
}
