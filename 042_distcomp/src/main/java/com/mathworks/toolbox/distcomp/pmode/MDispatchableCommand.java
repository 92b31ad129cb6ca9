package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DispatchableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/**
 * This is a base class for all commands that can be dispatched to a
 * node in the Distributed Engine from the client.
 */
public abstract class MDispatchableCommand extends MCommand 
                                           implements DispatchableMessage {

    /**
     * Protected, since only subclasses of this abstract class construct it.
     */
    protected MDispatchableCommand() {}
}
