package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class contains the service information with the information from both the JobManager and its WorkerPool.
 */
public class JobManagerServiceInfo extends DistcompServiceInfo {
    private final int fState;
    private final String fLookupURL;
    private final JobIDAndMLType[] fJobIDAndMLTypes;
    private final int fNumIdleWorkers;
    private final int fNumBusyWorkers;
    private final WorkerProperties[] fIdleWorkerProperties;
    private final WorkerProperties[] fBusyWorkerProperties;

    /**
     * Constructor.
     *
     * @param idleWorkerProperties non-null array of non-null {@code WorkerProperties}
     * @param busyWorkerProperties non-null array of non-null {@code WorkerProperties}
     * @param numIdleWorkers non-negative number of idle workers
     * @param numBusyWorkers non-negative number of busy workers
     * @param jobIDAndMLTypes non-null array of non-null {@code JobIDAndMLType}
     * @param state The current state of the JobManager
     * @param lookupURL The lookup URL of the JobManager
     *
     */
    public JobManagerServiceInfo(
            WorkerProperties[] idleWorkerProperties,
            WorkerProperties[] busyWorkerProperties,
            int numIdleWorkers,
            int numBusyWorkers,
            JobIDAndMLType[] jobIDAndMLTypes,
            int state,
            String lookupURL) {
        fNumIdleWorkers = numIdleWorkers;
        fNumBusyWorkers = numBusyWorkers;
        // Copies the array so later changes by the caller to its array do not alter this object;
        // the elements themselves are shared. A null array throws a NullPointerException here.
        fJobIDAndMLTypes = jobIDAndMLTypes.clone();
        fState = state;
        fLookupURL = lookupURL;
        fIdleWorkerProperties = idleWorkerProperties.clone();
        fBusyWorkerProperties = busyWorkerProperties.clone();
    }

    /**
     * Return array of {@code WorkerProperties} object of the idle Workers.
     * 
     * @return Array of {@code WorkerProperties} object for idle Workers.
     * 
     */
    public WorkerProperties[] getIdleWorkerProperties() {
        // Returns a copy so callers cannot replace or reorder entries in this object's array.
        return fIdleWorkerProperties.clone();
    }
    
    /**
     * Return array of {@code WorkerProperties} object of the Workers currently working on a Job.
     * 
     * @return Array of {@code WorkerProperties} object for Workers currently working on a Job.
     * 
     */
    public WorkerProperties[] getBusyWorkerProperties() {
        return fBusyWorkerProperties.clone();
    }
    
    /**
     * @return Array of {@code JobIDAndMLType} data containing the IDs and ML types of the jobs
     *         known to this Job Manager.
     */
    public JobIDAndMLType[] getJobs() {
        return fJobIDAndMLTypes.clone();
    }
    
    /**
     * @return The number of busy workers registered with this Job Manager.
     */
    public int getNumBusyWorkers() {
        return fNumBusyWorkers;
    }
    
    /**
     * @return The number of idle workers registered with this Job Manager.
     */
    public int getNumIdleWorkers() {
        return fNumIdleWorkers;
    }
    
    
    /**
     * @return The integer value that represents the state of this JobManager.
     */
    public int getState() {
        return fState;
    }

    /**
     * @return The Remote Job Manager's lookup URL.
     */
    public String getLookupURL() {
        return fLookupURL;
    }

    /**
     * Equal only to an object of exactly this class whose base info, worker counts, state, worker
     * property sets, ordered job list and lookup URL all match.
     */
    @Override
    public boolean equals(Object other) {
        
        if (this == other) {
            return true;
        }
        
        // Comparing getClass() rather than using instanceof keeps subclasses unequal, so equality
        // stays symmetric.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        if (!super.equals(other)) {
            return false; 
        }
        
        final JobManagerServiceInfo otherAsJobManagerServiceInfo = (JobManagerServiceInfo) other;

        if (fNumBusyWorkers != otherAsJobManagerServiceInfo.fNumBusyWorkers) {
            return false;
        }

        if (fNumIdleWorkers != otherAsJobManagerServiceInfo.fNumIdleWorkers) {
            return false;     
        }

        if (fState != otherAsJobManagerServiceInfo.fState) {
            return false;
        }

        // Worker properties are compared ignoring order, unlike the job array below, which must
        // match position by position.
        if (!sameWorkerProperties(fBusyWorkerProperties, otherAsJobManagerServiceInfo.fBusyWorkerProperties)) {
            return false;     
        }

        if (!sameWorkerProperties(fIdleWorkerProperties, otherAsJobManagerServiceInfo.fIdleWorkerProperties)) {
            return false;     
        }

        if (!Arrays.equals(fJobIDAndMLTypes, otherAsJobManagerServiceInfo.fJobIDAndMLTypes)) {
            return false;
        }

        // fLookupURL must be non-null here, since equals is called on it directly.
        if (!fLookupURL.equals(otherAsJobManagerServiceInfo.fLookupURL)) {
            return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() {
        // 17 and 37 are arbitrary non-zero prime numbers:
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);
        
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
     * Null only equals null. Otherwise the lengths must match and the distinct elements must match
     * in any order. Since duplicates collapse, [a, a, b] and [a, b, b] count as the same.
     */
    private static boolean sameWorkerProperties(WorkerProperties[] workerProperties1, WorkerProperties[] workerProperties2) {
        if (workerProperties1 == null && workerProperties2 == null) {
            return true;
        } else if (workerProperties1 == null || workerProperties2 == null) {
            return false;
        } else {
            if (workerProperties1.length != workerProperties2.length) {
                return false;
            }
           
            return new HashSet<WorkerProperties>(Arrays.asList(workerProperties1)).
                    equals(new HashSet<WorkerProperties>(Arrays.asList(workerProperties2)));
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
               ", fIdleWorkerProperties=" + Arrays.toString(fIdleWorkerProperties) +
               ", fBusyWorkerProperties=" + Arrays.toString(fBusyWorkerProperties) +
               '}';
    }
}
