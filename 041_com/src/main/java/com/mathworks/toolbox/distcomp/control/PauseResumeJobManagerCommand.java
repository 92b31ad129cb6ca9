/*
 * Pauses or resumes one job manager on the host given by the hostname and base-port system
 * properties, as directed by the PauseResumeState passed in. run() parses the base port into the
 * Phoenix port, checks the activation admin, confirms the named job manager is present and fetches
 * it. It then records whether the job manager's current state differs from the requested one and
 * sends pauseQueue or resumeQueue. If the state differed, it returns a displayable success
 * message; if not, it throws a "not needed" exception, and this happens after the queue call has
 * already been made.
 */
package com.mathworks.toolbox.distcomp.control;

import static com.mathworks.toolbox.distcomp.control.PauseResumeJobManagerConfigParser.PauseResumeState.RESUME;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.PauseResumeJobManagerConfigParser.PauseResumeState;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.rmi.RemoteException;

public final class PauseResumeJobManagerCommand extends MDCSCommand {

    private static final long serialVersionUID = 1;
    /**
     * One stateless factory is shared by every instance to build diagnostics and formattable
     * exceptions keyed by ErrorKey.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();
    /**
     * Passed as the message key to DistcompDiagnosticException, together with the raw base port
     * string, when that string cannot be turned into a port.
     */
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";

    /**
     * Holds the configured name against the SERVICE_NAME property; its default is filled in only
     * when getServiceName runs.
     */
    private RemoteConfigurationFileOverride fServiceName;
    private final PauseResumeState fState;
    /**
     * Used only in user messages; the connection itself uses the hostname system property read in
     * run().
     */
    private final String fHostname;

    public PauseResumeJobManagerCommand(PauseResumeState state, String jobManagerName, String hostname) {
        fState = state;
        fServiceName = new RemoteConfigurationFileOverride(SystemPropertyNames.SERVICE_NAME, jobManagerName);
        fHostname = hostname;
    }

    @Override
    public boolean protectedOperation() {
        // Marked as protected, unlike QueueStatusCommand, which only reads state.
        return true;
    }

    @Override
    public String getPreRunDescription() {
        // Any state other than RESUME gets the pause wording, so the pre-run text always matches
        // the branch that run() takes.
        if (fState == RESUME) {
            return new JobManagerPreResumeDescriptionMessage(getHostname()).getLocalizedMessage();
        } else {
            return new JobManagerPrePauseDescriptionMessage(getHostname()).getLocalizedMessage();
        }
    }

    /**
     * Throws a two-level diagnosis when the admin has no job manager under serviceName:
     * JM_NOT_FOUND wrapped by PROBLEM_RESUMING_JM or PROBLEM_PAUSING_JM, depending on fState;
     * otherwise it returns quietly.
     */
    private void verifyJobManagerIsRunning(String serviceName, ActivationAdminWrapper wrapper) throws DistcompDiagnosticException {
        DistcompDiagnosticException exception = null;
        ErrorKey prev = null;
        if (!wrapper.hasJobManager(serviceName)) {
            if (fState == RESUME) {
                prev = ErrorKey.PROBLEM_RESUMING_JM;
            } else {
                prev = ErrorKey.PROBLEM_PAUSING_JM;
            }
            exception = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.JM_NOT_FOUND, serviceName);
        }

