/*
 * Stand-in for the host comparison tool (com.mathworks.comparisons.main.ComparisonTool): every
 * set of files gets one kind of comparison, a file comparison.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.compare.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.Collections;
import java.util.List;

public final class ComparisonTool {
    private static final ComparisonTool INSTANCE = new ComparisonTool();
    private static final ComparisonType FILES = new ComparisonType("File comparison");

    private ComparisonTool() {
    }

    public static ComparisonTool getInstance() {
        return INSTANCE;
    }

    public List<ComparisonType> getCompatibleComparisonTypes(List<ComparisonSource> sources, Object context) {
        return Collections.singletonList(FILES);
    }
}
