/*
 * Stand-in for the host comparison tool's title property of a compared item
 * (com.mathworks.comparisons.source.property.CSPropertyTitle).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyTitle implements ComparisonSourceProperty<String> {
    private static final CSPropertyTitle INSTANCE = new CSPropertyTitle();

    private CSPropertyTitle() {
    }

    public static CSPropertyTitle getInstance() {
        return INSTANCE;
    }
}
