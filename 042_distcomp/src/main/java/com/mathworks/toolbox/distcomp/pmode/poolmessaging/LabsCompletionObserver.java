/*
 * Callbacks that receive text output and an integer termination status, each paired with the
 * ProcessInstance it came from.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

public interface LabsCompletionObserver {

    void handleOutput(String output, ProcessInstance processInstance);

    void handleExecStatus(int terminationStatusFromWorker, ProcessInstance processInstance);
}
