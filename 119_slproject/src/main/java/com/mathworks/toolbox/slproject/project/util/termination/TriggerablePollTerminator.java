package com.mathworks.toolbox.slproject.project.util.termination;

/**
 * A terminator whose termination can be requested as well as polled.
 */
public interface TriggerablePollTerminator extends PollTerminator
{
    /**
     * Ensure that an operation that uses this poller will terminate the next time a check is performed.
     * Does not imply termination is performed synchronously
     */
    void terminate();
}
