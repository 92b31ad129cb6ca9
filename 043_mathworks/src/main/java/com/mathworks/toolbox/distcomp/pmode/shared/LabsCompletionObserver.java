package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * LabsCompletionObserver is implemented by classes that require being notified 
 * when the labs have completed processing their execute() or evaluate() code and 
 * are ready to receive the next command.
 * 
 *
 */
public interface LabsCompletionObserver {

    /**
     * Handle an output line sent back from a MATLAB worker. All output lines are
     * sequenced up when the ClientOutputHandler is created and are only passed
     * on to their destination when all workers in the labs associated to the client
     * command have returned their output. This guarantees that output from separate
     * labs within the same message is grouped together.
     *
     * @param fOutputString the output line to proces
     * @param source the process instance that sent the message
     */
    void handleOutput(String fOutputString, ProcessInstance source);

    /**
     * Handles the hanging status value encapsulated in a CommandCompletionStatus
     * message received from one of the Workers.
     *
     * @param hangingStatus the staus we must process.
     * @param source the process instance that sent the message
     */
    void handleExecStatus(int hangingStatus, ProcessInstance source);
}
