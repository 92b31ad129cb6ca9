/*
 * Stand-in for the host comparison tool's sides of a three-way comparison
 * (com.mathworks.comparisons.difference.three.ThreeWaySourceChoice).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.ComparisonSide;

public enum ThreeWaySourceChoice implements ComparisonSide {
    THEIRS,
    BASE,
    MINE
}
