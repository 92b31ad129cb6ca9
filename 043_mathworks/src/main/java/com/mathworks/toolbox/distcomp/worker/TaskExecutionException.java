/*
 * Checked exception that TaskEvaluator.evaluateTask declares for a failed task run; its four
 * constructors pass a message, a cause, both, or neither straight to Exception.
 */
package com.mathworks.toolbox.distcomp.worker;

/**
 * An {@code Exception} representing a failure during task execution.
 */
public class TaskExecutionException extends Exception {
    
    public TaskExecutionException() {
        
    }
    
    public TaskExecutionException(String message) {
        super(message);
    }
    
    public TaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
