/*
 * Stand-in for the host comparison tool's short title property of a compared item
 * (com.mathworks.comparisons.source.property.CSPropertyShortTitle).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyShortTitle implements ComparisonSourceProperty<String> {
    private static final CSPropertyShortTitle INSTANCE = new CSPropertyShortTitle();

    private CSPropertyShortTitle() {
    }

    public static CSPropertyShortTitle getInstance() {
        return INSTANCE;
    }
}
