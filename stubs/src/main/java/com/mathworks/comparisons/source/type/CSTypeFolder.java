/*
 * Stand-in for the host comparison tool's folder kind of compared item
 * (com.mathworks.comparisons.source.type.CSTypeFolder).
 */
package com.mathworks.comparisons.source.type;

import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourceType;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;

import java.util.Collection;
import java.util.Collections;

public class CSTypeFolder implements ComparisonSourceType {
    @Override
    public Collection<ComparisonSourceProperty<?>> getProperties() {
        return Collections.<ComparisonSourceProperty<?>>singletonList(CSPropertyComparisonCollection.getInstance());
    }
}
