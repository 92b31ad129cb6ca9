package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * A container object used to define a specific task (by ID) and/or a specific attempt of that task (by number).
 * This is used to determine whether a job manager request should apply for any attempt of a specific task, or
 * only for one particular attempt.
 */
public final class TaskAttemptIdentifier implements Serializable 
{
    /** Private value indicating that no specific attempt for a task is specified (i.e. the identifier applies to any attempt). */
    private static final int ANY_ATTEMPT = -1;
    
    /** Identifies a specific task (by ID). */
	private Uuid fTaskID;
	
	/** Identifies a specific attempt for the task (can be ANY_ATTEMPT to indicate that no specific attempt exists). */
	private int fNumRetryAttempt;
	
    /**
     * Creates a new task attempt object for a specific task and attempt number.
     * 
     * @param taskID The unique ID for the task.
     * @param numRetryAttempt The zero-based index of the specific attempt for the task.
     */
	public TaskAttemptIdentifier(Uuid taskID, int numRetryAttempt) 
	{
	    // These asserts run only with assertions enabled. Otherwise a negative count is stored as
	    // given, and -1 would then read as any attempt.
	    assert(taskID != null) : "taskID was null";
	    assert(numRetryAttempt >= 0) : "numRetryAttempt has to be non-negative (was " + numRetryAttempt + ")";
	    fTaskID = taskID;
	    fNumRetryAttempt = numRetryAttempt;
	}

	/**
	 * Creates a new task attempt object for a specific task (with no specific attempt indicated).
	 * 
	 * @param taskID The unique ID for the task.
	 */
	public TaskAttemptIdentifier(Uuid taskID) 
	{
	    assert(taskID != null) : "taskID was null";
	    fTaskID = taskID;
	    // Marks the identifier as matching every attempt of the task in equals().
	    fNumRetryAttempt = ANY_ATTEMPT;
	}

	/**
	 * Gets the ID for the task reference by this object.
	 * 
	 * @return The task's unique ID.
	 */
	public Uuid getTaskID() 
	{
	    return fTaskID;
	}
	
	/**
	 * Checks whether another object is equivalent to this one.
	 * 
	 * @param obj The object to check against this object.
	 * @return True if the two objects represent the same task attempt, false otherwise.
	 */
	public boolean equals(Object obj) 
	{
	    if (obj == null || !(obj instanceof TaskAttemptIdentifier)) {
	        return false;
	    }
	    final TaskAttemptIdentifier that = (TaskAttemptIdentifier)obj;
        boolean equal = this.fTaskID.equals(that.fTaskID);
        // ANY_ATTEMPT acts as a wildcard, so matching is not transitive. For example, (t,0) and
        // (t,1) each equal (t,any) but do not equal each other.
        if (equal) {
            /*
             * If either one of the instances has ANY_ATTEMPT, consider them to be the same.
             */
            equal = (this.fNumRetryAttempt == ANY_ATTEMPT) ||
                    (that.fNumRetryAttempt == ANY_ATTEMPT) ||
                    (this.fNumRetryAttempt == that.fNumRetryAttempt);    
        }
        return equal;
	}

    /**
     * Returns the hash code of the identifier.  Only the task ID is hashed, so that an instance
     * with an ANY_ATTEMPT value has the same hash code as any instance of the same task with a
     * specific attempt number, as required by the contract for equals().
     * 
     * @return the hash code.
     */
	public int hashCode() 
	{
	    return fTaskID.hashCode();
	}

    /**
     * Gets a string description of this identifier instance.
     * 
     * @return The string description of this instance.
     */
	public String toString()
	{
	    String desc;
	    // The text shows only the attempt, not the task ID.
	    if (fNumRetryAttempt == ANY_ATTEMPT) {
            desc = "(any attempt)";
	    } else {
	        desc = "(attempt: " + fNumRetryAttempt + ")";   
	    }
	    return desc;
	}
}
