package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

/**
 * JobManagerNodeInfo
 * 
 * Information about a particular node
 */
public class JobManagerNodeInfo extends NodeInfo {
    /**
     * Keeping this fixed lets serialized snapshots be read between builds that share this class.
     * Changing it makes previously written instances fail to deserialize.
     */
    private static final long serialVersionUID = 3950971311214817749L;
    
    private final long fVMHeapSize;
    private final long fDatabaseSize;
    private final long fCacheSize;
    private final long fWorkerLeaseTimeout;
    private final String[] fWorkerHostnames;
    private final String[] fWorkerNames;
    private final String[] fSupportedReleases;
    private final int fNumberOfPendingJobs;
    private final int fNumberOfQueuedJobs;
    private final int fNumberOfRunningJobs;
    private final int fNumberOfFinishedJobs;
    private final int fState;
    private final String fSchedulingAlgorithm;
    private final boolean fSaveJobHistory;
    private final String fMetricsURL;
    private final String fJavaVersion;
    
    
    /**
     * The worker arrays may be null and are then stored as null. When present they are copied, so
     * later changes to the caller's arrays do not reach this object. supportedReleaseSet must not
     * be null.
     */
    public JobManagerNodeInfo(final long vmHeapSize,
                              final long databaseSize,
                              final long cacheSize,
                              final long workerLeaseTimeout,
                              final String[] workerHostnames,
                              final String[] workerNames,
                              final Set<String> supportedReleaseSet,
                              final int numberOfPendingJobs,
                              final int numberOfQueuedJobs,
                              final int numberOfRunningJobs,
                              final int numberOfFinishedJobs,
                              final int state,
                              final String schedulingAlgorithm,
                              final boolean saveJobHistory,
                              final String metricsURL,
                              final String javaVersion) {
        this.fVMHeapSize = vmHeapSize;
        this.fDatabaseSize = databaseSize;
        this.fCacheSize = cacheSize;
        this.fWorkerLeaseTimeout = workerLeaseTimeout;
        this.fWorkerHostnames = null == workerHostnames ? null : Arrays.copyOf( workerHostnames, workerHostnames.length );
        this.fWorkerNames = null == workerNames ? null : Arrays.copyOf( workerNames, workerNames.length );
        // The set is flattened into an array in its iteration order, and equals compares that
        // order. Two snapshots built from equal sets that iterate differently therefore compare
        // unequal.
        this.fSupportedReleases = supportedReleaseSet.toArray( new String[ supportedReleaseSet.size() ] );
        this.fNumberOfPendingJobs = numberOfPendingJobs;
        this.fNumberOfQueuedJobs = numberOfQueuedJobs;
        this.fNumberOfRunningJobs = numberOfRunningJobs;
        this.fNumberOfFinishedJobs = numberOfFinishedJobs;
        this.fState = state;
        this.fSchedulingAlgorithm = schedulingAlgorithm;
        this.fSaveJobHistory =  saveJobHistory;
        this.fMetricsURL = metricsURL;
        this.fJavaVersion = javaVersion;
    }
    
    
    /**
     * Get the VM heap size
     * @return heap size as a long
     */
    public long getVMHeapSize() {
        return this.fVMHeapSize;
    }
    
    /**
     * Get the database size
     * @return database size as a long
     */
    public long getDatabaseSize() {
        return this.fDatabaseSize;
    }
    
    /**
     * Get the database cache size
     * @return cache size as a long
     */
    public long getDatabaseCacheSize() {
        return this.fCacheSize;
    }
    
    /**
     * Get the worker lease timeout
     * @return timeout as a long
     */
    public long getWorkerLeaseTimeout() {
        return this.fWorkerLeaseTimeout;
    }
    
