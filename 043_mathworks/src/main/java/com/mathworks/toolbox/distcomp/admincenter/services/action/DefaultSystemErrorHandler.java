/*
 * Handles errors by logging the exception, with its throwable attached, at DistcompLevel.ONE to
 * the action package logger.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

public class DefaultSystemErrorHandler implements SystemErrorHandler {

    public void handleError(final Exception exception) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "From the DefaultSystemErrorHandler", exception);
    }
}
