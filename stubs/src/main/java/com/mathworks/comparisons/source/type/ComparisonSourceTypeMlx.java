/*
 * Stand-in for the host comparison tool's kind of compared item whose text is read from a packaged
 * (OPC) file (com.mathworks.comparisons.source.type.ComparisonSourceTypeMlx): the file's name,
 * title and readable location.
 */
package com.mathworks.comparisons.source.type;

import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourceType;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.property.CSPropertyTitle;

import java.util.Arrays;
import java.util.Collection;

public class ComparisonSourceTypeMlx implements ComparisonSourceType {
    @Override
    public Collection<ComparisonSourceProperty<?>> getProperties() {
        return Arrays.<ComparisonSourceProperty<?>>asList(CSPropertyName.getInstance(),
                CSPropertyTitle.getInstance(), CSPropertyReadableLocation.getInstance());
    }
}
