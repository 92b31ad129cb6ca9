/*
 * Stand-in for the host comparison tool's parameter naming the folder under which a comparison
 * makes its temporary folders (com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.io.File;

public final class ComparisonParameterParentTempDir extends ComparisonParameter {
    private static final ComparisonParameterParentTempDir INSTANCE = new ComparisonParameterParentTempDir();

    private ComparisonParameterParentTempDir() {
        super("ParentTempDir", File.class);
    }

    public static ComparisonParameterParentTempDir getInstance() {
        return INSTANCE;
    }
}
