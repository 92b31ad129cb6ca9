package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Extends the NodeServiceInfo class for representing a JobManager. In addition to the service
 * information defined by NodeServiceInfo, JobManagerServiceInfo includes the worker service names
 * and host names for the jobmanager.
 */
public class JobManagerServiceInfo extends NodeServiceInfo<JobManagerNodeInfo>
{
    private static final long serialVersionUID = -4195139762826380423L;

    private static final ServiceType sServiceType = ServiceType.JOBMANAGER;

    /** The worker service names reported by the JobManager */
    private List<String> fWorkerNames;
    /** The worker host names reported by the JobManager */
    private List<String> fWorkerHostNames;

    private Long fDatabaseSize;
    private Long fVMHeapSize;
    private Long fWorkerLeaseTimeout;

    /**
     * Create an instance of JobManagerServiceInfo
     *
     * @param jobManagerNodeInfo Node information about the JobManager service
     * @param userSpecifiedHostName The host name that the user specified for which to return
     * service information.
     */
    public JobManagerServiceInfo(final JobManagerNodeInfo jobManagerNodeInfo,
                                 final String userSpecifiedHostName)
    {
        // The worker arrays are copied into new lists, so later changes to the node info do not
        // show here. Both arrays must be non-null, or Arrays.asList throws.
        super(jobManagerNodeInfo, userSpecifiedHostName);

        fWorkerNames = new Vector<String>();
        fWorkerNames.addAll(Arrays.asList(jobManagerNodeInfo.getWorkerNames()));

        fWorkerHostNames = new Vector<String>();
        fWorkerHostNames.addAll(Arrays.asList(jobManagerNodeInfo.getWorkerHostnames()));

        fDatabaseSize = jobManagerNodeInfo.getDatabaseSize();
        fVMHeapSize = jobManagerNodeInfo.getVMHeapSize();
        fWorkerLeaseTimeout = jobManagerNodeInfo.getWorkerLeaseTimeout();
    }


    /**
     * Create an instance of JobManagerServiceInfo
     *
     * @param serviceName The service name
     * @param mdcsHostname The name of the host the MDCS process is running on
     * @param userSpecifiedHostName The host name that the user specified
     */
    public JobManagerServiceInfo(final String serviceName,
                                 final String mdcsHostname,
                                 final String userSpecifiedHostName)
    {
        // A stopped job manager has no node info. The worker lists are empty rather than null, so
        // the getters never return null, while size, heap and lease timeout stay null as unknown.
        super(serviceName, mdcsHostname, userSpecifiedHostName, null, ServiceStatus.STOPPED);
        fWorkerNames = new Vector<String>();
        fWorkerHostNames = new Vector<String>();
        fDatabaseSize = null;
        fVMHeapSize = null;
        fWorkerLeaseTimeout = null;
    }

    /**
     * Get the worker service names known by the JobManager. If this information is unavailable,
     * an empty list is returned.
     *
     * @return The worker service names known by the JobManager
     */
    public List<String> getWorkerNames()
    {
        return fWorkerNames;
    }

    /**
     * Get the worker host names known by the JobManager
     *
     * @return The worker host names known by the JobManager
     */
    public List<String> getWorkerHostNames()
    {
        return fWorkerHostNames;
    }

    /**
     * Get a string representation of this JobManager
     *
     * @return A string representation of this JobManager
     */
    public String toString()
    {
        // The worker count is appended only while running. Other states end after the base fields.
        String string = "Jobmanager: " + super.toString();
        if (getStatus() == ServiceStatus.RUNNING) {
            string += " | " + fWorkerNames.size();
        }
        return string;
    }

    /**
     * Null when built by the stopped constructor; otherwise this is whatever the node info
     * reported.
     */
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