    /**
     * Get the hostnames of each worker
     * @return copy of the list of hostnames, or null
     */
    public String[] getWorkerHostnames() {
        // Returns a fresh copy on each call so callers cannot alter the stored array; null stays
        // null.
        return null == this.fWorkerHostnames ? 
            null : Arrays.copyOf( this.fWorkerHostnames, this.fWorkerHostnames.length );
    }
    
    /**
     * Get the worker names
     * @return copy of the list of names, or null
     */
    public String[] getWorkerNames() {
        return null == this.fWorkerNames ? 
                null : Arrays.copyOf( this.fWorkerNames, this.fWorkerNames.length );
    }

    
    @Override
    public boolean equals(Object obj) {
        // Checks stop at the first difference, and the parent's fields must match before any field
        // here is compared. getClass rather than instanceof means a subclass instance never equals
        // this type, which keeps equals symmetric.
        boolean areEqual = false;
        
        // check to see if this is the same object, or is of the same
        // type
        if ( this == obj ) {
            areEqual = true;
        } else if ( obj == null || getClass() != obj.getClass() ) {
            areEqual = false;
        } else if ( !super.equals( obj ) ) {
            areEqual = false;
        } else {
            JobManagerNodeInfo that = (JobManagerNodeInfo) obj;   
            
            // The four job counts, the state and the cache size take no part in equality, so
            // snapshots differing only in those compare equal. hashCode leaves out the same
            // fields.
            if ( this.fDatabaseSize != that.fDatabaseSize ) {
                areEqual = false;
            } else if ( this.fVMHeapSize != that.fVMHeapSize ) {
                areEqual = false;
            } else if ( this.fWorkerLeaseTimeout != that.fWorkerLeaseTimeout ) {
                areEqual = false;
            } else if ( !Arrays.equals( this.fSupportedReleases, that.fSupportedReleases ) ) {
                areEqual = false;
            } else if ( !Arrays.equals( this.fWorkerHostnames, that.fWorkerHostnames ) ) {
                areEqual = false;
            } else if ( !Arrays.equals( this.fWorkerNames, that.fWorkerNames ) ) {
                areEqual = false;
            } else if ( !Objects.equals( fSchedulingAlgorithm, that.fSchedulingAlgorithm ) ) {
                areEqual = false;
            } else if ( !Objects.equals( fSaveJobHistory, that.fSaveJobHistory ) ) {
                areEqual = false;
            } else if ( !Objects.equals( fMetricsURL, that.fMetricsURL ) ) {
                areEqual = false;
            } else if ( !Objects.equals( fJavaVersion, that.fJavaVersion ) ) {
                areEqual = false;
            } else {
                areEqual = true;
            }
        } 
        
        return areEqual;
    }

