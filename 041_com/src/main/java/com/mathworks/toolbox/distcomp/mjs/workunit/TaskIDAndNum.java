/*
 * Immutable, serializable pair of a task's UUID and its task number, with value equality so it can
 * serve as a map or set key.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Objects;

import net.jini.id.Uuid;

public final class TaskIDAndNum implements Serializable {

    private static final long serialVersionUID = 0L;

    private final Uuid fTaskID;
    private final long fTaskNum;

    public TaskIDAndNum( final Uuid taskID, final long taskNum ) {
        fTaskID = taskID;
        fTaskNum = taskNum;
    }

    public Uuid getTaskID() {
        return fTaskID;
    }

    public long getTaskNum() {
        return fTaskNum;
    }

    @Override
    public boolean equals( final Object other ) {
        if( this == other ) {
            return true;
        }
        // The exact-class test rejects null and other types; both fields must match, and
        // Objects.equals allows a null task ID.
        if( other == null || getClass() != other.getClass() ) {
            return false;
        }

        final TaskIDAndNum that = (TaskIDAndNum) other;
        return fTaskNum == that.fTaskNum &&
               Objects.equals( fTaskID, that.fTaskID );
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, boxing the number, so equal pairs hash
        // alike.
        return Objects.hash( fTaskID, fTaskNum );
    }

}
