/*
 * Collects the results of a status query against one host: a sorted set of service descriptions
 * and a set of host names of related nodes. The static create method builds a response marked as
 * directly reached. It adds the host's own service entry first, then one entry for each non-null
 * job manager and each non-null running worker, and finally the extra entries the caller supplies.
 * Null array slots and workers that are not running are skipped.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSCommandResults;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Regarding the state of the mdcs agent administration tool.
 */
public class StatusRequestResponse extends RequestResponse implements MDCSCommandResults {
    private static final long serialVersionUID = 6252512918005879976L;
    /**
     * A hash set, so a host name reported by several services is kept only once.
     */
    private Collection<String> fNodes = new HashSet<>();
    /**
     * A TreeSet with no comparator orders entries by their natural ordering, so ServiceInfo values
     * must be comparable, and entries that compare equal collapse into one.
     */
    private Set<ServiceInfo> fServiceInfos = new TreeSet<>();

    private Date fStartTime;

    public StatusRequestResponse() {
        this(false);
    }

    StatusRequestResponse(final boolean hostDirectyReached) {
        super(hostDirectyReached, null);
        fStartTime = new Date(System.currentTimeMillis());
    }

    /**
     * Create status information for the data retrieved from a host
     */
    public static MDCSCommandResults create(final JobManagerNodeInfo[] jmInfos,
            final WorkerNodeInfo[] wnInfos,
            final MJSServiceInfo mjsInfo,
            final List<ServiceInfo> mjsRequestResponse) {
        final StatusRequestResponse statusRequestResponse = new StatusRequestResponse(true);
        statusRequestResponse.addServiceInfo(mjsInfo);

        Host host = new Host(mjsInfo.getUserSpecifiedHostName());

        for (JobManagerNodeInfo jobManagerNodeInfo : jmInfos) {
            if (jobManagerNodeInfo != null) {
                // Keeps the user-specified host name from the previous Host and pairs it with the
                // host name that the node itself reports.
                host = new Host(host.getHostname(), jobManagerNodeInfo.getHostName());

                final JobManagerServiceInfo jmServiceInfo = new JobManagerServiceInfo(jobManagerNodeInfo, host);
                mjsInfo.addJobManagerName(jmServiceInfo.getServiceName());

                statusRequestResponse.addServiceInfo(jmServiceInfo);
                statusRequestResponse.addNodes(jmServiceInfo.getWorkerHostNames());
            }
        }

        for (final WorkerNodeInfo workerNodeInfo : wnInfos) {
            if (workerNodeInfo != null && workerNodeInfo.isRunning()) {
                host = new Host(host.getHostname(), workerNodeInfo.getHostName());

                final WorkerServiceInfo workerServiceInfo = new WorkerServiceInfo(workerNodeInfo, host);
                mjsInfo.addWorkerName(workerServiceInfo.getServiceName());

                statusRequestResponse.addServiceInfo(workerServiceInfo);
                // Each running worker adds its job manager's host, and each job manager adds its
                // workers' hosts, so getNodes lists the hosts at the other end of each link.
                statusRequestResponse.addNode(workerServiceInfo.getJobManagerHostName());
            }
        }

        statusRequestResponse.addServiceInfos(mjsRequestResponse);
        return statusRequestResponse;
    }

    public Date getStartTime() {
        // Returns a copy so callers cannot change the stored start time.
        return (Date) fStartTime.clone();
    }

    public Collection<ServiceInfo> getServiceInfos() {
        return fServiceInfos;
    }

    private void addNode(final String hostname) {
        fNodes.add(hostname);
    }

    private void addNodes(final Collection<String> hostnames) {
        fNodes.addAll(hostnames);
    }

    public Collection<String> getNodes() {
        return fNodes;
    }

    void addServiceInfo(final ServiceInfo serviceInfo) {
        fServiceInfos.add(serviceInfo);
    }

    private void addServiceInfos(final Collection<ServiceInfo> serviceInfos) {
        fServiceInfos.addAll(serviceInfos);
    }
}
