/*
 * Stand-in for the host comparison tool's filter state that the user changes
 * (com.mathworks.comparisons.filter.user.MutableFilterState).
 */
package com.mathworks.comparisons.filter.user;

public interface MutableFilterState extends ComparisonFilterState {
}
