package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

/**
 * Exception thrown when we can't make a remote data location for a job.
 */
public class CouldNotMakeRemoteDataLocationException extends FileMirrorControlException
{
    /**
     * Create this exception with the given message and cause.
     * @param aJobId
     * @param aDataLocation
     * @param aCause
     */
    CouldNotMakeRemoteDataLocationException(final int aJobId, final String aDataLocation, final RemoteExecutionException aCause)
    {
        // Only this package can create the exception. The job id goes to the superclass with the
        // %d placeholder left in the message, and the data location is joined into the text here.
        super(aJobId, "Could not make remote data location " + aDataLocation + " for job %d", aCause);
    }

    /**
     * This constructor is for an interrupted wait, and it also passes the COMPLETEOP error code.
     */
    CouldNotMakeRemoteDataLocationException(final int aJobId, final String aDataLocation, final InterruptedException aInteruptedException)
    {
        super(RemoteMachineException.ErrorCode.COMPLETEOP, aJobId, "Could not make remote data location " + aDataLocation + " for job %d", aInteruptedException);
    }
}
