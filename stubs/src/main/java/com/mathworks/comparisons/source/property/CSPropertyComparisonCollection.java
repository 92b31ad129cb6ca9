/*
 * Stand-in for the host comparison tool's comparison collection property of a compared item
 * (com.mathworks.comparisons.source.property.CSPropertyComparisonCollection).
 */
package com.mathworks.comparisons.source.property;

import com.mathworks.comparisons.source.ComparisonSourceProperty;

public final class CSPropertyComparisonCollection implements ComparisonSourceProperty<com.mathworks.comparisons.collection.ComparisonCollection> {
    private static final CSPropertyComparisonCollection INSTANCE = new CSPropertyComparisonCollection();

    private CSPropertyComparisonCollection() {
    }

    public static CSPropertyComparisonCollection getInstance() {
        return INSTANCE;
    }
}
