/*
 * Stand-in for the host's sign-in work flow, which would take the user's account details and ask the
 * vendor's sign-in service for a token. The sign-in service is not rebuilt: this stand-in always
 * refuses, completing every work flow it starts as an authentication failure.
 */
package com.mathworks.widgets.login;

public class ValidationWorkFlow {
    private final ValidationStrategy fStrategy;
    private boolean fComplete;

    public ValidationWorkFlow(final ValidationStrategy strategy) {
        fStrategy = strategy;
    }

    public synchronized void startWorkFlow() {
        complete(new WorkFlowReturn(CompletionStatus.FAILED, FailureType.AUTHENTICATION_FAILURE, null));
    }

    public synchronized void cancelWorkFlow() {
        complete(new WorkFlowReturn(CompletionStatus.CANCELLED, null, null));
    }

    private void complete(final WorkFlowReturn workFlowReturn) {
        if (!fComplete) {
            fComplete = true;
            fStrategy.workFlowComplete(workFlowReturn);
        }
    }
}
