package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DispatchableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/**
 * Message that suggests that this is a command issued based on a user intending to execute a command
 * and have a return value
 */
public abstract class MDispatchableCommand extends MCommand implements DispatchableMessage {
    /**
     * Abstract with a protected constructor; each concrete command supplies its own dispatch.
     */
    protected MDispatchableCommand() {
    }
}
