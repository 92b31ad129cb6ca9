/*
 * Stand-in for the host review view's comparator of two items
 * (com.mathworks.comparisons.review.util.TwoSourceComparator).
 */
package com.mathworks.comparisons.review.util;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.ComparisonSource;

public interface TwoSourceComparator<S> {
    Comparison<S> compare(ComparisonSource left, ComparisonSource right) throws ComparisonException;
}
