/*
 * Task execution exception built from a license error code and a wrapped license exception; its
 * message is built on each call rather than stored.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.worker.TaskExecutionException;

public class TaskLicenseErrorException extends TaskExecutionException {
    private final MatlabTaskEvaluatorErrorCode fMatlabLicenseError;
    private final MatlabLicenseErrorException fLicenseErrorException;

    public TaskLicenseErrorException(final MatlabTaskEvaluatorErrorCode matlabLicenseError, final MatlabLicenseErrorException e) {
        fMatlabLicenseError = matlabLicenseError;
        fLicenseErrorException = e;
    }

    @Override
    public String getMessage() {
        // Both fields must be non-null here, since neither is checked in the constructor.
        return fMatlabLicenseError.formatMessage(fLicenseErrorException.getMessage());
    }
}
