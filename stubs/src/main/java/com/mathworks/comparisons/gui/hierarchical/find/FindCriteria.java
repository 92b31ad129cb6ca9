/*
 * Stand-in for the host comparison tool's criteria of a find in a report
 * (com.mathworks.comparisons.gui.hierarchical.find.FindCriteria): what the user looks for.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public interface FindCriteria {
}
