package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Exception used to signify that the requested job is already being mirrored.
 */
public class JobAlreadyMirroredException extends FileMirrorControlException {

    /**
     * The job id is passed to the superclass with this template, which carries a %d placeholder.
     */
    private static final String MESSAGE = "Job %d is already being mirrored";

    JobAlreadyMirroredException(int aJobId) {
        super(ErrorCode.STATE, aJobId, MESSAGE);
    }
}
