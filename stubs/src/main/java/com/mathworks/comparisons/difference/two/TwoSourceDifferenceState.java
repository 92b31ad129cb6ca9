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
        Object left = difference.getLeftSnippet();
        Object right = difference.getRightSnippet();
        // Changes are asked for only where both sides hold the item.
        return fromSnippets(left, right, left != null && right != null
                && difference.hasIntrinsicChanges(Side.LEFT, Side.RIGHT));
    }
}
