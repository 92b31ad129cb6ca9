/*
 * Stand-in for the host comparison tool's sides of a two-way merge: the two sources and the merge
 * target (com.mathworks.comparisons.difference.side.TwoWayMergeChoice).
 */
package com.mathworks.comparisons.difference.side;

import com.mathworks.comparisons.difference.ComparisonSide;

public enum TwoWayMergeChoice implements ComparisonSide {
    LEFT,
    RIGHT,
    TARGET
}
