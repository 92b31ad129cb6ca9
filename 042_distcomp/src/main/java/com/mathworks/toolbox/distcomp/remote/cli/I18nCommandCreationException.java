package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.I18nRemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

/**
 *   I18nCommandCreationException provides a common superclass for exceptions thrown when a
 *   user has made an error in creating the command to execute.
 */
public abstract class I18nCommandCreationException extends I18nRemoteExecutionException {

    /**
     * Constructs a new {@code I18nCommandCreationException} with the specific error code
     * that indicates the details of the error.
     *
     * @param errorCode the error code.
     */    
    public I18nCommandCreationException(final CommandCreationErrorCode errorCode) {
        // Every command creation error is reported under the STARTOP remote execution code. The
        // specific code carries the detail.
        super(errorCode, RemoteExecutionException.ErrorCode.STARTOP);
    }
}
