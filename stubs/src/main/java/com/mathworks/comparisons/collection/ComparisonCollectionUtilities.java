/*
 * Stand-in for the host comparison tool's collection helpers
 * (com.mathworks.comparisons.collection.ComparisonCollectionUtilities).
 */
package com.mathworks.comparisons.collection;

import com.mathworks.comparisons.source.ComparisonSource;

public final class ComparisonCollectionUtilities {
    private ComparisonCollectionUtilities() {
    }

    /** The item of the collection with the name, or null. */
    public static ComparisonSource getSourceByName(ComparisonCollection collection, String name) {
        return collection == null ? null : collection.getSources().get(name);
    }
}
