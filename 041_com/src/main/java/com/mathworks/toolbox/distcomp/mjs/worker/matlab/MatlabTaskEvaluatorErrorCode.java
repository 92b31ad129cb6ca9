/*
 * Lists the error kinds a task evaluation can end with, each mapped to a localized message.
 * formatMessage looks up the key made of "MatlabTaskEvaluatorErrorCode." and the constant name,
 * for example "MatlabTaskEvaluatorErrorCode.TASK_FEVAL_ERROR", in the bundle loaded once at class
 * initialization, and fills its placeholders from the arguments with MessageFormat.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public enum MatlabTaskEvaluatorErrorCode {
    MATLAB_LICENSE_ERROR,
    MATLAB_EXITED_DURING_TASK,
    MATLAB_EXITED_DURING_TASK_OUT_OF_MEMORY,
    MATLAB_CRASHED_DURING_TASK,
    TASK_FEVAL_EXCEPTION,
    TASK_FEVAL_ERROR;

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.mjs.worker.matlab.resources.RES_matlab");    //$NON-NLS-1$
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "MatlabTaskEvaluatorErrorCode.";  //$NON-NLS-1$
    
    public String formatMessage(Object ... arguments) {
        return MessageFormat.format(RESOURCE_BUNDLE.getString(RESOURCE_BUNDLE_KEY_PREFIX + this.toString()), arguments);
    } 
}
