package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Abstract base class for all {@link FileMirrorControl} exceptions that occur because a job is already
 * being mirrored on the machine
 *
 */
public abstract class JobAlreadyMirroredException extends FileMirrorControlException {
    /**
     * No cause is attached. The error code and job id alone describe the refused request.
     */
    JobAlreadyMirroredException(final ClusterAccessErrorCode aErrorCode, final int aJobId) {
        super(aErrorCode, aJobId);
    }
}
