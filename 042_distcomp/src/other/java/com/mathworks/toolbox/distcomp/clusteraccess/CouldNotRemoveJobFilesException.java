package com.mathworks.toolbox.distcomp.clusteraccess;

import java.util.Set;

/**
 * Base class for exceptions raised by {@code ClusterAccess} in the process of
 * removing job files. This class records information about which files were not removed.
 * 
 */
public abstract class CouldNotRemoveJobFilesException extends FileMirrorControlException {
    
    private final Set<SharedPath> fPaths;
    
    /**
     * Package-private, so only this package creates these. The set is stored as passed, so later
     * changes to it by the caller show through getPaths.
     */
    CouldNotRemoveJobFilesException(ClusterAccessErrorCode errorId, int jobId, Set<SharedPath> paths, Exception ex) {
        super(errorId, jobId, ex);
        fPaths = paths;
    }
    
    /**
     * @return The path(s) that were not successfully removed
     */
    protected Set<SharedPath> getPaths() {
        return fPaths;
    }
}
