/*
 * Stand-in for the host comparison tool's element filter (com.mathworks.comparisons.filter.IncludeFilter).
 */
package com.mathworks.comparisons.filter;

public interface IncludeFilter<T> {
    boolean include(T element);
}
