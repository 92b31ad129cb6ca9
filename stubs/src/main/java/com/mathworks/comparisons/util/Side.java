/*
 * Stand-in for the host comparison tool's side of a two-way comparison (com.mathworks.comparisons.util.Side).
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.difference.ComparisonSide;

public enum Side implements ComparisonSide {
    LEFT,
    RIGHT
}
