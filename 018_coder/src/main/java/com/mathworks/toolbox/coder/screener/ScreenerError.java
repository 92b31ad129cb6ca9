package com.mathworks.toolbox.coder.screener;

import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;

/**
 * One screener finding: a build message that also knows which kind of problem it reports.
 */
public class ScreenerError extends com.mathworks.toolbox.coder.model.ScreenerError {
    private final ScreenerProblemType fProblemType;

    public ScreenerError(Function function, int position, int line, int length, BuildErrorSeverity severity,
                         String message, ScreenerProblemType problemType) {
        super(function, position, line, length, severity, message);
        fProblemType = problemType;
    }

    public ScreenerProblemType getScreenerProblemType() {
        return fProblemType;
    }
}
