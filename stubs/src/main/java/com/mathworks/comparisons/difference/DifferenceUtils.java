/*
 * Stand-in for the host comparison tool's difference helpers
 * (com.mathworks.comparisons.difference.DifferenceUtils).
 */
package com.mathworks.comparisons.difference;

import org.apache.commons.collections15.Predicate;

public final class DifferenceUtils {
    private DifferenceUtils() {
    }

    /** Whether the snippet of any side meets the condition. */
    public static <S> boolean doesAnySnippetSatisfyCondition(Difference<? extends S> difference, Predicate<? super S> condition) {
        for (S snippet : difference.getSnippets()) {
            if (snippet != null && condition.evaluate(snippet)) {
                return true;
            }
        }
        return false;
    }
}
