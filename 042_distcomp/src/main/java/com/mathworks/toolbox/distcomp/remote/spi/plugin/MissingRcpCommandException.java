package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.InvalidValueException;

/**
 * Indicates a non-default rcp executable has been requested but it does not exist.
 * 
 */
public final class MissingRcpCommandException
extends InvalidValueException {   
    private final String fRcpCommandString;
    
    /**
     * RcpCopier throws this when a caller supplies RCP_COMMAND and no file exists at that path;
     * the default "rcp" is never checked.
     */
    MissingRcpCommandException(String rcpCommandString) {
        super(SpiRemoteErrorCode.MissingRcpCommand);
        fRcpCommandString = rcpCommandString;
    }
    
    protected Object[] getMessageArguments() {
        return new Object[] { fRcpCommandString };
    }
}
