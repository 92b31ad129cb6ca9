/*
 * Holds one job's status for the job monitor as an immutable, serializable snapshot.
 * createFromWorkUnit turns numeric job type and state codes into a JobType and a state string
 * through two static lookup tables, then calls the public constructor. The constructor swaps null
 * tags, task id arrays and corruption info for empty values, and copies the dates. getJobType and
 * getDescription work out what the monitor shows from the first task's function name, the API tag,
 * the user tag and the state. JobTableRowModel reads all of this through the getters.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.toolbox.distcomp.client.BatchJobConstants;
import com.mathworks.toolbox.distcomp.client.ParpoolJobConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data pojo for the information the job monitor needs on a job
 */
public final class JobStatusData implements Serializable {
    
    /**
     * A fixed serialVersionUID means deserialization does not rely on the UID the runtime would
     * compute from the class shape. The stored fields still have to stay compatible with data that
     * was already serialized.
     */
    private static final long serialVersionUID = 0l;

    private final int fId;
    private final JobType fJobType;
    private final String fUsername;
    private final Date fCreateTime;
    private final Date fSubmitTime;
    private final Date fFinishTime;
    private final String fState;
    private final long fStorageBytes;
    private final int fTotalPendingTasks;
    private final int fTotalRunningTasks;
    private final int fTotalFinishedTasks;
    private final int fTotalTasks;
    private final String fTag;
    private final String fApiTag;
    private final int fTotalSuccessfulFinishedTasks;
    /**
     * Never null after construction. A null argument becomes the shared zero-length
     * EMPTY_TASK_IDS, so length and clone calls on it do not fail.
     */
    private final int[] fTaskIdsWithErrors;
    private final int[] fTaskIdsWithWarnings;
    private final String fFirstTaskMLFunctionName;
    /**
     * Never null. It is either an empty ArrayList or a fixed-size Arrays.asList view of the
     * caller's array.
     */
    private final List<JobCorruptionInfo> fCorruptionInfo;

    private static final int[] EMPTY_TASK_IDS = new int[0];
    /**
     * Only codes 3 to 6 have entries. createFromWorkUnit turns any other code into
     * JobType.UNKNOWN.
     */
    private static final Map<Integer, JobType> ML_JOB_TYPE_MAP = new HashMap<Integer, JobType>();
    /**
     * Only codes 0 to 3 have entries, and the strings must match the literals that isFinished and
     * getJobType compare against.
     */
    private static final Map<Integer, String> WORKUNIT_STATE_MAP;

    static {
        ML_JOB_TYPE_MAP.put(3, JobType.INDEPENDENT_JOB);
        ML_JOB_TYPE_MAP.put(4, JobType.COMMUNICATING_SPMD_JOB);
        ML_JOB_TYPE_MAP.put(5, JobType.COMMUNICATING_POOL_JOB);
        ML_JOB_TYPE_MAP.put(6, JobType.CONCURRENT_JOB);

        WORKUNIT_STATE_MAP = new HashMap<Integer, String>();
        WORKUNIT_STATE_MAP.put(0, "pending");
        WORKUNIT_STATE_MAP.put(1, "queued");
        WORKUNIT_STATE_MAP.put(2, "running");
        WORKUNIT_STATE_MAP.put(3, "finished");
    }
    
