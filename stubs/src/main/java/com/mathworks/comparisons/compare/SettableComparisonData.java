/*
 * Stand-in for the host comparison tool's comparison data whose items can be replaced
 * (com.mathworks.comparisons.compare.SettableComparisonData).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.List;

public interface SettableComparisonData extends ComparisonData {
    void setComparisonSources(List<ComparisonSource> comparisonSources);
}
