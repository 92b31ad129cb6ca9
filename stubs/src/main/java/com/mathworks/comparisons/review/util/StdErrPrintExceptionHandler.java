/*
 * Stand-in for the host review view's handler of errors the user should see
 * (com.mathworks.comparisons.review.util.StdErrPrintExceptionHandler): it prints them to standard error.
 */
package com.mathworks.comparisons.review.util;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

public class StdErrPrintExceptionHandler implements ExceptionHandler {
    @Override
    public void handle(Exception e) {
        e.printStackTrace();
    }
}
