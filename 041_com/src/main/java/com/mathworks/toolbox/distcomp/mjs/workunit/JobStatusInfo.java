/*
 * Holds a read-only snapshot of one job's status fields, set once in the constructor and read
 * through package-private getters. The three timestamps are cloned on the way in and again on the
 * way out, so neither the caller's Date nor one handed back later can change the stored values. A
 * null date stays null in both directions.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.util.Date;

/**
 * Information about a Job's status.
 */
final class JobStatusInfo {

    private final int fId;
    private final int fMLJobType;
    private final String fUsername;
    private final Date fCreateTime;
    private final Date fSubmitTime;
    private final Date fFinishTime;
    private final int fState;
    private final long fStorageBytes;
    /**
     * The four task counts are stored exactly as given. Nothing here checks that they are
     * non-negative or that they add up to any total.
     */
    private final int fTotalPendingTasks;
    private final int fTotalQueuedTasks;
    private final int fTotalRunningTasks;
    private final int fTotalFinishedTasks;
    private final String fApiTag;
    private final String fTag;

    JobStatusInfo(int id,
                  int mlJobType,
                  String username,
                  Date createTime,
                  Date submitTime,
                  Date finishTime,
                  int state,
                  long storageBytes,
                  int totalPendingTasks,
                  int totalQueuedTasks,
                  int totalRunningTasks,
                  int totalFinishedTasks,
                  String apiTag,
                  String tag) {
        fId = id;
        fMLJobType = mlJobType;
        fUsername = username;
        // Date is mutable, so it is cloned rather than shared. The null check keeps an absent time
        // as null instead of throwing NullPointerException on clone.
        fCreateTime = createTime == null ? null : (Date)createTime.clone();
        fSubmitTime = submitTime == null ? null : (Date)submitTime.clone();
        fFinishTime = finishTime == null ? null : (Date)finishTime.clone();
        fState = state;
        fStorageBytes = storageBytes;
        fTotalPendingTasks = totalPendingTasks;
        fTotalQueuedTasks = totalQueuedTasks;
        fTotalRunningTasks = totalRunningTasks;
        fTotalFinishedTasks = totalFinishedTasks;
        fApiTag = apiTag;
        fTag = tag;
    }

    int getID() {
        return fId;
    }

    int getMLJobType() {
        return fMLJobType;
    }

    /**
     * Strings are immutable, so the username and both tags are returned without copying, unlike
     * the dates.
     */
    String getUsername() {
        return fUsername;
    }

    Date getCreateTime() {
        // Each call returns a fresh copy, so callers may modify the result without altering this
        // snapshot. Two calls give equal but distinct objects.
        return fCreateTime == null ? null : (Date)fCreateTime.clone();
    }

    Date getSubmitTime() {
        return fSubmitTime == null ? null : (Date)fSubmitTime.clone();
    }

    Date getFinishTime() {
        return fFinishTime == null ? null : (Date)fFinishTime.clone();
    }

    int getState() {
        return fState;
    }

    long getStorageBytes() {
        return fStorageBytes;
    }

    int getTotalPendingTasks() {
        return fTotalPendingTasks;
    }

    int getTotalQueuedTasks() {
        return fTotalQueuedTasks;
    }

    int getTotalRunningTasks() {
        return fTotalRunningTasks;
    }

    int getTotalFinishedTasks() {
        return fTotalFinishedTasks;
    }

    String getApiTag() {
        return fApiTag;
    }

    String getTag() {
        return fTag;
    }
}
