package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * Wrapper class for a JobMonitorUpdateProvider to report the results of an update query
 *
 */
public final class JobMonitorUpdateResponse<T>
{
    // Only ever created by the static methods
    private final UpdateStatus fStatus;
    /**
     * Set only for SUCCESS. It is null otherwise.
     */
    private final String fCurrentUsername;
    /**
     * Set only for SUCCESS. It is null otherwise.
     */
    private final T fResult;
    /**
     * Set only for ERROR. It is null otherwise.
     */
    private final UpdateError fError;

    /**
     * Create a JobMonitorUpdateResponse with the given status, current username,
     * result and error. This construction is kept private because the meaning 
     * of the fields depends on the status
     * 
     * @param status The status enum corresponding to the response needed
     * @param currentUsername The username used for this update
     * @param result The result data to store if successful
     * @param error An UpdateError justifying the error response
     */
    private JobMonitorUpdateResponse(UpdateStatus status, String currentUsername, T result, UpdateError error)
    {
        fStatus = status;
        fCurrentUsername = currentUsername;
        fResult = result;
        fError = error;
    }

    /**
     * Create a JobMonitorUpdateResponse for a successful update
     * 
     * @param currentUsername the current username, never null. If the username
     *            could not be determined, then a unknown value may be returned,
     *            subject to {@code MissionResource.JM_USERNAME_UNKNOWN} or
     *            similar.
     * @param result the result data received from the model
     */
    static <T> JobMonitorUpdateResponse<T> createSuccessResponse(String currentUsername, T result)
    {
        return new JobMonitorUpdateResponse<T>(UpdateStatus.SUCCESS, currentUsername, result, null);
    }

    /**
     * Create a JobMonitorUpdateResponse containing an error.
     * 
     * @param error an object fully justifying the error
     */
    static <T> JobMonitorUpdateResponse<T> createErrorResponse(UpdateError error)
    {
        // An error response carries no username and no result.
        return new JobMonitorUpdateResponse<T>(UpdateStatus.ERROR, null, null, error);
    }

    /**
     * Create a JobMonitorUpdateResponse for a failed update
     */
    static <T> JobMonitorUpdateResponse<T> createFailedResponse()
    {
        // FAILED differs from ERROR in carrying no error object.
        return new JobMonitorUpdateResponse<T>(UpdateStatus.FAILED, null, null, null);
    }

    /**
     * Create a JobMonitorUpdateResponse for a cancelled update
     */
    static <T> JobMonitorUpdateResponse<T> createCanceledResponse()
    {
        return new JobMonitorUpdateResponse<T>(UpdateStatus.CANCELED, null, null, null);
    }

    /**
     * @return this update's status. The valid behaviour of further methods
     *    depends on the status, as documented per status enum.
     */
    UpdateStatus getStatus() {
        return fStatus;
    }

    /**
     * @return the current username, which may be returned
     *         for a successful update and otherwise null.
     */
    String getCurrentUsername() {
        return fCurrentUsername;
    }

    /**
     * @return the result of this update. It is set only for a
     *         {@link UpdateStatus#SUCCESS} update and otherwise null.
     */
    public T getResult() {
        return fResult;
    }

    /**
     * @return an error object which justifies this update's failure
     */
    UpdateError getError() {
        return fError;
    }

    enum UpdateStatus {
        /** A valid update occurred. {@link JobMonitorUpdateResponse#getResult()} will deliver
         * the result of the update.
         */
        SUCCESS,

        /** Indicates a fault. {@link JobMonitorUpdateResponse#getError()} will deliver an
         * error object justifying this error.
         */
        ERROR,

        /** The update failed. Both
         * {@link JobMonitorUpdateResponse#getResult()} and
         * {@link JobMonitorUpdateResponse#getError()} return null.
         */
        FAILED,

        /** The update was canceled. Both
         * {@link JobMonitorUpdateResponse#getResult()} and
         * {@link JobMonitorUpdateResponse#getError()} return null.
         */
        CANCELED;
    }
}
