/*
 * Client-side wrapper for job operations: every public method forwards its batched ID and value
 * arrays straight to the job-access local object, with no checking or conversion. Task creation,
 * the three large-data reads and all setters except execution mode and product list also pass the
 * authorisation context captured at construction. The plain getters pass only the IDs. Operations
 * shared by jobs and tasks, such as naming, cancelling and destroying, come from the work-unit
 * superclass, which holds its own references to the same two objects.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public class ClientJobAccess extends ClientWorkUnitAccess {

    /**
     * Same object the superclass stores, kept here under the job-access type so the job-specific
     * methods can be called on it.
     */
    private final JobAccessLocal fJobAccess;

    /**
     * Copy of the superclass's private context, needed because that field is not visible here; it
     * is passed as the first argument to the authorised calls.
     */
    private final AuthorisationContext fAuthorisationContext;

    /**
     * Package-private, so only code in this package builds these wrappers; the same local object
     * and context go both to the superclass and to this class's fields, so both levels forward to
     * one object.
     */
    ClientJobAccess(JobAccessLocal local, AuthorisationContext authorisationContext) {
        super(local, authorisationContext);
        fJobAccess = local;
        fAuthorisationContext = authorisationContext;
    }

    /**
     * Forwards the job IDs and task descriptions together with the context; the returned IDs come
     * straight from the callee.
     */
    public Uuid[] createTask(Uuid[] jobID,
             TaskInfo[] taskInfo) throws RemoteException, MJSException {
        return fJobAccess.createTask(fAuthorisationContext, jobID, taskInfo);
    }

    /**
     * The three large-data getters are the only job reads in this class that pass the context.
     */
    public LargeData[] getFileDepData(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getFileDepData(fAuthorisationContext, jobID);
    }

    public LargeData[] getJobScopeData(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getJobScopeData(fAuthorisationContext, jobID);
    }

    public LargeData[] getAttachedFilePaths(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getAttachedFilePaths(fAuthorisationContext, jobID);
    }

    /**
     * Setters from here through submit all pass the authorisation context first; array lengths are
     * not checked here.
     */
    public void setAuthorisedUsers(Uuid[] jobID, String[][] authorisedUsers) throws RemoteException, MJSException {
        fJobAccess.setAuthorisedUsers(fAuthorisationContext, jobID, authorisedUsers);
    }

    public void setAutoAttachFiles(Uuid[] jobID, boolean[] autoAttachFiles) throws RemoteException, MJSException {
        fJobAccess.setAutoAttachFiles(fAuthorisationContext, jobID, autoAttachFiles);
    }

    public void setFileDepData(Uuid[] jobID,
            LargeData[] fileDepZipFiles) throws RemoteException, MJSException {
        fJobAccess.setFileDepData(fAuthorisationContext, jobID, fileDepZipFiles);
    }

    public void setFileDepPathList(Uuid[] jobID, String[][] dependencyFileList) throws RemoteException, MJSException {
        fJobAccess.setFileDepPathList(fAuthorisationContext, jobID, dependencyFileList);
    }

    public void setAutoAttachedFileList(Uuid[] jobID,
                                        String[][] autoAttachedFileList) throws RemoteException, MJSException {
        fJobAccess.setAutoAttachedFileList(fAuthorisationContext, jobID, autoAttachedFileList);
    }

    public void setJobScopeData(Uuid[] jobID, LargeData[] jobScopeZipFiles) throws RemoteException, MJSException {
        fJobAccess.setJobScopeData(fAuthorisationContext, jobID, jobScopeZipFiles);
    }

    public void setAttachedFilePaths(Uuid[] jobID, LargeData[] attachedFiles) throws RemoteException, MJSException {
        fJobAccess.setAttachedFilePaths(fAuthorisationContext, jobID, attachedFiles);
    }

    public void setMaxWorkers(Uuid[] jobID, int[] maxWorkers) throws RemoteException, MJSException {
        fJobAccess.setMaxWorkers(fAuthorisationContext, jobID, maxWorkers);
    }

    public void setMinWorkers(Uuid[] jobID, int[] minWorkers) throws RemoteException, MJSException {
        fJobAccess.setMinWorkers(fAuthorisationContext, jobID, minWorkers);
    }

    public void setPathList(Uuid[] jobID, String[][] pathList) throws RemoteException, MJSException {
        fJobAccess.setPathList(fAuthorisationContext, jobID, pathList);
    }

    public void setRestartWorker(Uuid[] jobID, boolean[] restart) throws RemoteException, MJSException {
    	fJobAccess.setRestartWorker(fAuthorisationContext, jobID, restart);
    }

    public void setTag(Uuid[] jobID, String[] tag) throws RemoteException, MJSException {
        fJobAccess.setTag(fAuthorisationContext, jobID, tag);
    }

    public void setApiTag(Uuid[] jobID, String[] tag) throws RemoteException, MJSException {
        fJobAccess.setApiTag(fAuthorisationContext, jobID, tag);
    }

    public void setUserName(Uuid[] jobID, String[] name) throws RemoteException, MJSException {
        fJobAccess.setUserName(fAuthorisationContext, jobID, name);
    }

    /**
     * taskID is two-dimensional while jobID is flat; this wrapper does not check that their
     * lengths agree.
     */
    public void submit(Uuid[] jobID,
                       Uuid[][] taskID) throws RemoteException, MJSException {
        fJobAccess.submit(fAuthorisationContext, jobID, taskID);
    }


    /**
     * Plain getters from here on pass only the IDs, not the authorisation context.
     */
    public String[][] getAuthorisedUsers(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getAuthorisedUsers(jobID);
    }

    public boolean[] getAutoAttachFiles(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getAutoAttachFiles(jobID);
    }

    public String[][] getFileDepPathList(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getFileDepPathList(jobID);
    }

    public String[][] getAutoAttachedFileList(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getAutoAttachedFileList(jobID);
    }

    public int[] getMATLABExecutionMode(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getMATLABExecutionMode(jobID);
    }

    public int[] getMaxWorkers(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getMaxWorkers(jobID);
    }

    public int[] getMinWorkers(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getMinWorkers(jobID);
    }

    public String[][] getPathList(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getPathList(jobID);
    }


    /**
     * Product list entries are raw byte arrays, passed through without interpretation.
     */
    public byte[][] getProductList(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getProductList(jobID);
    }


    public Date[] getSubmitTime(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getSubmitTime(jobID);
    }

    public String[] getTag(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getTag(jobID);
    }

    public String[] getApiTag(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getApiTag(jobID);
    }


    /**
     * Returns a two-level array of task IDs as produced by the callee; the overload below also
     * takes a two-dimensional finalStates array and returns one more array level.
     */
    public Uuid[][] getTasks(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getTasks(jobID);
    }

    public Uuid[][][] getTasks(Uuid[] jobID, int[][] finalStates) throws RemoteException, MJSException {
        return fJobAccess.getTasks(jobID, finalStates);
    }

    public String[] getUserName(Uuid[] jobID) throws RemoteException, MJSException {
        return fJobAccess.getUserName(jobID);
    }

    /**
     * Reads the same flag that setRestartWorker writes through the authorised path.
     */
    public boolean[] isRestartWorker(Uuid[] jobID) throws RemoteException, MJSException {
    	return fJobAccess.isRestartWorker(jobID);
    }

    /**
     * Unlike the other setters, this one and setProductList pass no authorisation context.
     */
    public void setMATLABExecutionMode(Uuid[] jobID, int[] matlabExecutionMode) throws RemoteException, MJSException {
        fJobAccess.setMATLABExecutionMode(jobID, matlabExecutionMode);
    }

    public void setProductList(Uuid[] jobID, byte[][] products) throws RemoteException, MJSException
    {
        fJobAccess.setProductList(jobID, products);
    }

}
