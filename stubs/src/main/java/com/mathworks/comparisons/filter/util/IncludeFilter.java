/*
 * Stand-in for the host comparison tool's test of a value (com.mathworks.comparisons.filter.util.IncludeFilter).
 */
package com.mathworks.comparisons.filter.util;

public interface IncludeFilter<T> {
    boolean include(T value);
}
