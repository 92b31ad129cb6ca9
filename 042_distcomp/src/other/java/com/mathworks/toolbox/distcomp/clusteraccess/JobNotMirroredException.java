package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Abstract base class for all {@link FileMirrorControl} exceptions that occur because a job is not being mirrored 
 * on the machine
 *
 */
public abstract class JobNotMirroredException extends FileMirrorControlException {

    /**
     * Always takes a cause, unlike JobAlreadyMirroredException, which takes none.
     */
    JobNotMirroredException(final ClusterAccessErrorCode aErrorCode, final int aJobId, final Exception aCause) {
        super(aErrorCode, aJobId, aCause);
    }
}
