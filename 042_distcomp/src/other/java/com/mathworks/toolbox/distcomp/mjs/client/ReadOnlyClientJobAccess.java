/*
 * Read-only queries on jobs. Each method takes an array of job IDs and returns an array, so
 * several jobs can be read in one remote call, and any method may throw RemoteException or
 * MJSException. ProxiedJobManagerClient hands out its full ClientJobAccess wrapper under this
 * type, so callers holding it see only these getters.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Read-only methods provided by clients for jobs.
 */

public interface ReadOnlyClientJobAccess extends ReadOnlyClientWorkUnitAccess
{
    public LargeData[] getFileDepData(Uuid[] theIDs) throws RemoteException, MJSException;
    public LargeData[] getJobScopeData(Uuid[] theIDs) throws RemoteException, MJSException;
    public LargeData[] getAttachedFilePaths(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[][] getAuthorisedUsers(Uuid[] theIDs) throws RemoteException, MJSException;
    public boolean[] getAutoAttachFiles(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[][] getFileDepPathList(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[][] getAutoAttachedFileList(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getMATLABExecutionMode(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getMaxWorkers(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getMinWorkers(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[][] getPathList(Uuid[] theIDs) throws RemoteException, MJSException;
    /**
     * Product lists come back as raw byte arrays, one array per element of the outer result.
     */
    public byte[][] getProductList(Uuid[] theIDs) throws RemoteException, MJSException;
    public Date[] getSubmitTime(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[] getTag(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[] getApiTag(Uuid[] theIDs) throws RemoteException, MJSException;
    public Uuid[][] getTasks(Uuid[] theIDs) throws RemoteException, MJSException;
    /**
     * The overload also takes an int array per job, which adds one more level of nesting to the
     * result than the plain getTasks.
     */
    public Uuid[][][] getTasks(Uuid[]theIDs, int[][] indices) throws RemoteException, MJSException;
    public String[] getUserName(Uuid[] theIDs) throws RemoteException, MJSException;
    public boolean[] isRestartWorker(Uuid[] theIDs) throws RemoteException, MJSException;
}
