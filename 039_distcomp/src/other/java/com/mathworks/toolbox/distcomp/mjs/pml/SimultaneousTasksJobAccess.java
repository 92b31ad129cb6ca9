/*
 * Batched operations on simultaneous-tasks jobs: each call takes an array of job UUIDs and returns
 * or applies one result per job.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccess;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface SimultaneousTasksJobAccess extends JobAccess {
    
    ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] pJobUUIDs)
        throws RemoteException, MJSException;
    
    void setParallelTag(Uuid[] pJobUUIDs, String[] pTags)
        throws RemoteException, MJSException;
    
    /**
     * pTaskUuids pairs with pJobUUIDs element by element, as pTags does in setParallelTag.
     */
    boolean[] isLeadingTask(Uuid[] pJobUUIDs, Uuid[] pTaskUuids)
        throws RemoteException, MJSException;
    
    long[] getLeadingTaskNum(Uuid[] pJobUUIDs)
        throws RemoteException, MJSException;
    
    int[] getNumLabs(Uuid[] pJobUUIDs)
        throws RemoteException, MJSException;
}
