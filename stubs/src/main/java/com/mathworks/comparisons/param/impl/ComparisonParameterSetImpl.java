/*
 * Stand-in for the host comparison tool's parameter values of one comparison
 * (com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl): a map.
 */
package com.mathworks.comparisons.param.impl;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComparisonParameterSetImpl implements ComparisonParameterSet {
    private static final Object NULL = new Object();
    private final Map<ComparisonParameter, Object> fValues = new ConcurrentHashMap<>();

    @Override
    public boolean hasParameter(ComparisonParameter parameter) {
        return fValues.containsKey(parameter);
    }

    @Override
    public Object getValue(ComparisonParameter parameter) {
        Object value = fValues.get(parameter);
        return value == NULL ? null : value;
    }

    @Override
    public void setValue(ComparisonParameter parameter, Object value) {
        fValues.put(parameter, value == null ? NULL : value);
    }

    @Override
    public Map<ComparisonParameter, Object> getValues() {
        Map<ComparisonParameter, Object> values = new java.util.HashMap<>();
        for (Map.Entry<ComparisonParameter, Object> entry : fValues.entrySet()) {
            values.put(entry.getKey(), entry.getValue() == NULL ? null : entry.getValue());
        }
        return values;
    }

    @Override
    public void addAll(ComparisonParameterSet parameters) {
        for (Map.Entry<ComparisonParameter, Object> entry : parameters.getValues().entrySet()) {
            setValue(entry.getKey(), entry.getValue());
        }
    }
}
