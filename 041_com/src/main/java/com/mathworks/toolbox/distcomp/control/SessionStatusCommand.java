package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ClientSessionInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Command that reports, as JSON, each job manager on this host together with its client sessions
 * and their listeners.
 */
public final class SessionStatusCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";

    @Override
    public boolean protectedOperation() {
        return false;
    }

    @Override
    public String getPreRunDescription() {
        return null;
    }

    /**
     * Create an ActivationAdminWrapper based on hostname and base port settings. If all prerequisites are met,
     * an instance of a class implementing {@link DisplayableResults} is returned containing text suitable
     * for display by a client.
     * 
     * @return descriptive text of result of command
     * 
     * @throws DistcompDiagnosticException on all errors (a subclass).
     * 
     */
    @Override
    public MDCSCommandResults run() throws DistcompDiagnosticException {

        // Both properties are null when unset and are handed on as they stand.
        final String fullHostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", (String) null);
        final String baseMjsPort = System.getProperty("com.mathworks.toolbox.distcomp.base_port", (String) null);
        final int mjsPort;
        try {
            mjsPort = PortConfig.getPhoenixPort(baseMjsPort);
        } catch (IllegalArgumentException e) {

            // A base port that cannot be parsed is reported with its raw string. The trailing
            // braces create an anonymous subclass.
            throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, baseMjsPort) {};
        }
        final ActivationAdminWrapper indirectAdmin = new ActivationAdminWrapper(fullHostname, mjsPort);
        // Admin access is verified, with retries, before any job manager is queried.
        indirectAdmin.verifyAdminTryManyTimes();
        return SessionStatusResultsJSON.create(getClientSessionInfoMap(indirectAdmin));
    }

    /**
     * @param indirectAdmin the admin wrapper used to look up the job managers.
     * @return map from job manager node info to its client session info; the session info is null
     *         when it could not be obtained.
     */
    private Map<JobManagerNodeInfo, ClientSessionInfo> getClientSessionInfoMap(ActivationAdminWrapper indirectAdmin) {
        final JobManager[] jobManagers = indirectAdmin.getJobManagers();
        final Map<JobManagerNodeInfo, ClientSessionInfo> map = new HashMap<JobManagerNodeInfo, ClientSessionInfo>();
        // A null job manager array gives an empty map, so the output still has an empty job
        // manager list.
        if (jobManagers != null) {
            for (JobManager jobManager : jobManagers) {
                JobManagerNodeInfo jobManagerNodeInfo = null;
                ClientSessionInfo clientSessionInfo = null;
                try {
                    // If this call fails, the key stays null. HashMap allows one null key, so
                    // several failing job managers collapse into a single null entry.
                    jobManagerNodeInfo = (JobManagerNodeInfo) jobManager.getNodeInfo();
                    clientSessionInfo = jobManager.getClientSessionInfo();
                    map.put(jobManagerNodeInfo, clientSessionInfo);
                } catch (RemoteException | MJSException e) {
                    // If only the session lookup fails, the node info is kept with a null value.
                    map.put(jobManagerNodeInfo, null);
                    PackageInfo.LOGGER.log(Level.INFO, "Failed to get job manager node info and session info.", e);
                }
            }
        }
        return map;
    }

    @Override
    public int maxTimeForRemoteTries() {
        // Retry budget, used together with the 2000 ms pause between tries below.
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    @Override
    public String toString() {
        return "SessionStatusCommand";
    }
}
