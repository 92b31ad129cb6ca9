/*
 * Declares batched, remote-callable access to job properties, every method naming its target jobs
 * by a Uuid array. Next to the getters it shares with the single-job Job interface, each result
 * gains one array dimension, for example getTasks goes from Uuid[] to Uuid[][], and each setter
 * takes a values array beside the Uuid array. All methods declare RemoteException, and, unlike in
 * Job, no setter declares WorkUnitStateException.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public interface JobAccess extends WorkUnitAccess
{
    // Getters-----------------------------------------------------------------

    public String[] getName(final Uuid[] jobs)
        throws RemoteException;

    public String[] getTag(final Uuid[] jobs)
        throws RemoteException;

    public Uuid[][] getTasks(final Uuid[] jobs)
        throws RemoteException;

    /**
     * Takes the index argument of Job.getTasks(int[]) as a two-dimensional array and returns one
     * dimension more than that method's Uuid[][].
     */
    public Uuid[][][] getTasks(final Uuid[] jobs, final int[][] indices)
        throws RemoteException;

    public boolean[] isRestartWorker(final Uuid[] jobs)
        throws RemoteException;

    public int[] getMaxWorkers(final Uuid[] jobs)
        throws RemoteException;

    public int[] getMinWorkers(final Uuid[] jobs)
        throws RemoteException;

    public byte[][] getProductList(final Uuid[] jobs)
        throws RemoteException;

    public String[][] getFileDepPathList(final Uuid[] jobs)
        throws RemoteException;

    public String[][] getPathList(final Uuid[] jobs)
        throws RemoteException;

    public String[] getUserName(final Uuid[] jobs)
        throws RemoteException;

    public Date[] getSubmitTime(final Uuid[] jobs)
        throws RemoteException;

    public int[] getMATLABExecutionMode(final Uuid[] uuids)
        throws RemoteException;
    
    // Setters-----------------------------------------------------------------

    public void setName(final Uuid[] jobs, final String[] names)
        throws RemoteException;

    public void setTag(final Uuid[] jobs, final String[] tags)
        throws RemoteException;

    public void setRestartWorker(final Uuid[] jobs, final boolean[] restartWorker)
        throws RemoteException;

    public void setMaxWorkers(final Uuid[] jobs, final int[] maxWorkers)
        throws RemoteException;

    public void setMinWorkers(final Uuid[] jobs, int[] minWorkers)
        throws RemoteException;

    public void setProductList(final Uuid[] jobs, final byte[][] productLists)
        throws RemoteException;

    public void setFileDepPathList(final Uuid[] jobs, final String[][] fileDepPathLists)
        throws RemoteException;

    public void setPathList(final Uuid[] jobs, final String[][] pathLists)
        throws RemoteException;

    public void setMATLABExecutionMode(final Uuid[] uuids, final int[] matlabExecMode)
        throws RemoteException;
    
    // Other---------------------------------------------------------------------

    public void submit(final Uuid[] jobs, final Uuid[][] workers)
        throws RemoteException;
}
