package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * Enumeration of possible test result statuses
 */
public enum ReturnStatus {
    /**
     * TestInfo.getReturnStatus returns null, not any of these values, before a result exists.
     */
    SUCCESS,
    INFO,
    WARNING,
    ERROR,
    SKIPPED;
}
