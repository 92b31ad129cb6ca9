package com.mathworks.mvm.exec;

import java.io.Writer;

/*
 * Stand-in for the host engine's command request (com.mathworks.mvm.exec.MatlabEvalRequest): a
 * command and the writers its output would go to.
 */
public class MatlabEvalRequest extends MatlabRequest<Object> {

    private final String fCommand;

    public MatlabEvalRequest(String command) {
        this(command, null, null);
    }

    public MatlabEvalRequest(String command, Writer output, Writer error) {
        fCommand = command;
    }

    @Override
    public String getDescription() {
        return fCommand;
    }
}
