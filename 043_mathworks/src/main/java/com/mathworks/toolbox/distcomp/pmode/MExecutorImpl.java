/*
 * Routes each incoming executor command to eval or interrupt by its runtime type, leaving both
 * methods for subclasses to implement.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

abstract class MExecutorImpl implements MExecutor {
    
    public Class<MExecutorCommand> getRootMessageClass() {
        return MExecutorCommand.class;
    }

    public void dispatch(MExecutorCommand command, ProcessInstance source) {
        // MInteractiveEvalCommand also lands here because it extends MEvalCommand; any other
        // subtype matches neither branch and is ignored.
        if (command instanceof MEvalCommand) {
            eval((MEvalCommand) command);
        } else if (command instanceof MInteractiveInterrupt) {
            interrupt((MInteractiveInterrupt) command);
        }
    }
    
}
