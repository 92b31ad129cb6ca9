/*
 * Exception raised with the JSchDirectoryMissing error code. It keeps a log ID string and a
 * directory File, and hands them back in that order as the arguments of its message.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import java.io.File;

public final class JSchDirectoryMissingException extends JSchSCPCommandException {

    private final File fNewDirectory;
    private final String fLogIDString;
    
    JSchDirectoryMissingException(final String logIDString, final File newDirectory) {
        super(SpiRemoteErrorCode.JSchDirectoryMissing);
        fNewDirectory = newDirectory;
        fLogIDString = logIDString;
    }
    
    @Override
    protected Object[] getMessageArguments() {
        return new Object[] { fLogIDString, fNewDirectory};
    }
}
