/*
 * Identifies one execution attempt of a task by task ID and attempt number, or, through the
 * one-argument constructor, every attempt of that task by storing the -1 wildcard. equals honours
 * the wildcard, so a wildcard key can find a specific attempt in hashed collections.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Unique identifier for a TaskAttempt.
 * 
 */
public final class TaskAttemptIdentifier implements Serializable {

    private static final int ANY_ATTEMPT = -1;

    private static final long serialVersionUID = -2312030766879642763L;

    private final Uuid fTaskID;
    private final int fNumRetryAttempt;

    /**
     * With assertions enabled, a null ID and negative numbers are rejected, so -1 can only come
     * from the wildcard constructor.
     */
    public TaskAttemptIdentifier( final Uuid taskID, final int numRetryAttempt ){
        assert( taskID != null ): "taskID was null";
        assert( numRetryAttempt >= 0 ): "numRetryAttempt has to be non-negative (was " + numRetryAttempt + ")";
        fTaskID = taskID;
        fNumRetryAttempt = numRetryAttempt;
    }

    public TaskAttemptIdentifier( final Uuid taskID ){
        assert( taskID != null ): "taskID was null";
        fTaskID = taskID;
        fNumRetryAttempt = ANY_ATTEMPT;
    }

    public Uuid getTaskID(){ return fTaskID; }

    public int getAttemptNum(){ return fNumRetryAttempt; }

    public boolean isMatchAnyAttempt(){ return fNumRetryAttempt == ANY_ATTEMPT; }

    @Override
    public boolean equals( final Object other ){
        if( ! ( other instanceof TaskAttemptIdentifier ) ){
            return false;
        }
        final TaskAttemptIdentifier that = (TaskAttemptIdentifier)other;

        // For example, attempts 2 and 3 of one task are unequal, but each equals the wildcard for
        // that task.
        return this.fTaskID.equals( that.fTaskID ) &&
               ( this.isMatchAnyAttempt() || that.isMatchAnyAttempt() || this.fNumRetryAttempt == that.fNumRetryAttempt );
    }

    /**
     * Only the task ID is hashed, because equal identifiers may differ in attempt number.
     */
    @Override
    public int hashCode(){ return fTaskID.hashCode(); }

    @Override
    public String toString(){
        return isMatchAnyAttempt() ? "(any attempt)" : "(attempt " + fNumRetryAttempt + ")";
    }

}
