/*
 * Caches, per job manager name, the job manager's host name and its workers' names and host names,
 * all taken from one status query. readFromJobManager clears the three maps, asks RunCommandSender
 * for the status at the host and base port, and fills the maps from each non-null node entry. The
 * getters then answer from this cache until the next read. Every method synchronizes on the
 * instance, so a getter never runs while a read is filling the maps.
 */
package com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.impl;

import com.mathworks.toolbox.distcomp.control.RunCommandSender;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.shared.ClusterFromJobManager;

import java.util.HashMap;
import java.util.Set;

/**
 * See {@link ClusterFromJobManager}.
 */
public class ClusterFromJobManagerImpl implements ClusterFromJobManager {

    /**
     * Map from jobmanager name to worker names.
     */
    final HashMap<String, String[]> fWorkerNames = new HashMap<String, String[]>();

    /**
     * Map from jobmanager name to worker hostnames.
     */
    final HashMap<String, String[]> fWorkerHostNames = new HashMap<String, String[]>();

    /**
     * Map from jobmanager name to jobmanager hostname.
     */
    final HashMap<String, String> fJobManagerHostName = new HashMap<String, String>();

    @Override
    public synchronized String getJobManagerHostName(String jobManagerName) {
        return fJobManagerHostName.get(jobManagerName);
    }

    @Override
    public synchronized void readFromJobManager(String hostname) {
        assert hostname != null && hostname.length() > 0 : "hostname must be non-null and non-empty";
        readFromJobManager(hostname, 27350);
    }

    @Override
    public synchronized void readFromJobManager(String hostname, int harcodedBasePort) {
        assert hostname != null && hostname.length() > 0 : "hostname must be non-null and non-empty";

        // first clear out any saved data in the objec.
        fWorkerNames.clear();
        fWorkerHostNames.clear();
        fJobManagerHostName.clear();

        // The maps were cleared above, so if this reply is null, or has no job managers,
        // getJobManagerNames returns an empty array and every lookup returns null.
        StatusResults statusResults = RunCommandSender.getStatusResults(hostname, harcodedBasePort);
        if (statusResults == null) {
            return;
        }

        // store the names and hostnames of the jobmanagers and their workers
        JobManagerNodeInfo[] jobManagers = statusResults.getJobManagerNodeInfo();
        if (jobManagers == null || jobManagers.length == 0) {
            return;
        }

        for (JobManagerNodeInfo jobManagerNodeInfo : jobManagers) {
            if (jobManagerNodeInfo == null) {
                continue;
            }
            String jobManagerName = jobManagerNodeInfo.getName();

            String jobManagerHostName = jobManagerNodeInfo.getHostName();
            // A repeated job manager name overwrites the earlier entry in all three maps, so the
            // last one in the array wins.
            fJobManagerHostName.put(jobManagerName, jobManagerHostName);

            // The worker arrays are stored as given and later handed back as the same references,
            // so a caller that changes one changes the cache.
            fWorkerNames.put(jobManagerName, jobManagerNodeInfo.getWorkerNames());
            fWorkerHostNames.put(jobManagerName, jobManagerNodeInfo.getWorkerHostnames());
        }
    }

    @Override
    public synchronized String[] getJobManagerNames() {
        // The loop gives all three maps the same keys, so these keys list every job manager read;
        // their order follows the HashMap, not the reply.
        Set<String> allJobMangerNames = fWorkerNames.keySet();
        return allJobMangerNames.toArray(new String[allJobMangerNames.size()]);
    }

    @Override
    public synchronized String[] getWorkerNames(String jobmanagerName) {
        return fWorkerNames.get(jobmanagerName);
    }

    @Override
    public synchronized String[] getWorkerHostnames(String jobmanagerName) {
        return fWorkerHostNames.get(jobmanagerName);
    }
}
