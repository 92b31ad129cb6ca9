package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

/**
 * Enumeration representing options that can be specified to a batch job definition.
 */
public enum BatchJobOption {

    /**
     * Specifies that the output of the batch job should be suppressed.
     */
    SUPPRESS_OUTPUT;
}
