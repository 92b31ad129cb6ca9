/*
 * Stand-in for the host comparison tool's description of one comparison: its sources, parameters and
 * data type (com.mathworks.comparisons.compare.ComparisonData).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.List;

public interface ComparisonData {
    List<ComparisonSource> getComparisonSources();

    ComparisonParameterSet getComparisonParameters();

    ComparisonDataType getComparisonDataType();
}
