/*
 * Stand-in for the host engine's evaluation request (com.mathworks.mvm.exec.MatlabEvalRequest): a
 * command to evaluate (no engine runs here to evaluate it).
 */
package com.mathworks.mvm.exec;

public class MatlabEvalRequest<T> extends MatlabRequest<T> {
    private final String fCommand;

    public MatlabEvalRequest(String command) {
        fCommand = command;
    }

    @Override
    public String getDescription() {
        return fCommand;
    }
}
