/*
 * Stand-in for the host review view's factory of comparators
 * (com.mathworks.comparisons.review.util.TwoSourceComparatorFactory).
 */
package com.mathworks.comparisons.review.util;

import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;

import java.io.File;

public interface TwoSourceComparatorFactory<S> {
    TwoSourceComparator<S> createComparator(ComparisonParameterSet parameters, ComparisonServiceSet serviceSet, File tempDir);
}
