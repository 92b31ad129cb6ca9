/*
 * Reports queue status for each job manager that the host's activation admin interface returns.
 * run reads the host name and base port from system properties, derives the admin port and checks
 * the connection with repeated attempts. It then asks each job manager over RMI for its node and
 * queue info and turns the resulting map into a JSON result.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerQueueInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The Queue Status command reports status information about the queue resources associated with
 * each job manager running on this host.
 */
public final class QueueStatusCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Message key passed to the diagnostic exception when the base port cannot be parsed.
     */
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";

    public QueueStatusCommand() {
    }

    @Override
    public String getPreRunDescription() {
        // No text is shown before this command runs.
        return null;
    }

    @Override
    public MDCSCommandResults run() throws DistcompDiagnosticException {
        // Get the minimum set of parameters from the system properties.
        final String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", null);
        final String basePortStr = System.getProperty("com.mathworks.toolbox.distcomp.base_port", null);
        final int phoenixPort;
        try {
            // An unparsable base port is raised as a DistcompDiagnosticException that carries the
            // original cause and the rejected string.
            phoenixPort = PortConfig.getPhoenixPort(basePortStr);
        } catch (final IllegalArgumentException e) {
            throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, basePortStr) {};
        }

        // Wrap the server's Activation interface that provides administrative APIs.
        final ActivationAdminWrapper activationAdminWrapper = new ActivationAdminWrapper(hostname, phoenixPort);

        // Verify that we can connect to the Activation interface.
        activationAdminWrapper.verifyAdminTryManyTimes();

        final Map<JobManagerNodeInfo, JobManagerQueueInfo> jmIdToQueueInfo = getJobManagerQueueInfoMap(activationAdminWrapper);

        return QueueStatusResultsJSON.create(jmIdToQueueInfo);
    }

    private Map<JobManagerNodeInfo, JobManagerQueueInfo> getJobManagerQueueInfoMap(
            final ActivationAdminWrapper activationAdminWrapper) {

        // Used to query node info.
        final int[] nodeKeys = { 0, 1, 2, 3 };

        // Used to query for queue info.
        final int[] queueKeys = { 0, 2, 3 };

        // If this returns a null array, the loop is skipped and an empty map is reported.
        final JobManager[] jobManagers = activationAdminWrapper.getJobManagers(); // RMI

        final Map<JobManagerNodeInfo, JobManagerQueueInfo> jmIdToQueueInfo = new HashMap<JobManagerNodeInfo, JobManagerQueueInfo>();
        if (jobManagers != null) {
            for (final JobManager jobManager : jobManagers) {
                JobManagerNodeInfo jmNodeInfo = null;
                // A failure for one job manager is logged at INFO and recorded with a null queue
                // entry, so the remaining job managers are still queried. If getNodeInfo itself
                // fails, the key is null; a HashMap keeps only one null key, so several such
                // failures collapse into one entry.
                try {
                    jmNodeInfo = (JobManagerNodeInfo) jobManager.getNodeInfo(); // RMI
                    final JobManagerQueueInfo jmQueueInfo = jobManager.getQueueInfo(nodeKeys, queueKeys); // RMI
                    jmIdToQueueInfo.put(jmNodeInfo, jmQueueInfo);
                } catch (RemoteException | MJSException e) {
                    jmIdToQueueInfo.put(jmNodeInfo, null);
                    PackageInfo.LOGGER.log(Level.INFO, "Failed to get job manager node info and queue info.", e);
                }
            }
        }

        return jmIdToQueueInfo;
    }

    /**
     * Retry window for remote execution, paired with the 2000 ms gap between tries returned below.
     */
    @Override
    public int maxTimeForRemoteTries() {
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    @Override
    public String toString() {
        return "QueueStatusCommand";
    }

}
