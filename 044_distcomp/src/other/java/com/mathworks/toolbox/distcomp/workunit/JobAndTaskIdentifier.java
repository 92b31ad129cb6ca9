package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * This compound identifier class unique identifies a job and task attempt
 * across all possible jobs and retries.
 *
 */
public final class JobAndTaskIdentifier implements Serializable {
    /**
     * The unique identifier of the job to which this attempt belongs
     */
    private final Uuid fJobID;

    /**
     * The identifier of the attempt of this task
     */
    private final TaskAttemptIdentifier fTaskAttempt;

    /**
     * Whether this identifier pair actually exists or is a dummy.
     */
    private final boolean fAreValid;

    /**
     * Create a valid identifier pair from client-side objects.
     *
     * @param jobID Unique identifier of a job
     * @param taskAttempt Task attemp identifier
     */
    public JobAndTaskIdentifier(Uuid jobID, TaskAttemptIdentifier taskAttempt) {
        // Assertions run only with -ea; otherwise a null jobID is stored as is and fails later in
        // isSameJob or hashCode.
        assert jobID != null : "jobID was null";
        assert taskAttempt != null : "taskAttempt was null";
        fJobID = jobID;
        fTaskAttempt = taskAttempt;
        fAreValid = true;
    }

    /**
     * Create a valid identifier pair from server-side objects.
     *
     * @param jobID Unique identifier of a job
     * @param task The task instance
     */
    public JobAndTaskIdentifier(Uuid jobID, TaskImpl task) {
        assert jobID != null : "jobID was null";
        assert task != null : "task was null";
        fJobID = jobID;
        final Uuid taskID = task.getID();
        // The attempt number is read once, so this identifier keeps naming this attempt even after
        // the task is retried again.
        final int taskAttempt = task.getAttemptedNumberOfRetries();
        fTaskAttempt = new TaskAttemptIdentifier(taskID, taskAttempt);
        fAreValid = true;
    }
    
    /**
     * Create a valid identifier pair without knowing the attempt identifier.
     * 
     * @param jobID Unique identifier of a job
     * @param taskID Unique identifier of a task
     */
    public JobAndTaskIdentifier(Uuid jobID, Uuid taskID) {
        assert jobID != null : "jobID was null";
        assert taskID != null : "taskID was null";
        fJobID = jobID;
        fTaskAttempt = new TaskAttemptIdentifier(taskID);
        fAreValid = true;
    }

    /**
     * Create a dummy identifier pair, where neither the job or the attempt
     * exist.  Two of these are considered interchangeable.
     */
    public JobAndTaskIdentifier() {
        // Fresh random IDs keep both fields non-null, so the getters and hashCode work on a dummy
        // too.
        fJobID = UuidFactory.generate();
        fTaskAttempt = new TaskAttemptIdentifier(UuidFactory.generate());
        fAreValid = false;
    }

    /**
     * @return the job identifier associated with this attempt
     */
    public Uuid getJobID() {
        return fJobID;
    }

    /**
     * @return the task attempt identifier of the attempt
     */
    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fTaskAttempt;
    }

    /**
     * Whether this identifier pair actually exists or is a dummy.
     * @return <tt>true</tt> if this pair of identifiers is a proper built one;
     * otherwise <tt>false</tt>.
     */
    public boolean areValid() {
        return fAreValid;
    }

    /**
     * @return The intrinsic task ID, used to determine if two
     * JobAndTaskIdentifiers are for the same task regardless
     * of the retry attempt number.
     */
    public Uuid getTaskID() {
        return fTaskAttempt.getTaskID();
    }
    
    /**
     * Is this job identifier for the same job as another.
     *
     * @param that The other JobAndTaskIdentifier
     * @return True if the jobs referenced by both pairs is the same.
     */
    public boolean isSameJob(JobAndTaskIdentifier that) {
        // Unlike equals, this never matches a dummy, not even another dummy, and returns false for
        // null.
        return that != null && fAreValid && that.fAreValid && fJobID.equals(that.fJobID);
    }
    
    /**
     * Is this job and task identifier for the same attempt on the same
     * task and job as another pair.
     *
     * @param that The JobAndTaskIdentifier to compare against
     * @return True if the attempts, tasks and jobs are all the same
     */
    public boolean isSameTaskAttempt(JobAndTaskIdentifier that) {
        // Inherits isSameJob's rejection of null and dummies, so two dummies are never the same
        // attempt.
        return isSameJob(that) && fTaskAttempt.isSameAttempt(that.fTaskAttempt);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof JobAndTaskIdentifier)) {
            return false;
        }

        final JobAndTaskIdentifier that = (JobAndTaskIdentifier) obj;

        // Two dummies are equal whatever their random IDs. A dummy compared with a valid
        // identifier falls through to the ID comparison.
        if (!this.fAreValid && !that.fAreValid) {
            return true;
        }

        return fJobID.equals(that.fJobID) &&
               fTaskAttempt.equals(that.fTaskAttempt);
    }

    @Override
    public int hashCode() {
        if (!fAreValid) {
            return 0;
        }
        return fJobID.hashCode() ^ fTaskAttempt.hashCode();
    }
}
