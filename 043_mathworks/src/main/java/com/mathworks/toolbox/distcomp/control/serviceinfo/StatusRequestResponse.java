package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.CommandListener;
import com.mathworks.toolbox.distcomp.control.MDCSCommandResults;
import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.ProcessorUtil;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * The response from a StatusRequest to a user's host
 */
@SuppressWarnings("serial")
public class StatusRequestResponse extends RequestResponse implements MDCSCommandResults
{
    /** A collection of the hostnames that are nodes of this MDCS */
    private Collection<String> fNodes;

    /** Record of information about all MDCS, JobManager, and Worker services */
    private TreeSet<ServiceInfo> fServiceInfos;

    /** The time that this object was created */
    private Date fStartTime;

    /** Create a failed StatusRequestResponse */
    public StatusRequestResponse()
    {
        this(false);
    }
    
    /** Create a StatusRequestResponse */
    public StatusRequestResponse(final boolean success)
    {
        // The cast selects the constructor that takes a Throwable; the exception is left null.
        super(success, (Throwable) null);
        // Node names are kept without duplicates. Service infos are sorted and deduplicated by
        // service name and user host name.
        fNodes = new HashSet<String>();
        fServiceInfos = new TreeSet<ServiceInfo>();
        // Records when this response was built, not when any service started.
        fStartTime = new Date(System.currentTimeMillis());
    }

    /**
     * Create an instance of a StatusRequestResponse
     *
     * @param jobManagerInfos The information from running JobManagers on the system
     * @param workerInfos The information from running Workers on the system
     * @param jmLookup whether there is a lookup service being managed by the JobManager
     * @param sparePort the spare port of the JobManager 
     * @param mdcsHostName The hostname the MDCS service reported it was running as
     * @param userSpecifiedHostName The hostname the user specified
     * @param serviceInfos Further service information to add to the response
     * @return The created StatusRequestResponse
     */
    public static MDCSCommandResults create(final JobManagerNodeInfo[] jobManagerInfos, 
                                            final WorkerNodeInfo[] workerInfos, 
                                            final boolean jmLookup, 
                                            final int sparePort, 
                                            final String mdcsHostName, 
                                            final String userSpecifiedHostName, 
                                            final List<ServiceInfo> serviceInfos)
    {
        // The MDCS info is added first and then filled with job manager and worker names. The set
        // holds that same object, so the names appear in it.
        final StatusRequestResponse response = new StatusRequestResponse(true);
        MDCSServiceInfo mdcsServiceInfo =  MDCSServiceInfo.createRunningInfo(
            mdcsHostName, 
            userSpecifiedHostName,
            CommandListener.getStartTime(),
            getNumberOfCores(),
            LocalNetworkInfo.findAllHostAddresses(),
            jmLookup);
        response.addServiceInfo(mdcsServiceInfo);

        // Null arrays and null entries are skipped.
        if (jobManagerInfos != null) {
            for (JobManagerNodeInfo jobManagerInfo : jobManagerInfos) {
                if (jobManagerInfo != null) {
                    JobManagerServiceInfo jobManagerServiceInfo = new JobManagerServiceInfo(jobManagerInfo, userSpecifiedHostName);
                    mdcsServiceInfo.addJobManagerName(jobManagerServiceInfo.getServiceName());
                    response.addServiceInfo(jobManagerServiceInfo);
                    // Each job manager adds all of its worker hosts to the node set.
                    response.addNodes(jobManagerServiceInfo.getWorkerHostNames());
                }
            }
        }

        if (workerInfos != null) {
            for (WorkerNodeInfo workerInfo : workerInfos) {
                if (workerInfo != null) {
                    WorkerServiceInfo workerServiceInfo = new WorkerServiceInfo(workerInfo, userSpecifiedHostName);
                    mdcsServiceInfo.addWorkerName(workerServiceInfo.getServiceName());
                    response.addServiceInfo(workerServiceInfo);
                    // A worker adds its job manager's host, which may be null; HashSet accepts it.
                    response.addNode(workerServiceInfo.getJobManagerHostName());
                }
            }
        }

        // Added last, so an extra info whose service name and host match one already present is
        // dropped by the TreeSet rather than replacing it. The list must not be null.
        response.addServiceInfos(serviceInfos);

        return response;
    }

    /**
     * Get the time that this StatusRequestResponse was created
     *
     * @return The time that this StatusRequestResponse was created
     */
    public Date getStartTime()
    {
        return (Date)fStartTime.clone();
    }

    /**
     * Get the ServiceInfos of this status request.
     *
     * @return The ServiceInfos of this status request
     */
    public Collection<ServiceInfo> getServiceInfos()
    {
        // Returns the live set, iterated in sorted order.
        return fServiceInfos;
    }
    
    /**
     * Add a node to the records for this status request
     *
     * @param nodeName hostname of the added node
     */
    void addNode(final String nodeName)
    {
        fNodes.add(nodeName);
    }
    
    void addNodes(final Collection<String> nodes)
    {
        fNodes.addAll(nodes);
    }

    public Collection<String> getNodes()
    {
        return fNodes;
    }

    /**
     * Add a MDCS, JobManger, or Worker ServiceInfo to the records for this
     * status request
     *
     * @param serviceInfo 
     */
    void addServiceInfo(final ServiceInfo serviceInfo)
    {
        fServiceInfos.add(serviceInfo);
    }
    
    void addServiceInfos(final Collection<ServiceInfo> infos)
    {
        fServiceInfos.addAll(infos);
    }

    /**
     * @return the number of processors on the local machine
     */
    private static int getNumberOfCores()
    {
        // The local processor count, reported as the MDCS core count.
        return ProcessorUtil.getNumberOfProcessors();
    }
}
