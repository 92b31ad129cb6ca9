package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Identifies a particular task of a particular job.
 * 
 * Wraps the job ID and task attempt identifier, together with a flag telling whether
 * they are valid.
 * 
 */
public final class JobAndTaskIdentifier implements Serializable {
    private Uuid fJobID;
    private TaskAttemptIdentifier fTaskAttempt;
    /**
     * This is false only for the no-argument constructor; every other constructor marks the
     * identifier valid.
     */
    private boolean fAreValid;

    public JobAndTaskIdentifier(Uuid jobID, TaskAttemptIdentifier taskAttemptID) {
        assert jobID != null : "jobID was null";
        assert taskAttemptID != null : "taskAttempt was null";
        fJobID = jobID;
        fTaskAttempt = taskAttemptID;
	fAreValid = true;
    }

    /**
     * Builds a JobAndTaskIdentifier from the supplied task's ID and number of retries, and
     * the supplied JobID.
     */
    public JobAndTaskIdentifier(Uuid jobID, TaskImpl task) {
        assert jobID != null : "jobID was null";
        assert task != null : "task was null";
        fJobID = jobID;
        // This records the task's retry count at construction time. Later retries of the same task
        // do not update this identifier.
        fTaskAttempt = new TaskAttemptIdentifier(task.getID(), task.getAttemptedNumberOfRetries());
	fAreValid = true;

    }

    /**
     * Builds a JobAndTaskIdentifier supplied with a taskID and a jobID. You should only use
     * this when tasks are only allowed zero retries or you don't care.
     */
    public JobAndTaskIdentifier(Uuid jobID, Uuid taskID) {
	assert jobID != null : "jobID was null";
        assert taskID != null : "taskID was null";
        fJobID = jobID;
        // This uses the single-argument TaskAttemptIdentifier, so no retry count from the task is
        // recorded.
        fTaskAttempt = new TaskAttemptIdentifier(taskID);
	fAreValid = true;
    }

    /**
     * Returns an invalid JobAndTaskIdentifier with random values.
     */
    public JobAndTaskIdentifier() {
        // Fresh random IDs mean an invalid identifier never shares IDs with a real job or task.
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

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof JobAndTaskIdentifier))
            return false;

        JobAndTaskIdentifier otherObject = (JobAndTaskIdentifier)object;
	// Any two invalid identifiers are equal whatever their IDs. A valid identifier equals only one
	// with the same job ID and task attempt.
	return (!fAreValid && !otherObject.fAreValid) || (fJobID.equals(otherObject.fJobID) && fTaskAttempt.equals(otherObject.fTaskAttempt));
    }

    @Override
    public int hashCode() {
        if (!fAreValid)
            return 0;
        return fJobID.hashCode() ^ fTaskAttempt.hashCode();
    }
}
