package com.mathworks.toolbox.distcomp.ui.jobmonitor;

// Describes the various kinds of jobs.
public enum JobType {
    /**
     * Declaration order fixes ordinal values and the enum's natural ordering.
     */
    INDEPENDENT_JOB,
    BATCH_JOB_ON_SCRIPT,
    BATCH_JOB_ON_FUNCTION,
    COMMUNICATING_POOL_JOB,
    COMMUNICATING_SPMD_JOB,
    MATLABPOOL,
    CURRENT_INTERACTIVE_MATLABPOOL
}
