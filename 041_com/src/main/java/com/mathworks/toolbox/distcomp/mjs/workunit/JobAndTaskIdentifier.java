/*
 * Couples a job ID with a task-attempt identifier, built from a retry count, a running task or a
 * bare task ID, and can also act as an "invalid" placeholder. The no-argument constructor fills
 * both parts with freshly generated IDs so that no field is ever null, and marks the value
 * invalid. Equality, hashing and isSameJob all check that validity flag first, so every invalid
 * instance compares equal to every other.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * This is used by the Framework to enable a Job uuid to be combined with a Task uuid
 * and optionally the attempted number of retries for the Task.
 */
public final class JobAndTaskIdentifier implements Serializable {

    private static final long serialVersionUID = 8725433603984487034L;

    private final Uuid fJobID;

    /**
     * Holds the task ID together with a retry count, when one is known.
     */
    private final TaskAttemptIdentifier fTaskAttempt;

    /**
     * False only for placeholders from the no-argument constructor, whose IDs are random and mean
     * nothing.
     */
    private final boolean fAreValid;

    public JobAndTaskIdentifier(final Uuid jobID, final TaskAttemptIdentifier taskAttempt) {
        assert jobID != null : "jobID was null";
        assert taskAttempt != null : "taskAttempt was null";
        fJobID = jobID;
        fTaskAttempt = taskAttempt;
        fAreValid = true;
    }

    public JobAndTaskIdentifier(final Uuid jobID, final TaskImpl task) {
        assert jobID != null : "jobID was null";
        assert task != null : "task was null";
        fJobID = jobID;
        // Captures the task's retry count at construction, so later retries of the same task
        // produce a different identifier.
        fTaskAttempt = new TaskAttemptIdentifier(task.getID(), task.getAttemptedNumberOfRetries());
        fAreValid = true;
    }

    public JobAndTaskIdentifier(final Uuid jobID, final Uuid taskID) {
        assert jobID != null : "jobID was null";
        assert taskID != null : "taskID was null";
        fJobID = jobID;
        // No retry count is given here, so the attempt holds only the task ID.
        fTaskAttempt = new TaskAttemptIdentifier(taskID);
        fAreValid = true;
    }

    public JobAndTaskIdentifier() {
        // Random IDs keep getters and equals free of null checks while the flag marks the value
        // unusable.
        fJobID = UuidFactory.generate();
        fTaskAttempt = new TaskAttemptIdentifier(UuidFactory.generate());
        fAreValid = false;
    }

    public Uuid getJobID() {
        return fJobID;
    }

    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fTaskAttempt;
    }

    public boolean areValid() {
        return fAreValid;
    }

    public Uuid getTaskID() {
        return fTaskAttempt.getTaskID();
    }

    public boolean isSameJob(final JobAndTaskIdentifier other) {
        // Two placeholders never count as the same job, although equals treats them as equal.
        return other != null && fAreValid && other.fAreValid && fJobID.equals(other.fJobID);
    }

    @Override
    public String toString() {
        if (areValid()) {
            return "JobAndTaskIdentifier{fJobID="+fJobID+", fTaskAttempt="+fTaskAttempt+'}';
        }
        else {
            return "Invalid JobAndTaskIdentifier";
        }
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal = false;
        if (o != null && o instanceof JobAndTaskIdentifier) {
            final JobAndTaskIdentifier jti = (JobAndTaskIdentifier)o;
            // Two invalid identifiers are equal whatever their random IDs; a valid and an invalid
            // one compare their IDs, and the placeholder's IDs are freshly generated.
            equal = (!fAreValid && !jti.fAreValid) || (fJobID.equals(jti.fJobID) && fTaskAttempt.equals(jti.fTaskAttempt));
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // All invalid identifiers are equal, so they must share one hash code.
        if (!fAreValid) {
            return 0;
        }
        // Combines both parts by XOR, matching equals, which compares both parts.
        return fJobID.hashCode() ^ fTaskAttempt.hashCode();
    }

}
