package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;

/**
 * Enumeration of the job types that can be executed by other
 * constituent parts of MJS, primarily the MJS MATLAB worker.
 * 
 */
public final class JobMLType implements Serializable {

    /**
     * A generic MATLAB job.
     */
    public static final int STANDARD_JOB = 0;

    
    /**
     * A parallel MATLAB job.
     */
    public static final int PARALLEL_JOB = 1;
    
    /**
     * A matlabpool MATLAB job.
     */
    public static final int MATLABPOOL_JOB = 2;
    
    /**
     * A generic, cluster-based MATLAB job.
     */
    public static final int CLUSTER_STANDARD_JOB    = 3;
    
    /**
     * A parallel, cluster-based MATLAB job.
     */
    public static final int CLUSTER_PARALLEL_JOB    = 4;

    /**
     * A matlabpool, cluster-based MATLAB job.
     */
    public static final int CLUSTER_MATLABPOOL_JOB  = 5;

    /**
     * A concurrent, cluster-based MATLAB job.
     */
    public static final int CLUSTER_CONCURRENT_JOB  = 6;
    
    /**
     * Only constants live here; the int values are what JobInfo stores, so renumbering changes the
     * meaning of stored job types.
     */
    private static final long serialVersionUID = -6250190154293897783L;

    /**
     * Never called. The private constructor prevents instantiation from outside, and the assert
     * reports any call from inside when assertions are enabled.
     */
    private JobMLType(final int jobMLType) {
        assert false : "JobMLType must never be instantiated";
    }

    /**
     * Checks if the given job type represents a parallel job.
     * @param mlTypeNum the number of the job type
     * @return <code>true</code> if the job is parallel, <code>false</code> otherwise
     */
    public static boolean isParallelType(final int mlTypeNum) {
      // Unlike isParallelJob, this also counts the matlabpool types as parallel.
      // CLUSTER_CONCURRENT_JOB is not parallel here.
      switch (mlTypeNum) {
        case PARALLEL_JOB:
        case CLUSTER_PARALLEL_JOB:
        case MATLABPOOL_JOB:
        case CLUSTER_MATLABPOOL_JOB:
          return true;
        default:
          return false;
      }
    }
 
    /**
     * Checks if the given job's default settings should be retrieved from a cluster.
     * @param mlTypeNum the number of the job type
     * @return <code>true</code> if the job should be considered a &quot;CLUSTER_&quot; job type, <code>false</code> otherwise
     */
    public static boolean isClusterType(final int mlTypeNum) {
        // Cluster types are exactly 3 to 6. Values outside 0 to 6 fall to default and give false
        // in every check.
        switch (mlTypeNum) {
          case CLUSTER_STANDARD_JOB:
          case CLUSTER_PARALLEL_JOB:
          case CLUSTER_MATLABPOOL_JOB:
          case CLUSTER_CONCURRENT_JOB:
            return true;
          default:
            return false;
        }
    }
    
    /**
     * Checks if the given job type represents a standard, non-parallel job.
     * @param mlTypeNum the number of the job type
     * @return <code>true</code> if the job is a standard job, <code>false</code> otherwise
     */
    public static boolean isStandardJob(final int mlTypeNum) {
      switch (mlTypeNum) {
        case STANDARD_JOB:
        case CLUSTER_STANDARD_JOB:
          return true;
        default:
          return false;
      }
    }
    
    /**
     * Checks if the given job type represents a parallel (non-matlabpool) job.
     * @param mlTypeNum the number of the job type
     * @return <code>true</code> if the job is parallel, <code>false</code> otherwise
     */
    public static boolean isParallelJob(final int mlTypeNum) {
      // The matlabpool types are excluded here; use isParallelType to include them.
      switch (mlTypeNum) {
        case PARALLEL_JOB:
        case CLUSTER_PARALLEL_JOB:
          return true;
        default:
          return false;
      }
    }
    
    /**
     * Checks if the given job type represents a matlabpool job.
     * @param mlTypeNum the number of the job type
     * @return <code>true</code> if the job is a matlabpool job, <code>false</code> otherwise
     */
    public static boolean isMatlabpoolJob(final int mlTypeNum) {
      switch (mlTypeNum) {
        case MATLABPOOL_JOB:
        case CLUSTER_MATLABPOOL_JOB:
          return true;
        default:
          return false;
      }
    }
}
