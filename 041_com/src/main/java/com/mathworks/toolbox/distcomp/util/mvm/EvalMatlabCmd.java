package com.mathworks.toolbox.distcomp.util.mvm;

import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabRequest;

/**
 * This class represents an action to be performed in the MATLAB MVM thread.
 * <p>
 * The MatlabRequest instance created must be submitted to a MatlabExecutor in order to have
 * the action executed in the session managed by the MATLAB Virtual Machine.
 */
public class EvalMatlabCmd extends AbstractMatlabCmd<Object, EvalMatlabCmd> {

    private final String fCommand;

    /**
     * @param command the command to evaluate on the MatlabRequest, including any arguments.
     */
    public EvalMatlabCmd(final String command)
    {
        // The whole string, arguments included, is evaluated as one command.
        this.fCommand = command;
    }

    @Override
    protected EvalMatlabCmd getThis() {
        return this;
    }

    @Override
    public MatlabRequest<Object> createMatlabRequest() {
        // The writers are read when the request is created, i.e. at each run, not at construction.
        return new MatlabEvalRequest(fCommand, getOutputWriter(), getErrorWriter());
    }
}
