package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.util.mvm.KillableFevalCmd;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Provides job monitor updates from within Matlab to Java, using a Matlab helper class.
 */
public final class MatlabUpdateProvider implements JobMonitorUpdateProvider {
    
    /**
     * Must match the MATLAB class name exactly; getStaticMethod joins it with a method name.
     */
    private static final String PROVIDER_HELPER_CLASS = "parallel.internal.ui.MatlabUpdateProviderWrapper";
    private static final String UPDATE_METHOD = "getJobData";
    private static final String UPDATE_FOR_JOBS_METHOD = "getSpecificJobData";
    /** We expect the Static Matlab method to return two outputs: error message & error ID */
    private static final int NARGOUT_UPDATE_OPTION = 2;
    /**
     * Compared with the exact exception message, so a ctrl-c interrupt is reported as CANCELED
     * rather than FAILED.
     */
    private static final String MATLAB_INTERRUPTED_ERROR_MSG = "InterruptException(ctrl-c)";
    /**
     * When MATLAB reports this error ID, the response is ABORTED instead of FAILED.
     */
    private static final String ABORT_BY_USER_ERROR_ID = "parallel:cluster:mjs.NoCredentialsEntered";
    
    /** The username of the current user. */
    private final String fCurrentUsername;

    /** Whether this MatlabUpdateProvider is still valid */
    private final AtomicBoolean fIsValid = new AtomicBoolean(true);
    
    /**
     * Callback passed to Matlab which completes the update future asynchronously with either
     * the job data or an error.
     */
    private final static class MatlabAsyncUpdateProviderCallback {
        /**
         * Completed from MATLAB through complete or completeExceptionally.
         * executeMatlabUpdateCommand waits on it after the feval returns with no error.
         */
        private final CompletableFuture<UpdateProviderResponse<List<JobStatusData>>> fCallbackFuture;

        private MatlabAsyncUpdateProviderCallback(final CompletableFuture<UpdateProviderResponse<List<JobStatusData>>> callbackFuture) {
            this.fCallbackFuture = callbackFuture;
        }

        /**
         * Complete the future with the status data
         */
        public void complete(List<JobStatusData> jobData) {
            // A success response carries no error.
            fCallbackFuture.complete(new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.SUCCESS, jobData, null));
        }

