/*
 * Signals that the local file named for a JSch file transfer does not exist, carrying that File
 * under the JSchCopyFileDoesNotExist error code so it can appear in the error message.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

import java.io.File;

/**
 * Exception thrown when local file in file transfer
 * does not exist.
 */
public class JSchCopyFileDoesNotExistException extends ProtocolDispatchException {

    /*-------------------------------------------------------------------------
     * Instance fields.
     *-----------------------------------------------------------------------*/

    private final File fLocalFile;

    /*-------------------------------------------------------------------------
     * Constructors.
     *-----------------------------------------------------------------------*/

    /**
     * Constructor.
     * 
     * @param localFile
     * local file.
     */
    JSchCopyFileDoesNotExistException(final File localFile) {

        // Only the error code is passed up, because this constructor takes no underlying exception
        // to wrap.
        super(SpiRemoteErrorCode.JSchCopyFileDoesNotExist);

        this.fLocalFile = localFile;
    }

    /*-------------------------------------------------------------------------
     * Overrides of ProtocolDispatchException
     *-----------------------------------------------------------------------*/

    @Override
    protected Object[] getMessageArguments() {

        // The File is the single message argument; formatted as a string, it shows its path.
        return new Object[] { this.fLocalFile };
    }
}
