package com.mathworks.jmi;

import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerRemote;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobManagerUpdateProvider;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/*
 * Part of the engine stand-in (see NativeMatlab): the job monitor's helper as the engine keeps it
 * (its parallel.internal.ui.JobMonitorHelper class, in no part). It is no engine: for a profile,
 * getUpdateProvider hands back a job manager update provider over the cluster client of the job
 * manager running on this machine, found in the RMI registry of the host named by
 * com.mathworks.toolbox.distcomp.hostname (localhost by default) on the port of
 * com.mathworks.toolbox.distcomp.registry_port (1099 by default), under the name of
 * com.mathworks.toolbox.distcomp.default_jobmanager_name (default_jobmanager by default), for the
 * current user. The outputs are the provider, the error message and its id (both empty when it is
 * found; the error text and "parallel:cluster:JobManagerNotFound" when not).
 */
final class NativeJobMonitor {

    static final String GET_UPDATE_PROVIDER = "parallel.internal.ui.JobMonitorHelper.getUpdateProvider";

    private NativeJobMonitor() {
    }

    /** The answer to the function, or null when it is not the job monitor's. */
    static Object answer(String function, Object[] args) {
        if (!GET_UPDATE_PROVIDER.equals(function)) {
            return null;
        }
        try {
            Registry registry = LocateRegistry.getRegistry(
                    System.getProperty("com.mathworks.toolbox.distcomp.hostname", "localhost"),
                    Integer.getInteger("com.mathworks.toolbox.distcomp.registry_port", Registry.REGISTRY_PORT));
            JobManagerRemote jobManager = (JobManagerRemote) registry.lookup(
                    System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "default_jobmanager"));
            JobManagerClient client = new ProxiedJobManagerClient(jobManager.getJobManagerProxy());
            return new Object[] {new JobManagerUpdateProvider(System.getProperty("user.name"), client,
                                                              client.getJobAccess(), false), "", ""};
        } catch (Exception e) {
            return new Object[] {null, String.valueOf(e.getMessage()), "parallel:cluster:JobManagerNotFound"};
        }
    }
}
