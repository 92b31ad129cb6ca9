/*
 * Stand-in for the host comparison tool's record of the conflicts that are resolved
 * (com.mathworks.comparisons.merge.ConflictDetector): a difference that is no conflict counts as
 * resolved.
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.compare.ConflictPredicate;

public class ConflictDetector<S, D> extends ResolvedSet<D> {
    private final ConflictPredicate<? super D> fConflictPredicate;

    public ConflictDetector(ConflictPredicate<? super D> conflictPredicate) {
        fConflictPredicate = conflictPredicate;
    }

    public boolean isConflicted(D difference) {
        return fConflictPredicate.isConflicted(difference);
    }

    @Override
    public boolean isResolved(D difference) {
        return !fConflictPredicate.isConflicted(difference) || super.isResolved(difference);
    }
}
