/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

/** The outcome of a sign-in work flow: its status, the failure type when it failed, the response when it succeeded. */
public final class WorkFlowReturn {
    private final CompletionStatus fStatus;
    private final FailureType fFailureType;
    private final LoginResponse fLoginResponse;

    public WorkFlowReturn(final CompletionStatus status, final FailureType failureType,
                          final LoginResponse loginResponse) {
        fStatus = status;
        fFailureType = failureType;
        fLoginResponse = loginResponse;
    }

    public CompletionStatus getCompletionStatus() {
        return fStatus;
    }

    public FailureType getFailureType() {
        return fFailureType;
    }

    public LoginResponse getLoginResponse() {
        return fLoginResponse;
    }
}
