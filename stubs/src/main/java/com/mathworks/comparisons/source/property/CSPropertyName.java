/*
 * Stand-in for the host comparison tool's "name of a source" property
 * (com.mathworks.comparisons.source.property.CSPropertyName).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyName implements ComparisonSourceProperty<String> {
    private static final CSPropertyName INSTANCE = new CSPropertyName();

    private CSPropertyName() {
    }

    public static CSPropertyName getInstance() {
        return INSTANCE;
    }
}
