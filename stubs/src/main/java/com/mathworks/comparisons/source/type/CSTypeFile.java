/*
 * Stand-in for the host comparison tool's file kind of compared item
 * (com.mathworks.comparisons.source.type.CSTypeFile).
 */
package com.mathworks.comparisons.source.type;

import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourceType;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.util.Collection;
import java.util.Collections;

public class CSTypeFile implements ComparisonSourceType {
    @Override
    public Collection<ComparisonSourceProperty<?>> getProperties() {
        return Collections.<ComparisonSourceProperty<?>>singletonList(CSPropertyReadableLocation.getInstance());
    }
}