        if (exception != null) {
            throw ERROR_FACTORY.diagnose(exception, prev);
        }
    }

    @Override
    public MDCSCommandResults run() throws FormattableException, MJSException, RemoteException, ControlMessageException {
        // Get the service name, hostname and base port from the system properties
        String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", null);
        String basePortStr = System.getProperty("com.mathworks.toolbox.distcomp.base_port", null);

        String serviceName = getServiceName();

        final int phoenixPort;
        try {
            // The Phoenix port is base port + 3, so "27350" gives 27353; a base port outside 1 to
            // 65530 or a non-integer is rejected by PortConfig.
            phoenixPort = PortConfig.getPhoenixPort(basePortStr);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from parsing is rewrapped with the raw string; the empty
            // braces make an anonymous subclass of DistcompDiagnosticException.
            throw new DistcompDiagnosticException(ex, UNPARSABLE_BASEPORT_STR, basePortStr) {
            };
        }
        ActivationAdminWrapper wrapper = new ActivationAdminWrapper(hostname, phoenixPort);
        // The admin must answer before any job manager lookup, so that an unreachable host fails
        // here and not in verifyJobManagerIsRunning.
        wrapper.verifyAdminTryManyTimes();
        verifyJobManagerIsRunning(serviceName, wrapper);

        // Safe to fetch only after verifyJobManagerIsRunning has passed for the same service name.
        JobManager jobManager = wrapper.getJobManager(serviceName);

        // Check that we need to carry out the command
        final boolean actionNeeded = actionNeeded(jobManager);

        // actionNeeded was computed before this call, so it reflects the state before the change;
        // the queue call is still sent when no change was needed.
        if (fState == RESUME) {
            resumeJobManager(jobManager);
        } else {
            pauseJobManager(jobManager);
        }

        // Getting here means the pause or resume ran without error
        if (actionNeeded) {
            // Reaching this point means the state really changed, so a success message is returned
            // together with an empty WarningAndNoteInfo.
            String displayStr = getSuccessDescription();

            DisplayableResultsImpl results = new DisplayableResultsImpl(null, new WarningAndNoteInfo(), displayStr);
            return results;
        } else {
            // Throw an exception as there was no action needed
            if (fState == RESUME) {
                // Signals an already-reached state to the caller by exception, not by a result.
                throw new JobManagerResumeNotNeededException(getServiceName(), getHostname());
            } else {
                throw new JobManagerPauseNotNeededException(getServiceName(), getHostname());
            }
        }
    }

    /**
     * Re-reads the default-name property on each call before resolving the override, so run() and
     * the message builders all resolve the name the same way.
     */
    private String getServiceName() {
        String defaultServiceName = getDefaultServiceName();
        fServiceName.setDefaultValue(defaultServiceName);
        String serviceName = fServiceName.getValue();

        return serviceName;
    }

    private String getHostname() {
        return fHostname;
    }

    /**
     * If the property is unset, the empty string becomes the default.
     */
    private String getDefaultServiceName() {
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Pauses the specified job manager. Any failure is rethrown as a FormattableException.
     *
     * @param jobManager the job manager handle
     */
    private void pauseJobManager(JobManager jobManager) throws MJSException, RemoteException, FormattableException {
        // Catching Throwable means any failure, runtime errors included, leaves as a
        // FormattableException keyed FAILED_TO_PAUSE_JM with the original as cause.
        try {
            jobManager.pauseQueue();
        } catch (Throwable t) {
            throw ERROR_FACTORY.createFormattableException(t, ErrorKey.FAILED_TO_PAUSE_JM);
        }
    }

    /**
     * Resumes the specified job manager. Any failure is rethrown as a FormattableException.
     *
     * @param jobManager the job manager handle
     */
    private void resumeJobManager(JobManager jobManager) throws MJSException, RemoteException, FormattableException {
        // Same wrapping as pauseJobManager, keyed FAILED_TO_RESUME_JM.
        try {
            jobManager.resumeQueue();
        } catch (Throwable t) {
            throw ERROR_FACTORY.createFormattableException(t, ErrorKey.FAILED_TO_RESUME_JM);
        }
    }

    /**
     * Compares the job manager's state code with the one carried by the enum (RESUME 0, PAUSE 1);
     * for example, PAUSE requested while getState() returns 1 gives false.
     */
    private boolean actionNeeded(JobManager jobManager) throws RemoteException {
        // If the current state of the job manager is already as requested then the command is
        // unnecessary
        return jobManager.getState() != fState.getJobManagerState();
    }

    private String getSuccessDescription() {
        if (fState == RESUME) {
            return new JobManagerResumeSuccessMessage(getServiceName(), getHostname()).getLocalizedMessage();
        } else {
            return new JobManagerPauseSuccessMessage(getServiceName(), getHostname()).getLocalizedMessage();
        }
    }

    /**
     * Keys given to ERROR_FACTORY; the PROBLEM_* keys only ever wrap JM_NOT_FOUND in
     * verifyJobManagerIsRunning.
     */
    private enum ErrorKey {
        JM_NOT_FOUND, FAILED_TO_PAUSE_JM, FAILED_TO_RESUME_JM, PROBLEM_PAUSING_JM, PROBLEM_RESUMING_JM
    }

    /**
     * Builds its message ID once in the constructor and returns the same ID for both the plain and
     * the localized message; the pause variant below follows the same pattern.
     */
    private static final class JobManagerResumeNotNeededException extends ControlMessageException {

        private static final long serialVersionUID = 7402520751109686774L;
        private final BaseMsgID fBaseMsgID;

        JobManagerResumeNotNeededException(String jobManagerName, String hostname) {
            fBaseMsgID = new mjs.JobManagerResumeNotNeededError(jobManagerName, hostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class JobManagerPauseNotNeededException extends ControlMessageException {

        private static final long serialVersionUID = -8643860826757504502L;
        private final BaseMsgID fBaseMsgID;

        JobManagerPauseNotNeededException(String jobManagerName, String hostname) {
            fBaseMsgID = new mjs.JobManagerPauseNotNeededError(jobManagerName, hostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * These four message classes only adapt the mjs message IDs to ControlMessage so that
     * getLocalizedMessage can be called on them.
     */
    private static final class JobManagerResumeSuccessMessage extends ControlMessage {

        JobManagerResumeSuccessMessage(String jobManagerName, String hostname) {
            super(new mjs.JobManagerResumeSuccessMessage(jobManagerName, hostname));
        }
    }

    private static final class JobManagerPauseSuccessMessage extends ControlMessage {

        JobManagerPauseSuccessMessage(String jobManagerName, String hostname) {
            super(new mjs.JobManagerPauseSuccessMessage(jobManagerName, hostname));
        }
    }

    private static final class JobManagerPreResumeDescriptionMessage extends ControlMessage {

        JobManagerPreResumeDescriptionMessage(String hostname) {
            super(new mjs.JobManagerPreResumeDescriptionMessage(hostname));
        }
    }

    private static final class JobManagerPrePauseDescriptionMessage extends ControlMessage {

        JobManagerPrePauseDescriptionMessage(String hostname) {
            super(new mjs.JobManagerPrePauseDescriptionMessage(hostname));
        }
    }

    @Override
    public String toString() {
        return "PauseResumeJobManagerCommand"; //$NON-NLS-1$
    }

    @Override
    public int maxTimeForRemoteTries() {
        // Along with the 2000 ms pause between tries, this bounds how long remote attempts of this
        // command are retried.
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }
}
