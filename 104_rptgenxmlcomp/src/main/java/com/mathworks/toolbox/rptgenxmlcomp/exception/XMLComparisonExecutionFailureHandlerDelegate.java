/*
 * Routes execution failures to SwingExceptionHandler. Only the message string is passed on, and
 * the exception object is not forwarded.
 */
package com.mathworks.toolbox.rptgenxmlcomp.exception;

import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ExecutionFailureHandler;

public class XMLComparisonExecutionFailureHandlerDelegate implements ExecutionFailureHandler {

    public void handle(Exception exception, String message) {
        SwingExceptionHandler.handle(message);
    }
}
