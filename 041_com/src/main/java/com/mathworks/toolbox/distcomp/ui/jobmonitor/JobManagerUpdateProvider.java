/*
 * Supplies job status data to the job monitor from the job manager client and job access object
 * given at construction. Both update methods turn any exception into a CANCELED response if the
 * thread is interrupted, and otherwise into a FAILED response carrying a localized error. Validity
 * is an atomic flag that destroy clears and, when requested at construction, a logout notification
 * also clears. destroy also unregisters the logout listener, so it should be called once the
 * provider is no longer needed.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.resources.parallel.ui;
import com.mathworks.toolbox.distcomp.mjs.client.ClientJobAccess;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mwlogin.MATLABLogoutListener;
import com.mathworks.toolbox.distcomp.mwlogin.MatlabLoginController;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jini.id.Uuid;

/**
 * A {@link JobMonitorUpdateProvider} that uses a {@link JobManagerClient} and
 * {@link ClientJobAccess} to access job information from the local MDCS.
 */
public final class JobManagerUpdateProvider implements JobMonitorUpdateProvider {

    private final String fCurrentUsername;
    private final JobManagerClient fJobManagerLocal;
    private final ClientJobAccess fJobAccessLocal;
    /**
     * Written by the logout callback and by destroy and read by isValid, so the change is visible
     * to whichever thread checks it.
     */
    private final AtomicBoolean fIsValid = new AtomicBoolean(true);
    /**
     * Null when the constructor was told not to listen for logout, which is why destroy checks for
     * null before unregistering.
     */
    private final MATLABLogoutListener fLogoutListener;

    public JobManagerUpdateProvider(final String username,
                                    final JobManagerClient jobManagerLocal,
                                    final ClientJobAccess jobAccessLocal,
                                    final boolean listenForLogout) {
        fCurrentUsername = username;
        fJobManagerLocal = jobManagerLocal;
        fJobAccessLocal = jobAccessLocal;

        // Without a listener, only destroy can make the provider invalid.
        if (listenForLogout) {
            fLogoutListener = new MATLABLogoutListener() {
                @Override
                public void notifyLogoutComplete() {
                    // If logout occurs, indicate this object is no longer valid and cannot be used.
                    fIsValid.set(false);
                }
            };
            // The singleton controller keeps a reference to this listener, and through it to the
            // provider, until destroy removes it.
            MatlabLoginController.INSTANCE.addLogoutListener(fLogoutListener);
        } else {
            fLogoutListener = null;
        }
    }

    /**
     * Updates the job data of all jobs of interest by
     * calling {@link JobManagerClient#getJobs} and {@link ClientJobAccess#getStatusData}.
     */
    @Override
    public UpdateProviderResponse<List<JobStatusData>> doGlobalUpdate(final String currentUsername) {
        try {
            // This asks the job manager for every job and keeps only each job's UUID, in the same
            // order as returned.
            final JobIDAndMLType[] jobIdAndMLTypes = fJobManagerLocal.getJobs();
            final Uuid[] jobIds = new Uuid[jobIdAndMLTypes.length];
            for (int i = 0; i < jobIds.length; i++) {
                jobIds[i] = jobIdAndMLTypes[i].getJobID();
            }
            final JobStatusData[] jobData;
            // With no jobs, the status call is skipped and the response is SUCCESS with an empty
            // list.
            if (jobIds.length > 0) {
                jobData = fJobAccessLocal.getStatusData(jobIds);
            } else {
                jobData = new JobStatusData[0];
            }
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.SUCCESS, Arrays.asList(jobData), null);
        } catch (Exception e) {
            return createExceptionResponse(e);
        }
    }

    /**
     * Updates the job data of the jobs of interest by
     * calling {@link ClientJobAccess#getStatusData(Uuid[])}.
     */
    @Override
    public UpdateProviderResponse<List<JobStatusData>> doJobsUpdate(final String currentUsername,
                                                                    final JobIdentifier jobIds) {
        try {
            // If jobIds was built without UUIDs, getJobUuids throws NullPointerException, which
            // the catch below reports as FAILED.
            final JobStatusData[] jobData = fJobAccessLocal.getStatusData(jobIds.getJobUuids());
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.SUCCESS, Arrays.asList(jobData), null);
        } catch (Exception e) {
            return createExceptionResponse(e);
        }
    }

    @Override
    public String getCurrentUsername() {
        return fCurrentUsername;
    }

    private UpdateProviderResponse<List<JobStatusData>> createExceptionResponse(final Exception exception) {
        // isInterrupted leaves the interrupt flag set, so the caller still sees the interruption
        // after this returns.
        if (Thread.currentThread().isInterrupted()) {
            // The update was interrupted, report it as cancelled.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "JobManagerUpdateProvider: Interrupted during update");
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.CANCELED, null, null);
        } else {
            // Something bad happened, such as the MJS going down.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "JobManagerUpdateProvider: Java error during job update: "
                                                                  + exception);
            // Expand the contained exception, if there is one.
            final Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
            // The failed response has no data, and its error carries this message's localized text
            // and message ID.
            final JobMonitorMessage message = new UnableToContactMJSMessage(cause);
            return new UpdateProviderResponse<List<JobStatusData>>(UpdateStatus.FAILED, null,
                                                                   new UpdateError(
                                                                                   message.getLocalizedMessage(),
                                                                                   message.getMessageID()));
        }
    }

    @Override
    public boolean isValid() {
        return fIsValid.get();
    }

    @Override
    public void destroy() {
        // Unregistering lets the login controller drop its reference to this provider.
        if (fLogoutListener != null) {
            MatlabLoginController.INSTANCE.removeLogoutListener(fLogoutListener);
        }

        // Mark the provider as invalid so we know not to use its JobManager proxy anymore.
        fIsValid.set(false);
    }

    /**
     * Builds the "unable to contact" resource message from the localized text of the underlying
     * cause.
     */
    private static final class UnableToContactMJSMessage extends JobMonitorMessage {
        UnableToContactMJSMessage(final Throwable cause) {
            super(new ui.UnableToContactMJS(cause.getLocalizedMessage()));
        }
    }
}
