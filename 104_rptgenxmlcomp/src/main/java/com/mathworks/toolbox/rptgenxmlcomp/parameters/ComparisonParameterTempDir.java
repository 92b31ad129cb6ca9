/*
 * Lazily creates and returns the single comparison parameter named TempDir, which holds File
 * values. getInstance is synchronized, so concurrent first calls cannot create two instances.
 */
package com.mathworks.toolbox.rptgenxmlcomp.parameters;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.io.File;

public class ComparisonParameterTempDir extends ComparisonParameter {
    private static ComparisonParameterTempDir sTempDir = null;

    private  ComparisonParameterTempDir() {
        super("TempDir", File.class);
    }

    public static synchronized ComparisonParameterTempDir getInstance(){
        if (sTempDir == null){
            sTempDir = new ComparisonParameterTempDir();
        }
        return sTempDir;
    }
}