    /**
     * Only fields that equals compares feed the hash, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low halves. For example, 2^32 + 5
        // gives (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
        int result = (int) (this.fVMHeapSize ^ (this.fVMHeapSize >>> 32));
        result = 31 * result + (int) (this.fDatabaseSize ^ (this.fDatabaseSize >>> 32));
        result = 31 * result + (int) (this.fWorkerLeaseTimeout ^ (this.fWorkerLeaseTimeout >>> 32));
        // A null array hashes to 0, matching Arrays.equals treating two nulls as equal.
        result = 31 * result + (null != this.fWorkerHostnames ? Arrays.hashCode( this.fWorkerHostnames ) : 0 );
        result = 31 * result + (null != this.fWorkerNames ? Arrays.hashCode( this.fWorkerNames ) : 0 );
        result = 31 * result + (null != this.fSupportedReleases ? Arrays.hashCode( this.fSupportedReleases ) : 0 );
        result = 31 * result + (null != this.fSchedulingAlgorithm ? this.fSchedulingAlgorithm.hashCode() : 0 );
        result = 31 * result + (this.fSaveJobHistory? 1 : 0);
        result = 31 * result + (null != this.fMetricsURL ? this.fMetricsURL.hashCode() : 0);
        result = 31 * result + (null != this.fJavaVersion ? this.fJavaVersion.hashCode() : 0);

        return result;
    }
    
    
    /**
     * Get a string representation
     * @return String
     */
    @Override
    public String toString() {
        final String NEW_LINE = "\n";
        // Starts from the parent's text; each field here adds one line ending in a newline.
        String nodeInfo = super.toString();
        nodeInfo = nodeInfo + "" + 
            "VMHeapSize:                  " + this.fVMHeapSize + NEW_LINE;
        nodeInfo = nodeInfo + "DatabaseSize:                " + this.fDatabaseSize + NEW_LINE;
        nodeInfo = nodeInfo + "WorkerLeaseTimeout:          " + this.fWorkerLeaseTimeout + NEW_LINE;
        nodeInfo = nodeInfo + "WorkerHostnames:             " + toString( this.fWorkerHostnames ) + NEW_LINE;
        nodeInfo = nodeInfo + "WorkerNames:                 " + toString( this.fWorkerNames ) + NEW_LINE;
        nodeInfo = nodeInfo + "SupportedReleases:           " + toString( this.fSupportedReleases ) + NEW_LINE;
        nodeInfo = nodeInfo + "PendingJobs:                 " + this.fNumberOfPendingJobs + NEW_LINE;
        nodeInfo = nodeInfo + "QueuedJobs:                  " + this.fNumberOfQueuedJobs + NEW_LINE;
        nodeInfo = nodeInfo + "RunningJobs:                 " + this.fNumberOfRunningJobs + NEW_LINE;
        nodeInfo = nodeInfo + "FinishedJobs:                " + this.fNumberOfFinishedJobs + NEW_LINE;
        nodeInfo = nodeInfo + "State:                       " + this.fState + NEW_LINE;
        nodeInfo = nodeInfo + "SchedulingAlgorithm:         " + this.fSchedulingAlgorithm + NEW_LINE;
        nodeInfo = nodeInfo + "SaveJobHistory:              " + this.fSaveJobHistory + NEW_LINE;
        nodeInfo = nodeInfo + "Metrics:                     " + this.fMetricsURL + NEW_LINE;
        nodeInfo = nodeInfo + "JavaVersion:                 " + this.fJavaVersion + NEW_LINE;
        
        return nodeInfo;
    }
    
    /**
     * Get a list of the releases the mjs supports
     * @return String[]
     */
    public String[] getSupportedReleases() {
        return this.fSupportedReleases;
    }
    
    
    /**
     * Get the number of pending jobs held by the server
     * @return int  
     */
    public int getNumberOfPendingJobs() {
        return this.fNumberOfPendingJobs;
    }
    
    /**
     * Get the number of queued jobs held by the server
     * @return int  
     */
    public int getNumberOfQueuedJobs() {
        return this.fNumberOfQueuedJobs;
    }
    
    /**
     * Get the number of running jobs held by the server
     * @return int  
     */
    public int getNumberOfRunningJobs() {
        return this.fNumberOfRunningJobs;
    }
    
    /**
     * Get the number of finished jobs held by the server
     * @return int  
     */
    public int getNumberOfFinishedJobs() {
        return this.fNumberOfFinishedJobs;
    }
    
    
    /**
     * Get the state of the job manager
     * @return int
     */
    public int getState() {
        return this.fState;
    }
    
    /**
     * Get the job scheduling algorithm
     * @return Name of the algorithm
     */
    public String getSchedulingAlgorithm() {
        return this.fSchedulingAlgorithm;
    }
    
    /**
     * Flag to say whether the job history is saved or not
     * @return boolean
     */
    public boolean getSaveJobHistory() {
        return this.fSaveJobHistory;
    }
    
    /**
     * Get the metrics URL
     * @return The Metrics URL
     */
    public String getMetricsURL() {
        return this.fMetricsURL;
    }
    
    /**
     * Get the Java version running on the service
     * @return Java version string
     */
    public String getJavaVersion() {
        return this.fJavaVersion;
    }
    
}