        /**
         * Convert the errors to an update provider response
         */
        public void completeExceptionally(final String errorStr, final String errorID) {
            // Gives null if both strings are null or empty. The assertion only runs with
            // assertions enabled; without it, the future completes with null.
            final UpdateProviderResponse<List<JobStatusData>> response = createErrorResponse(errorStr, errorID);

            //In this class we should only ever be asked to complete exceptionally with an error and error ID
            assert (response != null) : "completeExceptionally called with invalid error string";
            // Errors are completed normally as response values, so callbackFuture.get() does not
            // throw ExecutionException for them.
            fCallbackFuture.complete(response);
        }
    }

    /**
     * Constructor.
     * @param currentUsername The username of the current user
     */
    public MatlabUpdateProvider(final String currentUsername) {
        fCurrentUsername = currentUsername;
    }

    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public UpdateProviderResponse<List<JobStatusData>> doGlobalUpdate(final String mjsName) {
        // Gives "parallel.internal.ui.MatlabUpdateProviderWrapper.getJobData".
        final String methodName = getStaticMethod(PROVIDER_HELPER_CLASS, UPDATE_METHOD);
        final CompletableFuture<UpdateProviderResponse<List<JobStatusData>>> callbackFuture = new CompletableFuture<UpdateProviderResponse<List<JobStatusData>>>();
        final MatlabAsyncUpdateProviderCallback callbackObj = new MatlabAsyncUpdateProviderCallback(callbackFuture);
        // MATLAB receives the server name and the callback, and must return two outputs: error
        // message, then error ID.
        final KillableFevalCmd<Object[]> cmd = new KillableFevalCmd<Object[]>(methodName)
                                                      .withArguments(mjsName, callbackObj)
                                                      .withOutputCount(NARGOUT_UPDATE_OPTION);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MatlabUpdateProvider: RunOnMatlabThread in doGlobalUpdate()");
        return executeMatlabUpdateCommand(cmd, callbackFuture);
    }

    @Override
    public UpdateProviderResponse<List<JobStatusData>> doJobsUpdate(final String mjsName, final JobIdentifier jobsToUpdate) {
        final String methodName = getStaticMethod(PROVIDER_HELPER_CLASS, UPDATE_FOR_JOBS_METHOD);
        final CompletableFuture<UpdateProviderResponse<List<JobStatusData>>> callbackFuture = new CompletableFuture<UpdateProviderResponse<List<JobStatusData>>>();
        final MatlabAsyncUpdateProviderCallback callbackObj = new MatlabAsyncUpdateProviderCallback(callbackFuture);
        // The job ids go between the server name and the callback; the MATLAB method expects that
        // argument order.
        final KillableFevalCmd<Object[]> cmd = new KillableFevalCmd<Object[]>(methodName)
                                                      .withArguments(mjsName, jobsToUpdate.getJobIds(), callbackObj)
                                                      .withOutputCount(NARGOUT_UPDATE_OPTION);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MatlabUpdateProvider: RunOnMatlabThread in doJobsUpdate()");
        return executeMatlabUpdateCommand(cmd, callbackFuture);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCurrentUsername() {
        return fCurrentUsername;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        return fIsValid.get();
    }

    // -------------------------------------------------------------------------

    /**
     * Destroy the data provider
     */
    @Override
    public void destroy() {
        // Only clears the flag read by isValid. An update already in progress is not cancelled.
        fIsValid.set(false);
    }

    // -------------------------------------------------------------------------
    
    /**
     * Create the static method call syntax for Matlab.
     * @param providerHelper the Matlab class name
     * @param methodName the static method name
     * @return the fully qualified static method name
     */
    private String getStaticMethod(final String providerHelper, final String methodName) {
        // For example "A" and "m" give "A.m".
        return providerHelper + "." + methodName;
    }

    /**
     * Parse any error strings into an exceptional UpdateProviderResponse
     * @param errorStr The error string
     * @param errorID The error ID
     * @return UpdateProviderResponse with status FAILED or ABORTED depending on the error, or null if there is no error
     */
    private static UpdateProviderResponse<List<JobStatusData>> createErrorResponse(final String errorStr, final String errorID) {
        final UpdateError error = new UpdateError(errorStr, errorID);

        // The abort ID is checked first, so an abort that also carries a message is still ABORTED.
        if (errorID != null && !errorID.isEmpty() && errorID.equals(ABORT_BY_USER_ERROR_ID)) {
            // We differentiate these userfacing aborts by an error id on the Matlab side.
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "MatlabUpdateProvider: Matlab update aborted by user");
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.ABORTED, null, error);
        } else if ((errorStr != null && !errorStr.isEmpty()) || (errorID != null && !errorID.isEmpty())) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "MatlabUpdateProvider: Matlab error during update: " + errorStr);
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.FAILED, null, error);
        }

        // null means "no error", and callers use it to proceed to the callback result.
        return null;
    }

    /**
     * Submit the command to Matlab and return a response
     */
    private UpdateProviderResponse<List<JobStatusData>> executeMatlabUpdateCommand(final KillableFevalCmd<Object[]> cmd,
                                                                                   final CompletableFuture<UpdateProviderResponse<List<JobStatusData>>> callbackFuture) {
        /*
         * There are two types of errors. Matlab could fail to get job data and return a description
         * of the error to Java. The second is an exception from the feval itself, which is
         * reported by an MvmExecutionException.
         */
        @SuppressWarnings("unchecked")
        final KillableFevalCmd.KillableFuture<Object[]> future = cmd.submit();

        try {
            // Both get calls below block with no timeout, so this must run off the event dispatch
            // thread.
            assert(!SwingUtilities.isEventDispatchThread()) : "Matlab update should not be executed on event dispatch thread";
            
            // A non-String output causes a ClassCastException; the generic catch turns it into
            // FAILED.
            final Object[] resultAndError = future.get();
            final String error = (String) resultAndError[0];
            final String errorID = (String) resultAndError[1];
            final UpdateProviderResponse<List<JobStatusData>> errorResponse = createErrorResponse(error, errorID);

            // When both outputs are empty, MATLAB must have called the callback, or
            // callbackFuture.get() waits indefinitely.
            if (errorResponse != null) {
                // A remote update error occurred so return the error
                return errorResponse;
            }

            // Otherwise wait for the callback to complete the future
            return callbackFuture.get();
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MatlabUpdateProvider: Interrupted during update");
            // cancel(true) stops the MATLAB command, and restoring the interrupt flag lets callers
            // above see the interrupt.
            future.cancel(true);
            Thread.currentThread().interrupt();       // Preserve the interrupted status
            
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.CANCELED, null, null);
        } catch (MvmExecutionException e) {
            if (MATLAB_INTERRUPTED_ERROR_MSG.equals(e.getMessage())) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MatlabUpdateProvider: Canceled during update");
                return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.CANCELED, null, null);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "MatlabUpdateProvider: MvmExecutionException during update:", e);
                return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.FAILED, null, null);
            }
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MatlabUpdateProvider: Exception during update:", e);
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.FAILED, null, null);
        }
    }
}
