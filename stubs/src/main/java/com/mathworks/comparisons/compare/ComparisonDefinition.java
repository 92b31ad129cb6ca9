/*
 * Stand-in for the host comparison tool's comparison request (com.mathworks.comparisons.compare.ComparisonDefinition).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.register.ComparisonType;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.List;
import java.util.Map;

public final class ComparisonDefinition {
    private final List<ComparisonSource> fSources;
    private final ComparisonType fType;
    private final Map<Object, Object> fParameters;

    ComparisonDefinition(List<ComparisonSource> sources, ComparisonType type, Map<Object, Object> parameters) {
        fSources = sources;
        fType = type;
        fParameters = parameters;
    }

    public List<ComparisonSource> getComparisonSources() {
        return fSources;
    }

    public ComparisonType getComparisonType() {
        return fType;
    }

    public Object getComparisonParameter(Object parameter) {
        return fParameters.get(parameter);
    }

    /** The parameters of the request, each with its value. */
    public Map<Object, Object> getComparisonParameters() {
        return java.util.Collections.unmodifiableMap(fParameters);
    }
}
