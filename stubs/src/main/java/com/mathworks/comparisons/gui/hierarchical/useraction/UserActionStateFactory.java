/*
 * Stand-in for the host comparison tool's state of a merge table's user action cell
 * (com.mathworks.comparisons.gui.hierarchical.useraction.UserActionStateFactory): an open conflict can be
 * marked resolved by hand, a resolved one opened again.
 */
package com.mathworks.comparisons.gui.hierarchical.useraction;

import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.Resolvable;

import java.util.List;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class UserActionStateFactory<T> {
    private final MergeSet<?, T> fMergeSet;
    private final ConflictPredicate<T> fConflictPredicate;

    public UserActionStateFactory(MergeSet<?, T> mergeSet, ConflictPredicate<T> conflictPredicate,
                                  List<ComparisonSide> sourceSides, Predicate<T> changed,
                                  Transformer<T, ComparisonSide> targetChoice) {
        fMergeSet = mergeSet;
        fConflictPredicate = conflictPredicate;
    }

    @SuppressWarnings("unchecked")
    public State getState(Difference<?> difference) {
        T row = (T) difference;
        return new State(fConflictPredicate.isConflicted(row) ? fMergeSet.getConflictDetector() : null, row);
    }

    /** The row's conflict, if it is one, and whether it is resolved. */
    public static final class State {
        private final Resolvable<Object> fConflicts;
        private final Object fDifference;

        @SuppressWarnings("unchecked")
        State(Resolvable<?> conflicts, Object difference) {
            fConflicts = (Resolvable<Object>) conflicts;
            fDifference = difference;
        }

        public boolean isConflict() {
            return fConflicts != null;
        }

        public boolean isResolved() {
            return fConflicts != null && fConflicts.isResolved(fDifference);
        }

        /** Marks the conflict resolved, or open again. */
        public void toggle() {
            if (isResolved()) {
                fConflicts.unsetResolved(fDifference);
            } else if (isConflict()) {
                fConflicts.setResolved(fDifference);
            }
        }
    }
}
