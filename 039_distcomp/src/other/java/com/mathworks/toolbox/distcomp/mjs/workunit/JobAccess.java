/*
 * Batched access to job attributes keyed by job ID: every method takes a Uuid[] of jobs, and each
 * value is one array level deeper than its single-job form. For example, Job.getTag gives a String
 * and getTag here gives a String[]. Only two setters live here, for MATLAB execution mode and
 * product list, and they take no authorisation argument. The other setters are declared in
 * JobAccessLocal and JobAccessRemote, which add an AuthorisationContext or a credential provider.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Provides access to attributes describing a Job
 */
public interface JobAccess extends WorkUnitAccess {
    
    String[][] getAuthorisedUsers(Uuid[] jobIDs) 
    throws RemoteException, MJSException;
    
    boolean[] getAutoAttachFiles(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    String[][] getFileDepPathList( Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    String[][] getAutoAttachedFileList( Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    int[] getMATLABExecutionMode(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    int[] getMaxWorkers(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    int[] getMinWorkers(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    int[] getNumThreads( Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    String[][] getPathList( Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    byte[][] getProductList( Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    Date[] getSubmitTime(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    String[] getTag(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    String[] getApiTag(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    Uuid[][] getTasks(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    /**
     * Batched form of Job.getTasks(int[]): there is an int[] of offsets for each entry and a
     * Uuid[][] result for each entry, which gives the three-level return type.
     */
    Uuid[][][] getTasks(Uuid[] jobIDs, int[][] offsetArrays)
    throws RemoteException, MJSException;
    
    String[] getUserName(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    String[] getMATLABRelease( Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    boolean[] isRestartWorker(Uuid[] jobIDs)
    throws RemoteException, MJSException;
    
    void setMATLABExecutionMode(Uuid[] jobIDs, int[] matlabExecutionModes)
    throws RemoteException, MJSException;
    
    void setProductList(Uuid[] jobIDs, byte[][] productLists)
    throws RemoteException, MJSException;
}
