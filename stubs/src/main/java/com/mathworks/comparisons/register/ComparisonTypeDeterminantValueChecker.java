/*
 * Stand-in for the host comparison tool's test of a determinant's value
 * (com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker).
 */
package com.mathworks.comparisons.register;

public interface ComparisonTypeDeterminantValueChecker<T extends ComparisonTypeDeterminant<?>> {
    boolean checkValue(T determinant, Object determinantValue);
}
