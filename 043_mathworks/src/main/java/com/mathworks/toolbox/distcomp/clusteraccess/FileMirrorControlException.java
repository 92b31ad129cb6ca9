package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

import java.io.IOException;

/**
 * Abstraction of the exceptions related to file mirror interaction failures.
 * Each of these exceptions subclasses {@link RemoteMachineException} and
 * carries the id of the job it relates to.
 * 
 */
public abstract class FileMirrorControlException 
     extends RemoteMachineException {

    private final int fJobId;
    
    FileMirrorControlException(RemoteMachineException.ErrorCode errorCode, int jobId, String formatter) {
        // formatter is a String.format pattern that receives the job id as its only argument, e.g.
        // "Job %d failed" with 7 gives "Job 7 failed".
        super(errorCode, formatMessage(formatter, jobId));
        fJobId = jobId;
    }
    
    FileMirrorControlException(RemoteMachineException.ErrorCode errorCode, int jobId, String formatter, InterruptedException cause) {
        super(errorCode, formatMessage(formatter, jobId), cause);
        fJobId = jobId;
    }
    
    FileMirrorControlException(RemoteMachineException.ErrorCode errorCode, int jobId, String formatter, IOException cause) {
        super(errorCode, formatMessage(formatter, jobId), cause);
        fJobId = jobId;
    }
    
    FileMirrorControlException(int jobId, String formatter, RemoteExecutionException cause) {
        super(formatMessage(formatter, jobId), cause);
        fJobId = jobId;
    }
    
    /**
     * Returns the id of the job that this error relates to
     */
    public int getJobId() {
        return fJobId;
    }
    
    /**
     * The method is static because it runs inside the super(...) argument, before any instance
     * field is set.
     */
    private static String formatMessage(String formatter, int jobId) {
        return String.format(formatter, jobId);
    }
    
}
