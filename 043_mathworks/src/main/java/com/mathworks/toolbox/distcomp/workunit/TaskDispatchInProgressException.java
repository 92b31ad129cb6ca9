/*
 * Task state exception built only from a caller-supplied message.
 */
package com.mathworks.toolbox.distcomp.workunit;

public class TaskDispatchInProgressException extends TaskStateException {
    public TaskDispatchInProgressException(String message) {
        super(message);
    }
}
