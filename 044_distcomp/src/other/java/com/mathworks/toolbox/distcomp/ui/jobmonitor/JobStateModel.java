/*
 * Holds a fixed snapshot of one job's state name, task counts and error details, and orders such
 * snapshots by state for sorting. The constructor stores every value as given, including both
 * arrays, and nothing here changes them afterwards. compareTo maps each model's state string
 * through getStateSortOrder onto a StateSortOrder constant, and compares those constants' indexes.
 * Running and finished states are split by hasErrors, which toString also uses to label the state.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

public final class JobStateModel implements Comparable< JobStateModel > {
    private final String fState;
    private final int fTotalTasks;
    private final int fPendingTasks;
    private final int fRunningTasks;
    private final int fFinishedTasks;
    private final int fFinishedTasksNoError;
    private final int fFinishedTasksWithError;
    private final int[] fErroredTaskIDs;
    private final String[] fErrorMessages;

    public JobStateModel( String state,
                          int totalTasks,
                          int pendingTasks,
                          int runningTasks,
                          int finishedTasks,
                          int finishedTasksNoError,
                          int finishedTasksWithError,
                          int[] erroredTaskIDs,
                          String[] errorMessages ) {
        fState = state;
        fTotalTasks = totalTasks;
        fPendingTasks = pendingTasks;
        fRunningTasks = runningTasks;
        fFinishedTasks = finishedTasks;
        fFinishedTasksNoError = finishedTasksNoError;
        fFinishedTasksWithError = finishedTasksWithError;
        fErroredTaskIDs = erroredTaskIDs;
        fErrorMessages = errorMessages;
    }

    String getState() { return fState; }
    int getTotalTasks() { return fTotalTasks; }
    int getPendingTasks() { return fPendingTasks; }
    int getRunningTasks() { return fRunningTasks; }
    int getFinishedTasks() { return fFinishedTasks; }
    int getFinishedTasksNoError() { return fFinishedTasksNoError; }
    int getFinishedTasksWithError() { return fFinishedTasksWithError; }
    int[] getErroredTaskIDs() { return fErroredTaskIDs; }
    String[] getErrorMessages() { return fErrorMessages; }
    /**
     * Judged only by the count of tasks finished with error, so any state with a positive count
     * counts as having errors, not just running or finished.
     */
    boolean hasErrors() { return fFinishedTasksWithError > 0; }

    public String toString() {
        String message = getState();

        if ( hasErrors() ) {
            // For example, state "finished" with 2 errored tasks gives "finished with error".
            message += " with error";
        }
            
        return message;
    }

    //Define the order that states appear in a sorted manner
    private static enum StateSortOrder {
        PENDING( 0 ),
        QUEUED( 1 ),
        RUNNING( 2 ),
        RUNNING_WITH_ERRORS( 3 ),
        FINISHED( 4 ),
        FINISHED_WITH_ERRORS( 5 ),
        FAILED( 6 ),
        /**
         * An index of -1 makes unrecognised states sort before PENDING, not last.
         */
        UNKNOWN( -1 );

        private final int fOrderIndex;

        StateSortOrder( int orderIndex ) {
            fOrderIndex = orderIndex;
        }

        int getIndex() {
            return fOrderIndex;
        }
    }

    //Orders models by the sort index of their state.
    public int compareTo( JobStateModel other ) {
        //Logic in here defines sort order of states.
        if ( this.getStateSortOrder().getIndex() > other.getStateSortOrder().getIndex() ) {
            return 1;
        } else if ( this.getStateSortOrder().getIndex() < other.getStateSortOrder().getIndex() ) {
            return -1;
        }
        // Equal indexes give 0, so two models in the same state compare equal whatever their task
        // counts.
        return 0;
    }

    private StateSortOrder getStateSortOrder() {
        // Matching is exact and case-sensitive, and a null state throws NullPointerException here.
        if ( getState().equals( "pending" ) ) {
            return StateSortOrder.PENDING;
        } else if ( getState().equals( "queued" ) ) {
            return StateSortOrder.QUEUED;
        } else if ( getState().equals( "running" ) ) {
            // For example, "running" with one errored task gets index 3, after plain running (2)
            // and before finished (4).
            if ( hasErrors() ) {
                return StateSortOrder.RUNNING_WITH_ERRORS;
            }
            return StateSortOrder.RUNNING;
        } else if ( getState().equals( "finished" ) ) {
            if ( hasErrors() ) {
                return StateSortOrder.FINISHED_WITH_ERRORS;
            }
            return StateSortOrder.FINISHED;
        } else if ( getState().equals( "failed" ) ) {
            return StateSortOrder.FAILED;
        }
        // Any other string, such as "Running" with a capital letter, ends up here.
        return StateSortOrder.UNKNOWN;
    }
}
