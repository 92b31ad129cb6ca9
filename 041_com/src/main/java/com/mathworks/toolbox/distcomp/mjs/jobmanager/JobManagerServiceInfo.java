package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Data encapsulation class containing information about a ServerJobManager requested by
 * the service.
 * This value object is immutable.
 */
public class JobManagerServiceInfo extends DistcompServiceInfo
{
    /**
     * Fixed value. Changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 5076306163540271003l;

    private final int fState;

    // The registered discovery lookup URL.
    private final String fLookupURL;

    // Description of the queue contents.
    private final JobIDAndMLType[] fJobIDAndMLTypes;

    // The pool status.
    private final int fNumIdleWorkers;
    private final int fNumBusyWorkers;
    private final int fMaxNumWorkers;
    private final WorkerProperties[] fIdleWorkerProperties;
    private final WorkerProperties[] fBusyWorkerProperties;

    /**
     * Construct a new immutable JobManagerServiceInfo
     *
     * @param idleWorkerProperties array of static properties of idle workers
     * @param busyWorkerProperties array of static properties of busy workers
     * @param numIdleWorkers number of idle workers
     * @param numBusyWorkers number of busy workers
     * @param maxNumWorkers number of workers this jobmanager is allowed to grow to.
     * @param jobIdAndMlTypes information about the jobs in this jobmanager
     * @param state the state of this service from 
     * {@code DistcompServiceConstants.SERVICE_CREATED, SERVICE_RUNNING, and SERVICE_STOPPED}
     * @param lookupURL the primary MJS discovery lookup URL
     */
    public JobManagerServiceInfo(WorkerProperties[] idleWorkerProperties,
                                 WorkerProperties[] busyWorkerProperties,
                                 int numIdleWorkers,
                                 int numBusyWorkers,
                                 int maxNumWorkers,
                                 JobIDAndMLType[] jobIdAndMlTypes,
                                 int state,
                                 String lookupURL)
    {
        // Pool Statistics
        fNumIdleWorkers = numIdleWorkers;
        fNumBusyWorkers = numBusyWorkers;
        fMaxNumWorkers = maxNumWorkers;
        // A null array throws NullPointerException here. The clone keeps callers from changing
        // this object through their array, but its elements are shared.
        fJobIDAndMLTypes = jobIdAndMlTypes.clone();
        fState = state;
        // Must be non-null, because equals dereferences it.
        fLookupURL = lookupURL;
        // The properties (shallow copy)
        fIdleWorkerProperties = Arrays.copyOf(idleWorkerProperties, idleWorkerProperties.length);
        fBusyWorkerProperties = Arrays.copyOf(busyWorkerProperties, busyWorkerProperties.length);
    }

    /**
     * Get an clone of the static properties of the idle workers.
     *
     * @return the idle worker properties
     */
    public WorkerProperties[] getIdleWorkerProperties() {
        return fIdleWorkerProperties.clone();
    }

    /**
     * Get an clone of the static properties of the busy workers.
     *
     * @return the busy worker properties
     */
    public WorkerProperties[] getBusyWorkerProperties() {
        return fBusyWorkerProperties.clone();
    }

    /**
     * Get an clone of the IDs and MATLAB types associated with jobs
     * in the queue.
     *
     * @return the jobs described by this JobManagerServiceInfo
     */
    public JobIDAndMLType[] getJobs() {
        return fJobIDAndMLTypes.clone();
    }

    /**
     * Returns the number of non-idle workers serviced by this jobmanager
     * @return number of workers
     */
    public int getNumBusyWorkers() {
        return fNumBusyWorkers;
    }

    /**
     * Returns the number of idle workers serviced by this jobmanager
     * @return number of workers
     */
    public int getNumIdleWorkers() {
        return fNumIdleWorkers;
    }

    /**
     * Returns the number of workers the jobmanager can grow to
     * @return number of workers
     */
    public int getMaxNumWorkers() {
        return fMaxNumWorkers;
    }
    
    public int getState() {
        return fState;
    }

    public String getLookupURL() {
        return fLookupURL;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so an instance of a subclass never equals an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        JobManagerServiceInfo that = (JobManagerServiceInfo)o;

        // fMaxNumWorkers plays no part in equals or hashCode, so two infos that differ only in it
        // are equal.
        if (fNumBusyWorkers != that.fNumBusyWorkers) return false;
        if (fNumIdleWorkers != that.fNumIdleWorkers) return false;
        if (fState != that.fState) return false;

        // Order is ignored but lengths must match. For example, {a, b} equals {b, a}.
        if (!sameWorkerProperties(fBusyWorkerProperties, that.fBusyWorkerProperties))
            return false;

        if (!sameWorkerProperties(fIdleWorkerProperties, that.fIdleWorkerProperties))
            return false;

        if (!Arrays.equals(fJobIDAndMLTypes, that.fJobIDAndMLTypes)) return false;
        // A null lookup URL makes this throw NullPointerException.
        if (!fLookupURL.equals(that.fLookupURL)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both numbers to be odd and throws IllegalArgumentException if
        // either is even.
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17,37);
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(fState);
        hashCodeBuilder.append(fLookupURL);
        hashCodeBuilder.append(fJobIDAndMLTypes);
        hashCodeBuilder.append(fNumIdleWorkers);
        hashCodeBuilder.append(fNumBusyWorkers);
        hashCodeBuilder.append(new HashSet<WorkerProperties>(Arrays.asList(fIdleWorkerProperties)));
        hashCodeBuilder.append(new HashSet<WorkerProperties>(Arrays.asList(fBusyWorkerProperties)));
        return hashCodeBuilder.toHashCode();
    }

    /**
     * Two nulls are equal, and exactly one null is unequal. Otherwise the arrays must have the
     * same length and contain the same distinct elements.
     */
    private static boolean sameWorkerProperties(final WorkerProperties[] workerProperties1,
                                                final WorkerProperties[] workerProperties2) {

        if (workerProperties1 == null && workerProperties2 == null) {
            return true;
        } else if (workerProperties1 == null || workerProperties2 == null) {
            return false;
        } else if (workerProperties1.length != workerProperties2.length) {
            return false;
        } else {
            return new HashSet<WorkerProperties>(Arrays.asList(workerProperties1))
                .equals(new HashSet<WorkerProperties>(Arrays.asList(workerProperties2)));
        }
    }

    @Override
    public String toString() {
        return "JobManagerServiceInfo{" +
               "fState=" + fState +
               ", fLookupURL=" + fLookupURL +
               ", fJobIDAndMLTypes=" + Arrays.toString(fJobIDAndMLTypes) +
               ", fNumIdleWorkers=" + fNumIdleWorkers +
               ", fNumBusyWorkers=" + fNumBusyWorkers +
               ", fMaxNumWorkers=" + fMaxNumWorkers +
               ", fIdleWorkerProperties=" + Arrays.toString(fIdleWorkerProperties) +
               ", fBusyWorkerProperties=" + Arrays.toString(fBusyWorkerProperties) +
               '}';
    }
}
