/*
 * Stand-in for the host comparison tool's state of a merge table's choice control
 * (com.mathworks.comparisons.gui.hierarchical.merge.MergeControlStateFactory): whether the side's control
 * shows, is chosen (the target holds the side's item), can be used, and the row is an open conflict.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.merge.MergeSet;

import org.apache.commons.collections15.Predicate;

public class MergeControlStateFactory<S, T> {
    private final MergeSet<S, T> fMergeSet;
    private final MergeUISideCustomization.DisplayDecider<T> fDisplayDecider;
    private final ConflictPredicate<T> fConflictPredicate;
    private final Predicate<ComparisonSide> fEnabled;

    public MergeControlStateFactory(MergeSet<S, T> mergeSet, MergeUISideCustomization.DisplayDecider<T> displayDecider,
                                    ConflictPredicate<T> conflictPredicate, Predicate<ComparisonSide> enabled) {
        fMergeSet = mergeSet;
        fDisplayDecider = displayDecider;
        fConflictPredicate = conflictPredicate;
        fEnabled = enabled;
    }

    @SuppressWarnings("unchecked")
    public State getState(Difference<S> difference, ComparisonSide side) {
        T row = (T) difference;
        return new State(fDisplayDecider.isShown(row, side),
                side.equals(((Mergeable<S>) difference).getTargetSnippetChoice()),
                fEnabled.evaluate(side),
                fConflictPredicate.isConflicted(row) && !fMergeSet.getConflictDetector().isResolved(row));
    }

    /** One choice control's state. */
    public static final class State {
        private final boolean fShown;
        private final boolean fChosen;
        private final boolean fEnabled;
        private final boolean fConflicted;

        State(boolean shown, boolean chosen, boolean enabled, boolean conflicted) {
            fShown = shown;
            fChosen = chosen;
            fEnabled = enabled;
            fConflicted = conflicted;
        }

        public boolean isShown() {
            return fShown;
        }

        public boolean isChosen() {
            return fChosen;
        }

        public boolean isEnabled() {
            return fEnabled;
        }

        public boolean isConflicted() {
            return fConflicted;
        }
    }
}
