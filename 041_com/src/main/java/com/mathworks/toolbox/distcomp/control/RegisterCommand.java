/*
 * Registers workers on a given host with a named job manager. run reads the base-port system
 * property to get the activation port and the lookup port, reaches the host's activation admin and
 * fetches its worker group. It then picks either one named worker or all of them. Each worker with
 * no job manager yet is registered, and each worker already attached adds a warning. The result
 * carries only those warnings.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.Collections;
import java.util.List;

class RegisterCommand extends MDCSCommand {
    private static final long serialVersionUID = 1L;

    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR"; //$NON-NLS-1$
    private static final Object NO_WORKERS_FOUND_STR = "NO_WORKERS_FOUND_STR"; //$NON-NLS-1$
    private static final Object WORKER_NAME_NOT_FOUND_STR = "WORKER_NAME_NOT_FOUND_STR"; //$NON-NLS-1$

    private final String fWorkerName;
    private final String fRemoteHostname;
    private final String fJobManagerHost;
    private final String fJobManagerName;

    /**
     * The worker name may be empty, which means every worker. The remote hostname may be empty,
     * which getPreRunDescription reports as the local host. These asserts only run when assertions
     * are enabled.
     */
    RegisterCommand(final String workerName, final String remoteHostname, final String jobmanagerHost, final String jobmanagerName) {
        assert workerName != null : "Worker name cannot be null"; //$NON-NLS-1$
        assert remoteHostname != null : "Remote hostname name cannot be null"; //$NON-NLS-1$
        assert jobmanagerHost != null && !jobmanagerHost.isEmpty() : "Jobmanager host cannot be null or empty"; //$NON-NLS-1$
        assert jobmanagerName != null && !jobmanagerName.isEmpty() : "Jobmanager name cannot be null or empty"; //$NON-NLS-1$

        fWorkerName = workerName;
        fRemoteHostname = remoteHostname;
        fJobManagerHost = jobmanagerHost;
        fJobManagerName = jobmanagerName;
    }

    @Override
    public boolean protectedOperation() {
        return true;
    }

    @Override
    public MDCSCommandResults run() throws Exception {
        final WarningAndNoteInfo warnings = new WarningAndNoteInfo();

        // Both ports come from the same base-port value. A value PortConfig cannot parse raises
        // IllegalArgumentException, which is rethrown with the raw string for the message.
        final String basePortStr = System.getProperty("com.mathworks.toolbox.distcomp.base_port", null); //$NON-NLS-1$
        final int activationPortNum;
        final int lookupUnicastPort;
        try {
            activationPortNum = PortConfig.getPhoenixPort(basePortStr);
            lookupUnicastPort = PortConfig.getLookupUnicastPort(basePortStr);
        } catch (final IllegalArgumentException e) {
            throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, basePortStr) {};
        }

        //Get worker group
        final ActivationAdminWrapper aaw = new ActivationAdminWrapper(fRemoteHostname, activationPortNum);
        // Make sure admin is in touch before fetching the worker group
        aaw.verifyAdminTryManyTimes();
        final WorkerGroupRemote workerGroup = aaw.getWorkerGroup();
        // A null group is reported with the same message key as an empty worker list.
        if (workerGroup == null) {
            throw new WorkerNotFoundException(null, NO_WORKERS_FOUND_STR, fRemoteHostname);
        }

        final List<WorkerProxy> workers;
        // An empty worker name selects every worker in the group.
        if (fWorkerName.isEmpty()) {
            workers = workerGroup.getWorkers();
            if (workers == null || workers.isEmpty()) {
                throw new WorkerNotFoundException(null, NO_WORKERS_FOUND_STR, fRemoteHostname);
            }
        } else {
            final WorkerProxy worker = workerGroup.getWorker(fWorkerName);
            if (worker == null) {
                throw new WorkerNotFoundException(null, WORKER_NAME_NOT_FOUND_STR, fWorkerName, fRemoteHostname);
            }
            // Wrapping the single worker lets the loop below handle both cases the same way.
            workers = Collections.singletonList(worker);
        }

        for (final WorkerProxy curWorker : workers) {
            // A worker that already has a job manager is left untouched, even if that job manager
            // is not fJobManagerName; a warning naming its current job manager is added instead.
            final JobManager currJobManager = curWorker.getJobManager();
            if (currJobManager == null) {
                // lookupUnicastPort is derived from this process's base-port property, not read
                // from the remote host.
                curWorker.setJobManagerConnectionInfo(fJobManagerName, fJobManagerHost, lookupUnicastPort);
                curWorker.registerWithJobManager();
            } else {
                final String jobmanagerName = currJobManager.getName();
                warnings.addWarning(new WorkerAlreadyRegisteredMessage(curWorker.getName(), jobmanagerName).getLocalizedMessage());
            }
        }

        // Returns no output and no post-run text, only the warnings. When every worker is newly
        // registered, the warning set is empty.
        return new DisplayableResultsImpl(null, warnings, null);
    }

    @Override
    public String getPreRunDescription() {
        if (fRemoteHostname.isEmpty()) {
            return new RunningOnLocalHostMessage().getLocalizedMessage();
        } else {
            return new RunningMessage(fRemoteHostname).getLocalizedMessage();
        }
    }

    @Override
    public int maxTimeForRemoteTries() {
        // Retry budget for reaching the remote host; tries are spaced by
        // timeBetweenTriesInMilliSeconds.
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    /**
     * A separate type for the no-workers and worker-not-found cases, carrying a message key and
     * its arguments.
     */
    private static final class WorkerNotFoundException extends DistcompDiagnosticException {
        WorkerNotFoundException(final Throwable cause, final Object messageKey, final Object... messageData) {
            super(cause, messageKey, messageData);
        }
    }

    private static final class WorkerAlreadyRegisteredMessage extends ControlMessage {
        WorkerAlreadyRegisteredMessage(final String worker, final String jobmanager) {
            super(new mjs.WorkerAlreadyRegistered(worker, jobmanager));
        }
    }

    private static final class RunningMessage extends ControlMessage {
        RunningMessage(final String hostname) {
            super(new mjs.RunningRegisterCommand(hostname));
        }
    }

    private static final class RunningOnLocalHostMessage extends ControlMessage {
        RunningOnLocalHostMessage() {
            super(new mjs.RunningRegisterCommandOnLocalHost());
        }
    }
}
