package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Base class for exceptions raised by {@code ClusterAccess} in the process of
 * sending job files. This class records information about the
 * {@code SharedPath} that could not be sent.
 *
 */
public abstract class CouldNotSendJobFilesException extends FileMirrorControlException {
    
    private final SharedPath fSharedPath;
    
    /**
     * Package-private, so only this package creates these. It records the single path that failed,
     * unlike CouldNotRemoveJobFilesException, which records a set.
     */
    CouldNotSendJobFilesException(ClusterAccessErrorCode errorId, int jobId, SharedPath fSharedPath, Exception ex) {
        super(errorId, jobId, ex);
        this.fSharedPath = fSharedPath;
    }
    
    /**
     * @return The path that was not successfully sent
     */
    protected SharedPath getSharedPath() {
        return fSharedPath;
    }
}
