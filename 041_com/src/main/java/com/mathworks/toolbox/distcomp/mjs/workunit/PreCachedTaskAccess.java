/*
 * Serves queries about one task from values captured at construction and forwards everything else
 * to an underlying TaskAccessLocal. The owner builds it with the task's ID, number and cached
 * data, then calls setUnderlyingTaskAccess, which also sets the delegate used by the work-unit
 * methods of PreCachedWorkUnitAccess, and may call setWorker. A getter answers from the cache only
 * when the request names exactly the cached task ID, and for the two data items only when that
 * item is non-null. Every other request goes to the delegate, including one that lists the cached
 * ID together with others. Setters always delegate and never change the cached fields.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

import java.io.InputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Final, so the cache test and forwarding rules below cannot be overridden; it is serializable
 * through its base class.
 */
public final class PreCachedTaskAccess extends PreCachedWorkUnitAccess implements TaskAccessLocal {
    
    private static final long serialVersionUID = 0L;
    
    /**
     * Same object as the base class delegate. It is null until setUnderlyingTaskAccess runs, so
     * any forwarding call made before then throws NullPointerException. It is volatile so a
     * delegate set on one thread is seen by calls on another.
     */
    private volatile TaskAccessLocal fTaskAccess;
    /**
     * Returned by the cached branch of getWorker(Uuid[]); holds whatever setWorker last stored, or
     * null if setWorker was never called.
     */
    private volatile Worker fWorker;
    
    /**
     * The task properties are captured once at construction and are final. Setters called through
     * this object forward to the delegate but leave these cached answers unchanged.
     */
    private final boolean fCaptureCommandWindowOutput;
    /**
     * May be null, in which case getMLFunction falls through to the delegate even for the cached
     * ID.
     */
    private final ByteArrayItem fMLFunction;
    private final int fNumOutArgs;
    /**
     * May be null, in which case getInputData is answered by the delegate instead of the cache.
     */
    private final ByteArrayItem fInputData;
    
    public PreCachedTaskAccess(final Uuid id, final long num,
            final boolean captureCommandWindowOutput, final ByteArrayItem mlFunctionItem,
            final int numOutArgs, final ByteArrayItem positionedArgumentInputDataItem) {
        super(id, num);
        
        fCaptureCommandWindowOutput = captureCommandWindowOutput;
        fMLFunction = mlFunctionItem;
        fNumOutArgs = numOutArgs;
        fInputData = positionedArgumentInputDataItem;
    }
    
    /**
     * Package-private. Hands the same delegate to the base class, so work-unit calls such as
     * getName and task calls such as getOutputData reach one object. It must run before any
     * request that misses the cache.
     */
    void setUnderlyingTaskAccess(final TaskAccessLocal taskAccess) {
        super.setUnderlyingWorkUnitAccess(taskAccess);
        fTaskAccess = taskAccess;
    }
    
    public void setWorker(final Worker worker) {
        fWorker = worker;
    }
    
    public Worker getWorker() {
        return fWorker;
    }
    
    
// =================================================================================================
// Methods whose results can be supplied from pre-cached data
// (after checking that the requested tasks match the one associated with the cached data)
// =================================================================================================
    
    @Override
    public boolean[] getCaptureCommandWindowOutput(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        // The single-element result matches the single ID that isCached requires. For example,
        // {cachedID} gets {flag}, while {cachedID, otherID} is forwarded and the delegate answers
        // for both.
        if (isCached(taskIDs)) {
            return new boolean[]{fCaptureCommandWindowOutput};
        } else {
            return fTaskAccess.getCaptureCommandWindowOutput(taskIDs);
        }
    }
    
    @Override
    public LargeData[] getMLFunction(final AuthorisationContext context, final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        // The two-argument isCached also requires the cached item to be non-null, so a task built
        // without function data is served by the delegate.
        if (isCached(taskIDs, fMLFunction)) {
        	// Wraps the cached byte array item as LargeData through ByteBufferItem.create; a new
        	// result array is built on each call.
        	return new LargeData[] { 
        			ByteBufferItem.create(fMLFunction) };
        } else {
            return fTaskAccess.getMLFunction(context, taskIDs);
        }
    }
    
