/*
 * Stand-in for the host comparison tool's state of a two-way difference
 * (com.mathworks.comparisons.difference.two.TwoSourceDifferenceState).
 */
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.util.Side;

public enum TwoSourceDifferenceState {
    SAME,
    INSERTED,
    DELETED,
    MODIFIED;

    /** Only on the right: inserted; only on the left: deleted; on both: modified when changed. */
    public static TwoSourceDifferenceState fromSnippets(Object left, Object right, boolean changed) {
        if (left == null) {
            return INSERTED;
        }
        if (right == null) {
            return DELETED;
        }
        return changed ? MODIFIED : SAME;
    }

    public static TwoSourceDifferenceState fromDifference(TwoSourceDifference<?> difference) {
        return fromSnippets(difference.getLeftSnippet(), difference.getRightSnippet(),
                difference.hasIntrinsicChanges(Side.LEFT, Side.RIGHT));
    }
}
