/*
 * Stand-in for the host comparison tool's size property of a compared item
 * (com.mathworks.comparisons.source.property.CSPropertySize).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertySize implements ComparisonSourceProperty<Long> {
    private static final CSPropertySize INSTANCE = new CSPropertySize();

    private CSPropertySize() {
    }

    public static CSPropertySize getInstance() {
        return INSTANCE;
    }
}
