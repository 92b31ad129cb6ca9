/*
 * Stand-in for the host comparison tool's comparison data of several items
 * (com.mathworks.comparisons.compare.MultiSourceComparisonData): the items, in order, and the
 * parameters. It names no data type: the kind of comparison that takes the data gives that.
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.List;

public class MultiSourceComparisonData implements SettableComparisonData {
    private List<ComparisonSource> fSources;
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
    public void setComparisonSources(List<ComparisonSource> sources) {
        fSources = new ArrayList<>(sources);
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
