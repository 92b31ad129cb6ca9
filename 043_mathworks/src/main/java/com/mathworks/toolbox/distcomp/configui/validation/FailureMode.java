package com.mathworks.toolbox.distcomp.configui.validation;

/**
 * This enumeration details the various failure modes (both "thrown" and "unclassified" errors) that
 * can occur during the validation of a configuration. If a new test has a failure mode added for it,
 * its failure mode must be added here.  Similarly, if an existing test is changed so that some previous
 * failure mode cannot occur, it will make the valdiation test network cleaner to remove the failure
 * mode here.
 *
 */
public enum FailureMode
{
    //hard-coded failure modes
    SCHEDULER_NOT_FOUND,
    /**
     * Each constant's name forms the resource key "validation.failure.<NAME>" read by
     * StageFailure.toString. Adding or renaming a constant needs a matching bundle entry.
     */
    MULTIPLE_SCHEDULERS_FOUND,
    CLUSTER_EMPTY,
    TIMEOUT,
    TASK_FAILED,
    JOB_ERROR,
    JOB_FAILED,
    MATLAB_POOL_UNAVAILABLE,
    MATLAB_POOL_OPEN_ERROR,
    MATLAB_POOL_RUN_ERROR,

    //anything else
    UNCLASSIFIED_ERROR
}
