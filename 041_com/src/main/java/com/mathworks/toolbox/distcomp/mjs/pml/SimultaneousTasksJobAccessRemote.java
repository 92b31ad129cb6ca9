/*
 * Declares the RMI-facing contract for simultaneous-task job access; it combines the shared
 * SimultaneousTasksJobAccess operations with JobAccessRemote, and every method can throw
 * RemoteException.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessRemote;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface SimultaneousTasksJobAccessRemote extends SimultaneousTasksJobAccess, JobAccessRemote {
    public ParallelJobSetupInfo[] getParallelJobSetupInfo( Uuid[] jobIDs )
        throws RemoteException, MJSException;

    public void setParallelTag( Uuid [] jobIDs, String[] tag )
        throws RemoteException, MJSException;
    /**
     * taskIDs is matched to jobIDs by position, giving one boolean per job.
     */
    public boolean[] isLeadingTask( Uuid[] jobIDs, Uuid[] taskIDs )
        throws RemoteException, MJSException;
    public long[] getLeadingTaskNum( Uuid[] jobIDs )
        throws RemoteException, MJSException;
    public int[] getNumLabs( Uuid[] jobIDs ) 
        throws RemoteException, MJSException;
    public int[] getSpmdEnabled( Uuid[] jobIDs ) 
        throws RemoteException, MJSException;
    /**
     * The int values are matched to jobIDs by position, one setting per job.
     */
    public void setSpmdEnabled(Uuid[] jobIDs, int[] isSpmdEnabled) 
        throws RemoteException, MJSException;
}