    /**
     * Create a job data pojo from work unit values, mapping the numeric job type and state
     * to their job monitor equivalents.
     * @return a populated job data object 
     */
    public static JobStatusData createFromWorkUnit(final int id,
                                                   final int jobType,
                                                   final String username,
                                                   final Date createTime,
                                                   final Date submitTime,
                                                   final Date finishTime,
                                                   final int state,
                                                   final long storageBytes,
                                                   final int totalPendingTasks,
                                                   final int totalRunningTasks,
                                                   final int totalFinishedTasks,
                                                   final int totalTasks,
                                                   final String tag,
                                                   final String apiTag,
                                                   final int totalSuccessfulFinishedTasks,
                                                   final int[] taskIdsWithErrors,
                                                   final int[] taskIdsWithWarnings,
                                                   final String firstTaskMLFunctionName,
                                                   final JobCorruptionInfo[] corruptionInfo) {

        final JobType parsedJobType;
        // Checking containsKey first lets a missing key fall back to UNKNOWN. For example, jobType
        // 7 gives UNKNOWN, while 4 gives COMMUNICATING_SPMD_JOB.
        if (ML_JOB_TYPE_MAP.containsKey(jobType)) {
            parsedJobType = ML_JOB_TYPE_MAP.get(jobType);
        } else {
            parsedJobType = JobType.UNKNOWN;
        }
        
        // There is no fallback here: a state outside 0 to 3 is stored as null. isFinished and the
        // parpool branch of getJobType compare against it in a null-safe way.
        final String parsedState = WORKUNIT_STATE_MAP.get(state);
        
        return new JobStatusData(id, parsedJobType, username, createTime, submitTime, finishTime, parsedState,
                                 storageBytes, totalPendingTasks, totalRunningTasks, totalFinishedTasks, totalTasks,
                                 tag, apiTag, totalSuccessfulFinishedTasks, taskIdsWithErrors, taskIdsWithWarnings,
                                 firstTaskMLFunctionName, corruptionInfo);
    }
    
    /**
     * We only need a constructor for this class as there is no need for mutation
     */
    public JobStatusData(final int id,
                          final JobType jobType,
                          final String username,
                          final Date createTime,
                          final Date submitTime,
                          final Date finishTime,
                          final String state,
                          final long storageBytes,
                          final int totalPendingTasks,
                          final int totalRunningTasks,
                          final int totalFinishedTasks,
                          final int totalTasks,
                          final String tag,
                          final String apiTag,
                          final int totalSuccessfulFinishedTasks,
                          final int[] taskIdsWithErrors,
                          final int[] taskIdsWithWarnings,
                          final String firstTaskMLFunctionName,
                          final JobCorruptionInfo[] corruptionInfo) {

        fId = id;
        fJobType = jobType;
        fUsername = username;
        // The incoming dates are cloned, so a caller that later changes its Date object cannot
        // change this snapshot. The getters clone again on the way out.
        fCreateTime = (createTime == null) ? null : (Date) createTime.clone();
        fSubmitTime = (submitTime == null) ? null : (Date) submitTime.clone();
        fFinishTime = (finishTime == null) ? null : (Date) finishTime.clone();
        fState = state;
        fStorageBytes = storageBytes;
        fTotalPendingTasks = totalPendingTasks;
        fTotalRunningTasks = totalRunningTasks;
        fTotalFinishedTasks = totalFinishedTasks;
        fTotalTasks = totalTasks;
        // Storing an empty string instead of null lets getDescription call equals and isEmpty on
        // fTag and fApiTag without null checks.
        fTag = (tag == null) ? "" : tag;
        fApiTag = (apiTag == null) ? "" : apiTag;
        fTotalSuccessfulFinishedTasks = totalSuccessfulFinishedTasks;
        fTaskIdsWithErrors = (taskIdsWithErrors == null) ? EMPTY_TASK_IDS : taskIdsWithErrors;
        fTaskIdsWithWarnings = (taskIdsWithWarnings == null) ? EMPTY_TASK_IDS : taskIdsWithWarnings;
        fFirstTaskMLFunctionName = firstTaskMLFunctionName;
        // Arrays.asList gives a fixed-size list backed by the given array. getCorruptionInfo
        // copies it into a new ArrayList before handing it out.
        fCorruptionInfo = (corruptionInfo == null) ? new ArrayList<JobCorruptionInfo>() : Arrays.asList(corruptionInfo);
    }
    
    public int getId() {
        return fId;
    }
    
