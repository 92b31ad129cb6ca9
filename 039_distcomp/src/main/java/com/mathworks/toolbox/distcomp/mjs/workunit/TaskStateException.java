/*
 * Abstract base for task state exceptions; both constructors only forward to
 * WorkUnitStateException.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

/**
 * An abstract task-specific exception.
 */
public abstract class TaskStateException extends WorkUnitStateException {
    
    public TaskStateException() {
        super();
    }
    
    public TaskStateException(Throwable cause) {
        super(cause);
    }
    
}
