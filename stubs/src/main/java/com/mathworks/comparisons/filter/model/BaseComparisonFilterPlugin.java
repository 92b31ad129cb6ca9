/*
 * Stand-in for the host comparison tool's base of a filter plug-in
 * (com.mathworks.comparisons.filter.model.BaseComparisonFilterPlugin).
 */
package com.mathworks.comparisons.filter.model;

public abstract class BaseComparisonFilterPlugin<C, F> implements ComparisonFilterPlugin<C, F> {
}
