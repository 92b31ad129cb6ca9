package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * An exception used to signify that the requested jobs files are in an
 * ambiguous state.
 */
public class LocalFilesInAmbiguousStateException extends FileMirrorControlException {

    private static final String MESSAGE = "Job %d's local files may be in an ambiguous";

    LocalFilesInAmbiguousStateException(int aJobId) {
        super(ErrorCode.STATE, aJobId, MESSAGE);
    }
    
    /**
     * This variant keeps an interruption as the cause and still uses the STATE error code.
     */
    LocalFilesInAmbiguousStateException(int aJobId, InterruptedException aCause) {
        super(ErrorCode.STATE, aJobId, MESSAGE, aCause);
    }
}
