/*
 * Reports or changes the maximum capacity of job managers on the host named by a system property.
 * run gets the activation port from the base-port property, reaches the activation admin and
 * passes a result map to ResizeStatusResultsJSON. The action decides the map: "status" gathers
 * each matching job manager's resize info, and "update" sets new maximum capacities and yields
 * null. Any other action also yields null. Both paths first narrow the job managers to the
 * configured name, if one is given.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ResizeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public final class ResizeStatusCommand extends MDCSCommand {
    private static final long serialVersionUID = 1L;

    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR"; //$NON-NLS-1$
    private static final Object FAILED_TO_UPDATE_RESIZE_INFO = "FAILED_TO_UPDATE_RESIZE_INFO"; //$NON-NLS-1$
    private static final Object JM_NOT_FOUND = "JM_NOT_FOUND"; //$NON-NLS-1$


    private final String fAction;
    private final String fJobManagerName;
    private final String fMaxCapacity;

    /**
     * Any argument may be null or empty. A null or empty job manager name selects all job
     * managers, and a null or empty capacity makes "update" change nothing.
     */
    public ResizeStatusCommand(final String action, final String jobManager, final String maxCAtacity) {
        fAction = action;
        fJobManagerName = jobManager;
        fMaxCapacity = maxCAtacity;
    }

    @Override
    public boolean protectedOperation() {
        return true;
    }

    @Override
    public MDCSCommandResults run() throws DistcompDiagnosticException {
        // Null when the property is unset; it is passed to the activation admin wrapper as is.
        final String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", null); //$NON-NLS-1$
        final String basePortStr = System.getProperty("com.mathworks.toolbox.distcomp.base_port", null); //$NON-NLS-1$
        final int activationPortNum;
        try {
            activationPortNum = PortConfig.getPhoenixPort(basePortStr);
        } catch (final IllegalArgumentException e) {
            throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, basePortStr) {};
        }

        final ActivationAdminWrapper aaw = new ActivationAdminWrapper(hostname, activationPortNum);
        aaw.verifyAdminTryManyTimes();

        return ResizeStatusResultsJSON.create(getResizeInfoMap(aaw));
    }

    @Override
    public String getPreRunDescription() {
        return null;
    }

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
        return "ResizeStatusCommand"; //$NON-NLS-1$
    }

    private Map<JobManagerNodeInfo, ResizeInfo> getResizeInfoMap(final ActivationAdminWrapper aaw) throws DistcompDiagnosticException {
        // Matches the action exactly, so case matters. A null action throws NullPointerException
        // at the switch.
        switch (fAction) {
            case "status": //$NON-NLS-1$
                return getResizeStatusInfoMap(aaw);
            case "update": //$NON-NLS-1$
                return getResizeUpdateInfoMap(aaw);
            default:
                return null;
        }
    }

    private Map<JobManagerNodeInfo, ResizeInfo> getResizeStatusInfoMap(final ActivationAdminWrapper aaw) throws DistcompDiagnosticException {
        //maps between JobManagerNodeInfo and resize information
        final Map<JobManagerNodeInfo, ResizeInfo> resultsMap = new HashMap<JobManagerNodeInfo, ResizeInfo>();
        final Collection<JobManager> jobManagers = getMatchingJobManagers(aaw.getJobManagers());
        for (final JobManager jm : jobManagers) {
            // Declared outside the try so the catch can still record a job manager whose node info
            // was read but whose resize info failed; such entries map to null. A job manager whose
            // node info failed is left out of the map.
            JobManagerNodeInfo jmInfo = null;
            try {
                jmInfo = (JobManagerNodeInfo) jm.getNodeInfo();
                resultsMap.put(jmInfo, jm.getResizeInfo());
            } catch (RemoteException | MJSException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to get job manager resize information.", e); //$NON-NLS-1$
                if (jmInfo != null) {
                    resultsMap.put(jmInfo, null);
                }
            }
        }
        return resultsMap;
    }

    private Map<JobManagerNodeInfo, ResizeInfo> getResizeUpdateInfoMap(final ActivationAdminWrapper aaw) throws DistcompDiagnosticException {
        final Collection<JobManager> jobManagers = getMatchingJobManagers(aaw.getJobManagers());

        if (fMaxCapacity != null && !fMaxCapacity.isEmpty()) {
            // Negative entries stand for MAX and keep the job manager's current value at that
            // position.
            final int[] requestedMaxWorkers = JobManagerService.parseCapacityNumbers(fMaxCapacity);
            final boolean includesMaxSpecifier = Arrays.stream(requestedMaxWorkers).anyMatch(i -> (i < 0));
            for (final JobManager jm : jobManagers) {
                // each job manager resolves the MAX specifiers against its own capacity
                final int[] newMaxWorkers = requestedMaxWorkers.clone();
                try {
                    if (includesMaxSpecifier) {
                        // Read only when a MAX entry is present, which saves a remote call when
                        // every value is explicit. Indexes line up with the requested array, so
                        // the current capacity must have at least as many entries.
                        final int[] prevMaxWorkers = jm.getResizeInfo().getMaxCapacity();
                        for (int i = 0; i < newMaxWorkers.length; i++) {
                            if (newMaxWorkers[i] < 0) {
                                newMaxWorkers[i] = prevMaxWorkers[i]; // copy MAX
                            }
                        }
                    }
                    jm.setMaxCapacity(newMaxWorkers);
                } catch (RemoteException | MJSException e) {
                    PackageInfo.LOGGER.log(Level.WARNING, "Failed to update job manager resize information.", e); //$NON-NLS-1$
                    // Stops at the first failure. Job managers updated earlier in the loop keep
                    // their new capacities.
                    throw new DistcompDiagnosticException(e, FAILED_TO_UPDATE_RESIZE_INFO) {};
                }
            }
        }
        // The update path gives no per-job-manager data.
        return null;
    }

    private Collection<JobManager> getMatchingJobManagers(final JobManager[] jobManagers) throws DistcompDiagnosticException {
        final Collection<JobManager> matchingJobManagers = new ArrayList<JobManager>();

        // A null or empty name means no filtering.
        final boolean filterByName = (fJobManagerName != null) && !fJobManagerName.isEmpty();

        if (jobManagers != null) {
            for (final JobManager jm : jobManagers) {
                try {
                    if (!filterByName || fJobManagerName.equals(jm.getName())) {
                        matchingJobManagers.add(jm);
                    }
                } catch (final RemoteException e) {
                    // A job manager whose name cannot be read is logged and skipped, whether or
                    // not a filter is set.
                    PackageInfo.LOGGER.log(Level.WARNING, "Failed to get job manager name. Ignoring this job manager", e); //$NON-NLS-1$
                }
            }
        }

        // Only a named filter that matches nothing is an error. With no filter, a null or empty
        // array gives an empty collection.
        if (filterByName && matchingJobManagers.isEmpty()) {
            throw new DistcompDiagnosticException(null, JM_NOT_FOUND, fJobManagerName) {};
        }

        return matchingJobManagers;
    }
}
