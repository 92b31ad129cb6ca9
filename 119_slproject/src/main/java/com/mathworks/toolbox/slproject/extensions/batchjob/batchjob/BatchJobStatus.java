package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

/**
 * Enumeration representing the possible statuses of a batch job.
 */
public enum BatchJobStatus {

    /**
     * The batch job completed successfully.
     */
    COMPLETED,

    /**
     * The batch job did not complete successfully.
     */
    FAILED;
}
