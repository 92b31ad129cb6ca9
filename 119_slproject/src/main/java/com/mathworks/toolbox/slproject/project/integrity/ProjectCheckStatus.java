package com.mathworks.toolbox.slproject.project.integrity;

/**
 * Enum used to refer to the status of a check/fix.
 */
public enum ProjectCheckStatus {
    /*
        The check is about to be run.
     */
    TO_RUN,

    RUNNING,

    SUCCESS,

    FAILED,

    /**
     * The check failed but reported at least one fixable file.
     */
    FAILED_WITH_FIX,

    FIXING,

    ERROR,

    ABORTED
}
