package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

public final class TaskAttemptIdentifier implements Serializable {

    private static final long serialVersionUID = -2312030766879642763L;

    /**
     * Lies outside the non-negative range the numbered constructor asserts, so it can never equal
     * a real attempt number.
     */
    private static final int ANY_ATTEMPT = -1;

    private final Uuid fTaskID;

    private final int fNumRetryAttempt; // The attempt number, where the first
                                   // attempt is numbered 0. A value of
                                   // ANY_ATTEMPT means that any attempt
                                   // is eligible for matching.

    /**
     * Create an identifier for a specific numbered task attempt.
     * @param taskID the UUID of the task
     * @param numRetryAttempt the attempt number, where the first
     * attempt is numbered 0.
     */
    public TaskAttemptIdentifier(Uuid taskID, int numRetryAttempt) {
        // These checks run only when assertions are enabled; otherwise null or negative values are
        // stored unchecked.
        assert taskID != null : "taskID was null" ;
        assert numRetryAttempt >= 0
            : "numRetryAttempt has to be non-negative (was " +
            numRetryAttempt + ")" ;
        fTaskID = taskID;
        fNumRetryAttempt = numRetryAttempt;
    }

    /**
     * Create an identifier for any attempt on a task.
     * @param taskID the UUID of the task
     */
    public TaskAttemptIdentifier(Uuid taskID) {
        assert taskID != null : "taskID was null";
        fTaskID = taskID;
        fNumRetryAttempt = ANY_ATTEMPT;
    }

    /**
     * Get the UUID of the task.
     * @return the task UUID
     */
    public Uuid getTaskID() {
        return fTaskID;
    }

    /**
     * Get the attempt number if set. If not set then the ANY_ATTEMPT
     * constant is returned.
     * @return the attempt number or ANY_ATTEMPT
     */
    public int getAttemptNum() {
        return fNumRetryAttempt;
    }

    /**
     * Is this identifier referring to the same attempt as the one supplied
     * @param identifier what to compare against
     * @return true if this identifier is referring to the same attempt as
     * the one supplied, otherwise false.
     */
    public boolean isSameAttempt(TaskAttemptIdentifier identifier) {
        // A wildcard on either side matches any attempt, so (any attempt) matches both attempt 0
        // and attempt 1, though 0 and 1 do not match each other. Task IDs are not compared here.
        return (identifier != null) &&
            ( (fNumRetryAttempt == ANY_ATTEMPT) ||
              (identifier.fNumRetryAttempt == ANY_ATTEMPT) ||
              (fNumRetryAttempt == identifier.fNumRetryAttempt) );
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TaskAttemptIdentifier)) {
            return false;
        }
        final TaskAttemptIdentifier identifier = ((TaskAttemptIdentifier) o);
        // Both the task ID and the attempt must match; fTaskID is dereferenced, so it must not be
        // null.
        return fTaskID.equals(identifier.fTaskID) &&
            isSameAttempt(identifier);
    }

    @Override
    public int hashCode() {
        // Hashes by task ID alone, because a wildcard equals every numbered attempt of the same
        // task and equal objects must share a hash code.
        return fTaskID.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the attempt part, for example "(attempt: 2)"; the task ID is not included.
        return ((fNumRetryAttempt == ANY_ATTEMPT) ?
                "(any attempt)" :
                ("(attempt: " + fNumRetryAttempt + ")"));
    }
}
