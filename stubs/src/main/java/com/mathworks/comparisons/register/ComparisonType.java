/*
 * Stand-in for the host comparison tool's registered kind of comparison
 * (com.mathworks.comparisons.register.ComparisonType).
 */
package com.mathworks.comparisons.register;

import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public interface ComparisonType {
    ComparisonDataType getDataType();

    <T> T getPlugin(Class<T> pluginType);

    /** Whether the kind fits items with these determinant values. */
    default boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        return false;
    }

    /** The determinants whose values the kind checks. */
    default Collection<ComparisonTypeDeterminant> getDeterminants() {
        return Collections.emptyList();
    }

    default boolean hasFeature(ComparisonTypeFeature feature) {
        return false;
    }

    /** What the kind compares, in words; by default the name of its class. */
    default String getDescription() {
        return getClass().getSimpleName();
    }

    /** The comparison of the data; null where the kind makes none itself. */
    default SwingDTClientPlugin createComparison(SettableComparisonData data) {
        return null;
    }
}
