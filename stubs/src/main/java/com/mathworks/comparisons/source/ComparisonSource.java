/*
 * Stand-in for the host comparison tool's compared item (com.mathworks.comparisons.source.ComparisonSource).
 */
package com.mathworks.comparisons.source;

public interface ComparisonSource {
    Object getPropertyValue(Object property);

    String getName();

    default boolean hasProperty(Object property) {
        return getPropertyValue(property) != null;
    }

    default Object getPropertyValue(Object property, ComparisonSourcePropertyInfo[] info) {
        return getPropertyValue(property);
    }
}
