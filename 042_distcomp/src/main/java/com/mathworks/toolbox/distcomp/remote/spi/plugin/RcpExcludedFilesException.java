package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

/**
 * Rcp (and the ssh and ssh/rcp combos) do not have any way of specifying
 * files to exclude from copies. So if the user wants to exclude files
 * from being copied, warn them.
 *
 */
final class RcpExcludedFilesException
extends ProtocolDispatchException {
    private final CopyCommand fCommand;
    
    /**
     * The message argument is the command object itself, so the message shows whatever its
     * toString() produces.
     */
    RcpExcludedFilesException(CopyCommand command) {
        super(SpiRemoteErrorCode.RcpExcludedFiles);
        fCommand = command;
    }

    protected Object[] getMessageArguments() {
        return new Object[] { fCommand };
    }
}
