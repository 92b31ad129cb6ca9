package com.mathworks.jmi;

/**
 * Receives the completion of an asynchronous engine request: the packed status
 * (see {@link Matlab#getExecutionStatus(int)}) and the result, if any.
 */
public interface CompletionObserver {
    void completed(int status, Object result);
}