    /**
     * The checks run in a set order. A batch function job comes first, then a batch script job,
     * then a parpool job matched by API tag, and only then the type stored at construction. A job
     * that matches a batch check is reported as batch even if its API tag would also match
     * parpool.
     */
    public JobType getJobType(final boolean interactive) {
        
        //Batch
        if (BatchJobConstants.isBatchFunctionJob(fFirstTaskMLFunctionName, fApiTag)) {
            return JobType.BATCH_JOB_ON_FUNCTION;
        }

        if (BatchJobConstants.isBatchScriptJob(fFirstTaskMLFunctionName, fApiTag)) {
            return JobType.BATCH_JOB_ON_SCRIPT;
        }

        //Parpool
        if (ParpoolJobConstants.isParpoolJob(fApiTag)) {
            // The current interactive pool is reported only when the caller asks in interactive
            // mode and the state is "running". For example, interactive=true with state "finished"
            // gives MATLABPOOL.
            if(interactive && "running".equals(fState)) {
                return JobType.CURRENT_INTERACTIVE_MATLABPOOL;
            } else {
                return JobType.MATLABPOOL;
            }
        }
        
        return fJobType;
    }
    
    /**
     * Returns the type mapped at construction and skips the batch and parpool checks in
     * getJobType.
     */
    public JobType getRawJobType() {
        return fJobType;
    }
    
    public String getFirstTaskMLFunctionName() {
        return fFirstTaskMLFunctionName;
    }
    
    public String getDescription(final boolean interactive) {
        // A user tag is shown only when it is non-empty and differs from the API tag. Otherwise
        // the job type's default description is used. For example, tag "sweep" with API tag ""
        // gives "sweep", while a tag equal to the API tag falls back to the type description.
        return (!fApiTag.equals(fTag) && !fTag.isEmpty())
            ? fTag : getJobType(interactive).getDescription();
    }
    
    public String getUsername() {
        return fUsername;
    }
    
    public Date getCreateTime() {
        return (fCreateTime == null) ? null : (Date) fCreateTime.clone();
    }
    
    public Date getSubmitTime() {
        return (fSubmitTime == null) ? null : (Date) fSubmitTime.clone();
    }
    
    public Date getFinishTime() {
        return (fFinishTime == null) ? null : (Date) fFinishTime.clone();
    }
    
    public String getState() {
        return fState;
    }
    
    public long getStorageBytes() {
        return fStorageBytes;
    }
    
    public String getTag() {
        return fTag;
    }
    
    public String getApiTag() {
        return fApiTag;
    }
    
    public int getTotalPendingTasks() {
        return fTotalPendingTasks;
    }

    public int getTotalRunningTasks() {
        return fTotalRunningTasks;
    }

    public int getTotalFinishedTasks() {
        return fTotalFinishedTasks;
    }

    public int getTotalTasks() {
        return fTotalTasks;
    }

    public int getNumTasksWithErrors() {
        // The length is taken from the field, which the constructor has already made non-null, so
        // a job built with null ids reports 0.
        return (fTaskIdsWithErrors == null) ? 0 : fTaskIdsWithErrors.length;
    }
    
    /**
     * @return task ids of tasks that produced errors
     */
    public int[] getTaskIdsWithErrors() {
        // A clone is returned so callers cannot change the array this object holds.
        return fTaskIdsWithErrors.clone();
    }
    
    public int getNumTasksWithWarnings() {
        return (fTaskIdsWithWarnings == null) ? 0 : fTaskIdsWithWarnings.length;
    }
    
    /**
     * @return task ids of tasks that produced warnings
     */
    public int[] getTaskIdsWithWarnings() {
        return fTaskIdsWithWarnings.clone();
    }
    
    public int getTotalSuccessfulFinishedTasks() {
        return fTotalSuccessfulFinishedTasks;
    }
    
    public List<JobCorruptionInfo> getCorruptionInfo() {
        // Each call returns a fresh modifiable ArrayList, so callers can add or remove entries
        // without affecting this snapshot.
        return new ArrayList<JobCorruptionInfo>(fCorruptionInfo);
    }
    
    public boolean isFinished() {
        // Returns false for a null state and for every state other than "finished", including
        // "queued" and "running".
        return ("finished".equals(fState));
    }
}
