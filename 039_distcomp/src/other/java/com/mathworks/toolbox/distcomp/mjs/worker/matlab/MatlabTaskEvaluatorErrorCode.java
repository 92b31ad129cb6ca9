/*
 * Error codes whose message texts come from a resource bundle, keyed by a fixed prefix plus the
 * constant name.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Enumeration of MatlabTaskEvaluatorException error codes
 */
public enum MatlabTaskEvaluatorErrorCode {

    MATLAB_LICENSE_ERROR,
    MATLAB_EXITED_DURING_TASK,
    MATLAB_CRASHED_DURING_TASK,
    TASK_FEVAL_EXCEPTION,
    TASK_FEVAL_ERROR,
    ;

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.mjs.worker.matlab.resources.RES_matlab");
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "MatlabTaskEvaluatorErrorCode.";

    /**
     * @return string representation of error message
     */
    public String formatMessage(Object... args) {
        // For example MATLAB_LICENSE_ERROR reads key
        // MatlabTaskEvaluatorErrorCode.MATLAB_LICENSE_ERROR and fills its {0}, {1} placeholders
        // from args; a missing key throws MissingResourceException.
        return MessageFormat.format(RESOURCE_BUNDLE.getString(RESOURCE_BUNDLE_KEY_PREFIX + this.toString()), args);
    }
}
