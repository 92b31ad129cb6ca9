/*
 * Stand-in for the host comparison tool's difference of a three-way comparison
 * (com.mathworks.comparisons.difference.three.ThreeSourceDifference).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

public interface ThreeSourceDifference<S> extends Difference<S> {
    /** The two-way state between each pair of sources, from the snippets and their changes. */
    default ThreeSourceDifferenceState getState() {
        S base = getSnippet(ThreeWaySourceChoice.BASE);
        S theirs = getSnippet(ThreeWaySourceChoice.THEIRS);
        S mine = getSnippet(ThreeWaySourceChoice.MINE);
        return new ThreeSourceDifferenceState(
                TwoSourceDifferenceState.fromSnippets(base, theirs,
                        hasIntrinsicChanges(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.THEIRS)),
                TwoSourceDifferenceState.fromSnippets(base, mine,
                        hasIntrinsicChanges(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.MINE)),
                theirs == null && mine == null ? TwoSourceDifferenceState.SAME
                        : TwoSourceDifferenceState.fromSnippets(theirs, mine,
                        hasIntrinsicChanges(ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.MINE)));
    }
}
