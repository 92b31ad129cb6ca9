/*
 * Serializable snapshot of queue information, grouped first by job state and then by job, with
 * per-job lookups going through the job's own state.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobQueueInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to represent the queue information for a jobmanager
 */
public final class JobManagerQueueInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private final Map<Integer, Map<JobInfo, JobQueueInfo>> fQueueInfo;
    
    public JobManagerQueueInfo(Map<Integer, Map<JobInfo, JobQueueInfo>> queueInfo) {
        fQueueInfo = queueInfo;
    }
    
    public Set<Integer> getJobStates() {
        return fQueueInfo.keySet();
    }
    
    public List<JobInfo> getJobsByState(int jobState) {
        // The state must be a key of the snapshot, or the inner map is null; the keys are copied
        // into a new list.
        return new ArrayList<>(fQueueInfo.get(jobState).keySet());
    }
    
    public JobQueueInfo getQueueInfoByJob(JobInfo job) {
        // Uses the job's current state, so a job whose state differs from the snapshot's gives
        // null.
        Map<JobInfo, JobQueueInfo> jobInfoMap = fQueueInfo.get(job.getState());
        if (jobInfoMap == null) {
            return null;
        }
        return jobInfoMap.get(job);
    }
}
