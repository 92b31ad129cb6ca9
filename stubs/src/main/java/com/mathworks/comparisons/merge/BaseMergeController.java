/*
 * Stand-in for the host comparison tool's base of a merge controller
 * (com.mathworks.comparisons.merge.BaseMergeController): a merge the subclass allows sets the
 * target's choice to the side, runs, marks the conflict resolved and tells the listeners.
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.exception.ComparisonException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMergeController<S, D> implements MergeController<S, D> {
    private final ConflictDetector<S, D> fConflictDetector;
    private final List<MergeDiffListener<D>> fListeners = new CopyOnWriteArrayList<>();

    protected BaseMergeController(ConflictDetector<S, D> conflictDetector) {
        fConflictDetector = conflictDetector;
    }

    protected abstract void mergeDifference(D difference, ComparisonSide side) throws ComparisonException;

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void merge(D difference, ComparisonSide side) throws ComparisonException {
        if (!canMerge(difference, side)) {
            throw new MergeMessageException("The difference cannot be merged from " + side.getID());
        }
        for (MergeDiffListener<D> listener : fListeners) {
            listener.mergeStarted();
        }
        if (difference instanceof Mergeable && difference instanceof Difference) {
            // The target takes the side's snippet; the subclass then merges it into the target.
            ((Mergeable) difference).setTargetSnippetChoice(side, ((Difference<?>) difference).getSnippet(side));
        }
        mergeDifference(difference, side);
        fConflictDetector.setResolved(difference);
        for (MergeDiffListener<D> listener : fListeners) {
            listener.merged(Collections.singletonList(difference));
        }
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void initialize(boolean onCurrentThread, Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void addListener(MergeDiffListener<D> listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(MergeDiffListener<D> listener) {
        fListeners.remove(listener);
    }
}
