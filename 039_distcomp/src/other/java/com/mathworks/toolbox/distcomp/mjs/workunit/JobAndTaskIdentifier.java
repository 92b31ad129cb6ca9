package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * This is a pojo that contains identifying information about a "task attempt".
 * A "task attempt" is a specific execution attempt of a specific task.
 */
public final class JobAndTaskIdentifier implements Serializable {
    
    // Generated serial version UID
    private static final long serialVersionUID = 8725433603984487034L;

    private final Uuid fJobID;
    private final TaskAttemptIdentifier fTaskAttempt;
    
    /**
     * False only for the placeholder object created by the no-argument
     * constructor.
     */
    private final boolean fAreValid;
    
    /**
     * Constructor
     * 
     * @param jobID the id of the job
     * @param taskAttempt the task attempt identifier
     */
    public JobAndTaskIdentifier(final Uuid jobID,
            final TaskAttemptIdentifier taskAttempt) {
        // Asserts only run when assertions are enabled. Otherwise a null passes through, and
        // hashCode or equals later throw NullPointerException.
        assert (jobID != null): "jobID was null";
        assert (taskAttempt != null): "taskAttempt was null";
        
        fJobID = jobID;
        fTaskAttempt = taskAttempt;
        fAreValid = true;
    }

    /**
     * Constructor
     * 
     * @param jobID the id of the job
     * @param taskImp An actual or proxy of the task we are interested in.
     */
    public JobAndTaskIdentifier(final Uuid jobID,
            final TaskImpl taskImp) {
        assert (jobID != null): "jobID was null";
        assert (taskImp != null): "task was null";
        
        fJobID = jobID;
        // Captures the attempt count at construction; later retries of the task do not update this
        // identifier.
        fTaskAttempt = new TaskAttemptIdentifier(
                taskImp.getID(),
                taskImp.getAttemptedNumberOfRetries());
        fAreValid = true;
    }
    
    /**
     * Constructor
     * 
     * Use this when the task attempt may not be known.
     * 
     * @param jobID the id of the job
     * @param taskID the id of the task.  The current attempt count is
     * assumed.
     */
    public JobAndTaskIdentifier(final Uuid jobID,
            final Uuid taskID) {
        assert (jobID != null): "jobID was null";
        assert (taskID != null): "taskID was null";
        
        fJobID = jobID;
        // Per the javadoc, the one-argument TaskAttemptIdentifier stands for the current attempt.
        fTaskAttempt = new TaskAttemptIdentifier(taskID);
        fAreValid = true;
    }

    /**
     * Invalid constructor.
     */
    public JobAndTaskIdentifier() {
        // Placeholder IDs; the object is marked invalid.
        fJobID = UuidFactory.generate();
        // Random IDs keep both fields non-null, so the getters and hashCode still work on a
        // placeholder.
        fTaskAttempt = new TaskAttemptIdentifier(UuidFactory.generate()); 
        fAreValid = false;
    }
    
    public Uuid getJobID() {
        return fJobID;
    }

    /**
     * @return the taskAttempt
     */
    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fTaskAttempt;
    }
    
    public boolean areValid() {
        return fAreValid;
    }
    
    /**
     * @return the fTaskID
     */
    public Uuid getTaskID() {
        return fTaskAttempt.getTaskID();
    }
    
    /**
     * Returns false whenever either side is invalid, even when both are invalid, although equals
     * treats two invalid objects as equal.
     */
    public boolean isSameJob(final JobAndTaskIdentifier other) {
        // This is biased toward being false meaning it is more likely we act
        // somewhat defensively when there is potentially something we don't
        // understand.
        return (other != null)
            && (this.fAreValid)
            && (other.fAreValid)
            && (this.fJobID.equals(other.fJobID));
    }
    
    /**
     * The job must match first; only then are the attempts compared.
     */
    public boolean isSameTaskAttempt(final JobAndTaskIdentifier other) {
        // This is biased toward being false meaning it is more likely we act
        // somewhat defensively when there is potentially something we don't
        // understand.
        return (this.isSameJob(other))
            && (this.fTaskAttempt.isSameAttempt(other.fTaskAttempt));
    }
    
    @Override
    public String toString() {
        // Invalid objects print a fixed text, so their random placeholder IDs never appear.
        if (areValid()) {
            return "JobAndTaskIdentifier{" + "fJobID=" + fJobID
                    + ", fTaskAttempt=" + fTaskAttempt + '}';
        } else {
            // Make this string obvious.
            return "Invalid JobAndTaskIdentifier";
        }
    }

    @Override
    public boolean equals(final Object other) {
        if ((other == null) || !(other instanceof JobAndTaskIdentifier)) {
            return false;
        } else {
            final JobAndTaskIdentifier otherJobAndTaskAttempt =
                (JobAndTaskIdentifier)other;
            
            // Two invalid objects are always equal. Otherwise both the job ID and the task attempt
            // must match, whatever the validity flags.
            return (
                    ((!this.fAreValid) && (!otherJobAndTaskAttempt.fAreValid)))
                ||
                    (
                    (this.fJobID.equals(otherJobAndTaskAttempt.fJobID))
                )
                && (this.fTaskAttempt
                    .equals(otherJobAndTaskAttempt.fTaskAttempt));
        }
    }

    @Override
    public int hashCode() {
        if (!fAreValid) {
            return 0;
        }
        return fJobID.hashCode() ^ fTaskAttempt.hashCode();
    }
}
