package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Jobmanager service information.
 */
public class JobManagerServiceInfo extends NodeServiceInfo<JobManagerNodeInfo> {

    private static final long serialVersionUID = -4195139762826380423L;
    private static final ServiceType sServiceType = ServiceType.JOBMANAGER;
    /**
     * Initialized here because the stopped-service constructor never fills it, so it stays empty
     * rather than null.
     */
    private List<String> fWorkerNames = new Vector<String>();
    private List<String> fWorkerHostNames;
    private Long fDatabaseSize;
    private Long fVMHeapSize;
    private Long fWorkerLeaseTimeout;

    /**
     * Constructor for a running MDCS jobmanager.
     * 
     * @param info
     *            the node info object holding location and status information
     *            for a jobmanager
     * @param host
     *            the host of the jobmanager
     */
    public JobManagerServiceInfo(JobManagerNodeInfo info, Host host) {
        super(info, host);
        // add the set of worker names from nodeinfo
        fWorkerNames.addAll(Arrays.asList(info.getWorkerNames()));
        fWorkerHostNames = new Vector<String>();
        fWorkerHostNames.addAll(Arrays.asList(info.getWorkerHostnames()));
        fDatabaseSize           = info.getDatabaseSize();
        fVMHeapSize             = info.getVMHeapSize();
        fWorkerLeaseTimeout     = info.getWorkerLeaseTimeout();
    }

    /**
     * Constructor for a stopped MDCS jobmanager.
     * 
     * @param serviceName
     *            The name of the MDCS service
     * @param host
     *            the node information, name and hostname
     */
    public JobManagerServiceInfo(String serviceName, Host host) {

        // the amount of workers and their names is unknown so just use an empty
        // list and set the status to stopped

        super(serviceName, host, null, ServiceStatus.STOPPED);
        fWorkerHostNames = new Vector<String>();
        // null here means unknown for a stopped manager, not zero.
        fDatabaseSize           = null;
        fVMHeapSize             = null;
        fWorkerLeaseTimeout     = null;
    }

    public List<String> getWorkerNames() {
        // Returns the internal list itself, so changes made by callers are visible in this object.
        return fWorkerNames;
    }

    public List<String> getWorkerHostNames() {
        return fWorkerHostNames;
    }

    /**
     * Typestring and server information plus number of workers.
     */

    @Override
    public String toString() {
        String result = "Jobmanager: " + super.toString();

        // The worker count is appended only for a running manager. A stopped one has an empty
        // list.
        if (getStatus() == ServiceStatus.RUNNING) {
            // if this manager is running also list the number of workers
            result += " | " + fWorkerNames.size();
        }

        return result;
    }

    public Long getDatabaseSize() {
        return fDatabaseSize;
    }

    public Long getVMHeapSize() {
        return fVMHeapSize;
    }

    public Long getWorkerLeaseTimeout() {
        return fWorkerLeaseTimeout;
    }

    @Override
    protected ServiceType getServiceType() {
        return sServiceType;
    }

}