    @Override
    public int[] getNumOutArgs(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        if (isCached(taskIDs)) {
            return new int[]{fNumOutArgs};
        } else {
            return fTaskAccess.getNumOutArgs(taskIDs);
        }
    }
    
    @Override
    public LargeData[] getInputData(final AuthorisationContext context, final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        // Same rule as getMLFunction: served from cache only for exactly the cached ID and a
        // non-null input data item.
        if (isCached(taskIDs, fInputData)) {
        	return new LargeData[] { 
        			ByteBufferItem.create(fInputData) };
        } else {
            return fTaskAccess.getInputData(context, taskIDs);
        }
    }
    
    @Override
    public Worker[] getWorker(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        // Unlike the data getters there is no null check, so the cached branch returns setWorker's
        // last value as it stands.
        if (isCached(taskIDs)) {
            return new Worker[]{fWorker};
        } else {
            return fTaskAccess.getWorker(taskIDs);
        }
    }
    
    
// =================================================================================================
// Methods which are not implemented using pre-cached results (and therefore delegate to the secondary 
// implementation, fTaskAccess)
// =================================================================================================
    
    @Override
    public LargeData[] getCommandWindowOutput(final AuthorisationContext context,
            final Uuid[] taskIDs) throws RemoteException, MJSException {
        // From here on every method forwards unchanged to fTaskAccess, with no cache test,
        // whatever IDs are passed.
        return fTaskAccess.getCommandWindowOutput(context, taskIDs);
    }
    
    @Override
    public TaskInfo[][] getFailedAttemptInformation(
            final AuthorisationContext authorisationContext,
            final Uuid[] taskIDs) throws RemoteException, MJSException {
        return fTaskAccess.getFailedAttemptInformation(authorisationContext, taskIDs);
    }
    
    @Override
    public LargeData[] getOutputData(final AuthorisationContext context,
            final Uuid[] taskIDs) throws RemoteException, MJSException {
        return fTaskAccess.getOutputData(context, taskIDs);
    }
    
    @Override
    public void setAutoAttachedFileList(final AuthorisationContext context,
            final Uuid[] taskIDs, final String[][] autoAttachedFiles)
            throws RemoteException, MJSException {
        fTaskAccess.setAutoAttachedFileList(context, taskIDs, autoAttachedFiles);
    }
    
    @Override
    public void setCaptureCommandWindowOutput(final AuthorisationContext context,
            final Uuid[] taskIDs, final boolean[] captureCommandWindowOutput)
            throws RemoteException, MJSException {
        // Forwards the new flags but does not refresh fCaptureCommandWindowOutput, so a later
        // getCaptureCommandWindowOutput for the cached ID still returns the constructor value.
        fTaskAccess.setCaptureCommandWindowOutput(context, taskIDs, captureCommandWindowOutput);
    }
    
    @Override
    public void setInputData(final AuthorisationContext context,
            final Uuid[] taskIDs, final LargeData[] positionedArgumentInputData)
            throws RemoteException, MJSException {
        // The cached fInputData is not replaced, so getInputData for the cached ID keeps returning
        // the constructor's item while that item is non-null.
        fTaskAccess.setInputData(context, taskIDs, positionedArgumentInputData);
    }
    
    @Override
    public void setMLFunctionName(final AuthorisationContext context,
            final Uuid[] taskIDs, final String[] mlFunctionName) throws RemoteException, MJSException {
        fTaskAccess.setMLFunctionName(context, taskIDs, mlFunctionName);
    }
    
    @Override
    public void setMLFunction(final AuthorisationContext context, final Uuid[] taskID, final LargeData[] mlFunction) 
            throws RemoteException, MJSException {
        // Leaves fMLFunction as constructed, so the cached getMLFunction answer does not reflect
        // this call.
        fTaskAccess.setMLFunction(context, taskID, mlFunction);
    }
    
    @Override
    public void setMaximumNumberOfRetries(final AuthorisationContext context,
            final Uuid[] taskIDs, final int[] retries)
            throws RemoteException, MJSException {
        fTaskAccess.setMaximumNumberOfRetries(context, taskIDs, retries);
    }
    
