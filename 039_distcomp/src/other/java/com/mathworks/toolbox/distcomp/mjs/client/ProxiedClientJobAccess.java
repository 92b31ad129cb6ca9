/*
 * Lets a client read and change jobs by forwarding each call to a JobAccessLocal, returning its
 * result or exception unchanged and adding no logic of its own. Each method takes an array of job
 * Uuids, so several jobs can be read or set in one call, and values travel as arrays alongside
 * them. The authorisation context fixed at construction is sent as the first argument by
 * createTask, submit, most setters and the three LargeData getters. The remaining getters, along
 * with setMATLABExecutionMode and setProductList, send only the Uuids and values. The superclass
 * constructor receives the same delegate and context.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Client side proxy for ClientJobAccess, delegating to a JobAccessLocal.
 */

public class ProxiedClientJobAccess extends ProxiedClientWorkUnitAccess implements ClientJobAccess {

    /**
     * Typed as JobAccessLocal so the job-specific calls below need no cast; the same object is
     * also handed to the superclass constructor.
     */
    private final JobAccessLocal fJobAccess;
    /**
     * Kept here as well as being passed to the superclass, so this class can add it to each
     * forwarded call; it is final, so one context applies for the life of this proxy.
     */
    private final AuthorisationContext fAuthorisationContext;

