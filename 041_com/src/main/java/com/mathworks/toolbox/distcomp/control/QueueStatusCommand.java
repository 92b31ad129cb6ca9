/*
 * Reports the queue state of every job manager known to the local activation admin, found through
 * the hostname and base-port system properties. run() turns the base port into the Phoenix port,
 * verifies the admin and then asks each job manager for its node info and queue info. The results
 * are collected into a map keyed by node info and passed to QueueStatusResultsJSON. A job manager
 * whose remote calls fail is logged at INFO and recorded with a null value, so a single failure
 * does not stop the report.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerQueueInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Command to obtain the state of the queues of the job managers.
 */
public final class QueueStatusCommand extends MDCSCommand {

    private static final long serialVersionUID = 1;
    /**
     * Message key for a base port string that cannot be parsed, paired with that string.
     */
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";

    @Override
    public boolean protectedOperation() {
        // Read-only, so it is not marked as protected.
        return false;
    }

    @Override
    public String getPreRunDescription() {
        // No pre-run text is shown for this command.
        return null;
    }

    @Override
    public MDCSCommandResults run() throws DistcompDiagnosticException {
        // Get the hostname and base port so that we can verify the admin
        final String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", null);
        final String basePortStr = System.getProperty("com.mathworks.toolbox.distcomp.base_port", null);

        final int phoenixPort;
        try {
            phoenixPort = PortConfig.getPhoenixPort(basePortStr);
        } catch (IllegalArgumentException ex) {
            throw new DistcompDiagnosticException(ex, UNPARSABLE_BASEPORT_STR, basePortStr) {
            };
        }
        ActivationAdminWrapper wrapper = new ActivationAdminWrapper(hostname, phoenixPort);
        // Must succeed before getJobManagers is asked for the list of job managers.
        wrapper.verifyAdminTryManyTimes();

        Map<JobManagerNodeInfo, JobManagerQueueInfo> jmQueueInfoMap = getJobManagerQueueInfoMap(wrapper);
        return QueueStatusResultsJSON.create(jmQueueInfoMap);
    }

    private Map<JobManagerNodeInfo, JobManagerQueueInfo> getJobManagerQueueInfoMap(ActivationAdminWrapper wrapper) {
        // Job state codes passed to getQueueInfo
        Set<Integer> stateAllowFailures = new HashSet<Integer>(Arrays.asList(0, 1, 2, 3));
        // Both sets of job state codes are passed unchanged to every getQueueInfo call; the second
        // set is the first without 1.
        Set<Integer> stateSkipFailures = new HashSet<Integer>(Arrays.asList(0, 2, 3));

        JobManager[] jobManagers = wrapper.getJobManagers();
        Map<JobManagerNodeInfo, JobManagerQueueInfo> jobManagerQueueInfoMap =
                new HashMap<JobManagerNodeInfo, JobManagerQueueInfo>();
        // A null array from the admin yields an empty map, not an error.
        if (jobManagers != null) {
            for (JobManager jobManager : jobManagers) {
                JobManagerNodeInfo nodeInfo = null;
                try {
                    // If getNodeInfo itself throws, nodeInfo stays null and the entry is stored
                    // under a null key; HashMap allows this, but several such failures share that
                    // one key.
                    nodeInfo = (JobManagerNodeInfo) jobManager.getNodeInfo();
                    jobManagerQueueInfoMap.put(nodeInfo, jobManager.getQueueInfo(stateAllowFailures, stateSkipFailures));
                } catch (RemoteException | MJSException e) {
                    jobManagerQueueInfoMap.put(nodeInfo, null);
                    PackageInfo.LOGGER.log(Level.INFO, "Failed to get job manager node info and queue info.", e);
                }
            }
        }
        return jobManagerQueueInfoMap;
    }

    @Override
    public int maxTimeForRemoteTries() {
        // As in PauseResumeJobManagerCommand, remote attempts are bounded by this limit, with 2000
        // ms between tries.
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    @Override
    public String toString() {
        return "QueueStatusCommand"; //$NON-NLS-1$
    }
}
