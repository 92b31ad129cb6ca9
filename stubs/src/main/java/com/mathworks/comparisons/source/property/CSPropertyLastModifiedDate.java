/*
 * Stand-in for the host comparison tool's last modified date property of a compared item
 * (com.mathworks.comparisons.source.property.CSPropertyLastModifiedDate).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyLastModifiedDate implements ComparisonSourceProperty<java.util.Date> {
    private static final CSPropertyLastModifiedDate INSTANCE = new CSPropertyLastModifiedDate();

    private CSPropertyLastModifiedDate() {
    }

    public static CSPropertyLastModifiedDate getInstance() {
        return INSTANCE;
    }
}
