/*
 * Describes a worker service on a host, adding its busy flag, job manager link, registration
 * result and directories to the node fields. The constructor taking a WorkerNodeInfo copies these
 * from a running worker. The name-only constructor describes a stopped worker with most fields
 * null. getWorkerConnectionStatus derives a connection state from three stored facts: whether the
 * worker is connected, whether it is registered, and whether it reported a job manager host.
 * toString adds these details only for running workers.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.worker.RegistrationInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;

public class WorkerServiceInfo extends NodeServiceInfo<WorkerNodeInfo> {

    private static final long serialVersionUID = 452034296962539095L;

    private static final ServiceType sServiceType = ServiceType.WORKER;

    private Boolean fBusy;
    private String  fJobManagerHostName;
    private String  fJobManagerName;
    private boolean fConnectedToJM;
    /**
     * True when the worker reported a non-empty job manager host name. The name-only constructor
     * leaves it null.
     */
    private Boolean fHasConnection;
    private String  fFileDependenciesDir;
    private String  fWorkDir;
    /**
     * Null means no registration info was supplied; isRegistered treats that as registered.
     */
    private Boolean fIsRegistered;

    public WorkerServiceInfo( WorkerNodeInfo workerInfo, Host host ) {
        super( workerInfo, host );

        fBusy = workerInfo.isBusy();
        fConnectedToJM = workerInfo.isConnectedToJM();
        fJobManagerName = workerInfo.getJobManagerNameInConfiguration();
        final String jobManagerHostName = workerInfo.getJobManagerHostName();
        // A reported host name of "" counts as no connection, so the configured job manager host
        // name is stored instead.
        if( ( jobManagerHostName != null ) && ( jobManagerHostName.length() > 0 ) ) {
            fHasConnection = true;
            fJobManagerHostName = jobManagerHostName;
        } else {
            fHasConnection = false;
            fJobManagerHostName = workerInfo.getJobManagerHostNameInConfiguration();
        }
        fFileDependenciesDir = workerInfo.getFileDependenciesDir();
        fWorkDir = workerInfo.getWorkDir();
        RegistrationInfo registrationInfo = workerInfo.getRegistrationInfo();
        if ( registrationInfo == null ) {
            fIsRegistered = null;
        } else {
            fIsRegistered = registrationInfo.isRegistered();
        }
    }

    public WorkerServiceInfo( String serviceName, Host host ) {
        // fHasConnection is not assigned here. getWorkerConnectionStatus reads it only for RUNNING
        // status, and this constructor sets STOPPED.
        super( serviceName, host, /* startTime = */ null, ServiceStatus.STOPPED );
        fBusy = null;
        fConnectedToJM = false;
        fJobManagerName = null;
        fJobManagerHostName = null;
        fFileDependenciesDir = null;
        fWorkDir = null;
        fIsRegistered = false;
    }

    public Boolean isBusy() {
        return fBusy;
    }

    /**
     * @return status of job manager and worker connection, <code>null</code> if
     *         status is not {@link ServiceStatus#RUNNING}.
     */
    public WorkerConnectionStatus getWorkerConnectionStatus() {
        WorkerConnectionStatus result = null;
        // Only RUNNING workers get a state. Connected and registered gives CONNECTED; connected
        // but not registered gives FAILEDTOREGISTER. Not connected after reporting a job manager
        // host gives LOSTCONNECTION, and anything else gives FAILED2CONNECT. For example, a worker
        // that is not connected but reported "hostA" gives LOSTCONNECTION.
        if( getStatus() == ServiceStatus.RUNNING ) {
            if ( isConnectedToJM() ) {
                if ( isRegistered() ) {
                    result = WorkerConnectionStatus.CONNECTED;
                } else {
                    result = WorkerConnectionStatus.FAILEDTOREGISTER;
                }
            } else {
                if( fHasConnection ) {
                    result = WorkerConnectionStatus.LOSTCONNECTION;
                } else {
                    result = WorkerConnectionStatus.FAILED2CONNECT;
                }
            }
        }
        return result;
    }

    public String getJobManagerName() {
        return fJobManagerName;
    }

    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    public String toString() {
        String result = "Worker:     " + super.toString();
        // The added columns are the job manager host, busy or idle, the connection state, the job
        // manager name and then the job manager host again.
        if( getStatus() == ServiceStatus.RUNNING ) {
            String busyString = isBusy().booleanValue() ? "busy" : "idle";

            String jobManagerHostString = getJobManagerHostName();
            result += " | " +
                      jobManagerHostString + " | " +
                      busyString + " | " +
                      getWorkerConnectionStatus() + " | " +
                      getJobManagerName() + " | " +
                      getJobManagerHostName();
        }

        return result;
    }

    public String getFileDependenciesDir() {
        return fFileDependenciesDir;
    }

    public String getWorkDir() {
        return fWorkDir;
    }

    protected ServiceType getServiceType() {
        return sServiceType;
    }

    private boolean isConnectedToJM() {
        return fConnectedToJM;
    }
    
    private boolean isRegistered() {
        // Missing registration info counts as registered, so a connected worker without it reports
        // CONNECTED.
        return ( fIsRegistered == null ? true : fIsRegistered );
    }
}
