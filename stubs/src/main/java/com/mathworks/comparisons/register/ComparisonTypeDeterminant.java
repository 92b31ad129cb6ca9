/*
 * Stand-in for the host comparison tool's property of the compared items that decides which kind
 * of comparison fits them (com.mathworks.comparisons.register.ComparisonTypeDeterminant): a
 * name, the value's type and the analyzer that reads the value from an item.
 */
package com.mathworks.comparisons.register;

import com.mathworks.comparisons.source.ComparisonSource;

public abstract class ComparisonTypeDeterminant<T> {
    private final String fName;
    private final Class<T> fValueType;
    private final ComparisonTypeDeterminantAnalyzer<T> fAnalyzer;

    protected ComparisonTypeDeterminant(String name, Class<T> valueType, ComparisonTypeDeterminantAnalyzer<T> analyzer) {
        fName = name;
        fValueType = valueType;
        fAnalyzer = analyzer;
    }

    public String getName() {
        return fName;
    }

    public boolean isValueType(Class<?> type) {
        return fValueType.isAssignableFrom(type);
    }

    /** The determinant's value for the item. */
    public T getValue(ComparisonSource source) {
        return fAnalyzer.getValue(source);
    }

    @Override
    public String toString() {
        return fName;
    }
}
