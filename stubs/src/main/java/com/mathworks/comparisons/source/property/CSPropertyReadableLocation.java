/*
 * Stand-in for the host comparison tool's "readable file of a source" property
 * (com.mathworks.comparisons.source.property.CSPropertyReadableLocation).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyReadableLocation implements ComparisonSourceProperty<java.io.File> {
    private static final CSPropertyReadableLocation INSTANCE = new CSPropertyReadableLocation();

    private CSPropertyReadableLocation() {
    }

    public static CSPropertyReadableLocation getInstance() {
        return INSTANCE;
    }
}
