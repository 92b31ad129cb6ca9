/*
 * Describes one worker service for status reporting. It is built either from a live WorkerNodeInfo
 * snapshot or, for a worker with no information service, from a name and optional job manager
 * details with fixed stopped values. A constructor copies the fields once, and no method shown
 * changes them. getWorkerConnectionStatus combines four facts: the running state, the node's
 * connected flag, the registration flag, and whether a live job manager host was reported. From
 * these it tells a healthy worker from one that lost its connection, never connected, or failed to
 * register.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.worker.RegistrationInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;

/**
 * represents a worker running on a remote host
 */
public class WorkerServiceInfo extends NodeServiceInfo {
    private static final long serialVersionUID = 452034296962539095L;
    private static final ServiceType SERVICE_TYPE = ServiceType.WORKER;

    /**
     * Null only when the worker is built without node information; isBusy passes that null
     * straight to callers.
     */
    private final Boolean fBusy;
    private final Boolean fAwaitingShutdown;

    /**
     * True only when the node reported a non-empty current job manager host. It is kept apart from
     * fConnectedToJM, the node's own connected flag, and the two together separate a lost
     * connection from a failed one.
     */
    private final Boolean fHasConnection;
    private final boolean fConnectedToJM;

    private final String fJobManagerName;

    private final String fJobManagerHostName;

    private final String fFileDependenciesDir;

    private final String fWorkDir;

    /* isRegistered treats a null value as registered. */
    private Boolean fIsRegistered;

    private final Exception fRegistrationException;

    /**
     * represents a worker service where the worker node information is supplied
     * as WorkerNodeInfo
     */
    public WorkerServiceInfo(final WorkerNodeInfo workerNodeInfo, final Host host) {
        super(workerNodeInfo, host);

        fBusy = workerNodeInfo.isBusy();
        fAwaitingShutdown = workerNodeInfo.isAwaitingShutdown();

        fConnectedToJM = workerNodeInfo.isConnectedToJM();

        fJobManagerName = workerNodeInfo.getJobManagerNameInConfiguration();

        final String jobManagerHostname = workerNodeInfo.getJobManagerHostName();
        // An empty or missing live host falls back to the configured host name, so
        // getJobManagerHostName still has a value to show, e.g. for a worker that never connected
        // it reports the configured job manager host.
        if (jobManagerHostname == null || jobManagerHostname.isEmpty()) {
            fHasConnection = false;
            fJobManagerHostName = workerNodeInfo.getJobManagerHostNameInConfiguration();
        } else {
            fHasConnection = true;
            fJobManagerHostName = jobManagerHostname;
        }

        fFileDependenciesDir = workerNodeInfo.getFileDependenciesDir();
        fWorkDir = workerNodeInfo.getWorkDir();

        final RegistrationInfo registrationInfo = workerNodeInfo.getRegistrationInfo();
        // Registered only when registration information exists and says so; a missing record
        // counts as unregistered here.
        fIsRegistered = registrationInfo != null && registrationInfo.isRegistered();
        if (registrationInfo != null) {
            fRegistrationException = registrationInfo.getException();
        } else {
            fRegistrationException = null;
        }
    }


    /**
     * represents a stopped worker service with no job manager information
     */
    public WorkerServiceInfo(final String workerName,
            final Host host) {
        // Delegates with no job manager name or host, so getJobManagerName and
        // getJobManagerHostName return null.
        this(workerName, null, null, host);
    }

    /**
     * represents a worker service without a worker information service
     * so the return values are fixed.
     */
    public WorkerServiceInfo(final String workerName,
            final String jobManagerName,
            final String jobManagerHostName,
            final Host host) {
        super(workerName, host, null, ServiceStatus.STOPPED);
        fBusy = null;
        fAwaitingShutdown = false;

        fHasConnection = false;
        fConnectedToJM = false;
        fJobManagerName = jobManagerName;

        fJobManagerHostName = jobManagerHostName;

        fFileDependenciesDir = null;
        fWorkDir = null;

        fIsRegistered = false;
        fRegistrationException = null;
    }

    /**
     * Returns whether the worker is busy. Returns NULL if no worker information
     * service is present.
     */
    public Boolean isBusy() {
        return fBusy;
    }

    public Boolean isAwaitingShutdown() {
        return fAwaitingShutdown == null ? false : fAwaitingShutdown.booleanValue();
    }

    public WorkerConnectionStatus getWorkerConnectionStatus() {
        // No connection status is given for a service that is not running, so callers must handle
        // null.
        if (getStatus() != ServiceStatus.RUNNING) {
            return null;
        } else {
            // Registration is checked only while connected: connected and registered gives
            // CONNECTED, and connected but unregistered gives FAILEDTOREGISTER. Otherwise a
            // reported live host gives LOSTCONNECTION and no host gives FAILED2CONNECT.
            if (isConnectedToJM()) {
                if (isRegistered()) {
                    return WorkerConnectionStatus.CONNECTED;
                } else {
                    return WorkerConnectionStatus.FAILEDTOREGISTER;
                }
            }
            if (fHasConnection) {
                return WorkerConnectionStatus.LOSTCONNECTION;
            } else {
                return WorkerConnectionStatus.FAILED2CONNECT;
            }
        }
    }

    public String getRegistrationErrorMessage() {
        final StringBuilder errorMessageBuilder = new StringBuilder();
        // Walks the cause chain with one localized message per line, so a wrapped registration
        // failure lists its outer message first and each cause after it; with no exception the
        // result is an empty string.
        Throwable e = fRegistrationException;
        while (e != null) {
            errorMessageBuilder.append(e.getLocalizedMessage());
            errorMessageBuilder.append("\n");
            e = e.getCause();
        }
        return errorMessageBuilder.toString();
    }

    public String getJobManagerName() {
        return fJobManagerName;
    }

    /**
     * return the name of the host the job manager is running on.  May return NULL if the worker is not running
     * and also if no worker information service is present.
     */
    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    @Override
    public String toString() {
        String retVal = "Worker:     " + super.toString();
        if (getStatus() == ServiceStatus.RUNNING) {
            final String busyStatus = isBusy() ? "busy" : "idle";
            final String shutdownStatus = isAwaitingShutdown() ? "stop on idle" : "do not stop on idle";
            final String jobManagerHost = getJobManagerHostName();
            retVal += " | " + jobManagerHost + " | " + busyStatus +
                    " | " + shutdownStatus + " | " + getWorkerConnectionStatus() + " | " +
                    getJobManagerName() + " | " + getJobManagerHostName();
        }

        return retVal;
    }

    public String getFileDependenciesDir() {
        return fFileDependenciesDir;
    }

    public String getWorkDir() {
        return fWorkDir;
    }

    @Override
    public ServiceType getServiceType() {
        return SERVICE_TYPE;
    }

    private boolean isConnectedToJM() {
        return fConnectedToJM;
    }

    private boolean isRegistered() {
        return fIsRegistered == null ? true : fIsRegistered.booleanValue();
    }
}
