/*
 * Stand-in for the host comparison tool's filter definition of a kind of change
 * (com.mathworks.comparisons.filter.definitions.ChangeTypeFilterDefinition).
 */
package com.mathworks.comparisons.filter.definitions;

public class ChangeTypeFilterDefinition {
}
