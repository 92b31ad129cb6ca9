package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

/**
 * Extends the NodeServiceInfo class for representing a Worker. In addition to the service
 * information defined by NodeServiceInfo, WorkerServiceInfo includes the host name/service name for
 * the Worker's JobManager and the busy status of the Worker.
 */
public class WorkerServiceInfo extends NodeServiceInfo<WorkerNodeInfo>
{
    private static final long serialVersionUID = 452034296962539095L;

    private static final ServiceType sServiceType = ServiceType.WORKER;

    /** The busy state of this Worker known to the MDCS */
    private Boolean fBusy;

    /**
     * The Worker's registration status. Here, registration means the JobManager advertises it in
     * its worker list and is managed by the JobManager. This registration information is
     * independent from connectivity. It's possible that MDCS connects to some workers which are not
     * registered by the server it connected.
     */
    private boolean fRegisteredWithJM;

    /** The hostname of the JobManager service */
    private String fJobManagerHostName;

    /** The service name of the JobManager service */
    private String fJobManagerName;

    /**
     * The Worker's file dependency cache directory known to the MDCS. If this information is
     * unavailable, it will be null.
     */
    private String fFileDependenciesDir;

    /**
     * The Worker's work directory known to the MDCS. If this information is unavailable, it will
     * be null.
     */
    private String fWorkDir;

    /**
     * True when the worker itself reports a job manager host. This decides LOSTCONNECTION versus
     * FAILED2CONNECT. The stopped constructor leaves it null.
     */
    private Boolean fHasConnection;

    /**
     * Create an instance of WorkerServiceInfo
     *
     * @param workerNodeInfo Node information about the Worker service.
     * @param userSpecifiedHostName The host name that the user specified
     */
    public WorkerServiceInfo(final WorkerNodeInfo workerNodeInfo,
                             final String userSpecifiedHostName)
    {
        super(workerNodeInfo, userSpecifiedHostName);

        fBusy = workerNodeInfo.isBusy();
        fRegisteredWithJM = workerNodeInfo.isRegisteredWithJM();
        // The job manager name always comes from the worker's configuration, while the host name
        // below prefers the live value.
        fJobManagerName = workerNodeInfo.getJobManagerNameInConfiguration();
        // A non-empty host from the worker means it has a connection. An empty or null one falls
        // back to the configured host, so the stored host may be one the worker never reached.
        String jobManagerHostNameInWorkerSpace = workerNodeInfo.getJobManagerHostName();
        if (jobManagerHostNameInWorkerSpace != null && jobManagerHostNameInWorkerSpace.length() > 0) {
            fHasConnection = true;
            fJobManagerHostName = jobManagerHostNameInWorkerSpace;
        }
        else {
            fHasConnection = false;
            fJobManagerHostName = workerNodeInfo.getJobManagerHostNameInConfiguration();
        }
        fFileDependenciesDir = workerNodeInfo.getFileDependenciesDir();
        fWorkDir = workerNodeInfo.getWorkDir();
    }

    public WorkerServiceInfo(final String serviceName, final String mdcsHostname, final String userSpecifiedHostName)
    {
        // A stopped worker has no node info. All fields are null or false, and no connection
        // status is computed.
        super(serviceName, mdcsHostname, userSpecifiedHostName, null, ServiceStatus.STOPPED);
        fBusy = null;
        fRegisteredWithJM = false;
        fJobManagerName = null;
        fJobManagerHostName = null;
        fFileDependenciesDir = null;
        fWorkDir = null;
    }

    /**
     * Get whether this Worker is busy
     *
     * @return true if this Worker is busy, false otherwise
     */
    public Boolean isBusy()
    {
        return fBusy;
    }

    /**
     * Returns the connection status for the worker. See WorkerConnectionStatus
     * for detail.
     *
     * @return Returns the connection status for the worker. 
     */
    public WorkerConnectionStatus getWorkerConnectionStatus() {
    	// Checked first because fHasConnection is null unless built from node info, and unboxing
    	// it would throw.
    	if (getStatus() != ServiceStatus.RUNNING) {
    		return null;
    	}

    	// Registration wins over connectivity: a registered worker is CONNECTED whatever
    	// fHasConnection says.
    	if (isRegisteredWithJM()) {
    		return WorkerConnectionStatus.CONNECTED;
    	}
    	else if (fHasConnection) {
        	return WorkerConnectionStatus.LOSTCONNECTION;
        } 
        else {
        	return WorkerConnectionStatus.FAILED2CONNECT;
        }
    }
    
    /**
     * Get the register name of the JobManager
     *
     * @return The register name of the JobManager
     */
    public String getJobManagerName()
    {
        return fJobManagerName;
    }

    /**
     * Get the host name of the JobManager's host
     *
     * @return The host name of the JobManager's host
     */
    public String getJobManagerHostName()
    {
        return fJobManagerHostName;
    }

    /**
     * Get whether this Worker is registered with its JobManager
     *
     * @return true if this Worker is registered with its JobManager
     */
    private boolean isRegisteredWithJM()
    {
        return fRegisteredWithJM;
    }

    /**
     * Get a string representation of this Worker
     *
     * @return A string representation of this Worker
     */
    public String toString()
    {
        String string = "Worker:     " + super.toString();
        if (getStatus() == ServiceStatus.RUNNING) {
            // Reached only when running. It requires a non-null busy flag from the node info,
            // because the Boolean is unboxed.
            final String busyStatus = isBusy() ? "busy" : "idle";
            final String hostName = getJobManagerHostName();
            final String registeredJMname = getJobManagerName();
            final String registeredJMHostname = getJobManagerHostName();
            string += " | " + hostName + " | " + busyStatus + " | " + getWorkerConnectionStatus() + " | " + registeredJMname + " | " + registeredJMHostname ;
        }
        return string;
    }

    /**
     * Get the Worker's file dependency cache directory. If this information is unavailable, null
     * is returned.
     *
     * @return The Worker's file dependency cache directory
     */
    public String getFileDependenciesDir()
    {
        return fFileDependenciesDir;
    }

    /**
     * Get the Worker's work directory. If this information is unavailable, null is returned.
     *
     * @return The Worker's work directory
     */
    public String getWorkDir()
    {
        return fWorkDir;
    }

    @Override
    protected ServiceType getServiceType() {
        return sServiceType;
    }
}
