/*
 * Exception raised when a local file that should be sent to a remote host does not exist; it keeps
 * the host name and the file for the error message.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

import java.io.File;

public final class LocalFileDoesNotExistException extends ProtocolDispatchException {
    
    private final String fHostname;
    private final File fLocalFile;
    
    LocalFileDoesNotExistException(final String aHostname,
                                   final File aLocalFile) {
        super(SpiRemoteErrorCode.LocalFileDoesNotExist);
        fHostname = aHostname;
        fLocalFile = aLocalFile;
    }
    
    /**
     * The file comes first and the host name second, so the message text for this error code must
     * use its arguments in that order.
     */
    protected Object[] getMessageArguments() {
        return new Object[] { fLocalFile, fHostname };
    }

}
