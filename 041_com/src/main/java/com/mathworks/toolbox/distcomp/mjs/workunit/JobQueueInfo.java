/*
 * Holds a serializable summary of one queued job: its id, type, user, submit and start times,
 * thread count, worker bounds and a map of task counts. All fields are final and set once in the
 * constructor, which clones the two dates and wraps the map in a read-only view. Getters hand back
 * the stored objects as they are, and toString lists every field for logging.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * High-level job information.
 */
public final class JobQueueInfo implements Serializable {
    private static final long serialVersionUID = 2L;

    private final long fId;
    private final int fType;
    private final String fUserName;
    private final Date fSubmitTime;
    private final Date fStartTime;
    private final int fNumThreads;
    private final int fMinWorkers;
    private final int fMaxWorkers;
    /**
     * Read-only view over the caller's map, not a copy, so later changes the caller makes to that
     * map still show through here.
     */
    private final Map<Integer, Integer> fTaskCounts;

    public JobQueueInfo(final long id, 
                        final int type,
                        final String userName,
                        final Date submitTime,
                        final Date startTime,
                        final int numThreads,
                        final int minWorkers,
                        final int maxWorkers,
                        final Map<Integer, Integer> taskCounts) {
        fId = id;
        fType = type;
        fUserName = userName;
        // Cloning keeps later changes to the caller's Date out of this object; a null time stays
        // null.
        fSubmitTime = submitTime == null ? null : (Date) submitTime.clone();
        fStartTime = startTime == null ? null : (Date) startTime.clone();
        fNumThreads = numThreads;
        fMinWorkers = minWorkers;
        fMaxWorkers = maxWorkers;

        // Collections.unmodifiableMap throws NullPointerException on a null map, so callers must
        // pass a map, even an empty one.
        fTaskCounts = Collections.unmodifiableMap(taskCounts);
    }

    public long getId() {
        return fId;
    }

    public int getType() {
        return fType;
    }

    public String getUserName() {
        return fUserName;
    }

    public Date getSubmitTime() {
        return fSubmitTime;
    }

    public Date getStartTime() {
        return fStartTime;
    }

    public int getNumThreads() {
        return fNumThreads;
    }

    public int getMinWorkers() {
        return fMinWorkers;
    }
    
    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    public Map<Integer, Integer> getTaskCounts() {
        return fTaskCounts;
    }

    @Override
    public String toString() {
        // Null dates and a null user name print as "null", and only the user name is quoted.
        return "JobQueueInfo{"
            + "fId=" + fId
            + ", fType=" + fType
            + ", fUserName='" + fUserName + '\''
            + ", fSubmitTime=" + fSubmitTime
            + ", fStartTime=" + fStartTime
            + ", fNumThreads=" + fNumThreads
            + ", fMinWorkers=" + fMinWorkers
            + ", fMaxWorkers=" + fMaxWorkers
            + ", fTaskCounts=" + fTaskCounts
            + '}';
    }
}
