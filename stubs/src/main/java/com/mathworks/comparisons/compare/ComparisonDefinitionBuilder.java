/*
 * Stand-in for the host comparison tool's request builder (com.mathworks.comparisons.compare.ComparisonDefinitionBuilder).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.register.ComparisonType;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComparisonDefinitionBuilder {
    private final List<ComparisonSource> fSources = new ArrayList<>();
    private final Map<Object, Object> fParameters = new HashMap<>();
    private ComparisonType fType;

    public void addComparisonSources(List<ComparisonSource> sources) {
        fSources.addAll(sources);
    }

    public Collection<ComparisonSource> getComparisonSources() {
        return fSources;
    }

    public void setComparisonType(ComparisonType type) {
        fType = type;
    }

    public void addComparisonParameter(Object parameter, Object value) {
        fParameters.put(parameter, value);
    }

    public void addComparisonParameters(com.mathworks.comparisons.param.ComparisonParameterSet parameters) {
        fParameters.putAll(parameters.getValues());
    }

    public ComparisonDefinition build() {
        return new ComparisonDefinition(new ArrayList<>(fSources), fType, new HashMap<>(fParameters));
    }
}
