/*
 * Stand-in for the host comparison tool's "absolute name of a source" property
 * (com.mathworks.comparisons.source.property.CSPropertyAbsoluteName).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyAbsoluteName implements ComparisonSourceProperty<String> {
    private static final CSPropertyAbsoluteName INSTANCE = new CSPropertyAbsoluteName();

    private CSPropertyAbsoluteName() {
    }

    public static CSPropertyAbsoluteName getInstance() {
        return INSTANCE;
    }
}