    @Override
    public void setParallelPortInfo(final AuthorisationContext context,
            final Uuid[] taskIDs, final ParallelPortInfo[] parallelPortInfo)
            throws RemoteException, MJSException {
        fTaskAccess.setParallelPortInfo(context, taskIDs, parallelPortInfo);
    }
    
    @Override
    public void setNumOutArgs(final AuthorisationContext context,
            final Uuid[] taskIDs, final int[] numOutArgs)
            throws RemoteException, MJSException {
        // fNumOutArgs is final, so getNumOutArgs for the cached ID keeps returning the constructor
        // value after this call.
        fTaskAccess.setNumOutArgs(context, taskIDs, numOutArgs);
    }
    
    @Override
    public void submitResult(final AuthorisationContext context, final Uuid taskID, final TaskAttemptIdentifier taskAttemptID,
            final LargeData outputData, final byte[] warnings,
            final String errorIdentifier, final String errorMessage, final LargeData errorStruct, final LargeData commandWindowOutput)
            throws RemoteException, MJSException {
        // Takes a single task ID rather than an array and passes all result parts through as
        // given.
        fTaskAccess.submitResult(context, taskID, taskAttemptID, outputData, warnings,
                errorIdentifier, errorMessage, errorStruct, commandWindowOutput);
    }
    
    @Override
    public void initRemoteInputStreamExporterFactory(final ExporterFactory exporterFactory) {
        // Not declared to throw, but it still dereferences fTaskAccess, so it too needs
        // setUnderlyingTaskAccess to have run first.
        fTaskAccess.initRemoteInputStreamExporterFactory(exporterFactory);
    }
    
    @Override
    public String[][] getAutoAttachedFileList(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getAutoAttachedFileList(taskIDs);
    }

    @Override
    public byte[][] getErrorStruct(Uuid taskIDs[]) throws RemoteException,
            MJSException {
        return fTaskAccess.getErrorStruct(taskIDs);
    }
    
    @Override
    public String[] getErrorMessage(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getErrorMessage(taskIDs);
    }

    @Override
    public String[] getErrorIdentifier(Uuid taskIDs[]) throws RemoteException,
            MJSException {
    	return fTaskAccess.getErrorIdentifier(taskIDs);
    }
    
    @Override
    public LargeData[] getWarnings(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getWarnings(taskIDs);
    }
    
    @Override
    public WorkerProperties[] getWorkerProperties(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getWorkerProperties(taskIDs);
    }
    
    @Override
    public Uuid[] getJob(final Uuid[] ids) throws RemoteException, MJSException {
        return fTaskAccess.getJob(ids);
    }
    
    @Override
    public String[] getMLFunctionName(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getMLFunctionName(taskIDs);
    }

    @Override
    public int[] getMaximumNumberOfRetries(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getMaximumNumberOfRetries(taskIDs);
    }
    
    @Override
    public int[] getAttemptedNumberOfRetries(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getAttemptedNumberOfRetries(taskIDs);
    }
    
    @Override
    public ParallelPortInfo[] getParallelPortInfo(final Uuid[] taskIDs)
            throws RemoteException, MJSException {
        return fTaskAccess.getParallelPortInfo(taskIDs);
    }
    
    @Override
    public void removeCommandWindowOutputStreamFromTask(final TaskCWOStreamIdentifier[] streamIDArray)
            throws RemoteException, MJSException {
        fTaskAccess.removeCommandWindowOutputStreamFromTask(streamIDArray);
    }
    
    @Override
    public void addCommandWindowOutputStreamToTask(final TaskCWOStreamIdentifier[] streamIDArray, final InputStream[] exportedStreamArray)
            throws RemoteException, MJSException {
        fTaskAccess.addCommandWindowOutputStreamToTask(streamIDArray, exportedStreamArray);
    }
    
    @Override
    public void notifyBytesAvailable(final TaskCWOStreamIdentifier streamID)
            throws RemoteException, MJSException {
        fTaskAccess.notifyBytesAvailable(streamID);
    }

}
