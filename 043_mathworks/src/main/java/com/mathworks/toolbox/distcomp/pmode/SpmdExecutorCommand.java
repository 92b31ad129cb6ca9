package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/**
 * Subclasses are the commands that a SpmdExecutor dispatches, such as SpmdBlock.
 */
public abstract class SpmdExecutorCommand extends MCommand {
    // Abstract class for all commands that a SpmdExecutor can handle
}
