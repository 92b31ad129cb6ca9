package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Subclass of DistcompServiceInfo that contains additional MJS info
 * The constructor takes:
 * Arrays of worker properties for both idle and busy workers
 * fNumIdleWorkers
 * fNumBusyWorkers
 * array of job ids and types
 * state and lookup URL.
 */
public class JobManagerServiceInfo extends DistcompServiceInfo {

    private static final long serialVersionUID = 5076306163540271003L;
    
    private final int fState;
    // Lookup URL
    private final String fLookupURL;
    // The array of job IDs for this manager
    private final JobIDAndMLType[] fJobIDAndMLTypes;
    // The number of workers idle at the time
    private final int fNumIdleWorkers;
    // The number of workers busy at the time
    private final int fNumBusyWorkers;
    // The WorkerProperties of the idle workers at the time
    private final WorkerProperties[] fIdleWorkerProperties;
    // The WorkerProperties of the busy workers at the time
    private final WorkerProperties[] fBusyWorkerProperties;

    /**
     * All three arrays are cloned, so later changes to the caller's arrays do not show here. A
     * null array fails with NullPointerException. lookupURL is stored as given.
     */
    public JobManagerServiceInfo(WorkerProperties[] idleWorkersProperties, 
                                 WorkerProperties[] busyWorkersProperties,
                                 int numIdleWorkers, 
                                 int numBusyWorkers, 
                                 JobIDAndMLType[] jobIDAndMLTypes, 
                                 int state, 
                                 String lookupURL) {
        fNumIdleWorkers = numIdleWorkers;
        fNumBusyWorkers = numBusyWorkers;
        fJobIDAndMLTypes = jobIDAndMLTypes.clone();
        fState = state;
        fLookupURL = lookupURL;
        fIdleWorkerProperties = idleWorkersProperties.clone();
        fBusyWorkerProperties = busyWorkersProperties.clone();

    }

    /**
     * Return the worker properties for the idle workers.
     *
     */
    public WorkerProperties[] getIdleWorkerProperties() {
        // Returns a copy so callers cannot change this object's array; the elements themselves are
        // shared.
        return fIdleWorkerProperties.clone();
    }

    /**
     * Return the worker properties for the busy workers.
     *
     */
    public WorkerProperties[] getBusyWorkerProperties() {
        return fBusyWorkerProperties.clone();
    }

    /**
     * Return the jobs for the broker.
     *
     */
    public JobIDAndMLType[] getJobs() {
        return fJobIDAndMLTypes.clone();
    }

    /**
     * Return the number of busy workers for the broker.
     *
     */
    public int getNumBusyWorkers() {
        return fNumBusyWorkers;
    }

    /**
     * Return the number of idle workers for the broker.
     *
     */
    public int getNumIdleWorkers() {
        return fNumIdleWorkers;
    }

    /**
     * Return the state of the service we're representing
     *
     */
    public int getState() {
        return fState;
    }

    /**
     * Return the lookup url of the service we're representing
     *
     */
    public String getLookupURL() {
        return fLookupURL;
    }

    /**
     * Worker property arrays compare as sets once their lengths match. Job ID arrays compare
     * element by element in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Fields held by the superclass must match as well.
        if (!super.equals(o)) return false;

        JobManagerServiceInfo that = (JobManagerServiceInfo) o;

        if (fNumBusyWorkers != that.fNumBusyWorkers) return false;
        if (fNumIdleWorkers != that.fNumIdleWorkers) return false;
        if (fState != that.fState) return false;
        if (!sameWorkerProperties(fBusyWorkerProperties, that.fBusyWorkerProperties)) return false;
        if (!sameWorkerProperties(fIdleWorkerProperties, that.fIdleWorkerProperties)) return false;
        if (!Arrays.equals(fJobIDAndMLTypes, that.fJobIDAndMLTypes)) return false;
        if (!fLookupURL.equals(that.fLookupURL)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 37; the superclass hash and every field are mixed in, with arrays
        // contributing per element.
        HashCodeBuilder myHashCodeBuilder = new HashCodeBuilder(17,37);
        myHashCodeBuilder.appendSuper(super.hashCode());
        myHashCodeBuilder.append(fState);
        myHashCodeBuilder.append(fLookupURL);
        myHashCodeBuilder.append(fJobIDAndMLTypes);
        myHashCodeBuilder.append(fNumIdleWorkers);
        myHashCodeBuilder.append(fNumBusyWorkers);
        myHashCodeBuilder.append(new HashSet<WorkerProperties>(Arrays.asList(fIdleWorkerProperties)));
        myHashCodeBuilder.append(new HashSet<WorkerProperties>(Arrays.asList(fBusyWorkerProperties)));

        return myHashCodeBuilder.toHashCode();
    }

    /**
     * Both null counts as equal, and exactly one null as unequal. After the lengths match, the
     * contents compare as sets. For example, [a, b] equals [b, a], and [a, a, b] equals [a, b, b].
     */
    private static boolean sameWorkerProperties(WorkerProperties[] first, WorkerProperties[] second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.length != second.length) {
            return false;
        }
        HashSet<WorkerProperties> firstSet = new HashSet<>(Arrays.asList(first));
        HashSet<WorkerProperties> secondSet = new HashSet<>(Arrays.asList(second));
        return firstSet.equals(secondSet);
    }

    @Override
    public String toString() {
        return "JobManagerServiceInfo{" +
               "fState=" + fState +
               ", fLookupURL=" + fLookupURL +
               ", fJobIDAndMLTypes=" + Arrays.toString(fJobIDAndMLTypes) +
               ", fNumIdleWorkers=" + fNumIdleWorkers +
               ", fNumBusyWorkers=" + fNumBusyWorkers +
               ", fIdleWorkerProperties=" + Arrays.toString(fIdleWorkerProperties) +
               ", fBusyWorkerProperties=" + Arrays.toString(fBusyWorkerProperties) +
               '}';
    }

}
