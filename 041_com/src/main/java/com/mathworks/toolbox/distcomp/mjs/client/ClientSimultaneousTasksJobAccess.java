/*
 * Adds batched calls for parallel job setup information, lab counts, the parallel tag and the spmd
 * setting, in the same Uuid-array style as ClientJobAccess, whose calls it inherits.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobSetupInfo;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

import net.jini.id.Uuid;

/**
 * Interface that provides access to JobAccess, for simultaneous or spmd jobs.
 */
public interface ClientSimultaneousTasksJobAccess extends ClientJobAccess {

    ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] imuuidItems)
     throws CallableExecutionException;

    /**
     * Takes two ID arrays, one of jobs and one of tasks, and returns a boolean array.
     */
    boolean[] isLeadingTask(Uuid[] imuuidJobItems, Uuid[] imuuidTaskItems)
    throws CallableExecutionException;

    int[] getNumLabs(Uuid[] imuuidItems)
    throws CallableExecutionException;

    String[] getParallelTag(Uuid[] imuuidItems)
     throws CallableExecutionException;
    
    void setParallelTag(Uuid[] imuuidItems, String[] tags)
     throws CallableExecutionException; 
    
    /**
     * The spmd setting is an int rather than a boolean, and setSpmdEnabled takes the same int
     * values.
     */
    int[] getSpmdEnabled(Uuid[] imuuidItems)
     throws CallableExecutionException; 
    
    void setSpmdEnabled(Uuid[] imuuidItems, int[] spmdEnabled)
     throws CallableExecutionException; 
}
