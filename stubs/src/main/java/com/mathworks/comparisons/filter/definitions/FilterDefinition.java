/*
 * Stand-in for the host comparison tool's filter of the report
 * (com.mathworks.comparisons.filter.definitions.FilterDefinition).
 */
package com.mathworks.comparisons.filter.definitions;

public interface FilterDefinition {
    String getID();
}
