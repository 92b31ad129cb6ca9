/*
 * Stand-in for the host comparison tool's comparison data of any number of items
 * (com.mathworks.comparisons.compare.MultiSourceComparisonData).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.List;

public class MultiSourceComparisonData implements SettableComparisonData {
    private volatile List<ComparisonSource> fSources;
    private final ComparisonParameterSet fParameters;

    public MultiSourceComparisonData(List<ComparisonSource> sources, ComparisonParameterSet parameters) {
        fSources = new ArrayList<>(sources);
        fParameters = parameters;
    }

    @Override
    public List<ComparisonSource> getComparisonSources() {
        return fSources;
    }

    @Override
    public void setComparisonSources(List<ComparisonSource> comparisonSources) {
        fSources = new ArrayList<>(comparisonSources);
    }

    @Override
    public ComparisonParameterSet getComparisonParameters() {
        return fParameters;
    }

    @Override
    public ComparisonDataType getComparisonDataType() {
        return null;
    }
}
