package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * Holds the status of the provider and the produced result, if successful.
 */
public final class UpdateProviderResponse<T> {

    private final UpdateStatus fStatus;
    private final T fResult;
    private final UpdateError fError;

    /**
     * The result is non-null only for SUCCESS. The error is set only for FAILED or ABORTED built
     * from MATLAB's outputs. Exception-driven FAILED and CANCELED carry no error.
     */
    UpdateProviderResponse(final UpdateStatus status, final T object, final UpdateError error) {
        fStatus = status;
        fResult = object;
        fError = error;
    }

    UpdateStatus getStatus() {
        return fStatus;
    }

    /**
     * @return result of the update. Will be null if status is not SUCCESS
     */
    public T getResult() {
        return fResult;
    }
    
    /**
     * @return error if status is FAILED or ABORTED
     */
    UpdateError getError() {
        return fError;
    }
}
