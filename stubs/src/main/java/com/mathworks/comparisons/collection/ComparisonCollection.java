/*
 * Stand-in for the host comparison tool's collection of compared items, such as the files of a
 * folder (com.mathworks.comparisons.collection.ComparisonCollection).
 */
package com.mathworks.comparisons.collection;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.Map;

public interface ComparisonCollection {
    String getName();

    /** The items, by their names in the collection. */
    Map<String, ComparisonSource> getSources();
}
