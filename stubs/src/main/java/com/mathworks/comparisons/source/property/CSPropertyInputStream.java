/*
 * Stand-in for the host comparison tool's input stream property of a compared item
 * (com.mathworks.comparisons.source.property.CSPropertyInputStream).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyInputStream implements ComparisonSourceProperty<java.io.InputStream> {
    private static final CSPropertyInputStream INSTANCE = new CSPropertyInputStream();

    private CSPropertyInputStream() {
    }

    public static CSPropertyInputStream getInstance() {
        return INSTANCE;
    }
}
