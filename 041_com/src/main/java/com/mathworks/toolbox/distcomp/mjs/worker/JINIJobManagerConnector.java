/*
 * Finds a job manager through Jini lookup and returns the first one that passes
 * CachingJobManagerConnector.testConnection. connect loops without a limit. Each round builds
 * locators from the host and port, picks a multicast or unicast accessor, and asks it for job
 * managers with the given name. It tests those on the worker's own host before the rest. When none
 * passes, it sleeps for the configured interval and tries again, so the loop ends only on success
 * or interruption.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.mjs.service.JiniAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.LookupHelper;
import com.mathworks.toolbox.distcomp.mjs.service.MalformedHostnameException;
import com.mathworks.toolbox.distcomp.mjs.service.MulticastAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.UnicastAccessor;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.jini.core.discovery.LookupLocator;

public class JINIJobManagerConnector implements JobManagerConnector, Serializable {
    private static final long serialVersionUID = 1L;

    private final String fWorkerHost;
    private final long fConnectDelay;

    public JINIJobManagerConnector(final String workerHost, final long jobManagerConnectIntervalMillis) throws DistcompException {
        fWorkerHost = workerHost;
        fConnectDelay = jobManagerConnectIntervalMillis;
    }

    @Override
    public JobManagerLocal connect(final String host, final int port, final String jobManagerName,
                                   final WorkerLocal worker) throws InterruptedException {
        Accessor lookupAccessor;
        JobManagerLocal jobManager;

        while (true) {
            try {
                final LookupLocator[] lookupLocators = LookupHelper.getLookupLocators(host, port);
                lookupAccessor = createAccessor(lookupLocators);
                final Object[] jobManagers = lookupAccessor.getJobManagers(jobManagerName);

                // Job managers on the worker's own host are tried first
                final Map<Boolean, List<Object>> jobManagerPartitions = Arrays.stream(jobManagers)
                    .collect(Collectors.partitioningBy(o -> ((DistcompServiceProxy) o).getHostName().equals(fWorkerHost)));

                // partitioningBy always yields both keys, so neither get(true) nor get(false) is
                // null. For example, with the worker on nodeA and job managers on nodeA and nodeB,
                // the nodeA one is tested first.
                jobManager = selectJobManager(jobManagerPartitions.get(true), worker);

                if (jobManager == null) {
                    jobManager = selectJobManager(jobManagerPartitions.get(false), worker);
                }

                if (jobManager != null) {
                    break;
                }
                // fConnectDelay is in milliseconds. An interrupt during this sleep leaves connect
                // with InterruptedException.
                Thread.sleep(fConnectDelay);
            } catch (final AccessorException | DistcompException | MalformedHostnameException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Worker on " + fWorkerHost + " failed to find job manager, " + jobManagerName + ". Cause:\n" + ex);
            }
        }
        return jobManager;
    }

    /**
     * With no locators, whether null or empty, discovery uses multicast; otherwise lookup goes
     * unicast to the given locators.
     */
    private static Accessor createAccessor(final LookupLocator[] lookupLocators) throws DistcompException {
        JiniAccessor acc;
        if (lookupLocators == null || lookupLocators.length <= 0) {
            acc = new MulticastAccessor();
        } else {
            acc = new UnicastAccessor(lookupLocators);
        }
        return acc;
    }

    /**
     * Returns the first proxy in list order that passes the two-way test, or null. A
     * RemoteException on one proxy is logged and the next one is tried. The unchecked cast needs
     * every element to be a JobManagerProxy.
     */
    private JobManagerProxy selectJobManager(final List<Object> jobManagers, final WorkerLocal worker) {
        for (final JobManagerProxy jobManager : (List<JobManagerProxy>) (List) jobManagers) {
            try {
                if (CachingJobManagerConnector.testConnection(jobManager, worker)) {
                    return jobManager;
                }
            } catch (final RemoteException rex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Caught remote exception while testing connection to job manager.", rex);
            }
        }
        return null;
    }
}
