package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

/** 
 * Class containing constants for the type of the Job.
 */
public final class JobMLType implements Serializable {

    /**
     * Type for standard jobs.
     */
    public static final int STANDARD_JOB = 0;

    /**
     * Type for parallel jobs.
     */
    public static final int PARALLEL_JOB = 1;


    /**
     * Counted by isParallelType but not by isParallelJob.
     */
    public static final int MATLABPOOL_JOB = 2;
    
    /**
     * Type for cluster standard jobs.
     */
    public static final int CLUSTER_STANDARD_JOB = 3;

    /**
     * Type for cluster parallel jobs.
     */
    public static final int CLUSTER_PARALLEL_JOB = 4;

    /**
     * Cluster counterpart of MATLABPOOL_JOB. It is counted by isParallelType, isClusterType and
     * isMatlabpoolJob.
     */
    public static final int CLUSTER_MATLABPOOL_JOB = 5;
    
    /**
     * Type for cluster concurrent jobs.
     */
    public static final int CLUSTER_CONCURRENT_JOB = 6;    
    
    /**
     * No instances are made; the class only holds constants and static checks. The assert fires
     * only when assertions are enabled.
     */
    private JobMLType(int type) {
        assert false : "JobMLType must never be instantiated";        
    }

    /**
     * Returns whether the specified type is a parallel type, including MATLABPOOL types.
     * 
     * @return true if the specified type is a parallel or matlabpool type, 
     *         false otherwise.
     */
    public static boolean isParallelType(int mLType) {
        return mLType == JobMLType.PARALLEL_JOB || 
               mLType == JobMLType.MATLABPOOL_JOB ||
               mLType == JobMLType.CLUSTER_PARALLEL_JOB ||
               mLType == JobMLType.CLUSTER_MATLABPOOL_JOB;
    }

    /**
     * Returns whether the specified type is a cluster type.
     * @return true if the specified type is a cluster type, false otherwise.
     */
    public static boolean isClusterType(int mLType) {
        // CLUSTER_CONCURRENT_JOB is matched only here. None of the standard, parallel or
        // matlabpool checks include it.
        return mLType == JobMLType.CLUSTER_PARALLEL_JOB ||
               mLType == JobMLType.CLUSTER_STANDARD_JOB ||
               mLType == JobMLType.CLUSTER_MATLABPOOL_JOB ||
               mLType == JobMLType.CLUSTER_CONCURRENT_JOB;
    }

    /**
     * Covers both the plain and the cluster standard type, and nothing else.
     */
    public static boolean isStandardJob(int mLType) {
        return (mLType == JobMLType.STANDARD_JOB) ||
               (mLType == JobMLType.CLUSTER_STANDARD_JOB);
    }
    
    /**
     * Returns whether the specified type is a parallel type (not MATLABPOOL)
     * 
     * @return true if the specified type is a parallel type, 
     *         false otherwise.
     */
    public static boolean isParallelJob(int mLType) {
        return (mLType == JobMLType.PARALLEL_JOB) ||
               (mLType == JobMLType.CLUSTER_PARALLEL_JOB);
    }
    
    /**
     * Returns whether the specified type is a matlabpool type.
     * 
     * @return true if the specified type is a matlabpool type, 
     *         false otherwise.
     */    
    public static boolean isMatlabpoolJob(int mLType) {
        return (mLType == JobMLType.MATLABPOOL_JOB) ||
               (mLType == JobMLType.CLUSTER_MATLABPOOL_JOB);
    }

}
