/*
 * Captures what one job monitor table row shows, built once from a JobStatusData through
 * createFromJobStatusData. The interactive flag is applied at that moment to settle the row's
 * description and job type. If the flag changes, a new row has to be built. The task counts and
 * the state are bundled into a JobStateModel, and the row keeps its own copy of the corruption
 * list.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Model for a row in {@link JobTable}
 */
final class JobTableRowModel {
    private final int fJobID;
    private final String fDescription;
    private final String fUsername;
    private final String fApiTag;
    private final Date fSubmitTime;
    private final Date fFinishTime;
    /**
     * This holds the state string and the task counts. getNumTasks reads the total from here
     * rather than from a separate field.
     */
    private final JobStateModel fJobStateModel;
    private final long fStorageBytes;
    private final JobType fJobType;
    private final List<JobCorruptionInfo> fCorruptionInfo;

    /**
     * The constructor is private, so rows are built only by createFromJobStatusData.
     */
    private JobTableRowModel(final int jobID,
                             final String description,
                             final String username,
                             final String apiTag,
                             final Date submitTime,
                             final Date finishTime,
                             final JobStateModel jobStateModel,
                             final long storageBytes,
                             final JobType jobType,
                             final List<JobCorruptionInfo> corruptionInfo) {

        fJobID = jobID;
        fDescription = description;
        fUsername = username;
        fApiTag = apiTag;
        // The dates are stored as given. The factory passes the copies that JobStatusData's
        // getters return, and this class's getters copy again.
        fSubmitTime = submitTime;
        fFinishTime = finishTime;
        fJobStateModel = jobStateModel;
        fStorageBytes = storageBytes;
        fJobType = jobType;
        // Copying the list, or replacing null with an empty list, keeps isHealthy and the iterator
        // free of null checks. Later changes to the caller's list do not reach the row.
        fCorruptionInfo = (corruptionInfo == null) ? new ArrayList<JobCorruptionInfo>() : new ArrayList<JobCorruptionInfo>(corruptionInfo);
    }
    
    /**
     * The interactive flag is passed to both getDescription and getJobType, so a running parpool
     * job can show as the current interactive pool. The choice is then fixed for the life of the
     * row.
     */
    static JobTableRowModel createFromJobStatusData(final JobStatusData jobInfo, final boolean interactive) {
        // The finished-task count given to the state model is the successful-finished count, not
        // getTotalFinishedTasks. The error and warning counts are passed alongside the id arrays
        // themselves.
        final JobStateModel model = new JobStateModel(jobInfo.getState(),
                                                      jobInfo.getTotalTasks(), 
                                                      jobInfo.getTotalPendingTasks(), 
                                                      jobInfo.getTotalRunningTasks(),
                                                      jobInfo.getTotalSuccessfulFinishedTasks(),
                                                      jobInfo.getNumTasksWithErrors(),
                                                      jobInfo.getNumTasksWithWarnings(),
                                                      jobInfo.getTaskIdsWithErrors(),
                                                      jobInfo.getTaskIdsWithWarnings());
                                                      
        return new JobTableRowModel(jobInfo.getId(), jobInfo.getDescription(interactive), 
                                    jobInfo.getUsername(), jobInfo.getApiTag(), 
                                    jobInfo.getSubmitTime(), jobInfo.getFinishTime(),
                                    model, jobInfo.getStorageBytes(), jobInfo.getJobType(interactive),
                                    jobInfo.getCorruptionInfo());
    }
    
    public int getJobID() {
        return fJobID;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    public String getUsername() {
        return fUsername;
    }
    
    public String getApiTag() {
        return fApiTag;
    }
    
    /**
     * The return shall be null if the job was never submitted so to maintain this behaviour
     * the code below is required.
     */
    public Date getSubmitTime() {
        if (fSubmitTime == null) {
            return null;
        }
        
        // A new Date built from the millisecond value means callers never get the row's own Date
        // instance.
        return new Date(fSubmitTime.getTime());
    }
    
    /**
     * The return shall be null if the job never finished so to maintain this behaviour
     * the code below is required.
     */
    public Date getFinishTime() {
        if (fFinishTime == null) {
            return null;
        }
        
        return new Date(fFinishTime.getTime());
    }
    
    JobStateModel getJobStateModel() {
        return fJobStateModel;
    }
    
    long getStorageBytes() {
        return fStorageBytes;
    }
    
    int getNumTasks() {
        return fJobStateModel.getTotalTasks();
    }
    
    JobType getJobType() {
        return fJobType;
    }
    
    /**
     * A row counts as healthy only when it has no corruption entries.
     */
    boolean isHealthy() {
        return fCorruptionInfo.isEmpty();
    }
    
    /**
     * The iterator walks the list the row copied at construction, in the order JobStatusData
     * supplied it.
     */
    Iterator<JobCorruptionInfo> getCorruptionInfoIterator() {
        return fCorruptionInfo.iterator();
    }
}
