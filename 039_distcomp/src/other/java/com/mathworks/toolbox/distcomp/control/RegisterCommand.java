package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Command that will register the worker with the job manager.
 */
public class RegisterCommand extends MDCSCommand {
    private static final long serialVersionUID = 1;
    // Error IDs
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";
    private static final Object NO_WORKERS_FOUND_STR = "NO_WORKERS_FOUND_STR";
    private static final Object WORKER_NAME_NOT_FOUND_STR = "WORKER_NAME_NOT_FOUND_STR";
    
    private final String fRemoteHostname;
    private final String fWorkerName;
    private final String fJobManagerHost;
    private final String fJobManagerName;
    /**
     * Create the object that represents this command.
     * @param workerName does not matter if will operate on all workers.
     * @param remoteHost remote hostname or empty if running locally
     * @param jobManagerHost hostname of job manager
     * @param jobManagerName service name of job manager
     */
    public RegisterCommand(final String workerName, final String remoteHost, 
        final String jobManagerHost, final String jobManagerName) {
        // These checks run only when assertions are enabled.
        assert(workerName != null) : "Worker name cannot be null";
        assert(remoteHost != null) : "Remote hostname name cannot be null";
        assert(jobManagerHost != null && !jobManagerHost.isEmpty()) : "Jobmanager host cannot be null or empty";
        assert(jobManagerName != null && !jobManagerName.isEmpty()) : "Jobmanager name cannot be null or empty";
        fWorkerName = workerName;
        fRemoteHostname = remoteHost;
        fJobManagerHost = jobManagerHost;
        fJobManagerName = jobManagerName;
    }
    /**
     * Get the informational message to print before running.
     */
    public String getPreRunDescription() {
        if (fRemoteHostname.isEmpty()) {
            return new RunningOnLocalHostMessage().getLocalizedMessage();
        }
        return new RunningMessage(fRemoteHostname).getLocalizedMessage();
    }
    /**
     * Register each selected worker that has no job manager yet with the job
     * manager, and warn about workers that are already registered.
     */
    public MDCSCommandResults run() throws Exception {
        final WarningAndNoteInfo warnings = new WarningAndNoteInfo();
        // Null when the property is unset. PortConfig derives both ports from this one value.
        final String basePortStr = System.getProperty("com.mathworks.toolbox.distcomp.base_port",  null);
        final int adminPort;
        final int lookupPort;
        try {
            adminPort = PortConfig.getPhoenixPort(basePortStr);
            lookupPort = PortConfig.getLookupUnicastPort(basePortStr);
        } catch (final IllegalArgumentException e) {
            // An unparsable base port is reported with the raw string as the message argument.
            throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, basePortStr) {};
        }
        final ActivationAdminWrapper activationAdmin = new ActivationAdminWrapper(fRemoteHostname, adminPort);
        // Confirms the admin service answers before any worker is queried.
        activationAdmin.verifyAdminTryManyTimes();
        final List<Worker> workers;
        // An empty worker name selects every worker on the host.
        if (fWorkerName.isEmpty()) {
            final Worker[] workerArray = activationAdmin.getWorkers();
            // A null array is an error. An empty array gives an empty list, so nothing is
            // registered and no warning is produced.
            if (workerArray == null) {
                throw new WorkerNotFoundException(null, NO_WORKERS_FOUND_STR, fRemoteHostname);
            }
            workers = Arrays.asList(workerArray);
        } else {
            final Worker theWorker = activationAdmin.getWorker(fWorkerName);
            if (theWorker == null) {
                throw new WorkerNotFoundException(null, WORKER_NAME_NOT_FOUND_STR, fWorkerName, fRemoteHostname);
            }
            workers = Arrays.asList(theWorker);           
        }
        for (final Worker worker : workers) {
            final JobManager jobManager = worker.getJobManager();
            if (jobManager == null) {
                // The connection info is set before registerWithJobManager so that call has its
                // target.
                worker.setJobManagerConnectionInfo(fJobManagerName, fJobManagerHost, lookupPort);
                worker.registerWithJobManager();
            } else {
                final String jobManagerName = jobManager.getName();
                // An already registered worker only adds a warning. The remaining workers are
                // still processed.
                final String message = new WorkerAlreadyRegisteredMessage(worker.getName(), jobManagerName).getLocalizedMessage();
                warnings.addWarning(message);
            }
        }
        // No display text. Only the collected warnings are returned.
        return new DisplayableResultsImpl(null, warnings, null);        
    }
    
    /**
     * Thrown when no workers, or no worker with the requested name, can be
     * found on the host.
     */
    private static final class WorkerNotFoundException extends DistcompDiagnosticException {
        WorkerNotFoundException(final Throwable t, final Object messageId, final Object...messageArgs) {
            super(t, messageId, messageArgs);
        }
    }
    
    /**
     * Suggest retrying for 10 seconds trying to contact the services.
     */
    public int maxTimeForRemoteTries() {
        // 10,000 ms in total. With 2,000 ms between tries that allows about five attempts.
        return 10 * 1000;
    }
    /**
     * Suggest waiting 2 seconds between tries.
     */
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }
    
    /**
     * Inform the user the command is running on the local host.
     */
    private static final class RunningOnLocalHostMessage extends ControlMessage {
        @Override protected BaseMsgID getFilledMessage() {
            return new mjs.RunningRegisterCommandOnLocalHost();
        }
        @Override protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.RunningRegisterCommandOnLocalHost();
        }
    }
    /**
     * Inform the user the command is running on the given host.
     */
    private static final class RunningMessage extends ControlMessage {
        private final String fHostname;
        private RunningMessage(final String hostname) {
            fHostname = hostname;
        }
        @Override protected BaseMsgID getFilledMessage() {
            return new mjs.RunningRegisterCommand( fHostname );
        }
        @Override protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.RunningRegisterCommand( fHostname );
        }
    }
    /**
     * Warn that a worker is already registered with a job manager.
     */
    private static final class WorkerAlreadyRegisteredMessage extends ControlMessage {
        private final String fWorkerName;
        private final String fJobManagerName;
        
        private WorkerAlreadyRegisteredMessage(final String workerName, final String jobManagerName) {
            fWorkerName = workerName;
            fJobManagerName = jobManagerName;
        }
        @Override protected BaseMsgID getFilledMessage() {
            return new mjs.WorkerAlreadyRegistered( fWorkerName, fJobManagerName );
        }
        @Override protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.WorkerAlreadyRegistered( fWorkerName, fJobManagerName );
        }        
    }
}
