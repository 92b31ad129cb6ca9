package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

/*
 * This class defines enumerated types for the possible
 * job types in ML. 
 * By default there is no value assigned as these enumerated types 
 * should only ever be referred to in ML code. Hence the static isParallelType 
 * returns false for types which haven't been defined.
 * 
 */
public final class JobMLType implements Serializable {
    //standard job type
    public static final int STANDARD_JOB = 0;
    //parallel job (labindex and numlabs available)
    public static final int PARALLEL_JOB = 1;
    //matlabpool job (matlabpool sessions)
    public static final int MATLABPOOL_JOB = 2;

    //do not allow instances of this class to be created
    private JobMLType(int type) { }

    /*
     * Check whether a given jobml type is defined as "parallelJob" or "matlabpoolJob".
     */
    public static boolean isParallelType(int jobMLType) {
        // Only 1 (parallel) and 2 (matlabpool) count as parallel. 0 (standard) and any undefined
        // value, such as -1 or 3, return false.
        return ((jobMLType == PARALLEL_JOB) || (jobMLType == MATLABPOOL_JOB));
    }
}
