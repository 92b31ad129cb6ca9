/*
 * Reports that a set of shared paths could not be removed for a job. The message embeds the set's
 * string form and keeps a %d placeholder, which is passed with jobId to
 * FileMirrorControlException. An interruption is tagged ErrorCode.COMPLETEOP.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

import java.util.Set;

public class CouldNotRemoveJobFilesException extends FileMirrorControlException {

    private static final String MESSAGE = "Could not remove files for job %d";

    
    CouldNotRemoveJobFilesException(int jobId, Set<SharedPath> pathsToRemove, RemoteExecutionException cause)
    {
        super(jobId, "Could not remove " + pathsToRemove + " for job %d", cause);
    }

    
    CouldNotRemoveJobFilesException(int jobId, Set<SharedPath> pathsToRemove, InterruptedException cause)
    {
        super(ErrorCode.COMPLETEOP, jobId, "Could not remove " + pathsToRemove +" for job %d", cause);
    }
 
}
