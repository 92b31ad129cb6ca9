/*
 * Holds one profile's job data and the MATLAB-side update provider that supplies it. A global
 * update first gets a provider by calling a MATLAB helper and blocking on its result when none is
 * valid, then fetches every job, hands them to the subclass and notifies listeners of data or
 * error changes. Incremental job updates and removals are skipped while the incremental flag is
 * cleared, which happens when a global update reports an error; a later successful global update
 * sets the flag again. The update and removal methods hold the instance lock, so they never
 * overlap on one profile, and subclasses decide how the data is stored through the four abstract
 * methods.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.util.mvm.KillableFevalCmd;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public abstract class JobMonitorProfile implements Destroyable {
    /**
     * The getUpdateProvider method of this MATLAB class returns the provider, an error message and
     * an error identifier.
     */
    private static final String JOB_MONITOR_HELPER_CLASS =
            "parallel.internal.ui.JobMonitorHelper";
    private static final String GET_UPDATE_PROVIDER_METHOD = "getUpdateProvider";

    /**
     * The three outputs are read as nout[0] (provider), nout[1] (message) and nout[2]
     * (identifier).
     */
    private static final int NARGOUT_UPDATE_PROVIDER_OPTION = 3;
    /**
     * An execution error with exactly this message is treated as a cancel, not a failure.
     */
    private static final String MATLAB_INTERRUPTED_ERROR_MSG = "InterruptException(ctrl-c)";
    /**
     * A helper error with this identifier gives ABORTED instead of FAILED.
     */
    private static final String ABORT_BY_USER_ERROR_ID =
            "parallel:cluster:mjs.NoCredentialsEntered";

    /**
     * A copy-on-write list lets the notify loops iterate a snapshot while listeners are added or
     * cleared on other threads.
     */
    private final Collection<JobMonitorProfileListener> fListeners =
            new CopyOnWriteArrayList<JobMonitorProfileListener>();
    private JobMonitorUpdateProvider fUpdateProvider;
    /**
     * Starts true; cleared when a global update reports an error and set again when one succeeds.
     */
    private boolean fSupportIncrementalUpdates = true;
    /**
     * Lets the name be read and set without the instance lock.
     */
    private AtomicReference<String> fName;

    protected JobMonitorProfile(String name) {
        fName = new AtomicReference<String>(name);
    }

    @Override
    public void destroy() {
        // Listeners are removed first, so nothing is notified about this profile after
        // destruction.
        fListeners.clear();
        invalidateUpdateProvider();
    }

    void addListener(JobMonitorProfileListener listener) {
        fListeners.add(listener);
    }

    private void notifyProfileDataChanged() {
        for (final JobMonitorProfileListener listener : fListeners) {
            listener.handleProfileDataChanged(getName());
        }
    }

    private void notifyProfileErrorChanged() {
        for (final JobMonitorProfileListener listener : fListeners) {
            listener.handleProfileErrorChanged(getName());
        }
    }

    protected abstract void updateDataGlobal(List<JobStatusData> jobs, String userName);

    protected abstract void updateDataIncremental(List<JobStatusData> jobs, String userName);

    protected abstract void removeJobsImpl(JobIdentifier jobId);

    protected abstract void updateDataError(UpdateError error);

    protected void setName(String name) {
        fName.set(name);
    }

    protected String getName() {
        return fName.get();
    }

    /**
     * Destroys and clears the provider, so the next global update fetches a new one.
     */
    private synchronized void invalidateUpdateProvider() {
        if (fUpdateProvider != null) {
            fUpdateProvider.destroy();
            fUpdateProvider = null;
        }
    }

    private synchronized boolean haveValidUpdateProvider() {
        return fUpdateProvider != null && fUpdateProvider.isValid();
    }

    /**
     * Reports the start, reuses or fetches a provider, fetches all jobs, then reports the
     * completion status.
     */
    synchronized void doGlobalUpdate(JobMonitorUpdateListener updatingListener) {
        updatingListener.notifyUpdateStarted(getName());

        // A provider is reused while it stays valid and is fetched again only when it is missing
        // or invalid.
        if (!haveValidUpdateProvider()) {
            UpdateProviderResponse<JobMonitorUpdateProvider> upr = getUpdateProvider();

            // An error is reported even if the status is not FAILED, e.g. ABORTED with the
            // credentials error identifier.
            if (upr.getError() != null) {
                updateDataError(upr.getError());
                notifyProfileErrorChanged();
            }

            // On any status other than SUCCESS the caller gets that status and the provider stays
            // unset.
            if (!upr.getStatus().equals(UpdateStatus.SUCCESS)) {
                updatingListener.notifyUpdateComplete(getName(), upr.getStatus());
                return;
            }

            fUpdateProvider = upr.getResult();
        }

        UpdateProviderResponse<List<JobStatusData>> jobStatus = fUpdateProvider.doGlobalUpdate
                (getName());
        try {
            // The error is handled before the status, so an error with SUCCESS still clears and
            // then sets the incremental flag.
            if (jobStatus.getError() != null) {
                updateDataError(jobStatus.getError());
                notifyProfileErrorChanged();
                fSupportIncrementalUpdates = false;
            }
            if (jobStatus.getStatus().equals(UpdateStatus.SUCCESS)) {
                updateDataGlobal(jobStatus.getResult(), fUpdateProvider.getCurrentUsername());
                notifyProfileDataChanged();
                fSupportIncrementalUpdates = true;
            }
            else if (!jobStatus.getStatus().equals(UpdateStatus.CANCELED)) {
                invalidateUpdateProvider();
            }
        } finally {
            // Completion is reported even when the subclass or a listener throws.
            updatingListener.notifyUpdateComplete(getName(), jobStatus.getStatus());
        }

    }

    synchronized void doJobUpdate(JobIdentifier jobId) {
        // A missing or invalid provider makes this return without fetching one; only
        // doGlobalUpdate fetches providers.
        if (!fSupportIncrementalUpdates || !haveValidUpdateProvider())
            return;
        UpdateProviderResponse<List<JobStatusData>> jobStatus = fUpdateProvider
                .doJobsUpdate(getName(), jobId);
        // Any status other than SUCCESS is ignored and leaves the data unchanged.
        if (jobStatus.getStatus().equals(UpdateStatus.SUCCESS)) {
            updateDataIncremental(jobStatus.getResult(), fUpdateProvider.getCurrentUsername());
            notifyProfileDataChanged();
        }
    }

    synchronized void doJobRemoval(JobIdentifier jobId) {
        // Removal needs no provider; it checks only the incremental flag.
        if (!fSupportIncrementalUpdates)
            return;
        removeJobsImpl(jobId);
        notifyProfileDataChanged();
    }

    private UpdateProviderResponse<JobMonitorUpdateProvider> getUpdateProvider() {
        final String staticMethod = getStaticMethod(JOB_MONITOR_HELPER_CLASS,
                GET_UPDATE_PROVIDER_METHOD);
        // Requests three outputs, passing the profile name as the only argument.
        KillableFevalCmd<Object> fevalMatlabCmd =
                new KillableFevalCmd<Object>(staticMethod).withArguments(getName()).withOutputCount
                        (NARGOUT_UPDATE_PROVIDER_OPTION);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "JobMonitorProfile: RunOnMatlabThread in getUpdateProvider()");
        final KillableFevalCmd.KillableFuture<Object> updateProviderFuture = fevalMatlabCmd
                .submit();
        try {
            // Blocks until MATLAB returns, then reads the three outputs by position.
            final Object[] nout = (Object[])updateProviderFuture.get();
            final String errorMessage = (String)nout[1];
            final String errorId = (String)nout[2];
            final UpdateError updateError = new UpdateError(errorMessage, errorId);

            // The aborted-by-user identifier is checked before the generic error test.
            if (errorId != null && !errorId.isEmpty()
                    && errorId.equals(ABORT_BY_USER_ERROR_ID)) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                       "JobMonitorProfile: Matlab command aborted by user");
                return new UpdateProviderResponse<JobMonitorUpdateProvider>
                        (UpdateStatus.ABORTED, null, updateError);
            } else if ((errorMessage != null && !errorMessage.isEmpty())
                    || (errorId != null && !errorId.isEmpty())) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "JobMonitorProfile: Matlab error during command: " + errorMessage);
                return new UpdateProviderResponse<JobMonitorUpdateProvider>(UpdateStatus.FAILED,
                        null, updateError);
            }

            // With no error, the first output is cast to the provider and returned with SUCCESS.
            final JobMonitorUpdateProvider updateProvider = (JobMonitorUpdateProvider)nout[0];
            return new UpdateProviderResponse<JobMonitorUpdateProvider>(UpdateStatus
                    .SUCCESS, updateProvider, null);

        } catch (InterruptedException ie) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "JobMonitorProfile: Interrupted during getUpdateProvider");
            // Cancels the MATLAB call and restores the interrupt flag so callers still see the
            // interruption.
            updateProviderFuture.cancel(true);
            // Restore interrupted status.
            Thread.currentThread().interrupt();
            return new UpdateProviderResponse<JobMonitorUpdateProvider> (UpdateStatus.CANCELED,
                    null, null);
        } catch (MvmExecutionException execEx) {
            // Matches the exact message; any other execution error gives FAILED.
            if  (MATLAB_INTERRUPTED_ERROR_MSG.equals(execEx.getMessage())) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "JobMonitorProfile: Canceled during getUpdateProvider");
                return new UpdateProviderResponse<JobMonitorUpdateProvider> (UpdateStatus.CANCELED,
                                                                             null, null);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "JobMonitorProfile: MvmExecutionException during getUpdateProvider:", execEx);
                return new UpdateProviderResponse<JobMonitorUpdateProvider> (UpdateStatus.FAILED,
                        null, null);
            }
        } catch (Exception ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "JobMonitorProfile: Exception during getUpdateProvider:", ex);

            return new UpdateProviderResponse<JobMonitorUpdateProvider> (UpdateStatus.FAILED,
                    null, null);
        }
    }

    private static String getStaticMethod(String javaClassName,
                                          String methodName) {
        return javaClassName + "." + methodName;
    }

}
