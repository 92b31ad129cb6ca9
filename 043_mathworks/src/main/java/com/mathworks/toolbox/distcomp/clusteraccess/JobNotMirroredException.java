/*
 * Exception for a job whose files could not be mirrored; each constructor passes the job id and
 * the base message to the superclass, together with the cause and, for three of the four, an error
 * code.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

import java.io.IOException;

/**
 * An exception used to signify that the requested jobs files are in a state not
 * suitable for mirroring
 */
public class JobNotMirroredException extends FileMirrorControlException {

    private static final String MESSAGE = "Problem with file mirror for job %d.";

	JobNotMirroredException(final int aJobId, final InterruptedException anInterruptedException) {
		super(ErrorCode.COMPLETEOP, aJobId, MESSAGE, anInterruptedException);
	}

    /**
     * Unlike the other constructors, this one passes no error code, so the superclass overload
     * taking a remote execution failure decides how it is classified.
     */
    JobNotMirroredException(final int aJobId, final RemoteExecutionException aRemoteExecutionException) {
        super(aJobId, MESSAGE, aRemoteExecutionException);
    }

    /**
     * The caller's text is appended after the base message, separated by ". ".
     */
    JobNotMirroredException(final String aText, final int aJobId, final InterruptedException anInterruptedException) {
        super(ErrorCode.COMPLETEOP, aJobId, MESSAGE + ". " + aText, anInterruptedException);
    }
    
    JobNotMirroredException(final String aText, final int aJobId, final IOException anException) {
    	super(ErrorCode.COMPLETEOP, aJobId, MESSAGE + ". " + aText, anException);
    }
}
