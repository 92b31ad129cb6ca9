/*
 * Stand-in for the host comparison tool's difference of a three-way merge
 * (com.mathworks.comparisons.difference.three.ThreeWayMergeDifference).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.Mergeable;

public interface ThreeWayMergeDifference<S> extends ThreeSourceDifference<S>, Mergeable<S> {
    @Override
    ThreeWaySourceChoice getTargetSnippetChoice();
}
