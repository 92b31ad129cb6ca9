/*
 * Remote batch interface for simultaneous-tasks jobs: every method takes an array of job IDs and
 * matches any per-job inputs or results to it by index, and may fail with RemoteException or
 * MJSException.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobAccess;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface SimultaneousTasksJobAccess extends JobAccess {

    public abstract ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] iJobs) 
        throws RemoteException, MJSException;
    
    public abstract void setParallelTag(Uuid[] iJobs, String[] iTags)  
        throws RemoteException, MJSException;

    public abstract boolean[] isLeadingTask(Uuid[] iJobs, Uuid[] iTaskIDs) 
        throws RemoteException, MJSException;

    public abstract int[] getNumLabs(Uuid[] iJobs) 
        throws RemoteException, MJSException;

}
