package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobQueueInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object which wraps the state of jobs in a jobmanager.
 */
public final class JobManagerQueueInfo implements Serializable
{
    private static final long serialVersionUID = 1;

    /*
     * Map which for each job state contains the list of jobs in the jobmanager
     * which are in that state.
     */
    private final Map<Integer,List<JobQueueInfo>> fQueueInfo;

    /**
     * Creates a new JobManagerQueueInfo.
     * @param queueInfo A Map from job state to the list of job information for
     * each job in that state.
     */
    public JobManagerQueueInfo(Map<Integer,List<JobQueueInfo>> queueInfo)
    {
        // Just copy the map - don't care about the type of Map used
        fQueueInfo = new HashMap<Integer,List<JobQueueInfo>>(queueInfo);
    }

    /**
     * @return The set of all job states for jobs in this JobManager.
     */
    public Set<Integer> getJobStates()
    {
        // The returned set is a view backed by the internal copy, not a snapshot, so it always
        // matches the states held in this object.
        return fQueueInfo.keySet();
    }

    /**
     * @return queue information for all jobs in the JobManager which are
     * in the specified state. 
     */
    public List<JobQueueInfo> getJobsByState(int state)
    {
        // Returns null, not an empty list, for a state with no entry. The lists are shared with
        // the caller's map, because only the map itself was copied.
        return fQueueInfo.get(state);
    }
}
