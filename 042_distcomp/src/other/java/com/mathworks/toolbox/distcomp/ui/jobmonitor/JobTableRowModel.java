/*
 * Immutable row of the job monitor table, bundling a job's identifiers, timestamps as ready-made
 * strings, its type and its JobStateModel. The task count is not stored separately but read from
 * the state model's total, so the row and its state snapshot always agree.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

public final class JobTableRowModel {

    private final int fJobID;
    private final String fDescription;
    private final String fUsername;
    private final String fSubmitTime;
    private final String fFinishTime;
    private final JobStateModel fJobStateModel;
    private final JobType fJobType;

    public JobTableRowModel(int jobID,
                            String description,
                            String username,
                            String submitTime,
                            String finishTime,
                            JobStateModel jobStateModel,
                            JobType jobType) {
        fJobID = jobID;
        fDescription = description;
        fUsername = username;
        fSubmitTime = submitTime;
        fFinishTime = finishTime;
        fJobStateModel = jobStateModel;
        fJobType = jobType;
    }

    int getJobID() {
        return fJobID;
    }

    String getDescription() {
        return fDescription;
    }

    String getUsername() {
        return fUsername;
    }

    String getSubmitTime() {
        return fSubmitTime;
    }

    String getFinishTime() {
        return fFinishTime;
    }

    JobStateModel getJobStateModel() {
        return fJobStateModel;
    }

    /**
     * Delegates to the state model, so a row built with a null JobStateModel throws
     * NullPointerException here.
     */
    int getNumTasks() {
        return fJobStateModel.getTotalTasks();
    }

    JobType getJobType() {
        return fJobType;
    }
}
