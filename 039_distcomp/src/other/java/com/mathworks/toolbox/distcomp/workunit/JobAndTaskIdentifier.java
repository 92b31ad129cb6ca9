package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * This class identifies a job and a task. It also indicates some additional information which
 * users of the class may find useful. Instances of this class are immutable.
 *
 */
public final class JobAndTaskIdentifier implements Serializable {
    /**
     * The UUID of the job.
     */
    private final Uuid fJobID;

    /**
     * The task attempt.
     */
    private final TaskAttemptIdentifier fTaskAttempt;
    
    /**
     * Whether fJobID and fTaskAttempt are valid or not.
     */
    private final boolean fAreValid;

    /**
     * Constructor - this instance is valid and convenience referencing any components is
     * preferable to multiple get calls.
     * 
     * @param jobID The UUID of the job.
     * @param taskAttempt The task attempt.
     */
    public JobAndTaskIdentifier(final Uuid jobID, final TaskAttemptIdentifier taskAttempt) {
        assert jobID != null : "jobID was null";
        assert taskAttempt != null : "taskAttempt was null";
        
        fJobID = jobID;
        fTaskAttempt = taskAttempt;
        fAreValid = true;
    }
    
    /**
     * Constructor - this instance is valid and convenience referencing any components is
     * preferable to multiple get calls.
     * 
     * @param jobID The UUID of the job.
     * @param task The TaskImpl.
     */
    public JobAndTaskIdentifier(final Uuid jobID, final TaskImpl task) {
        assert jobID != null : "jobID was null";
        assert task != null : "task was null";
        
        fJobID = jobID;
        // The attempt is taken from the task's current retry count, so the same task ID with a
        // different retry count makes a different attempt identifier.
        fTaskAttempt = new TaskAttemptIdentifier(task.getID(), task.getAttemptedNumberOfRetries());
        fAreValid = true;
    }

    /**
     * Constructor - this instance is valid and convenience referencing any components is
     * preferable to multiple get calls.
     * 
     * @param jobID The UUID of the job.
     * @param taskID The UUID of the task.
     */
    public JobAndTaskIdentifier(final Uuid jobID, final Uuid taskID) {
        assert jobID != null : "jobID was null";
        assert taskID != null : "taskID was null";
        
        fJobID = jobID;
        fTaskAttempt = new TaskAttemptIdentifier(taskID);
        fAreValid = true;
    }

    /**
     * Create an invalid job and task identifier. The job ID and task ID are randomly
     * generated UUIDs rather than <tt>null</tt>.
     */
    public JobAndTaskIdentifier() {
        // Fresh random UUIDs keep every getter non-null for invalid instances. Only the fAreValid
        // flag marks them as invalid.
        fJobID = UuidFactory.generate();
        fTaskAttempt = new TaskAttemptIdentifier(UuidFactory.generate());
        fAreValid = false;
    }

    /**
     * Gets the job ID for the task's job.
     * 
     * @return UUID, not <tt>null</tt>.
     */
    public Uuid getJobID() {
        return fJobID;
    }

    /**
     * Gets the identifier for the task attempt.
     * 
     * @return TaskAttemptIdentifier.
     */
    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fTaskAttempt;
    }
    
    /**
     * Gets whether the UUIDs stored in this are valid or not.
     * 
     * @return Whether or not this is entirely valid.
     */
    public boolean areValid() {
        return fAreValid;
    }
    
    /**
     * Gets the task ID for the task. Returned object is never <tt>null</tt> but may not be
     * valid.
     * 
     * @return UUID.
     */
    public Uuid getTaskID() {
        return fTaskAttempt.getTaskID();
    }
    
    /**
     * Compares whether this and the given identifier have the same job ID. Returns <tt>false</tt>
     * if either is invalid or <tt>null</tt> is passed in.
     */
    public boolean isSameJob(final JobAndTaskIdentifier jobAndTaskID) {
        // Validity is checked before the UUIDs are compared, so two invalid instances never count
        // as the same job, even though equals treats them as equal.
        return jobAndTaskID != null
                && fAreValid
                && jobAndTaskID.fAreValid
                && fJobID.equals(jobAndTaskID.fJobID);
    }
    
    /**
     * Compares whether the this task has the same job ID and the same task attempt.
     * 
     * @param jobAndTaskID
     *            The JobAndTaskIdentifier we are testing for shared IDs.
     * @return <tt>true</tt> if the other has the same job ID and task attempt as this,
     *         <tt>false</tt> otherwise. Will always return <tt>false</tt> if either
     *         <tt>jobAndTaskID</tt> or this has invalid UUIDs or <tt>null</tt> is passed in.
     */
    public boolean isSameTaskAttempt(final JobAndTaskIdentifier jobAndTaskID) {
         // isSameJob has already rejected null and invalid arguments, so jobAndTaskID.fTaskAttempt
         // is only read from a valid, non-null identifier.
         return isSameJob(jobAndTaskID) && fTaskAttempt.isSameAttempt(jobAndTaskID.fTaskAttempt);
    }
    
    /**
     * Gets a string representation of this.
     *
     * @return String.
     */
    @Override
    public String toString() {
        // Invalid instances print no UUIDs, because theirs are random and identify nothing.
        if (areValid()) {
            return "JobAndTaskIdentifier{" + "fJobID=" + fJobID + ", fTaskAttempt=" + fTaskAttempt + '}';
        } else {
            return "Invalid JobAndTaskIdentifier";
        }
    }

    /**
     * Compares two JobAndTaskIdentifiers for equality. Returns <tt>true</tt> if both instances
     * are invalid, or if the job ID and task attempt of the two instances are equal.
     * 
     * @param o
     *            The object we are testing for equality.
     * @return <tt>true</tt> if equal as described above, <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof JobAndTaskIdentifier)) {
            return false;
        }

        // Any two invalid instances are equal whatever their random UUIDs. In every other case the
        // job ID and task attempt decide, without looking at the validity flags.
        final JobAndTaskIdentifier ti = (JobAndTaskIdentifier) o;

        // True if both are invalid, or if job ID and task attempt are equal.
        return (!this.fAreValid && !ti.fAreValid) ||
               (this.fJobID.equals(ti.fJobID) && this.fTaskAttempt.equals(ti.fTaskAttempt));
    }

    /**
     * Gets the hash code of this object.
     *
     * @return int.
     */
    @Override
    public int hashCode() {
        // Invalid instances are all equal, so they share one hash. Otherwise both parts go into
        // the hash, which matches the UUID comparison that equals applies to valid instances.
        if (!fAreValid) {
            return 0;
        }
        return fJobID.hashCode() ^ fTaskAttempt.hashCode();
    }
}
