/*
 * Stand-in for the host comparison tool's changeable filter state
 * (com.mathworks.comparisons.filter.MutableFilterState).
 */
package com.mathworks.comparisons.filter;

public interface MutableFilterState extends ComparisonFilterState {
    void setEnabled(FilterDefinition filter, boolean enabled);

    void setShow(boolean show);

    void add(FilterDefinition filter, boolean isActive, boolean isEnabled);

    void remove(FilterDefinition filter);
}
