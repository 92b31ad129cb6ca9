/*
 * Stand-in for the host comparison tool's side of a comparison (com.mathworks.comparisons.difference.ComparisonSide).
 */
package com.mathworks.comparisons.difference;

public interface ComparisonSide {
}
