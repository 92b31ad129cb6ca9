package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Stores all information necessary to provide a single row in the
 * JobTable. 
 * 
 * The JobTableRowModel is designed to be immutable.
 */
public final class JobTableRowModel {
    private final int fJobID;
    private final String fDescription;
    private final String fUsername;
    private final Date fSubmitTime;
    private final Date fFinishTime;
    private final JobStateModel fJobStateModel;
    private final JobType fJobType;
    private final List<JobCorruptionInfo> fCorruptionInfo;
    
    /**
     * One shared empty array serves every healthy row. A zero-length array has no element to
     * change, so sharing it is harmless.
     */
    private static final JobCorruptionInfo[] NOT_CORRUPTED = new JobCorruptionInfo[0];
    
    /**
     * Create an instance of a job table row that is not corrupted.
     * @param jobID
     * @param description
     * @param username
     * @param submitTime
     * @param finishTime
     * @param jobStateModel
     * @param jobType
     */
    public JobTableRowModel(final int jobID, final String description,
            final String username, final Date submitTime,
            final Date finishTime, final JobStateModel jobStateModel,
            final JobType jobType) {
        this(jobID, description, username, submitTime, finishTime, jobStateModel,
                jobType, NOT_CORRUPTED);
    }
    
    /**
     * Create an instance of a job table row that consists of the specified data.
     * @param jobID The ID of the job.
     * @param description The description of the job.
     * @param username The name of the user who submitted the job.
     * @param submitTime The Date that the job was submitted.
     * @param finishTime The Date that the job finished.
     * @param jobStateModel The current state of job (overall-job).
     * @param jobType The type of the job.
     * @param corruptionInfo Description of how this job is corrupted.
     */
    public JobTableRowModel(final int jobID, final String description,
            final String username, final Date submitTime, final Date finishTime,
            final JobStateModel jobStateModel, final JobType jobType, 
            final JobCorruptionInfo corruptionInfo) {
        // A null info yields a healthy row, not a one-element list holding null.
        this(jobID, description, username, submitTime, finishTime, jobStateModel, jobType,
                corruptionInfo == null ? NOT_CORRUPTED :
                   new JobCorruptionInfo[] { corruptionInfo });
    }
    
    /**
     * Create an instance of a job table row.  This model is immutable. Once created, neither
     * the job nor the job's data will change.
     * @param jobID
     * @param description
     * @param username
     * @param submitTime
     * @param finishTime
     * @param jobStateModel
     * @param jobType
     * @param corruptionInfo
     */
    public JobTableRowModel(final int jobID, final String description,
            final String username, final Date submitTime, final Date finishTime,
            final JobStateModel jobStateModel, final JobType jobType,
            final JobCorruptionInfo [] corruptionInfo) {

        fJobID = jobID;
        fDescription = description;
        fUsername = username;
        // The Date objects are stored as passed; only the getters copy them.
        fSubmitTime = submitTime;
        fFinishTime = finishTime;
        fJobStateModel = jobStateModel;
        fJobType = jobType;
        // Arrays.asList wraps the caller's array without copying, so later writes to that array
        // show through. A null array gives an empty list, so the row is healthy. An array holding
        // only nulls still counts as corrupted.
        fCorruptionInfo = corruptionInfo == null ?
                new ArrayList<JobCorruptionInfo>() : Arrays.asList(corruptionInfo);
    }
    
    /**
     * Retrieve the ID of the job that the model represents.
     * @return The ID.
     */
    public int getJobID() {
        return fJobID;
    }
    
    /**
     * Retrieve the description of the job.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Retrieve the username of the job.
     */
    public String getUsername() {
        return fUsername;
    }
    
    /**
     * Retrieve a copy of the submission / creation time for a job.
     */
    public Date getSubmitTime() {
        if (fSubmitTime == null) {
            return null;
        }
        // A copy is returned so callers cannot change the stored Date. A null time stays null.
        return new Date(fSubmitTime.getTime());
    }
    
    /**
     * Retrieve a copy of the finish time for a job.
     */
    public Date getFinishTime() {
        if (fFinishTime == null) {
            return null;
        }
        return new Date(fFinishTime.getTime());
    }
    
    /**
     * Retrieve the model of the state of a job.
     */
    public JobStateModel getJobStateModel() {
        return fJobStateModel;
    }
    
    /**
     * Retrieve the model definition of how many tasks this job has.
     */
    public int getNumTasks() {
        // Delegates to the state model and throws NullPointerException if the row was built with a
        // null one.
        return fJobStateModel.getTotalTasks();
    }
    
    /**
     * Get the type of the job that this row of the table represents.
     */
    public JobType getJobType() {
        return fJobType;
    }
    
    /**
     * Retrieve information about whether or not this row of the table 
     * contains errors or is "healthy".
     * @return true if there is no corruption info for the job; false otherwise.
     */
    public boolean isHealthy() {
        return fCorruptionInfo.isEmpty();
    }
    
    public Iterator<JobCorruptionInfo> getCorruptionInfoIterator() {
        // For a list from Arrays.asList, remove on this iterator throws
        // UnsupportedOperationException, so the corruption list stays fixed.
        return fCorruptionInfo.iterator();
    }
}
