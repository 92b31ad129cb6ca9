package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

/**
 * Interface used for handling the output of commands executed by the remote workers.
 *
 */
interface RemoteResultsHandler {

    /**
     * Handles a lab's output after running a command.
     * @param winOutput The laboratory's output.
     * @param srcID The source of the output.
     */
    void handleOutput(CmdWinOutput winOutput, ProcessInstance srcID);

    /**
     * Handles a lab's final execution status.
     * @param result The laboratory's execution results.
     * @param srcID The source of the execution result.
     */
    void handleExecStatus(CmdExecResults result, ProcessInstance srcID);

    /**
     * Sets the LabsCompletionObserver to be used in calls to handleOutput and handleExecStatus.
     * @param sequenceNumber The sequence number of the current command.
     * @param cmdObserver The LabsCompletionObserver to use.
     */
    void setCurrentCommand(long sequenceNumber, LabsCompletionObserver cmdObserver);
}
