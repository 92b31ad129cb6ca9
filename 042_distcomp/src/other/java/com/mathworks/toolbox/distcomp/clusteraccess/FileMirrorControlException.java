/*
 * Base for file-mirror exceptions that carries a cluster-access error code, an optional cause and
 * a job id, which subclasses read through getJobId when building message arguments.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Abstract base class for all {@link FileMirrorControl} exceptions.
 *
 */
public abstract class FileMirrorControlException extends RemoteMachineException {

    /**
     * Set once from the constructor's id argument and returned unchanged by getJobId.
     */
    private final int fJobId;

    /* package */FileMirrorControlException(final ClusterAccessErrorCode aErrorCode, final int aDataSetId,
            final Exception aCause) {
        super(aErrorCode, aCause);
        fJobId = aDataSetId;
    }

    /* package */FileMirrorControlException(final ClusterAccessErrorCode aErrorCode, final int aDataSetId) {
        super(aErrorCode);
        fJobId = aDataSetId;
    }

    public int getJobId() {
        return fJobId;
    }
}
