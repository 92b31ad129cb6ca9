/*
 * Client-side proxy that turns batched job operations into calls on a remote job object. Each call
 * is wrapped in one of the inherited retry helpers. Plain reads and writes go through getWithRetry
 * or invokeWithRetry, and authorised calls go through the *WithAuthAndRetry variants, which hand
 * the lambda a remote auth. The large-data variants also hand the lambda a data store. Inside
 * every lambda, getRemoteObject registers with the job manager's peer session factory and then
 * deserializes the stored proxy. Arguments are parallel arrays indexed by job, and the
 * stream-based key-value methods need their exporter factory set through the matching init method
 * before use.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SerializableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.RemoteCredentialStorer;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.remoteio.ReadableRemoteStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteInputStream;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamProxy;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.spf.StreamBackedTransferableData;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Job proxy class
 */
public class JobAccessProxy extends WorkUnitAccessProxy implements JobAccessLocal {
    private static final long serialVersionUID= 1L;
    
    /**
     * Factory that provides a RemoteInputStream exporter.
     */
    private transient ExporterFactory fRemoteInputStreamExporterFactory = null;
    
    /**
     * Factory that provides a RemoteOutputStream exporter.
     */
    private transient ExporterFactory fRemoteOutputStreamExporterFactory = null;

    /**
     * Takes its remote auth from the job manager at construction, so a proxy built for one job
     * manager authenticates as that manager's client.
     */
    public JobAccessProxy(JobAccessRemote job, long id, JobManagerLocal jobManager) throws DistcompProxy.SerializeProxyException {
        super(job, id, jobManager, jobManager.getRemoteAuth());
    }
    
    /**
     * Synchronized together with the matching getter, so a factory set on one thread is visible to
     * a stream call made on another. The field is transient, so it is null again after
     * deserialization until this is called once more.
     */
    @Override
    public synchronized void initRemoteInputStreamExporterFactory(ExporterFactory exporterFactory) {
        fRemoteInputStreamExporterFactory = exporterFactory;
    }
    
    /**
     * Same contract as the input-stream factory: transient, synchronized, and it must be set
     * before readKeyValueStoreEntry is used.
     */
    @Override
    public synchronized void initRemoteOutputStreamExporterFactory(ExporterFactory exporterFactory) {
        fRemoteOutputStreamExporterFactory = exporterFactory;
    }