    /**
     * Package-private, so only code in this package can create instances; this constructor does
     * not check either argument for null.
     */
    ProxiedClientJobAccess(final JobAccessLocal jobAccess,
                           final AuthorisationContext authorisationContext) {
        super(jobAccess, authorisationContext);
        fJobAccess = jobAccess;
        fAuthorisationContext = authorisationContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid[] createTask(final Uuid[] uuid, final TaskInfo[] taskInfo) throws RemoteException, MJSException {
        // The returned task Uuids come straight from the delegate; submit below takes a Uuid[][]
        // of task Uuids alongside the job Uuids.
        return fJobAccess.createTask(fAuthorisationContext, uuid, taskInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getFileDepData(final Uuid[] uuid) throws RemoteException, MJSException {
        // One of three getters that pass the authorisation context, the others being
        // getJobScopeData and getAttachedFilePaths; all three return LargeData arrays.
        return fJobAccess.getFileDepData(fAuthorisationContext, uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getJobScopeData(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getJobScopeData(fAuthorisationContext, uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getAttachedFilePaths(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getAttachedFilePaths(fAuthorisationContext, uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthorisedUsers(final Uuid[] uuid, final String[][] authorisedUsers) throws RemoteException, MJSException {
        // From here down to submit, every setter forwards the context first, then the job Uuids,
        // then the value array, matching the delegate's parameter order.
        fJobAccess.setAuthorisedUsers(fAuthorisationContext, uuid, authorisedUsers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoAttachFiles(final Uuid[] uuid, final boolean[] autoAttachFiles) throws RemoteException, MJSException {
        fJobAccess.setAutoAttachFiles(fAuthorisationContext, uuid, autoAttachFiles);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFileDepData(final Uuid[] uuid, final LargeData[] data) throws RemoteException, MJSException {
        fJobAccess.setFileDepData(fAuthorisationContext, uuid, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFileDepPathList(final Uuid[] uuid, final String[][] fileDepPathLists) throws RemoteException, MJSException {
        fJobAccess.setFileDepPathList(fAuthorisationContext, uuid, fileDepPathLists);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoAttachedFileList(final Uuid[] uuid, final String[][] autoAttachedFileList) throws RemoteException, MJSException {
        fJobAccess.setAutoAttachedFileList(fAuthorisationContext, uuid, autoAttachedFileList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setJobScopeData(final Uuid[] uuid, final LargeData[] data) throws RemoteException, MJSException {
        fJobAccess.setJobScopeData(fAuthorisationContext, uuid, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAttachedFilePaths(final Uuid[] uuid, final LargeData[] attachedFileDataList) throws RemoteException, MJSException {
        fJobAccess.setAttachedFilePaths(fAuthorisationContext, uuid, attachedFileDataList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMaxWorkers(final Uuid[] uuid, final int[] maxWorkers) throws RemoteException, MJSException {
        fJobAccess.setMaxWorkers(fAuthorisationContext, uuid, maxWorkers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMinWorkers(final Uuid[] uuid, final int[] minWorkers) throws RemoteException, MJSException {
        fJobAccess.setMinWorkers(fAuthorisationContext, uuid, minWorkers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNumThreads(final Uuid[] uuid, final int[] numThreads) throws RemoteException, MJSException {
        fJobAccess.setNumThreads(fAuthorisationContext, uuid, numThreads);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPathList(final Uuid[] uuid, final String[][] pathList) throws RemoteException, MJSException {
        fJobAccess.setPathList(fAuthorisationContext, uuid, pathList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRestartWorker(final Uuid[] uuid, final boolean[] restartWorker) throws RemoteException, MJSException {
        fJobAccess.setRestartWorker(fAuthorisationContext, uuid, restartWorker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTag(final Uuid[] uuid, final String[] tag) throws RemoteException, MJSException {
        fJobAccess.setTag(fAuthorisationContext, uuid, tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setApiTag(final Uuid[] uuid, final String[] apiTag) throws RemoteException, MJSException {
        fJobAccess.setApiTag(fAuthorisationContext, uuid, apiTag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserName(final Uuid[] uuid, final String[] userName) throws RemoteException, MJSException {
        fJobAccess.setUserName(fAuthorisationContext, uuid, userName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submit(final Uuid[] uuid, final Uuid[][] taskUuids) throws RemoteException, MJSException {
        // The Uuid[][] of task Uuids is passed on as given; its length is not checked here against
        // the job Uuid array.
        fJobAccess.submit(fAuthorisationContext, uuid, taskUuids);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getAuthorisedUsers(final Uuid[] uuid) throws RemoteException, MJSException {
        // Getters from here on forward only the Uuids; no authorisation context is passed for
        // these reads.
        return fJobAccess.getAuthorisedUsers(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] getAutoAttachFiles(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getAutoAttachFiles(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getFileDepPathList(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getFileDepPathList(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getAutoAttachedFileList(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getAutoAttachedFileList(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getMATLABExecutionMode(final Uuid[] uuid) throws RemoteException, MJSException {
        // The execution modes are plain ints whose meaning is set by the delegate, not by this
        // proxy.
        return fJobAccess.getMATLABExecutionMode(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getMaxWorkers(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getMaxWorkers(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getMinWorkers(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getMinWorkers(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getNumThreads(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getNumThreads(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getPathList(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getPathList(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[][] getProductList(final Uuid[] uuid) throws RemoteException, MJSException {
        // The product list comes back as raw bytes and is handed over without being decoded here;
        // setProductList below accepts the same byte[][] shape.
        return fJobAccess.getProductList(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date[] getSubmitTime(final Uuid[] uuid) throws RemoteException, MJSException {
        // The Date objects are returned as the delegate gives them; this class makes no copy.
        return fJobAccess.getSubmitTime(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getTag(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getTag(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getApiTag(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getApiTag(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid[][] getTasks(final Uuid[] uuid) throws RemoteException, MJSException {
        // The task Uuids are whatever the delegate returns; this proxy holds no task list of its
        // own.
        return fJobAccess.getTasks(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getUserName(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.getUserName(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getMATLABRelease(final Uuid[] uuid) throws MJSException, RemoteException {
        return fJobAccess.getMATLABRelease(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] isRestartWorker(final Uuid[] uuid) throws RemoteException, MJSException {
        return fJobAccess.isRestartWorker(uuid);
    }

    /**
     * Unlike the earlier setters, this one passes only the Uuids and modes, with no authorisation
     * context; getMATLABExecutionMode reads back from the same delegate.
     */
    @Override
    public void setMATLABExecutionMode(final Uuid[] uuids, final int[] matlabExecutionModes) throws RemoteException, MJSException {
        fJobAccess.setMATLABExecutionMode(uuids, matlabExecutionModes);
    }

    /**
     * Like setMATLABExecutionMode, this forwards without the context, and takes products in the
     * byte[][] form that getProductList returns.
     */
    @Override
    public void setProductList(final Uuid[] uuids, final byte[][] products) throws RemoteException, MJSException {
        fJobAccess.setProductList(uuids, products);
    }

}
