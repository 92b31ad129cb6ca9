/*
 * Client-side proxy that forwards every TaskAccessLocal call to a TaskAccessRemote obtained from
 * getRemoteObject, wrapped in retry helpers from WorkUnitAccessProxy. Plain reads use
 * getWithRetry, large-data reads use getLargeDataWithRetry or getLargeDataWithAuthAndRetry, small
 * writes use invokeWithAuthAndRetry, and writes that carry LargeData use
 * setLargeDataWithAuthAndRetry. For command window output it wraps each local InputStream in an
 * exported ReadableRemoteStreamImpl and records it by stream identifier, so that removal can close
 * it later. The exporter factory and the stream map are transient and per instance, so a
 * deserialized copy starts without them and needs initRemoteInputStreamExporterFactory before it
 * can add streams.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.remoteio.ReadableRemoteStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteInputStream;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import net.jini.id.Uuid;

public class TaskAccessProxy extends WorkUnitAccessProxy implements TaskAccessLocal {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is null on every deserialized copy until
     * initRemoteInputStreamExporterFactory sets it; the stream map below is likewise transient and
     * is created lazily by getExportedStreams.
     */
    private transient ExporterFactory fRemoteInputStreamExporterFactory = null;
    //The proxy for TaskAccessRemote should keep references to all of the remote streams and the remote stream implementations are keyed by taskCWOStreamIdentifier that they are associated with.
    private transient Map<TaskCWOStreamIdentifier, Pair<RemoteInputStream, ReadableRemoteStreamImpl>> fExportedStreams = null;

    /**
     * jobManager is dereferenced here to supply its remote auth to the superclass, so it must be
     * non-null; the same job manager is later used to refresh the proxy and to register with the
     * peer session factory.
     */
    public TaskAccessProxy(TaskAccessRemote taskAccessRemote,
                           long randomVersionNumber,
                           JobManagerLocal jobManager) throws DistcompProxy.SerializeProxyException {
        super(taskAccessRemote, randomVersionNumber, jobManager, jobManager.getRemoteAuth());
    }

    /**
     * Adds a stream to the given task
     * 
     * @param taskCWOStreamIDs
     * @param streams
     * @throws MJSException
     * @throws RemoteException
     */
    public void addCommandWindowOutputStreamToTask(final TaskCWOStreamIdentifier[] taskCWOStreamIDs, final InputStream[] streams) throws MJSException, RemoteException {
        /*
         * Construct the remote streams.
         * The streams passed to us are nominally in the same JVM as the MJS machinery, so (correctly) not serializable.
         * We create ancillary remote streams which can be passed to MJS machinery.
         * The remote streams are exported using the remoteInputStreamExporterFactory that we've been supplied with.
         * The exported remote streams are stored in a map keyed by the streamIDs. We use them to unexport streams we've later finished with. 
         */
        final InputStream[] remoteStreams = new InputStream[streams.length];
        // Streams and identifiers are matched by index, so taskCWOStreamIDs must be at least as
        // long as streams; each stream gets a fresh exporter, and if no factory was set the first
        // iteration throws before anything is exported.
        for (int i = 0; i < streams.length; i++) {
            // Exporting for remote access requires ReadableRemoteStreams
            final ReadableRemoteStreamImpl readableRemoteStream = new ReadableRemoteStreamImpl(streams[i], getRemoteInputStreamExporterFactory().createExporter());
            // This is the RemoteInputStream that wraps the exported ReadableRemoteStream. We pass this to the WorkUnitAccess object. 
            final RemoteInputStream remoteInputStream = new RemoteInputStream(readableRemoteStream.export());
            // Keeping both objects lets removeCommandWindowOutputStreamFromTask close the exported
            // side; put on an existing identifier replaces the earlier pair.
            getExportedStreams().put(taskCWOStreamIDs[i], new Pair<RemoteInputStream, ReadableRemoteStreamImpl>(remoteInputStream, readableRemoteStream));
            remoteStreams[i] = remoteInputStream;
        }
        
        // The remote side is called only after all streams are exported and recorded, and it
        // receives the serializable RemoteInputStream wrappers, not the caller's streams.
        invokeWithRetry( () -> getRemoteObject().addCommandWindowOutputStreamToTask(taskCWOStreamIDs, remoteStreams) );
    }

    /**
     * Removes input stream (specified by ID) from the task specified by id
     * 
     * @param taskCWOStreamIDs
     * @throws MJSException 
     */
    public void removeCommandWindowOutputStreamFromTask(final TaskCWOStreamIdentifier[] taskCWOStreamIDs) throws MJSException, RemoteException {
        // Each identifier must have been added through this same proxy instance, since the map
        // lookup is dereferenced without a null check.
        for (TaskCWOStreamIdentifier taskCWOStreamID : taskCWOStreamIDs) {
            final ReadableRemoteStreamImpl exportedStream = getExportedStreams().get(taskCWOStreamID).getSecond();
            try {
                // Since this closes the stream and unexports the remote streams we must remember this and not attempt to do so again.
                exportedStream.close();
            } catch(IOException e) {
                // A failed close is only logged: the entry is still removed and the remote call
                // still goes ahead.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to close and unexport ReadableRemoteStreamImpl: ", e);
            }
            getExportedStreams().remove(taskCWOStreamID);
        }
        
        // The remote side is told to drop the streams only after every local exported stream has
        // been closed and forgotten.
        invokeWithRetry(() -> getRemoteObject().removeCommandWindowOutputStreamFromTask(taskCWOStreamIDs) );
    }

    /**
     * Notifies the service that the stream for the given taskCWOStreamIdentifier
     * now has bytes available.
     * 
     * @param taskCWOStreamIdentifier
     * @throws MJSException 
     * @throws RemoteException
     */
    public void notifyBytesAvailable(final TaskCWOStreamIdentifier taskCWOStreamIdentifier) throws MJSException, RemoteException {
        // Forwards with retry only; the local stream map is not consulted.
        invokeWithRetry( () -> getRemoteObject().notifyBytesAvailable(taskCWOStreamIdentifier) );
    }


    /** @inheritDoc */
    public synchronized void initRemoteInputStreamExporterFactory(ExporterFactory exporterFactory) {
        // Synchronized like the getter, so a factory set on one thread is visible to the thread
        // that later exports streams.
        fRemoteInputStreamExporterFactory = exporterFactory;
    }

    /**
     * Throws instead of returning null, so a missing factory surfaces as a WorkUnitException to
     * the caller of addCommandWindowOutputStreamToTask.
     */
    private synchronized ExporterFactory getRemoteInputStreamExporterFactory() throws NullExporterFactoryException {
        if (fRemoteInputStreamExporterFactory == null) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "RemoteInputStreamFactory was null in TaskAccessProxy, client was not configured correctly");
            throw new NullExporterFactoryException();
        } else {
            return fRemoteInputStreamExporterFactory;
        }
    }

    /**
     * Both the plain and the localized message resolve to the same mjs.NullExporterFactory message
     * ID.
     */
    private static class NullExporterFactoryException extends WorkUnitException {

        private static final long serialVersionUID = 1L;

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.NullExporterFactory();
        }
    
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.NullExporterFactory();
        }
    }

    /**
     * Created on first use because the transient field is null after deserialization; the lock
     * ensures one map per instance, and ConcurrentHashMap lets callers use it after the lock is
     * released.
     */
    private synchronized Map<TaskCWOStreamIdentifier, Pair<RemoteInputStream, ReadableRemoteStreamImpl>> getExportedStreams() {
        if (fExportedStreams == null) { // NOSONAR as this is an optimized synchronized
            fExportedStreams = new ConcurrentHashMap<TaskCWOStreamIdentifier, Pair<RemoteInputStream, ReadableRemoteStreamImpl>>();
        }
        return fExportedStreams;
    }

    /**
     * Each plain getter passes the id array through unchanged, so the result's length and order
     * are whatever the remote object returns.
     */
    public String[][] getAutoAttachedFileList(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getAutoAttachedFileList(uuids) );
    }

    public boolean[] getCaptureCommandWindowOutput(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getCaptureCommandWindowOutput(uuids) );
    }

    public int[] getNumOutArgs(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getNumOutArgs(uuids) );
    }

    public byte[][] getErrorStruct(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getErrorStruct(uuids) );
    }

    public String[] getErrorMessage(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getErrorMessage(uuids) );
    }

    public String[] getErrorIdentifier(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getErrorIdentifier(uuids) );
    }

    public Worker[] getWorker(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getWorker(uuids) );
    }

    public WorkerProperties[] getWorkerProperties(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getWorkerProperties(uuids) );
    }

    public Uuid[] getJob(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getJob(uuids) );
    }

    public int[] getMaximumNumberOfRetries(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getMaximumNumberOfRetries(uuids) );
    }

    public int[] getAttemptedNumberOfRetries(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getAttemptedNumberOfRetries(uuids) );
    }

    public ParallelPortInfo[] getParallelPortInfo(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getParallelPortInfo(uuids) );
    }

    public String[] getMLFunctionName(final Uuid[] uuids) throws RemoteException, MJSException {
        return getWithRetry( () -> getRemoteObject().getMLFunctionName(uuids) );
    }


    /* Data */

    /** {@inheritDoc} */
    public TaskInfo[][] getFailedAttemptInformation(AuthorisationContext authorisationContext, final Uuid[] uuids) throws RemoteException, MJSException {
        // The AtomicReference carries the TaskInfo array out of the lambda, whose return value can
        // only be the LargeData to transfer.
        final AtomicReference<TaskInfo[][]> failedTaskAttemptInfo = new AtomicReference<TaskInfo[][]>();
        // The reference is set inside the lambda, so it always holds the array from the lambda's
        // latest run, in step with the items the helper returns.
        final LargeData[] allDataItems = getLargeDataWithAuthAndRetry(authorisationContext, (store, auth) -> {
            failedTaskAttemptInfo.set(getRemoteObject().getFailedAttemptInformation2(store, uuids, auth));
            final List<LargeData> allLargeDataItems = new ArrayList<LargeData>();
            TaskInfo[][] failedAttempts = failedTaskAttemptInfo.get();
            // Items are flattened in nesting order as command window output then warnings per
            // attempt; with tasks having 1 and 2 failed attempts the list is cwo0, warn0, cwo1,
            // warn1, cwo2, warn2.
            for (int i = 0; i < failedAttempts.length; i++) {
                for (TaskInfo taskAttemptInfo : failedAttempts[i]) {
                    allLargeDataItems.add(taskAttemptInfo.getCommandWindowOutput());
                    allLargeDataItems.add(taskAttemptInfo.getWarnings());
                }
            }
            return allLargeDataItems.toArray(new LargeData[0]);
        });
        // Walks the same nesting in the same order and takes two items per attempt, so in the
        // example above indexes 0 and 1 go to the first attempt, 2 and 3 to the next, 4 and 5 to
        // the last.
        int i = 0;
        for (TaskInfo[] failedAttempts : failedTaskAttemptInfo.get()) {
            for (TaskInfo taskAttemptInformation : failedAttempts) {
                taskAttemptInformation.setCommandWindowOutput(allDataItems[i++]);
                taskAttemptInformation.setWarnings(allDataItems[i++]);
            }
        }
        return failedTaskAttemptInfo.get();
    }

    /** {@inheritDoc} */
    public LargeData[] getCommandWindowOutput(final AuthorisationContext authorisationContext, final Uuid[] uuids) throws RemoteException, MJSException {
        // The helper supplies the store and authorisation values that each remote LargeData getter
        // needs.
        return getLargeDataWithAuthAndRetry(authorisationContext, (store, auth) -> getRemoteObject().getCommandWindowOutput(store, uuids, auth));
    }

    /** {@inheritDoc} */
    public LargeData[] getInputData(final AuthorisationContext authorisationContext, final Uuid[] uuids) throws RemoteException, MJSException {
        return getLargeDataWithAuthAndRetry(authorisationContext, (store, auth) -> getRemoteObject().getInputData(store, uuids, auth));
    }

    /** {@inheritDoc} */
    public LargeData[] getMLFunction(final AuthorisationContext authorisationContext, final Uuid[] uuids) throws RemoteException, MJSException {
        return getLargeDataWithAuthAndRetry(authorisationContext, (store, auth) -> getRemoteObject().getMLFunction(store, uuids, auth));
    }

    /** {@inheritDoc} */
    public LargeData[] getOutputData(final AuthorisationContext authorisationContext, final Uuid[] uuids) throws RemoteException, MJSException {
        return getLargeDataWithAuthAndRetry(authorisationContext, (store, auth) -> getRemoteObject().getOutputData(store, uuids, auth));
    }

    /** {@inheritDoc} */
    public LargeData[] getWarnings(final Uuid[] uuids) throws RemoteException, MJSException {
        // Uses the helper variant without authorisation, to match the interface's signature for
        // warnings.
        return getLargeDataWithRetry((store) -> getRemoteObject().getWarnings(store, uuids));
    }


    /* Override to use Task specific getWorkUnitInfo method */

    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] uuids) throws RemoteException, MJSException {
        // Calls the remote getWorkUnitInfoSmallItems2 rather than the base method name.
        return getWithRetry( () -> getRemoteObject().getWorkUnitInfoSmallItems2(uuids) );
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfo(AuthorisationContext authorisationContext, final Uuid[] uuids) throws RemoteException, MJSException {
        // Same capture-and-restore pattern as getFailedAttemptInformation, except that
        // WorkUnitInfo does the flattening and the write-back.
        final AtomicReference<WorkUnitInfo[]> workUnitInfoHolder = new AtomicReference<WorkUnitInfo[]>();
        final LargeData[] workUnitConsolidatedLargeData =
            getLargeDataWithAuthAndRetry(authorisationContext, (store, auth) -> {
                workUnitInfoHolder.set(getRemoteObject().getWorkUnitInfo2(store, uuids, auth));
                return WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfoHolder.get());
            });
        // Puts the transferred LargeData back into the captured infos before they are returned.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfoHolder.get(), workUnitConsolidatedLargeData);
        return workUnitInfoHolder.get();
    }

    /* Setters */
    public void setAutoAttachedFileList(AuthorisationContext authorisationContext, final Uuid[] ids, final String[][] autoAttachedFileList) throws RemoteException, MJSException {
        // Small setters hand the authorisation value s from the helper to the remote setter
        // alongside ids and values.
        invokeWithAuthAndRetry(authorisationContext, s -> getRemoteObject().setAutoAttachedFileList(ids, autoAttachedFileList, s) );
    }

    public void setCaptureCommandWindowOutput(AuthorisationContext authorisationContext, final Uuid[] ids, final boolean[] captureCommandWindowOutput) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authorisationContext, s -> getRemoteObject().setCaptureCommandWindowOutput(ids, captureCommandWindowOutput, s) );
    }

    public void setInputData(final AuthorisationContext authorisationContext, final Uuid[] taskIDs, final LargeData[] datas) throws RemoteException, MJSException {
        // The remote call gets ds, the array the helper supplies, not the caller's datas.
        setLargeDataWithAuthAndRetry(authorisationContext, datas, (ds,auth) -> getRemoteObject().setInputData(taskIDs, ds, auth));
    }

    public void setMLFunctionName(AuthorisationContext authorisationContext, final Uuid[] uuids, final String[] names) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authorisationContext, s -> getRemoteObject().setMLFunctionName(uuids, names, s) );
    }

    public void setMLFunction(final AuthorisationContext authorisationContext, final Uuid[] taskIDs, final LargeData[] datas) throws RemoteException, MJSException {
        setLargeDataWithAuthAndRetry(authorisationContext, datas, (ds,auth) -> getRemoteObject().setMLFunction(taskIDs, ds, auth));
    }

    public void setMaximumNumberOfRetries(AuthorisationContext authorisationContext, final Uuid[] uuids, final int[] maximumNumberOfRetries) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authorisationContext, s -> getRemoteObject().setMaximumNumberOfRetries(uuids, maximumNumberOfRetries, s) );
    }

    public void setParallelPortInfo(AuthorisationContext authorisationContext, final Uuid[] uuids, final ParallelPortInfo[] parallelPortInfos) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authorisationContext, s -> getRemoteObject().setParallelPortInfo(uuids, parallelPortInfos, s) );
    }

    public void setNumOutArgs(AuthorisationContext authorisationContext, final Uuid[] uuids, final int[] numOutArgs) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authorisationContext, s -> getRemoteObject().setNumOutArgs(uuids, numOutArgs, s) );
    }

    /* Output */
    public void submitResult(AuthorisationContext authorisationContext,
                             final Uuid taskID,
                             final TaskAttemptIdentifier attemptIdentifier,
                             final LargeData outputData,
                             final byte[] errorStruct,
                             final String errorMessage,
                             final String errorIdentifier,
                             final LargeData commandWindowOutput,
                             final LargeData warnings) throws RemoteException, MJSException {
        // The three LargeData arguments are bundled so the helper can transfer them together; the
        // lambda unpacks them by position, with 0 as output, 1 as command window output and 2 as
        // warnings, so this order must match.
        setLargeDataWithAuthAndRetry(authorisationContext,
                                     new LargeData[] { outputData, commandWindowOutput, warnings },
                                     (d,a) -> getRemoteObject().submitResult(taskID, attemptIdentifier, d[0], errorStruct, errorMessage,
                                                                               errorIdentifier, d[1], d[2], a) );
    }

    @Override
    protected void updateDistcompProxy() throws RemoteException, MJSException {
        // Refreshes the serialized proxy from the job manager's current TaskAccess, which the cast
        // requires to be a TaskAccessProxy.
        setSerializedProxy(((TaskAccessProxy) fJobManager.getTaskAccess()).getSerializedProxy());
    }

    private TaskAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Registers with the peer session factory on every call, before the serialized proxy is
        // read back as the remote object.
        fJobManager.registerWithPeerSessionFactory();
        return (TaskAccessRemote) getSerializedProxy();
    }
}
