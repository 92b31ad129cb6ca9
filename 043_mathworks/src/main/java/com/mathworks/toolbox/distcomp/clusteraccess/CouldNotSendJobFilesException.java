/*
 * Reports that one shared path could not be sent for a job. The message embeds the path's relative
 * path and keeps a %d placeholder, which is passed with jobId to FileMirrorControlException. An
 * interruption is tagged ErrorCode.COMPLETEOP.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

public class CouldNotSendJobFilesException extends FileMirrorControlException {

    private static final String MESSAGE = "Could not send files for job %d";

    
    CouldNotSendJobFilesException(int jobId, SharedPath pathToSend, RemoteExecutionException cause)
    {
        super(jobId, "Could not send " + pathToSend.getRelativePath() + " for job %d", cause);
    }

    
    CouldNotSendJobFilesException(int jobId, SharedPath pathToSend, InterruptedException cause)
    {
        super(ErrorCode.COMPLETEOP, jobId, "Could not send " + pathToSend.getRelativePath() + " for job %d", cause);
    }
 
}
