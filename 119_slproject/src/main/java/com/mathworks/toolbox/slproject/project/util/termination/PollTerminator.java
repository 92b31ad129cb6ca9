package com.mathworks.toolbox.slproject.project.util.termination;

/**
 * Object used to terminate a long running task as a result of a user controlled cancel action.
 * <p>
 * The long running task polls the terminator on a regular basis to check whether it should stop.
 * </p>
 */
public interface PollTerminator
{
    /**
     * @return Whether or not operation should be cancelled.
     */
    boolean isTerminated();
}
