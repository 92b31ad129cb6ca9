package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleDispatcher;

/**
 * A message destination that interacts with the MATLAB console.
 */
public interface MExecutor extends RoleDispatcher<MExecutorCommand> {

    /**
     * Invokes a command in the MATLAB console.
     * 
     * @param eval Indicates the specific command to be invoked.
     */
    void eval(MEvalCommand eval);

    /**
     * Interrupts MATLAB.
     */
    void interrupt(MInteractiveInterrupt interrupt);

    /**
     * Ends this executor. All resources controlled or used by this module should be released.
     */
    void destroy();
}
