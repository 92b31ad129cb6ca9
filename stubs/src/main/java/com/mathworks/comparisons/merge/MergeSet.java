/*
 * Stand-in for the host comparison tool's merge controller and resolution records of one
 * comparison (com.mathworks.comparisons.merge.MergeSet).
 */
package com.mathworks.comparisons.merge;

public interface MergeSet<S, D> {
    MergeController<S, D> getMergeController();

    Resolvable<D> getConflictDetector();

    Resolvable<D> getUnMergeableDetector();

    Resolvable<D> getAutomaticMergeDetector();

    default AutoResolvePredicate<D> getAutoResolvePredicate() {
        return difference -> false;
    }
}
