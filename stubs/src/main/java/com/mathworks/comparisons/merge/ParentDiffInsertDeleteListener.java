/*
 * Stand-in for the host comparison tool's listener that tells when a merge inserts or deletes the
 * snippet of a difference in the target (com.mathworks.comparisons.merge.ParentDiffInsertDeleteListener).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.Mergeable;

public class ParentDiffInsertDeleteListener implements DifferenceListener {
    /** Told of the difference and the side its target snippet now comes from. */
    public interface Callback<D> {
        void insertedOrDeleted(D difference, ComparisonSide side);
    }

    private final Runnable fCheck;

    public <D extends Mergeable<?>> ParentDiffInsertDeleteListener(Callback<D> callback, D difference) {
        final boolean[] present = {difference.getTargetSnippet() != null};
        fCheck = () -> {
            boolean now = difference.getTargetSnippet() != null;
            if (now != present[0]) {
                present[0] = now;
                callback.insertedOrDeleted(difference, difference.getTargetSnippetChoice());
            }
        };
    }

    @Override
    public void differenceChanged() {
        fCheck.run();
    }
}
