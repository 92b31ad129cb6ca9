/*
 * Checked exception that keeps its own message apart from a wrapped license exception, whose
 * message is read back on request.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

public class WorkerLicenseErrorException extends Exception {
    private final MatlabLicenseErrorException fLicenseErrorException;


    public WorkerLicenseErrorException(final String message, final MatlabLicenseErrorException exception) {
        super(message);
        fLicenseErrorException = exception;
    }

    public String getLicenseErrorMessage() {
        // Needs a non-null wrapped exception.
        return fLicenseErrorException.getMessage();
    }
}
