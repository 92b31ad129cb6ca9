/*
 * Stand-in for the host comparison tool's parameter that carries the handler of errors the user
 * should see (com.mathworks.comparisons.param.parameter.CParameterUserExceptionHandler).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

public final class CParameterUserExceptionHandler extends ComparisonParameter {
    private static final CParameterUserExceptionHandler INSTANCE = new CParameterUserExceptionHandler();

    private CParameterUserExceptionHandler() {
        super("UserExceptionHandler", ExceptionHandler.class);
    }

    public static CParameterUserExceptionHandler getInstance() {
        return INSTANCE;
    }

    /** The handler the comparison's parameters hold. */
    public static ExceptionHandler getExceptionHandler(ComparisonData data) {
        return (ExceptionHandler) data.getComparisonParameters().getValue(INSTANCE);
    }
}
