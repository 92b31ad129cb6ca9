/*
 * Holds a snapshot of a job manager node's status on top of what NodeInfo already holds. It adds
 * memory, database and cache sizes, the worker lease timeout, worker host names and names,
 * supported releases, job counts by stage, the state code, the scheduling algorithm, the
 * job-history flag and the Java version. All fields are final and set once in the constructor,
 * which stores its own arrays. equals and hashCode use the same subset of these fields, and
 * toString appends them after the NodeInfo text.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public class JobManagerNodeInfo extends NodeInfo {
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
    private final String fJavaVersion;

    /**
     * The worker arrays are copied, with null kept as null, so later changes to the caller's
     * arrays do not reach this object. supportedReleases must not be null because toArray is
     * called on it directly, and the stored array follows the set's iteration order.
     */
    public JobManagerNodeInfo(long VMHeapSize, long databaseSize, long cacheSize, long workerLeaseTimeout, String[] workerHostnames, String[] workerNames, Set<String> supportedReleases, int numberOfPendingJobs, int numberOfQueuedJobs, int numberOfRunningJobs, int numberOfFinishedJobs, int state, String schedulingAlgorithm, boolean saveJobHistory, String javaVersion) {
        this.fVMHeapSize = VMHeapSize;
        this.fDatabaseSize = databaseSize;
        this.fCacheSize = cacheSize;
        this.fWorkerLeaseTimeout = workerLeaseTimeout;
        this.fWorkerHostnames = workerHostnames == null ? null : Arrays.copyOf(workerHostnames, workerHostnames.length);
        this.fWorkerNames = workerNames == null ? null : Arrays.copyOf(workerNames, workerNames.length);
        this.fSupportedReleases = supportedReleases.toArray(new String[supportedReleases.size()]);
        this.fNumberOfPendingJobs = numberOfPendingJobs;
        this.fNumberOfQueuedJobs = numberOfQueuedJobs;
        this.fNumberOfRunningJobs = numberOfRunningJobs;
        this.fNumberOfFinishedJobs = numberOfFinishedJobs;
        this.fState = state;
        this.fSchedulingAlgorithm = schedulingAlgorithm;
        this.fSaveJobHistory = saveJobHistory;
        this.fJavaVersion = javaVersion;
    }

    public long getVMHeapSize() {
        return this.fVMHeapSize;
    }

    public long getDatabaseSize() {
        return this.fDatabaseSize;
    }

    public long getDatabaseCacheSize() {
        return this.fCacheSize;
    }

    public long getWorkerLeaseTimeout() {
        return this.fWorkerLeaseTimeout;
    }

    /**
     * Returns a new copy on each call, or null when the object was built with null, so changes to
     * the result do not reach the stored array.
     */
    public String[] getWorkerHostnames() {
        return this.fWorkerHostnames == null ? null : Arrays.copyOf(this.fWorkerHostnames, this.fWorkerHostnames.length);
    }

    public String[] getWorkerNames() {
        return this.fWorkerNames == null ? null : Arrays.copyOf(this.fWorkerNames, this.fWorkerNames.length);
    }

    /**
     * Requires exactly the same runtime class, so an instance of a subclass never equals a
     * JobManagerNodeInfo, and checks the inherited fields through NodeInfo.equals first.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            if(!super.equals(o)) {
                return false;
            } else {
                JobManagerNodeInfo info = (JobManagerNodeInfo)o;
                if(this.fDatabaseSize != info.fDatabaseSize) {
                    return false;
                } else if(this.fVMHeapSize != info.fVMHeapSize) {
                    return false;
                } else if(this.fWorkerLeaseTimeout != info.fWorkerLeaseTimeout) {
                    return false;
                } else if(!Arrays.equals(this.fSupportedReleases, info.fSupportedReleases)) {
                    return false;
                } else if(!Arrays.equals(this.fWorkerHostnames, info.fWorkerHostnames)) {
                    return false;
                } else if(!Arrays.equals(this.fWorkerNames, info.fWorkerNames)) {
                    return false;
                } else if(!Objects.equals(this.fSchedulingAlgorithm, info.fSchedulingAlgorithm)) {
                    return false;
                } else if(!Objects.equals(Boolean.valueOf(this.fSaveJobHistory), Boolean.valueOf(info.fSaveJobHistory))) {
                    return false;
                } else if(!Objects.equals(this.fJavaVersion, info.fJavaVersion)) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Hashes the same fields that equals compares, apart from the inherited ones, so equal objects
     * get equal hashes. Cache size, job counts and state are left out here as well.
     */
    public int hashCode() {
        // Each long is folded into an int by XORing its high half into its low half. For example,
        // 4294967297 (2^32 + 1) shifted right by 32 gives 1, XOR gives 4294967296, and its low 32
        // bits are 0.
        int result = (int)(this.fVMHeapSize ^ this.fVMHeapSize >>> 32);
        // Each step multiplies the running value by 31 before adding the next field, so field
        // order changes the hash; null fields add 0.
        result = 31 * result + (int)(this.fDatabaseSize ^ this.fDatabaseSize >>> 32);
        result = 31 * result + (int)(this.fWorkerLeaseTimeout ^ this.fWorkerLeaseTimeout >>> 32);
        result = 31 * result + (this.fWorkerHostnames != null?Arrays.hashCode(this.fWorkerHostnames):0);
        result = 31 * result + (this.fWorkerNames != null?Arrays.hashCode(this.fWorkerNames):0);
        result = 31 * result + (this.fSupportedReleases != null?Arrays.hashCode(this.fSupportedReleases):0);
        result = 31 * result + (this.fSchedulingAlgorithm != null?this.fSchedulingAlgorithm.hashCode():0);
        result = 31 * result + (this.fSaveJobHistory?1:0);
        result = 31 * result + (this.fJavaVersion != null?this.fJavaVersion.hashCode():0);
        return result;
    }

    public String toString() {
        // Each line is appended to the text built so far, starting from an empty string, with each
        // label padded with trailing spaces. The cache size is not printed, and the whole block
        // comes after NodeInfo's own text.
        String superString = super.toString();
        String vmHeapSizeText = "" + "VMHeapSize:                  " + this.fVMHeapSize + "\n";
        String databaseSizeText = vmHeapSizeText + "DatabaseSize:                " + this.fDatabaseSize + "\n";
        String workerLeaseTimeoutText = databaseSizeText + "WorkerLeaseTimeout:          " + this.fWorkerLeaseTimeout + "\n";
        // The arrays go through the toString(String[]) overload; plain string concatenation of an
        // array would print only its type and identity hash.
        String workerHostnamesText = workerLeaseTimeoutText + "WorkerHostnames:             " + this.toString(this.fWorkerHostnames) + "\n";
        String workerNamesText = workerHostnamesText + "WorkerNames:                 " + this.toString(this.fWorkerNames) + "\n";
        String supportedReleasesText = workerNamesText + "SupportedReleases:           " + this.toString(this.fSupportedReleases) + "\n";
        String pendingJobsText = supportedReleasesText + "PendingJobs:                 " + this.fNumberOfPendingJobs + "\n";
        String queuedJobsText = pendingJobsText + "QueuedJobs:                  " + this.fNumberOfQueuedJobs + "\n";
        String runningJobsText = queuedJobsText + "RunningJobs:                 " + this.fNumberOfRunningJobs + "\n";
        String finishedJobsText = runningJobsText + "FinishedJobs:                " + this.fNumberOfFinishedJobs + "\n";
        String stateText = finishedJobsText + "State:                       " + this.fState + "\n";
        String schedulingAlgorithmText = stateText + "SchedulingAlgorithm:         " + this.fSchedulingAlgorithm + "\n";
        String saveJobHistoryText = schedulingAlgorithmText + "SaveJobHistory:              " + this.fSaveJobHistory + "\n";
        String javaVersionText = saveJobHistoryText + "JavaVersion:                 " + this.fJavaVersion + "\n";
        return superString + javaVersionText;
    }

    public String[] getSupportedReleases() {
        return this.fSupportedReleases;
    }

    public int getNumberOfPendingJobs() {
        return this.fNumberOfPendingJobs;
    }

    public int getNumberOfQueuedJobs() {
        return this.fNumberOfQueuedJobs;
    }

    public int getNumberOfRunningJobs() {
        return this.fNumberOfRunningJobs;
    }

    public int getNumberOfFinishedJobs() {
        return this.fNumberOfFinishedJobs;
    }

    /**
     * The state is a plain int code; this class gives no meaning to its values.
     */
    public int getState() {
        return this.fState;
    }

    public String getSchedulingAlgorithm() {
        return this.fSchedulingAlgorithm;
    }

    public boolean getSaveJobHistory() {
        return this.fSaveJobHistory;
    }

    public String getJavaVersion() {
        return this.fJavaVersion;
    }
}