    /**
     * Called once per stream inside putKeyValueStoreEntry(InputStream[]). It logs and throws
     * instead of returning null, so a missing factory fails before any remote call is made.
     */
    private synchronized ExporterFactory getRemoteInputStreamExporterFactory() throws NullExporterFactoryException {
        if (fRemoteInputStreamExporterFactory == null) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "RemoteInputStreamFactory was null in JobAccessProxy, client was not configured correctly");
            throw new NullExporterFactoryException();
        }
        return fRemoteInputStreamExporterFactory;
    }
    
    /**
     * Checked the same way for each output stream in readKeyValueStoreEntry, before any proxy is
     * handed to the remote side.
     */
    private synchronized ExporterFactory getRemoteOutputStreamExporterFactory() throws NullExporterFactoryException {
        if (fRemoteOutputStreamExporterFactory == null) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "RemoteOutputStreamFactory was null in JobAccessProxy, client was not configured correctly");
            throw new NullExporterFactoryException();
        }
        return fRemoteOutputStreamExporterFactory;
    }
    
    /**
     * Raised when an exporter factory was never set. The plain and the localized message both use
     * the same message id.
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
     * The helper first receives the large-data items pulled out of infos. The lambda then writes
     * the items it is handed back into the same infos array, so the caller's infos are changed in
     * place before being sent. The result holds the new task ids.
     */
    @Override
    public Uuid[] createTask(AuthorisationContext authContext, Uuid[] jobs, TaskInfo[] infos) throws RemoteException, MJSException {
        // Runs inside the retry helper, so on a retry the infos are rewritten again with that
        // attempt's items before createTask is re-sent.
        return setLargeDataAndGetWithAuthAndRetry(authContext, WorkUnitInfo.getWorkUnitInfoLargeDataItems(infos), (dataStore, remoteAuth) -> {
            WorkUnitInfo.setWorkUnitInfoLargeDataItems(infos, dataStore);
            return getRemoteObject().createTask(jobs, infos, remoteAuth);
        });
    }
    
    /**
     * Reads with no AuthorisationContext use getWithRetry, which supplies no remote auth. The
     * remote call gets only the job ids, and the result has one row per job.
     */
    @Override
    public String[][] getAuthorisedUsers(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getAuthorisedUsers(jobs);
        });
    }

    @Override
    public boolean[] getAutoAddClientPath(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getAutoAddClientPath(jobs);
        });
    }

    @Override
    public boolean[] getAutoAttachFiles(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getAutoAttachFiles(jobs);
        });
    }
    
    @Override
    public LargeData[] getFileDepData(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException {
        // For large-data reads, the helper supplies a data store and the remote auth. The remote
        // side returns LargeData tied to that store rather than the raw bytes inline.
        return getLargeDataWithAuthAndRetry(authContext, (dataStore, remoteAuth) -> {
            return getRemoteObject().getFileDepData(dataStore, jobs, remoteAuth);
        });
    }

    @Override
    public String[][] getFileDepPathList(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getFileDepPathList(jobs);
        });
    }
    
    @Override
    public String[][] getAutoAttachedFileList(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getAutoAttachedFileList(jobs);
        });
    }

    @Override
    public LargeData[] getJobScopeData(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException {
        return getLargeDataWithAuthAndRetry(authContext, (dataStore, remoteAuth) -> {
            return getRemoteObject().getJobScopeData(dataStore, jobs, remoteAuth);
        });
    }

    @Override
    public LargeData[] getAttachedFilePaths(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException {
        return getLargeDataWithAuthAndRetry(authContext, (dataStore, remoteAuth) -> {
            return getRemoteObject().getAttachedFilePaths(dataStore, jobs, remoteAuth);
        });
    }
    
    @Override
    public LargeData[] getMATLABDrivePathMaps(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException {
        return getLargeDataWithAuthAndRetry(authContext, (dataStore, remoteAuth) -> {
            return getRemoteObject().getMATLABDrivePathMaps(dataStore, jobs, remoteAuth);
        });

    }

    @Override
    public int[] getMATLABExecutionMode(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getMATLABExecutionMode(jobs);
        });
    }

    @Override
    public int[] getMaxWorkers(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getMaxWorkers(jobs);
        });
    }

    @Override
    public int[] getMinWorkers(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getMinWorkers(jobs);
        });
    }

    @Override
    public int[] getNumThreads(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getNumThreads(jobs);
        });
    }

    @Override
    public byte[][] getProductList(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getProductList(jobs);
        });
    }
    
    @Override
    public String[][] getPathList(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getPathList(jobs);
        });
    }
    
    @Override
    public int[] getNumPathsToAppend(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getNumPathsToAppend(jobs);
        });
    }

    @Override
    public Date[] getSubmitTime(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getSubmitTime(jobs);
        });
    }

    @Override
    public String[] getTag(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getTag(jobs);
        });
    }
    
    @Override
    public String[] getApiTag(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getApiTag(jobs);
        });
    }
    
    @Override
    public Uuid[][] getTasks(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getTasks(jobs);
        });
    }
    
    @Override
    public Uuid[][][] getTasks(Uuid[] jobs, int[][] indices) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getTasks(jobs, indices);
        });
    }
    
    @Override
    public String[] getUserName(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getUserName(jobs);
        });

    }

    @Override
    public String[] getMATLABRelease(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getMATLABRelease(jobs);
        });
    }
    
    @Override
    public String[][] getEnvironmentVariableNames(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getEnvironmentVariableNames(jobs);
        });
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getWorkUnitInfoSmallItems(jobs);
        });
    }
    
    /**
     * Large-data items arrive through the data store while the rest of each info arrives by value,
     * so both parts must be recombined after the call.
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfo(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException {
        // A lambda cannot assign a local variable, so the fetched infos travel out through this
        // reference. Each attempt overwrites it, so the infos kept are those from the last attempt
        // the helper ran.
        AtomicReference<WorkUnitInfo[]> workUnitInfoData = new AtomicReference<>();
        LargeData[] largeDataItems = getLargeDataWithAuthAndRetry(authContext, (dataStore, remoteAuth) -> {
            workUnitInfoData.set(getRemoteObject().getWorkUnitInfo(dataStore, jobs, remoteAuth));
            // Returns only the large-data parts, so the helper can resolve them as it does for the
            // other LargeData getters.
            return WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfoData.get());
        });
        // Puts the resolved items back into the infos. For example, with two jobs the two infos
        // each get their large-data fields replaced by the resolved entries.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfoData.get(), largeDataItems);
        return workUnitInfoData.get();
    }
    
    @Override
    public boolean[] isRestartWorker(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().isRestartWorker(jobs);
        });
    }
    
    @Override
    public JobStatusData[] getStatusData(Uuid[] jobs) throws RemoteException, MJSException {
        return getWithRetry(() -> {
            return getRemoteObject().getStatusData(jobs);
        });
    }    

    @Override
    public void setAuthorisedUsers(AuthorisationContext authContext, Uuid[] jobs, String[][] users) throws RemoteException, MJSException {
        // A null users argument becomes one empty list per job rather than a null. For example,
        // three jobs give three String[0] rows. The copy is also needed because the lambda can
        // only capture effectively final values.
        final String[][] finalUsers = (users == null) ? new String[jobs.length][0] : users;
        // Writes that take an AuthorisationContext go through invokeWithAuthAndRetry. The lambda
        // returns nothing and receives the remote auth to pass along.
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setAuthorisedUsers(jobs, finalUsers, remoteAuth);
        });
    }

    @Override
    public void setAutoAddClientPath(AuthorisationContext authContext, Uuid[] jobs, boolean[] autoAddClientPath) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setAutoAddClientPath(jobs, autoAddClientPath, remoteAuth);
        });
    }

    @Override
    public void setAutoAttachFiles(AuthorisationContext authContext, Uuid[] jobs, boolean[] autoAttachFiles) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setAutoAttachFiles(jobs, autoAttachFiles, remoteAuth);
        });
    }

    @Override
    public void setFileDepData(AuthorisationContext authContext, Uuid[] jobs, LargeData[] fileDepData) throws RemoteException, MJSException {
        // For large-data writes, the helper stores fileDepData and passes the resulting data store
        // to the remote setter in its place.
        setLargeDataWithAuthAndRetry(authContext, fileDepData, (dataStore, remoteAuth) -> {
            getRemoteObject().setFileDepData(jobs, dataStore, remoteAuth);
        });
    }

    @Override
    public void setFileDepPathList(AuthorisationContext authContext, Uuid[] jobs, String[][] fileDepPathList) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setFileDepPathList(jobs, fileDepPathList, remoteAuth);
        });
    }

    @Override
    public void setAutoAttachedFileList(AuthorisationContext authContext, Uuid[] jobs, String[][] autoAttachedFileList) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setAutoAttachedFileList(jobs, autoAttachedFileList, remoteAuth);
        });
    }

    @Override
    public void setJobScopeData(AuthorisationContext authContext, Uuid[] jobs, LargeData[] jobScopeData) throws RemoteException, MJSException {
        setLargeDataWithAuthAndRetry(authContext, jobScopeData, (dataStore, remoteAuth) -> {
            getRemoteObject().setJobScopeData(jobs, dataStore, remoteAuth);
        });
    }
    
    @Override
    public void setAttachedFilePaths(AuthorisationContext authContext, Uuid[] jobs, LargeData[] attachedFilePaths) throws RemoteException, MJSException {
        setLargeDataWithAuthAndRetry(authContext, attachedFilePaths, (dataStore, remoteAuth) -> {
            getRemoteObject().setAttachedFilePaths(jobs, dataStore, remoteAuth);
        });
    }
    
    @Override
    public void setMATLABDrivePathMaps(AuthorisationContext authContext, Uuid[] jobs, LargeData[] matlabDrivePathMaps) throws RemoteException, MJSException {
        setLargeDataWithAuthAndRetry(authContext, matlabDrivePathMaps, (dataStore, remoteAuth) -> {
            getRemoteObject().setMATLABDrivePathMaps(jobs, dataStore, remoteAuth);
        });

    }

    @Override
    public void setMATLABExecutionMode(Uuid[] jobs, int[] executionMode) throws RemoteException, MJSException {
        // Takes no AuthorisationContext, so it uses invokeWithRetry and the remote setter gets no
        // remote auth. setProductList does the same.
        invokeWithRetry(() -> {
            getRemoteObject().setMATLABExecutionMode(jobs, executionMode);
        });
    }

    @Override
    public void setMaxWorkers(AuthorisationContext authContext, Uuid[] jobs, int[] maxWorkers) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setMaxWorkers(jobs, maxWorkers, remoteAuth);
        });
    }

    @Override
    public void setMinWorkers(AuthorisationContext authContext, Uuid[] jobs, int[] minWorkers) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setMinWorkers(jobs, minWorkers, remoteAuth);
        });
    }

    @Override
    public void setNumThreads(AuthorisationContext authContext, Uuid[] jobs, int[] numthreads) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setNumThreads(jobs, numthreads, remoteAuth);
        });
    }
    
    @Override
    public void setPathList(AuthorisationContext authContext, Uuid[] jobs, String[][] pathList) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setPathList(jobs, pathList, remoteAuth);
        });
    }
    
    @Override
    public void setNumPathsToAppend(AuthorisationContext authContext, Uuid[] jobs, int[] numPathsToAppend) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setNumPathsToAppend(jobs, numPathsToAppend, remoteAuth);
        });
    }

    @Override
    public void setProductList(Uuid[] jobs, byte[][] productList) throws RemoteException, MJSException {
        invokeWithRetry(() -> {
            getRemoteObject().setProductList(jobs, productList);
        });
    }

    @Override
    public void setRestartWorker(AuthorisationContext authContext, Uuid[] jobs, boolean[] restartWorker) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setRestartWorker(jobs, restartWorker, remoteAuth);
        });
    }
    
    @Override
    public void setTag(AuthorisationContext authContext, Uuid[] jobs, String[] tag) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setTag(jobs, tag, remoteAuth);            
        });
    }
    
    @Override
    public void setApiTag(AuthorisationContext authContext, Uuid[] jobs, String[] apiTag) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setApiTag(jobs, apiTag, remoteAuth);
        });
    }
    
    @Override
    public void setUserName(AuthorisationContext authContext, Uuid[] jobs, String[] userName) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setUserName(jobs, userName, remoteAuth);            
        });
    }

    @Override
    public void setEnvironmentVariableNames(AuthorisationContext authContext, Uuid[] jobs, String[][] environmentVariableNames) throws RemoteException, MJSException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().setEnvironmentVariableNames(jobs, environmentVariableNames, remoteAuth);            
        });
    }

    @Override
    public void setEnvironmentVariableValues(AuthorisationContext authContext, Uuid[] jobs, Serializable[] environmentVariableValues) throws RemoteException, MJSException {
        // Try-with-resources closes the storer only after the remote update below has returned.
        // The storer's proxy is therefore usable only for the duration of that call.
        try (RemoteCredentialStorer remoteCredentialStorer = new RemoteCredentialStorer(fJobManager.getCredentialProviderExporterFactory())) {
            // One credential is built per job, read by index, so environmentVariableValues must be
            // at least as long as jobs. A shorter array throws ArrayIndexOutOfBoundsException
            // partway through, after earlier entries were already stored.
            for (int i = 0; i < jobs.length; ++i) {
                // Stored against the job's identity, as it is a job-only credential.
                UserCredentials credentialsUser = new UserCredentials(new UserIdentity(jobs[i].toString()));
                
                // This marks the object as being a job-only credential (as opposed to auth credential)
                SerializableCredentials serializableCredential =
                    new SerializableCredentials(authContext.getCurrentUser(), environmentVariableValues[i]);
                // Stored under the ENVIRONMENT_VARIABLES role and wrapped with the calling user
                // from authContext, alongside the value for this job.
                credentialsUser.putCredentialsForRole(CredentialRole.ENVIRONMENT_VARIABLES, serializableCredential);

                // Each job's credential goes into the storer locally. No network traffic to the
                // job happens until the single update call below.
                remoteCredentialStorer.putCredentialsInCredentialStore(credentialsUser);
            }
            
            // A single remote call covers all jobs. It passes the storer's proxy, which the remote
            // side presumably uses to fetch the stored values.
            invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
                getRemoteObject().updateJobCredentials(jobs, remoteCredentialStorer.getProxy(), remoteAuth);
            });
        }
    }
    
    @Override
    public void submit(AuthorisationContext authContext, Uuid[] jobs, Uuid[][] dependentJobs) throws RemoteException, MJSException {
        // A null dependentJobs becomes one null row per job, not an empty array as in
        // setAuthorisedUsers. For example, two jobs give {null, null}.
        final Uuid[][] finalDependentJobs = (dependentJobs == null) ? new Uuid[jobs.length][] : dependentJobs;
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().submit(jobs, finalDependentJobs, remoteAuth);
        });
    }
    
    @Override
    public void putKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys, LargeData[] values) throws MJSException, RemoteException {
        // This overload takes LargeData and sends it through the data-store helper. The
        // InputStream overload below streams the values instead.
        setLargeDataWithAuthAndRetry(authContext, values, (dataStore, remoteAuth) -> {
            getRemoteObject().putKeyValueStoreEntry(jobs, keys, dataStore, remoteAuth);
        });
    }
    
    @Override
    public LargeData[] getKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys) throws MJSException, RemoteException {
        // This goes through the data-store variant of the remote key-value read, not
        // readKeyValueStoreEntry, which writes into caller-supplied streams.
        return getLargeDataWithAuthAndRetry(authContext, (dataStore, remoteAuth) -> {
            return getRemoteObject().getKeyValueStoreEntryWithDataStore(dataStore, jobs, keys, remoteAuth);
        });
    }
    
    @Override
    public void putKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys, InputStream[] values) throws MJSException, RemoteException {
        // Allocated before the try so the finally block can see which wrappers were created. Any
        // slot still null was never created, and is skipped during cleanup.
        ReadableRemoteStreamImpl[] remoteStreamImpl = new ReadableRemoteStreamImpl[values.length];
        try {
            TransferableData[] transferableData = new TransferableData[values.length];
            for (int i = 0; i < values.length; ++i) {
                // Each caller stream gets its own exporter from the factory. If the factory is
                // unset, this throws on the first element, leaving every slot null.
                remoteStreamImpl[i] = new ReadableRemoteStreamImpl(values[i], getRemoteInputStreamExporterFactory().createExporter());
                // The exported remote stream is wrapped as transferable data. The remote side can
                // then read the bytes from the caller's InputStream instead of receiving them
                // inline.
                transferableData[i] = new StreamBackedTransferableData(new RemoteInputStream(remoteStreamImpl[i].export()));
            }
            // All streams are exported before the one remote call. The wrappers stay open
            // throughout, including any retries the helper makes.
            invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
                getRemoteObject().putKeyValueStoreEntry(jobs, keys, transferableData, remoteAuth);
            });
        } finally {
            // Runs on success and on failure. Each created wrapper is closed even if export or the
            // remote call threw.
            for (ReadableRemoteStreamImpl impl : remoteStreamImpl) {
                if (impl != null) {
                    // A close failure is only logged, so the remaining wrappers still get closed
                    // and any exception from the try still propagates.
                    try {
                        // Need to both close and unexport
                        impl.close();
                    } catch (IOException ex) {
                        PackageInfo.LOGGER.log(Level.WARNING, "Failed to unexport and close remote stream", ex);
                    }
                }
            }
       }
    }
    
    @Override
    public void readKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys, OutputStream[] values) throws MJSException, RemoteException {
        // Sized before the try for the same reason as in the input-stream overload: the finally
        // block needs to see which wrappers exist.
        RemoteOutputStreamImpl[] outputStreamImpl = new RemoteOutputStreamImpl[values.length];
        try {
            for (int i = 0; i < values.length; ++i) {
                // Each caller OutputStream is wrapped and exported, so the remote side can push
                // the entry's bytes into it.
                outputStreamImpl[i] = new RemoteOutputStreamImpl(values[i], getRemoteOutputStreamExporterFactory().createExporter());
            }
            // Every wrapper exists by this point, because the loop above either filled every slot
            // or threw. Only the proxies are sent, one per stream, in the same order as keys and
            // jobs.
            RemoteOutputStreamProxy[] streamProxies = Arrays.stream(outputStreamImpl)
                                                            .map((outputStream) -> outputStream.getProxy())
                                                            .toArray((size) -> new RemoteOutputStreamProxy[size]);
            invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
                getRemoteObject().readKeyValueStoreEntry(streamProxies, jobs, keys, remoteAuth);
            });
        } finally {
            // Closing and unexporting here ends the remote side's ability to write into the
            // caller's streams once the call has returned or failed.
            for (RemoteOutputStreamImpl impl : outputStreamImpl) {
                if (impl != null) {
                    try {
                        // Need to both close and unexport
                        impl.close();
                    } catch (IOException ex) {
                        PackageInfo.LOGGER.log(Level.WARNING, "Failed to unexport and close remote stream", ex);
                    }
                }
            }
        }
    }
    
    @Override
    public String[][] getKeyValueStoreKeys(AuthorisationContext authContext, Uuid[] jobs) throws MJSException, RemoteException {
        // An authorised read with a result, handled by getWithAuthAndRetry rather than the
        // data-store helper, because the keys are plain strings.
        return getWithAuthAndRetry(authContext, (remoteAuth) ->
            getRemoteObject().getKeyValueStoreKeys(jobs, remoteAuth)
        );
    }
    
    @Override
    public void removeKeyValueEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys) throws MJSException, RemoteException {
        invokeWithAuthAndRetry(authContext, (remoteAuth) -> {
            getRemoteObject().removeKeyValueEntry(jobs, keys, remoteAuth);
        });
    }
    
    /**
     * Replaces this proxy's serialized remote reference with the one held by the job manager's
     * current job-access object.
     */
    @Override
    protected void updateDistcompProxy() throws RemoteException, MJSException {
        // The cast assumes the job manager's job access is a JobAccessProxy, and throws
        // ClassCastException otherwise.
        setSerializedProxy(((JobAccessProxy)fJobManager.getJobAccess()).getSerializedProxy());
    }
    
    /**
     * Every lambda calls this on each run, so a re-run deserializes again and picks up any proxy
     * set by updateDistcompProxy in the meantime.
     */
    private JobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Registration happens before deserialization on every call, so the peer session factory
        // is in place whenever the proxy is read back.
        fJobManager.registerWithPeerSessionFactory();
        return (JobAccessRemote)getSerializedProxy();
    }

}
