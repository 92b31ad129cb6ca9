/*
 * Immutable snapshot of a job's state string and task counts, used by the job monitor to render
 * and sort jobs. The constructor takes the state as a lowercase string such as "running" and
 * copies both error arrays, substituting empty arrays for null; the getters hand out further
 * copies so callers can't alter the snapshot. The state queries and compareTo all compare the
 * string against fixed literals. compareTo maps each snapshot to a private rank so that jobs with
 * errors sort just after their error-free peers in the same state.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.Arrays;

public final class JobStateModel implements Comparable<JobStateModel> {
    
    /**
     * Compared by exact, case-sensitive equals against "pending", "queued", "running", "finished"
     * and "failed"; any other text ranks as UNKNOWN.
     */
    private final String fState;
    
    /**
     * Counts are stored as given; nothing checks that the per-category counts add up to the total.
     */
    private final int fTotalTasks;
    private final int fPendingTasks;
    private final int fRunningTasks;
    private final int fFinishedTasks;
    private final int fFinishedTasksNoError;
    /**
     * Sole input of hasErrors, and through it of toString and the sort rank; the error arrays play
     * no part in either.
     */
    private final int fFinishedTasksWithError;
    
    private final int[] fErroredTaskIDs;
    private final String[] fErrorMessages;

    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final int[] EMPTY_INT_ARRAY = new int[0];
        
    public JobStateModel(String state,
                         int totalTasks,
                         int pendingTasks,
                         int runningTasks,
                         int finishedTasks,
                         int finishedTasksNoError,
                         int finishedTasksWithError,
                         int[] errorTaskIDs,
                         String[] errorMessages) {

        fState = state;
        fTotalTasks = totalTasks;
        fPendingTasks = pendingTasks;
        fRunningTasks = runningTasks;
        fFinishedTasks = finishedTasks;
        fFinishedTasksNoError = finishedTasksNoError;
        fFinishedTasksWithError = finishedTasksWithError;

        if (errorTaskIDs == null) {
            fErroredTaskIDs = EMPTY_INT_ARRAY;
        } else {
            fErroredTaskIDs = Arrays.copyOf(errorTaskIDs, errorTaskIDs.length);
        }
        
        if (errorMessages == null) {
            fErrorMessages = EMPTY_STRING_ARRAY;
        } else {
            fErrorMessages = Arrays.copyOf(errorMessages, errorMessages.length);
        }
    }
    
    String getState() {
        return fState;
    }
    
    int getTotalTasks() {
        return fTotalTasks;
    }
    
    int getPendingTasks() {
        return fPendingTasks;
    }
    
    int getRunningTasks() {
        return fRunningTasks;
    }
    
    int getFinishedTasks() {
        return fFinishedTasks;
    }
    
    int getFinishedTasksNoError() {
        return fFinishedTasksNoError;
    }
    
    int getFinishedTasksWithError() {
        return fFinishedTasksWithError;
    }
    
    int[] getErroredTaskIDs() {
        if (fErroredTaskIDs == null) {
            return EMPTY_INT_ARRAY;
        } else {
            return Arrays.copyOf(fErroredTaskIDs, fErroredTaskIDs.length);
        }
    }

    String[] getErrorMessages() {
        if (fErrorMessages == null) {
            return EMPTY_STRING_ARRAY;
        } else {
            return Arrays.copyOf(fErrorMessages, fErrorMessages.length);
        }
    }
    
    boolean hasErrors() {
        return (fFinishedTasksWithError > 0);
    }

    /**
     * True for both terminal states, so a failed job counts as done while isFinished stays false
     * for it.
     */
    boolean isDone() {
        return getState().equals("finished") || getState().equals("failed");
    }
    
    boolean isFinished() {
        return getState().equals("finished");        
    }

    boolean isRunning() {
        return getState().equals("running");        
    }
    
    /**
     * For example, state "finished" with one errored task yields "finished with error".
     */
    @Override public String toString() {
        String result = getState();
        if (hasErrors()) {
            result += " with error";
        }
        return result;
    }

    /**
     * Orders by rank index only: a running job with errors (3) sorts after an error-free running
     * one (2) and before any finished job (4), and an unrecognised state ranks -1, so it sorts
     * ahead of pending (0). Snapshots with the same rank compare equal even if their counts
     * differ.
     */
    @Override public int compareTo(JobStateModel o) { 
        
        if (this.getStateSortOrder().getIndex() > o.getStateSortOrder().getIndex()) {
            return 1;
        }
        
        if (this.getStateSortOrder().getIndex() < o.getStateSortOrder().getIndex()) {
            return -1;
        }
        
        return 0;

    }
    
    private StateSortOrder getStateSortOrder() {
        if (getState().equals("pending")) {
            return StateSortOrder.PENDING;
        }
        if (getState().equals("queued")) {
            return StateSortOrder.QUEUED;
        }
        if (getState().equals("running")) {
            if (hasErrors()) {
                return StateSortOrder.RUNNING_WITH_ERRORS;
            } else {
                return StateSortOrder.RUNNING;
            }
        }
        if (getState().equals("finished")) {
            if (hasErrors()) {
                return StateSortOrder.FINISHED_WITH_ERRORS;
            } else {
                return StateSortOrder.FINISHED;
            }
        }
        if (getState().equals("failed")) {
            return StateSortOrder.FAILED;
        }
        return StateSortOrder.UNKNOWN;        
    }

    /**
     * Rank table for compareTo; UNKNOWN's -1 places unrecognised states first rather than last.
     */
    private enum StateSortOrder {
        PENDING(0),
        QUEUED(1),
        RUNNING(2),
        RUNNING_WITH_ERRORS(3),
        FINISHED(4),
        FINISHED_WITH_ERRORS(5),
        FAILED(6),
        UNKNOWN(-1);
        
        private final int fOrderIndex;
        
        private StateSortOrder(int orderIndex) {
            fOrderIndex = orderIndex;
        }
        
        int getIndex() {
            return fOrderIndex;
        }
    }
}
