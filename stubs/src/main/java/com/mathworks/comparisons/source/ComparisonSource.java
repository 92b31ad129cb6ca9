/*
 * Stand-in for the host comparison tool's compared item (com.mathworks.comparisons.source.ComparisonSource).
 */
package com.mathworks.comparisons.source;

public interface ComparisonSource {
    Object getPropertyValue(Object property);

    String getName();
}
