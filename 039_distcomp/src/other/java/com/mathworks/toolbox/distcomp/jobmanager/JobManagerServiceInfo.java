/*
 * Immutable summary of a job manager's service state: an integer state, jobs as ID and type pairs,
 * idle and busy worker counts, and per-worker properties for each group. Every array is cloned
 * when stored and again when returned. Equality treats each worker property array as unordered but
 * the job array as ordered, and hashCode follows the same split so equal objects hash alike.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * JobManagerServiceInfo holds information about a distributed
 * computing job manager.
 *
 */
public class JobManagerServiceInfo extends DistcompServiceInfo {
    private final int fState;
    private final JobIDAndMLType[] fJobIDAndMLTypes;
    private final int fNumIdleWorkers;
    private final int fNumBusyWorkers;
    private final WorkerProperties[] fIdleWorkerProperties;
    private final WorkerProperties[] fBusyWorkerProperties;

    /**
     * Sole constructor.
     */
    public JobManagerServiceInfo(WorkerProperties[] idleWorkerProperties, WorkerProperties[] busyWorkerProperties, 
            int numIdleWorkers, int numBusyWorkers, 
            JobIDAndMLType[] jobIDAndMLTypes, int state) {
        // The counts are kept as given and are not checked against the lengths of the property
        // arrays.
        fNumIdleWorkers = numIdleWorkers;
        fNumBusyWorkers = numBusyWorkers;
        // All three arrays must be non-null, since clone on null throws NullPointerException;
        // clone copies only the array, so the element objects are shared.
        fJobIDAndMLTypes = jobIDAndMLTypes.clone();
        fState = state;
        fIdleWorkerProperties = idleWorkerProperties.clone();
        fBusyWorkerProperties = busyWorkerProperties.clone();
    }

    public WorkerProperties[] getIdleWorkerProperties() {
        return fIdleWorkerProperties.clone();
    }
    
    public WorkerProperties[] getBusyWorkerProperties() {
        return fBusyWorkerProperties.clone();
    }

    public JobIDAndMLType[] getJobs() {
        return fJobIDAndMLTypes.clone();
    }

    public int getNumBusyWorkers() {
        return fNumBusyWorkers;
    }

    public int getNumIdleWorkers() {
        return fNumIdleWorkers;
    }

    public int getState() {
        return fState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        JobManagerServiceInfo jobManagerInfo = (JobManagerServiceInfo)o;
        if (fNumBusyWorkers != jobManagerInfo.fNumBusyWorkers) {
            return false;
        }
        if (fNumIdleWorkers != jobManagerInfo.fNumIdleWorkers) {
            return false;
        }
        if (fState != jobManagerInfo.fState) {
            return false;
        }
        if (!sameWorkerProperties(fBusyWorkerProperties, jobManagerInfo.fBusyWorkerProperties)) {
            return false;
        }
        if (!sameWorkerProperties(fIdleWorkerProperties, jobManagerInfo.fIdleWorkerProperties)) {
            return false;
        }
        if (!Arrays.equals(fJobIDAndMLTypes, jobManagerInfo.fJobIDAndMLTypes)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
        hcb.appendSuper(super.hashCode());
        hcb.append(fState);
        hcb.append(fJobIDAndMLTypes);
        hcb.append(fNumIdleWorkers);
        hcb.append(fNumBusyWorkers);
        // Worker properties are hashed as sets, so reordering them leaves the hash unchanged,
        // matching sameWorkerProperties; the job array is hashed in order, matching Arrays.equals.
        hcb.append(new HashSet<WorkerProperties>(Arrays.asList(fIdleWorkerProperties)));
        hcb.append(new HashSet<WorkerProperties>(Arrays.asList(fBusyWorkerProperties)));
        return hcb.toHashCode();
    }
    

    /**
     * True when both are null, or when both have the same length and the same distinct elements in
     * any order. For example [a, b] matches [b, a], and [a, a, b] matches [a, b, b] since both
     * have length 3 and set {a, b}, while [a, a] does not match [a, b].
     */
    private static boolean sameWorkerProperties(WorkerProperties[] aProps, WorkerProperties[] bProps) {
        if (aProps == null && bProps == null) {
            return true;
        }
        if (aProps == null || bProps == null) {
            return false;
        }
        if (aProps.length != bProps.length) {
            return false;
        }
        return new HashSet<WorkerProperties>(Arrays.asList(aProps)).equals(new HashSet<WorkerProperties>(Arrays.asList(bProps)));
    }

}
