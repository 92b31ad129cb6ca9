/*
 * Stand-in for the host comparison tool's comparison parameter that says an external source control
 * tool started the comparison (com.mathworks.comparisons.scm.CParameterExternalSCMTool).
 */
package com.mathworks.comparisons.scm;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class CParameterExternalSCMTool extends ComparisonParameter {
    private static final CParameterExternalSCMTool INSTANCE = new CParameterExternalSCMTool();

    private CParameterExternalSCMTool() {
        super("ExternalSCMTool", Boolean.class);
    }

    public static CParameterExternalSCMTool getInstance() {
        return INSTANCE;
    }
}
