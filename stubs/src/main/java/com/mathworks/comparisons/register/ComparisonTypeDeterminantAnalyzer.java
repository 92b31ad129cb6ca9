/*
 * Stand-in for the host comparison tool's reader of a determinant's value from a compared item
 * (com.mathworks.comparisons.register.ComparisonTypeDeterminantAnalyzer).
 */
package com.mathworks.comparisons.register;

import com.mathworks.comparisons.source.ComparisonSource;

public interface ComparisonTypeDeterminantAnalyzer<T> {
    T getValue(ComparisonSource source);
}
