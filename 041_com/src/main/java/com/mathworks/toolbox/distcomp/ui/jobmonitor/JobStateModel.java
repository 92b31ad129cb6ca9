/*
 * Holds a fixed snapshot of one job's state string and task counts, and gives that job its place
 * when a state column is sorted. The constructor copies the two task-ID arrays and each getter
 * returns a new copy, so neither callers nor later edits can change the stored IDs. compareTo
 * ranks each model through getStateSortOrder, where "running" and "finished" are split by whether
 * any finished task had an error. toString and hasErrors use that same error count.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

final class JobStateModel implements Comparable<JobStateModel> {
    private final String fState;
    private final int fTotalTasks;
    private final int fPendingTasks;
    private final int fRunningTasks;
    private final int fFinishedTasksNoError;
    private final int fFinishedTasksWithError;
    private final int fFinishedTasksWithWarnings;
    private final int[] fErroredTaskIDs;
    private final int[] fTaskIDsWithWarnings;

    private static final int[] EMPTY_INT_ARRAY = new int[0];

    JobStateModel(String state, int totalTasks, int pendingTasks, int runningTasks, int finishedTasksNoError,
            int finishedTasksWithError, int finishedTasksWithWarnings, int[] erroredTaskIDs,
            int[] taskIDsWithWarnings) {
        super();
        fState = state;
        fTotalTasks = totalTasks;
        fPendingTasks = pendingTasks;
        fRunningTasks = runningTasks;
        fFinishedTasksNoError = finishedTasksNoError;
        fFinishedTasksWithError = finishedTasksWithError;
        fFinishedTasksWithWarnings = finishedTasksWithWarnings;

        // A null array becomes the shared empty array, so both array fields are never null after
        // construction.
        if (erroredTaskIDs == null) {
            fErroredTaskIDs = EMPTY_INT_ARRAY;
        } else {
            // The copy keeps the stored IDs fixed if the caller later changes its own array.
            fErroredTaskIDs = Arrays.copyOf(erroredTaskIDs, erroredTaskIDs.length);
        }
        if (taskIDsWithWarnings == null) {
            fTaskIDsWithWarnings = EMPTY_INT_ARRAY;
        } else {
            fTaskIDsWithWarnings = Arrays.copyOf(taskIDsWithWarnings, taskIDsWithWarnings.length);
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

    int getFinishedTasksNoError() {
        return fFinishedTasksNoError;
    }

    int getFinishedTasksWithError() {
        return fFinishedTasksWithError;
    }

    int getFinishedTasksWithWarnings() {
        return fFinishedTasksWithWarnings;
    }

    int[] getErroredTaskIDs() {
        if (fErroredTaskIDs == null) {
            return EMPTY_INT_ARRAY;
        }
        return Arrays.copyOf(fErroredTaskIDs, fErroredTaskIDs.length);
    }

    int[] getTaskIDsWithWarnings() {
        if (fTaskIDsWithWarnings == null) {
            return EMPTY_INT_ARRAY;
        }
        return Arrays.copyOf(fTaskIDsWithWarnings, fTaskIDsWithWarnings.length);
    }

    /**
     * Only the count of finished tasks with errors decides this; the errored task IDs and the
     * running or pending counts play no part.
     */
    boolean hasErrors() {
        return fFinishedTasksWithError > 0;
    }

    boolean hasWarnings() {
        return fFinishedTasksWithWarnings > 0;
    }

    boolean isDone() {
        // The states are compared case-sensitively. A null state matches none of them.
        return "finished".equals(getState()) ||
                "failed".equals(getState());
    }

    boolean isFinished() {
        return "finished".equals(getState());
    }

    boolean isRunning() {
        return "running".equals(getState());
    }

    @Override
    public String toString() {
        // Example: state "finished" with fFinishedTasksWithError 2 gives "finished with error";
        // the count itself does not appear in the label.
        String label = getState();
        if (hasErrors()) {
            label += " with error";
        }
        return label;
    }

    @Override
    public int compareTo(@NotNull JobStateModel other) {
        // Only the rank is compared, so two jobs with the same rank compare as equal even when
        // their task counts differ. Example: "running" with one errored task ranks 3, so it sorts
        // after plain "running" (2) and before "finished" (4).
        if (this.getStateSortOrder().getIndex() > other.getStateSortOrder().getIndex()) {
            return 1;
        } else if (this.getStateSortOrder().getIndex() < other.getStateSortOrder().getIndex()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * In order to achieve the desired ordering in the possible job state columns,
     * it's necessary to work out the 'true' state of the job based on whether it has errors.
     */
    private StateSortOrder getStateSortOrder() {
        if ("pending".equals(getState())) {
            return StateSortOrder.PENDING;
        } else if("queued".equals(getState())) {
            return StateSortOrder.QUEUED;
        } else if ("running".equals(getState())) {
            if (hasErrors()) {
                return StateSortOrder.RUNNING_WITH_ERRORS;
            } else {
                return StateSortOrder.RUNNING;
            }
        } else if ("finished".equals(getState())) {
            if (hasErrors()) {
                return StateSortOrder.FINISHED_WITH_ERRORS;
            } else {
                return StateSortOrder.FINISHED;
            }
        } else if ("failed".equals(getState())) {
            return StateSortOrder.FAILED;
        } else {
            // Any other state falls here, including null and names that differ only in case, such
            // as "Running".
            return StateSortOrder.UNKNOWN;
        }
    }

    private enum StateSortOrder {
        PENDING(0),
        QUEUED(1),
        RUNNING(2),
        RUNNING_WITH_ERRORS(3),
        FINISHED(4),
        FINISHED_WITH_ERRORS(5),
        FAILED(6),
        /**
         * UNKNOWN has rank -1, so jobs with unrecognised states sort before PENDING in ascending
         * order.
         */
        UNKNOWN(-1);

        private final int fOrderIndex;

        StateSortOrder(int orderIndex) {
            fOrderIndex = orderIndex;
        }

        int getIndex() {
            return fOrderIndex;
        }
    }
}
