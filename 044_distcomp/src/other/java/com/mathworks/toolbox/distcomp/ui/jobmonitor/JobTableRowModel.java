/*
 * Holds one job table row: the job's ID, user name, submit and finish times as ready-made strings,
 * and its JobStateModel. All values are stored as given and never changed.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

public final class JobTableRowModel {
    private final int fJobID;
    private final String fUsername;
    private final String fSubmitTime;
    private final String fFinishTime;
    private final JobStateModel fJobStateModel;
    
    public JobTableRowModel( int jobID,
                             String username,
                             String submitTime,
                             String finishTime,
                             JobStateModel jobStateModel ) {
        fJobID = jobID;
        fUsername = username;
        fSubmitTime = submitTime;
        fFinishTime = finishTime;
        fJobStateModel = jobStateModel;
    }

    int getJobID() { return fJobID; }
    String getUsername() { return fUsername; }
    String getSubmitTime() { return fSubmitTime; }
    String getFinishTime() { return fFinishTime; }
    JobStateModel getJobStateModel() { return fJobStateModel; }
    /**
     * The task count comes from the state model, so a null model makes this throw
     * NullPointerException.
     */
    int getNumTasks() { return fJobStateModel.getTotalTasks(); }
}
