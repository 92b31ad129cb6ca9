package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;

/**
 * Integer constants for the job types, with helpers to classify them.
 */
public final class JobMLType implements Serializable {
    // Job Types
    public static final int STANDARD_JOB = 0;
    /**
     * Each CLUSTER_ value from 3 to 5 is its base type plus 3; for example, CLUSTER_PARALLEL_JOB 4
     * is PARALLEL_JOB 1 plus 3. CLUSTER_CONCURRENT_JOB 6 has no base type.
     */
    public static final int PARALLEL_JOB = 1;
    public static final int MATLABPOOL_JOB = 2;
    public static final int CLUSTER_STANDARD_JOB = 3;
    public static final int CLUSTER_PARALLEL_JOB = 4;
    public static final int CLUSTER_MATLABPOOL_JOB = 5;
    public static final int CLUSTER_CONCURRENT_JOB = 6;

    private static final long serialVersionUID = -6250190154293897783L;

    /**
     * Private constructor to prevent instantiation.
     */
    private JobMLType(final int numType) {
        // The assert only fires when assertions are enabled, and nothing here calls this private
        // constructor.
        assert (false) : "JobMLType must never be instantiated";
    }

    /**
     * Determines if a job type is parallel or non parallel.
     * 
     * @param jobMLType - a JobMLType.
     * @return true if parallel job type, false if not.
     */
    public static boolean isParallelType(final int jobMLType) {
        // For the values 0 to 6 this is exactly the negation of isStandardJob. Any other value
        // gives false here and in every other check in this class.
        return jobMLType == PARALLEL_JOB
                || jobMLType == MATLABPOOL_JOB
                || jobMLType == CLUSTER_PARALLEL_JOB
                || jobMLType == CLUSTER_MATLABPOOL_JOB
                || jobMLType == CLUSTER_CONCURRENT_JOB;
    }

    /**
     * Determines if a job type is a cluster job type.
     * 
     * @param jobMLType - a JobMLType.
     * @return true if cluster job type, false if not.
     */
    public static boolean isClusterType(final int jobMLType) {
        return jobMLType == CLUSTER_STANDARD_JOB
                || jobMLType == CLUSTER_PARALLEL_JOB
                || jobMLType == CLUSTER_MATLABPOOL_JOB
                || jobMLType == CLUSTER_CONCURRENT_JOB;
    }

    /**
     * Determines if a job type is a standard (i.e. non-parallel) job.
     * 
     * @param jobMLType - a JobMLType.
     * @return true if non-parallel job type, false if not.
     */
    public static boolean isStandardJob(final int jobMLType) {
        return jobMLType == STANDARD_JOB || jobMLType == CLUSTER_STANDARD_JOB;
    }

    /**
     * Determines if a job type is a parallel job.
     * 
     * @param jobMLType - a JobMLType.
     * @return true if a parallel job type, false if not.
     */
    public static boolean isParallelJob(final int jobMLType) {
        // CLUSTER_CONCURRENT_JOB counts as parallel in isParallelType, but it is neither a
        // parallel job nor a matlabpool job.
        return jobMLType == PARALLEL_JOB || jobMLType == CLUSTER_PARALLEL_JOB;
    }

    /**
     * Determines if a job type is a matlabpool job.
     * 
     * @param jobMLType - a JobMLType.
     * @return true if a matlabpool job type, false if it isn't.
     */
    public static boolean isMatlabpoolJob(final int jobMLType) {
        return jobMLType == MATLABPOOL_JOB || jobMLType == CLUSTER_MATLABPOOL_JOB;
    }
}
