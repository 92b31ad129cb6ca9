package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;

/** A pmode session will create a SpmdExecutor to handle the execution of
  * commands from the client - things like SpmdBlock, SpmdInterrupt etc. */
public interface SpmdExecutor extends Dispatcher<SpmdExecutorCommand> {
    /** Execute the given SpmdBlock. */
    public void execute( SpmdBlock aBlock );
    /** Interrupt execution on the current process. */
    public void interrupt( SpmdInterrupt aInterrupt );
    /** Clean up after execution. */
    public void destroy();
}
