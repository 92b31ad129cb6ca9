/*
 * Stand-in for the host comparison tool's helpers of a merge target's table
 * (com.mathworks.comparisons.gui.hierarchical.target.TargetTableUtils).
 */
package com.mathworks.comparisons.gui.hierarchical.target;

import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;

public final class TargetTableUtils {
    private TargetTableUtils() {
    }

    /**
     * The target's snippet; where the target has none and shows the difference as deleted, the
     * first source snippet (drawn as deleted); else null.
     */
    public static <S, D extends Difference<S> & Mergeable<S>> Object getTargetSnippetToShow(
            D difference, TargetDeletionPredicate<S, D> paintAsDeletion) {
        S target = difference.getTargetSnippet();
        if (target != null || !paintAsDeletion.isDeletion(difference)) {
            return target;
        }
        for (S snippet : difference.getSnippets()) {
            if (snippet != null) {
                return snippet;
            }
        }
        return null;
    }
}
