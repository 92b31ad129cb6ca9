/*
 * Maps any Unique value to its UUID string, which the providers pass to CollectionComparator as
 * the matching key.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;

class UuidExtractor<T extends Unique> implements SafeTransformer<T, String> {
    @Override
    public String transform(T value) {
        return value.getUUID();
    }
}
