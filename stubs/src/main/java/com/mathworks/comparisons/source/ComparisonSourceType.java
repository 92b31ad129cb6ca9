/*
 * Stand-in for the host comparison tool's kind of compared item
 * (com.mathworks.comparisons.source.ComparisonSourceType): the properties that an item of the
 * kind has.
 */
package com.mathworks.comparisons.source;

import java.util.Collection;

public interface ComparisonSourceType {
    Collection<ComparisonSourceProperty<?>> getProperties();
}
