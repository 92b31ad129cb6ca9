package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

/**
 * This class is used to store MATLAB job types as int values.
 * The flags can also be used to determine the type of a job
 * and whether the job is a cluster job
 */

public final class JobMLType implements Serializable
{
    /** Standard job. */
    public static final int STANDARD_JOB                     = 0; //  00000000
    
    /** Parallel job. */
    public static final int PARALLEL_JOB                     = 1; //  00000001
    
    /** Matlabpool job. */
    public static final int MATLABPOOL_JOB                   = 2; //  00000010
    
    /** CLUSTER_STANDARD_JOB job is standard and running on a cluster. */
    public static final int CLUSTER_STANDARD_JOB             = 3; //  00000011
    
    /** CLUSTER_PARALLEL_JOB job is parallel and running on a cluster. */
    public static final int CLUSTER_PARALLEL_JOB             = 4; //  00000100
    
    /** CLUSTER_MATLABPOOL_JOB job is a matlabpool job running on a cluster. */
    public static final int CLUSTER_MATLABPOOL_JOB           = 5; // 00000101
    
    
    // Never instantiate this class. 
    private JobMLType(final int jobMLType) { assert false :  "JobMLType must never be instantiated"; };
    
    
    /**
     * Determines whether a job type is a parallel job.
     * 
     * @param jobMLType jobType
     * @return true if job is parallel, false otherwise
     */
    public static boolean isParallelType(final int jobMLType){
        // Values are compared exactly, not as bits, so 3 is not read as 1 | 2. Parallel here
        // includes matlabpool types, matching 1, 2, 4 and 5. Unknown values such as 6 or -1 give
        // false.
        return jobMLType == PARALLEL_JOB || 
               jobMLType == MATLABPOOL_JOB || 
               jobMLType == CLUSTER_PARALLEL_JOB || 
               jobMLType == CLUSTER_MATLABPOOL_JOB;
    }
    
    /**
     * Determines whether a job is a cluster job type.
     * 
     * @param jobMLType jobType
     * @return true if job is defined as a cluster job, false otherwise
     */
    public static boolean isClusterType(final int jobMLType){
        // True only for 3, 4 and 5. A non-cluster type and its cluster form differ by more than
        // one bit, so no mask test works.
        return jobMLType == CLUSTER_STANDARD_JOB || 
         jobMLType == CLUSTER_PARALLEL_JOB || 
         jobMLType == CLUSTER_MATLABPOOL_JOB;
    }
    
    /**
     * Determines whether a job is a standard job type.
     * 
     * @param jobMLType jobType
     * @return true if job is defined as a standard job, false otherwise
     */
    public static boolean isStandardJob(final int jobMLType){
        // True for 0 and 3, the only standard types.
        return jobMLType == STANDARD_JOB || jobMLType == CLUSTER_STANDARD_JOB;
    }
    
    /**
     * Determines whether an input job type flag is parallel type.
     * 
     * @param jobMLType jobType
     * @return true if job is defined as a parallel job, false otherwise
     */
    public static boolean isParallelJob(final int jobMLType){
        // Narrower than isParallelType: matlabpool types 2 and 5 give false here.
        return jobMLType == PARALLEL_JOB || jobMLType == CLUSTER_PARALLEL_JOB;
    }
    
    /**
     * Determines whether an input job type flag is matlabpool type.
     * 
     * @param jobMLType jobType
     * @return true if job is defined as a matlabpool job, false otherwise
     */
    public static boolean isMatlabpoolJob(final int jobMLType){
        // True only for 2 and 5, whether or not on a cluster.
        return jobMLType == MATLABPOOL_JOB ||
               jobMLType == CLUSTER_MATLABPOOL_JOB;
    }
}
