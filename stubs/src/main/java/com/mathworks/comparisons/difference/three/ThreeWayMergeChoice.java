/*
 * Stand-in for the host comparison tool's sides of a three-way merge, the merge target included
 * (com.mathworks.comparisons.difference.three.ThreeWayMergeChoice).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.ComparisonSide;

public enum ThreeWayMergeChoice implements ComparisonSide {
    THEIRS,
    BASE,
    MINE,
    TARGET
}
