/*
 * Stand-in for the host comparison tool's filter description (com.mathworks.comparisons.filter.FilterDefinition).
 */
package com.mathworks.comparisons.filter;

public interface FilterDefinition {
    String getID();

    String getName();
}
