/*
 * Serves batched reads and writes of job work units to callers in other JVMs. Each call takes an
 * array of job ids and answers with an array matched to it by position. Most methods build an
 * anonymous AccessInvocationSmallReturn or AccessInvocationWithoutReturn whose invoke reads or
 * writes the slot for one index, then pass it to the inherited accessInvocation; the setters that
 * take a credentialProvider check credentials first. Large payloads (file dependency data, job
 * scope data, attached file paths) go instead through readJobs and a DataStoreBackedDataSender,
 * steered by a DataAccessor that supplies size, direct bytes, streaming and a credential check.
 * getWorkUnitInfo combines both paths, and createProxy hands out a JobAccessProxy built with the
 * same fMinTransferUsingDataStore value the senders use.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedDataSender;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Provides access to {@link Job} work units from a different JVM
 */
public class JobAccessImpl extends WorkUnitAccessImpl implements JobAccessRemote {

    /**
     * The constructor
     * 
     * @param id
     * @param workUnitStorage
     * @param filestorePath
     * @param jobmanagerProxy
     * @param authorisationModule
     * @param exporterFactory
     * 
     * @throws ExportException
     * @throws DistcompProxy.SerializeProxyException
     */
    public JobAccessImpl(long id, WorkUnitStorage workUnitStorage, String filestorePath, JobManagerProxy jobmanagerProxy, AuthorisationModule authorisationModule, ExporterFactory exporterFactory) throws ExportException, DistcompProxy.SerializeProxyException {
        // All arguments go straight to WorkUnitAccessImpl. The class declares no fields of its
        // own, so the declared ExportException and SerializeProxyException can only come from that
        // superclass constructor.
        super(id, workUnitStorage, filestorePath, jobmanagerProxy, authorisationModule, exporterFactory);
    }

    /**
     * Create a proxy from the access
     *
     */
    @Override
    protected DistcompAccessProxy createProxy(final DistcompAccess access, final JobManagerProxy jobmanagerProxy)
        throws DistcompProxy.SerializeProxyException {
        // Makes the proxy handed to clients a JobAccessProxy. The cast requires access to
        // implement JobAccessRemote and throws ClassCastException otherwise. The proxy receives
        // fMinTransferUsingDataStore, the same inherited value that every
        // DataStoreBackedDataSender in this class is built with.
        return new JobAccessProxy((JobAccessRemote)access, fMinTransferUsingDataStore, jobmanagerProxy);
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#createTask(Uuid[], TaskInfo[], CredentialProviderLocal)
     */
    public Uuid[] createTask(
            final Uuid[] jobs, 
            final TaskInfo[] taskInfos, 
            final CredentialProviderLocal  credentialProvider) throws MJSException {
        // Results are gathered by job index: invoke stores each new task id in
        // iCreatedTasks[index], and getReturnValue returns that whole array, which is what the
        // Uuid[] cast expects. taskInfos is matched to jobs by position, so jobs {A, B} with
        // taskInfos {t0, t1} create t0 in A and t1 in B. A shorter taskInfos throws
        // ArrayIndexOutOfBoundsException.
        return (Uuid[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {
            
            // Sized to jobs.length so slot i of the result always belongs to jobs[i].
            private Uuid[] iCreatedTasks = new Uuid[jobs.length];
            
            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The credential check runs before createTask, so a caller who fails it adds no
                // task to that job.
                checkCredentials(workUnit, credentialProvider);
                // The cast to Job means a work unit of any other kind throws ClassCastException
                // instead of creating a task.
                iCreatedTasks[index] = ((Job)workUnit).createTask(taskInfos[index]);
            }
            
            protected Object getReturnValue() {
                return iCreatedTasks;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getAuthorisedUsers(Uuid[])
     */
    public String[][] getAuthorisedUsers(final Uuid[] jobs) throws RemoteException, MJSException {
        // A read with no credential check. The list comes through the WorkUnit interface itself,
        // so unlike most getters here no cast to Job is needed.
        return (String[][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            // Only the outer array is sized here. Each row is whatever that work unit returns, so
            // rows can differ in length.
            private String[][] iGetAuthorisedUsers = new String[jobs.length][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // Stores the returned array by reference in the row for this job.
                iGetAuthorisedUsers[index] = workUnit.getAuthorisedUsers();
            }

            protected Object getReturnValue() {
                return iGetAuthorisedUsers;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getAutoAttachFiles(Uuid[])
     */
    public boolean[] getAutoAttachFiles(final Uuid[] jobs) throws RemoteException, MJSException {
        // Same per-index gathering as the other small getters. Because it is a boolean[], a slot
        // that is never written reads as false rather than null.
        return (boolean[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private boolean[] iGetAutoAttachFiles = new boolean[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The cast to Job throws ClassCastException for any other work unit type.
                iGetAutoAttachFiles[index] = ((Job)workUnit).getAutoAttachFiles();
            }

            protected Object getReturnValue() {
                return iGetAutoAttachFiles;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getFileDepData(DataStore, Uuid[], CredentialProviderLocal)
     */
    public LargeData[] getFileDepData(final DataStore dataStore, final Uuid[] jobs, final CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        // A new sender is built for each call around the caller's DataStore and the inherited
        // fMinTransferUsingDataStore. How each job's bytes are sized, fetched directly or streamed
        // is left to the accessor passed below.
        final DataStoreBackedDataSender<JobImpl> dataSender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
        
        // All jobs are loaded before any data moves, so a stored work unit that is not a JobImpl
        // fails the whole call with ClassCastException before the sender runs.
        final List<JobImpl> jobWorkUnits = readJobs(jobs);
        
        // This method checks no credentials itself; the accessor built from credentialProvider
        // carries the check in doCredentialCheck.
        return dataSender.transferData(jobWorkUnits, createFileDepDataAccessor(credentialProvider));
    }

    /**
     * Create a {@link DataAccessor} instance to handle the getting of the file depndency data for a Job
     * @param credentialProvider 
     * @return a {@link DataAccessor} instance to handle the getting of the file depndency data for a Job
     */
    private DataAccessor<JobImpl> createFileDepDataAccessor(final CredentialProviderLocal credentialProvider) {
        // One accessor serves every job in a transfer. It keeps no per-job state and captures only
        // credentialProvider, which lets getWorkUnitInfo reuse the same factory alongside the
        // other two.
        return new DataAccessor<JobImpl>() {

            /**
             * {@inheritDoc}
             */
            public void doCredentialCheck(JobImpl source) throws AuthorisationFailedException, CredentialStorageException {
                // Delegates to the inherited checkCredentials, using the provider captured from
                // the enclosing call.
                checkCredentials(source, credentialProvider);
            }

            /**
             * {@inheritDoc}
             */
            public int getDataSize(JobImpl source) {
                // Reports the payload size as an int, without returning the bytes themselves.
                return source.getFileDepDataSize();
            }

            /**
             * {@inheritDoc}
             */
            public byte[] getDataDirect(JobImpl source) throws MJSException {
                // Direct path: the whole file dependency payload comes back as one byte array.
                return source.getFileDepData();
            }

            /**
             * {@inheritDoc}
             */
            public void getDataViaStream(JobImpl source, OutputStream destination, int streamAllowanceSize) throws MJSException {
                // Streaming path: the job writes its payload into destination, passing on
                // streamAllowanceSize exactly as the sender supplied it.
                source.getFileDepData(destination, streamAllowanceSize);
            }
        };
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getFileDepPathList(Uuid[])
     */
    public String[][] getFileDepPathList(final Uuid[] jobs) throws RemoteException, MJSException {
        // Per-job path lists, read through Job with no credential check.
        return (String[][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private String[][] iGetFileDepPathList = new String[jobs.length][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // Each row is the job's own array, so rows can differ in length or be whatever the
                // job holds.
                iGetFileDepPathList[index] = ((Job)workUnit).getFileDepPathList();
            }

            protected Object getReturnValue() {
                return iGetFileDepPathList;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getAutoAttachedFileList(Uuid[])
     */
    public String[][] getAutoAttachedFileList(final Uuid[] jobs) throws RemoteException, MJSException {
        // Same shape as getFileDepPathList, but reads the auto-attached file list of each job.
        return (String[][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private String[][] iGetAutoAttachedFileList = new String[jobs.length][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetAutoAttachedFileList[index] = ((Job)workUnit).getAutoAttachedFileList();
            }

            protected Object getReturnValue() {
                return iGetAutoAttachedFileList;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getJobScopeData(DataStore, Uuid[], CredentialProviderLocal)
     */
    public LargeData[] getJobScopeData(final DataStore dataStore, final Uuid[] jobs, final CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        // Same steps as getFileDepData; only the accessor differs, and it reads job scope data.
        final DataStoreBackedDataSender<JobImpl> dataSender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
        
        final List<JobImpl> jobWorkUnits = readJobs(jobs);
        
        // The credential check happens inside the accessor, not in this method.
        return dataSender.transferData(jobWorkUnits, createJobScopeDataAccessor(credentialProvider));
    }

    /**
     * Members mirror createFileDepDataAccessor. Declaring doCredentialCheck last changes nothing,
     * because each member is called on its own.
     */
    private DataAccessor<JobImpl> createJobScopeDataAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<JobImpl>() {

            /**
             * {@inheritDoc}
             */
            public int getDataSize(JobImpl source) {
                // Size of the job scope payload, reported without loading the bytes into the
                // result.
                return source.getJobScopeDataSize();
            }

            /**
             * {@inheritDoc}
             */
            public byte[] getDataDirect(JobImpl source) throws MJSException {
                // Direct path: the whole job scope payload as one byte array.
                return source.getJobScopeData();
            }

            /**
             * {@inheritDoc}
             */
            public void getDataViaStream(JobImpl source, OutputStream destination, int streamAllowanceSize) throws MJSException {
                // Streaming path: the payload is written to destination under the given
                // streamAllowanceSize.
                source.getJobScopeData(destination, streamAllowanceSize);
            }

            /**
             * {@inheritDoc}
             */
            public void doCredentialCheck(JobImpl source) throws AuthorisationFailedException, CredentialStorageException {
                // Same captured-provider check as the file dependency accessor.
                checkCredentials(source, credentialProvider);
            }
        };
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getAttachedFilePaths(DataStore, Uuid[], CredentialProviderLocal)
     */
    public LargeData[] getAttachedFilePaths(final DataStore dataStore, final Uuid[] jobs, final CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        // Same steps as getFileDepData, using the attached file paths accessor.
        final DataStoreBackedDataSender<JobImpl> dataSender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
        
        final List<JobImpl> jobWorkUnits = readJobs(jobs);
        
        return dataSender.transferData(jobWorkUnits, createAttachedFilePathsAccessor(credentialProvider));
    }

    /**
     * Third accessor factory; getWorkUnitInfo places it in column 2 of its transfer table.
     */
    private DataAccessor<JobImpl> createAttachedFilePathsAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<JobImpl>() {

            /**
             * {@inheritDoc}
             */
            public int getDataSize(JobImpl source) {
                // Size of the attached file paths payload.
                return source.getAttachedFilePathsSize();
            }

            /**
             * {@inheritDoc}
             */
            public byte[] getDataDirect(JobImpl source) throws MJSException {
                // Direct path: the attached file paths serialised as one byte array.
                return source.getAttachedFilePaths();
            }

            /**
             * {@inheritDoc}
             */
            public void getDataViaStream(JobImpl source, OutputStream destination, int streamAllowanceSize) throws MJSException {
                // Streaming path for the attached file paths, written into destination.
                source.getAttachedFilePaths(destination, streamAllowanceSize);
            }

            /**
             * {@inheritDoc}
             */
            public void doCredentialCheck(JobImpl source) throws AuthorisationFailedException, CredentialStorageException {
                // Checks the caller against this job with the captured provider.
                checkCredentials(source, credentialProvider);
            }
        };
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getMATLABExecutionMode(Uuid[])
     */
    public int[] getMATLABExecutionMode(final Uuid[] jobs) throws RemoteException, MJSException {
        // An int[] result, so a slot that is never written reads as 0.
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private int[] iMATLABExecutionModes = new int[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The cast to Job throws ClassCastException for other work unit types.
                iMATLABExecutionModes[index] = ((Job)workUnit).getMATLABExecutionMode();
            }

            protected Object getReturnValue() {
                return iMATLABExecutionModes;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getMaxWorkers(Uuid[])
     */
    public int[] getMaxWorkers(final Uuid[] jobs) throws RemoteException, MJSException {
        // Read-only per-job maximum, with no credential check.
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private int[] iGetMaxWorkers = new int[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetMaxWorkers[index] = ((Job)workUnit).getMaxWorkers();
            }

            protected Object getReturnValue() {
                return iGetMaxWorkers;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getMinWorkers(Uuid[])
     */
    public int[] getMinWorkers(final Uuid[] jobs) throws RemoteException, MJSException {
        // Read-only per-job minimum, with no credential check.
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private int[] iGetMinWorkers = new int[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetMinWorkers[index] = ((Job)workUnit).getMinWorkers();
            }

            protected Object getReturnValue() {
                return iGetMinWorkers;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getPathList(Uuid[])
     */
    public String[][] getPathList(final Uuid[] jobs) throws RemoteException, MJSException {
        // Per-job path lists as ragged String rows.
        return (String[][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private String[][] iGetPathList = new String[jobs.length][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetPathList[index] = ((Job)workUnit).getPathList();
            }

            protected Object getReturnValue() {
                return iGetPathList;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getProductList(Uuid[])
     */
    public byte[][] getProductList(final Uuid[] jobs) throws RemoteException, MJSException {
        // Each job's product list comes back as its own byte array in the matching row.
        return (byte[][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private byte[][] iGetProductList = new byte[jobs.length][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetProductList[index] = ((Job)workUnit).getProductList();
            }

            protected Object getReturnValue() {
                return iGetProductList;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getSubmitTime(Uuid[])
     */
    public Date[] getSubmitTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        // Same pattern as the other getters, with the parameter named workUnits; a Date slot that
        // is never written stays null.
        return (Date[]) accessInvocation(new AccessInvocationSmallReturn(workUnits) {

            private Date[] iSubmitTimes = new Date[workUnits.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iSubmitTimes[index] = ((Job)workUnit).getSubmitTime();
            }

            protected Object getReturnValue() {
                return iSubmitTimes;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getTag(Uuid[])
     */
    public String[] getTag(final Uuid[] workUnits) throws RemoteException, MJSException {
        // One tag per job, matched by position.
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(workUnits) {

            private String[] iTags = new String[workUnits.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iTags[index] = ((Job)workUnit).getTag();
            }

            protected Object getReturnValue() {
                return iTags;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getApiTag(Uuid[])
     */
    public String[] getApiTag(final Uuid[] workUnits) throws RemoteException, MJSException {
        // Same pattern; invoke here declares no checked exception, which compiles only because
        // Job.getApiTag throws none.
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(workUnits) {

            private String[] iApiTags = new String[workUnits.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) {
                iApiTags[index] = ((Job)workUnit).getApiTag();
            }

            protected Object getReturnValue() {
                return iApiTags;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getTasks(Uuid[])
     */
    public Uuid[][] getTasks(final Uuid[] jobs) throws RemoteException, MJSException {
        // Each row is the array of task ids the job returns.
        return (Uuid[][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private Uuid[][] iGetTasks = new Uuid[jobs.length][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetTasks[index] = ((Job)workUnit).getTasks();
            }

            protected Object getReturnValue() {
                return iGetTasks;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getTasks(Uuid[], int[][])
     */
    public Uuid[][][] getTasks(final Uuid[] jobs, final int[][] taskStates) throws RemoteException, MJSException {
        // The result gains a dimension: iGetTasks[index] is the Uuid[][] that Job.getTasks returns
        // for taskStates[index]. taskStates must have at least jobs.length rows.
        return (Uuid[][][]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private Uuid[][][] iGetTasks = new Uuid[jobs.length][][];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetTasks[index] = ((Job)workUnit).getTasks(taskStates[index]);
            }

            protected Object getReturnValue() {
                return iGetTasks;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getUserName(Uuid[])
     */
    public String[] getUserName(final Uuid[] jobs) throws RemoteException, MJSException {
        // Read through WorkUnit directly, so no Job cast is needed.
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private String[] iGetUserName = new String[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetUserName[index] = workUnit.getUserName();
            }

            protected Object getReturnValue() {
                return iGetUserName;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getWorkUnitInfoSmallItems(Uuid[])
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] jobs) throws MJSException {
        // Returns only what getWorkUnitInfo reports, without the three large items that
        // getWorkUnitInfo adds afterwards.
        return (WorkUnitInfo[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            // Typed as WorkUnitInfo[] but created as JobInfo[]. Because the runtime type is
            // JobInfo[], callers can cast the returned array down to JobInfo[].
            private WorkUnitInfo[] iGetWorkUnitInfo = new JobInfo[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetWorkUnitInfo[index] = workUnit.getWorkUnitInfo();
            }

            protected Object getReturnValue() {
                return iGetWorkUnitInfo;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#getWorkUnitInfo(DataStore, Uuid[], CredentialProviderLocal)
     */
    public WorkUnitInfo[] getWorkUnitInfo(final DataStore dataStore, final Uuid[] jobs, final CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        // First pass: gathers each job's info with no credential check. The cast to JobInfo[]
        // works only because iJobInfos is created as a JobInfo[] below; a plain WorkUnitInfo[]
        // would throw ClassCastException here.
        JobInfo[] jobInfos = (JobInfo[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private WorkUnitInfo[] iJobInfos = new JobInfo[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iJobInfos[index] = workUnit.getWorkUnitInfo();
            }

            protected Object getReturnValue() {
                return iJobInfos;
            }
        });
        
        // The order of these adds fixes each payload's column in the transferred table: 0 is file
        // dependency data, 1 is job scope data, 2 is attached file paths. The loop below reads by
        // those numbers, so reordering the adds without changing the loop would attach payloads to
        // the wrong setter.
        final List<DataAccessor<JobImpl>> accessors = new ArrayList<DataAccessor<JobImpl>>();
        
        accessors.add(createFileDepDataAccessor(credentialProvider));
        
        accessors.add(createJobScopeDataAccessor(credentialProvider));
        
        accessors.add(createAttachedFilePathsAccessor(credentialProvider));
        
        // One sender moves all three payloads for all jobs in a single transferData call, instead
        // of three separate getter calls.
        final DataStoreBackedDataSender<JobImpl> dataStoreBackedDataTransferer = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
        
        // Loads JobImpl instances for the large-data pass. readJobs keeps the order of jobs, so
        // row i lines up with jobInfos[i].
        final List<JobImpl> jobsList = readJobs(jobs);
        
        // Indexed [job][accessor]: for jobs {A, B}, entry [1][2] holds B's attached file paths.
        final TransferableData[][] dataTransferredWithinGavs = dataStoreBackedDataTransferer.transferData(jobsList, accessors);
        
        // Runs jobs.length times, so jobInfos and the transferred table must each have one row per
        // job.
        for (int i = 0; i < jobs.length; i++) {
            // Each JobInfo receives the TransferableData for its three large items, next to the
            // small items from the first pass.
            jobInfos[i].setFileDepData(dataTransferredWithinGavs[i][0]);
            jobInfos[i].setJobScopeData(dataTransferredWithinGavs[i][1]);
            jobInfos[i].setAttachedFilePaths(dataTransferredWithinGavs[i][2]);
        }
        
        // The same JobInfo array from the first pass is returned, now holding the large items as
        // well.
        return jobInfos;
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#isRestartWorker(Uuid[])
     */
    public boolean[] isRestartWorker(final Uuid[] jobs) throws RemoteException, MJSException {
        // A boolean[] result, so a slot that is never written reads as false.
        return (boolean[]) accessInvocation(new AccessInvocationSmallReturn(jobs) {

            private boolean[] iGetRestartWorker = new boolean[jobs.length];

            /**
             * {@inheritDoc}
             */
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                iGetRestartWorker[index] = ((Job)workUnit).isRestartWorker();
            }

            protected Object getReturnValue() {
                return iGetRestartWorker;
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setAuthorisedUsers(Uuid[], String[][], CredentialProviderLocal)
     */
    public void setAuthorisedUsers(final Uuid[] jobs, final String[][] authorisedUsers, final CredentialProviderLocal  credentialProvider) throws MJSException {
        // Each job's new user list is validated in full before the caller's credentials are
        // checked. If checkUserExists throws for any name, that job's list is left unchanged.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // A null authorisedUsers[index] throws NullPointerException here, because the
                // enhanced for loop dereferences it. An empty array checks no names and goes
                // straight to the credential check.
                for (String user : authorisedUsers[index]) {
                    checkUserExists(user);
                }
                
                // The credential check comes after every name has passed, and then the list is
                // stored as given.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setAuthorisedUsers(authorisedUsers[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setAutoAttachFiles(Uuid[], boolean[], CredentialProviderLocal)
     */
    public void setAutoAttachFiles(final Uuid[] jobs, final boolean[] autoAttachFiles, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Values are matched to jobs by position: autoAttachFiles[index] goes to jobs[index].
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The check runs first, so a caller who fails it changes nothing on that job.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setAutoAttachFiles(autoAttachFiles[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setFileDepData(Uuid[], TransferableData[], CredentialProviderLocal)
     */
    public void setFileDepData(final Uuid[] jobs, final TransferableData[] fileDepData, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Takes TransferableData, the same form getFileDepData produces, rather than raw bytes.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // After the check, the work unit is cast to JobImpl for setFileDepDataItem, so any
                // other WorkUnit type throws ClassCastException.
                checkCredentials(workUnit, credentialProvider);
                ((JobImpl)workUnit).setFileDepDataItem(fileDepData[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setFileDepPathList(Uuid[], String[][], CredentialProviderLocal)
     */
    public void setFileDepPathList(final Uuid[] jobs, final String[][] pathList, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Replaces each job's path list with pathList[index].
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // Checked before the cast and the write, so an unauthorised caller leaves the list
                // as it was.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setFileDepPathList(pathList[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setAutoAttachedFileList(Uuid[], String[][], CredentialProviderLocal)
     */
    public void setAutoAttachedFileList(final Uuid[] jobs, final String[][] autoAttachedFileList, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Same shape as setFileDepPathList, targeting the auto-attached file list.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The credential check comes before the cast and the write.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setAutoAttachedFileList(autoAttachedFileList[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setJobScopeData(Uuid[], TransferableData[], CredentialProviderLocal)
     */
    public void setJobScopeData(final Uuid[] jobs, final TransferableData[] jobScopeData, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Writes the job scope payload in TransferableData form, the counterpart of
        // getJobScopeData.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // After the check, the work unit is cast to JobImpl for setJobScopeDataItem; other
                // WorkUnit types throw ClassCastException.
                checkCredentials(workUnit, credentialProvider);
                ((JobImpl)workUnit).setJobScopeDataItem(jobScopeData[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setAttachedFilePaths(Uuid[], TransferableData[], CredentialProviderLocal)
     */
    public void setAttachedFilePaths(final Uuid[] jobs, final TransferableData[] attachedFilePaths, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Writes the attached file paths payload, the counterpart of getAttachedFilePaths.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // After the check, the cast to JobImpl is needed for setAttachedFilePathsItem.
                checkCredentials(workUnit, credentialProvider);
                ((JobImpl)workUnit).setAttachedFilePathsItem(attachedFilePaths[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setMATLABExecutionMode(Uuid[], int[])
     */
    public void setMATLABExecutionMode(final Uuid[] jobs, final int[] executionMode) throws RemoteException, MJSException {
        // Takes no credentialProvider, so invoke applies executionMode[index] to each job
        // directly.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            // The cast to Job throws ClassCastException for other work unit types.
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                ((Job)workUnit).setMATLABExecutionMode(executionMode[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setMaxWorkers(Uuid[], int[], CredentialProviderLocal)
     */
    public void setMaxWorkers(final Uuid[] jobs, final int[] maxWorkers, final CredentialProviderLocal credentialProvider) throws MJSException {
        // One value per job by position; a shorter maxWorkers throws
        // ArrayIndexOutOfBoundsException.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // This method does not compare the value with the job's current minimum; only
                // Job.setMaxWorkers sees both.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setMaxWorkers(maxWorkers[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setMinWorkers(Uuid[], int[], CredentialProviderLocal)
     */
    public void setMinWorkers(final Uuid[] jobs, final int[] minWorkers, final CredentialProviderLocal credentialProvider) throws MJSException {
        // One value per job by position, set separately from the maximum.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The check runs first, and nothing here compares the value with the job's current
                // maximum.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setMinWorkers(minWorkers[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setPathList(Uuid[], String[][], CredentialProviderLocal)
     */
    public void setPathList(final Uuid[] jobs, final String[][] pathList, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Replaces each job's path list with pathList[index].
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The credential check comes before the cast and the write.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setPathList(pathList[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setProductList(Uuid[], byte[][])
     */
    public void setProductList(final Uuid[] jobs, final byte[][] productList) throws RemoteException, MJSException {
        // Takes no credentialProvider, so each productList[index] is written directly to its job.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                ((Job)workUnit).setProductList(productList[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setRestartWorker(Uuid[], boolean[], CredentialProviderLocal)
     */
    public void setRestartWorker(final Uuid[] jobs, final boolean[] restartWorker, final CredentialProviderLocal credentialProvider) throws MJSException {
        // One flag per job by position.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The check runs first, so a failed check leaves the flag unchanged.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setRestartWorker(restartWorker[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setTag(Uuid[], String[], CredentialProviderLocal)
     */
    public void setTag(final Uuid[] jobs, final String[] tags, final CredentialProviderLocal credentialProvider) throws MJSException {
        // One tag per job by position.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The credential check comes before the cast and the write.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setTag(tags[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setApiTag(Uuid[], String[], CredentialProviderLocal)
     */
    public void setApiTag(final Uuid[] jobs, final String[] apiTags, final CredentialProviderLocal  credentialProvider) throws MJSException {
        // One API tag per job by position.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // Same check-then-set order as setTag.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).setApiTag(apiTags[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setUserName(Uuid[], String[], CredentialProviderLocal)
     */
    public void setUserName(final Uuid[] uuids, final String[] userName, final CredentialProviderLocal credentialProvider) throws MJSException {
        // The parameter is named uuids here, but it plays the same role as jobs in the other
        // setters.
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The new name is checked first, before any credential check, so a nonexistent
                // name is tested whatever rights the caller holds.
                checkUserExists(userName[index]);
                
                // Uses checkCredentialsOnlyOwner rather than the checkCredentials used by the
                // other credentialed setters, so a change of owner goes through the owner-only
                // variant.
                checkCredentialsOnlyOwner(workUnit, credentialProvider);
                
                ((Job)workUnit).setUserName(userName[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setWorkUnitInfoSmallItems(Uuid[], WorkUnitInfo[], CredentialProviderLocal)
     */
    public void setWorkUnitInfoSmallItems(final Uuid[] jobs, final WorkUnitInfo[] workUnitInfo, final CredentialProviderLocal credentialProvider) throws MJSException {
        // The array itself is cast, not its elements. A WorkUnitInfo[] that merely holds JobInfo
        // objects still throws ClassCastException; the array must have been created as JobInfo[],
        // as the two getters here create theirs.
        final JobInfo[] jobInfo = (JobInfo[]) workUnitInfo;
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The check comes before the write, so a failed check leaves the job's info
                // unchanged.
                checkCredentials(workUnit, credentialProvider);
                // Goes through WorkUnit, so the work unit needs no cast; jobInfo[index] is matched
                // to jobs[index] by position.
                workUnit.setWorkUnitInfoSmallItems(jobInfo[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#setWorkUnitInfo(Uuid[], WorkUnitInfo[], CredentialProviderLocal)
     */
    public void setWorkUnitInfo(final Uuid[] jobs, final WorkUnitInfo[] workUnitInfo, final CredentialProviderLocal credentialProvider) throws MJSException {
        // Same array-level cast as setWorkUnitInfoSmallItems, with the same JobInfo[] requirement.
        final JobInfo[] jobInfo = (JobInfo[]) workUnitInfo;
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The check comes before the write of the info.
                checkCredentials(workUnit, credentialProvider);
                // Calls the full setWorkUnitInfo rather than the small-items variant.
                workUnit.setWorkUnitInfo(jobInfo[index]);
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see JobAccessRemote#submit(Uuid[], Uuid[][], CredentialProviderLocal)
     */
    public void submit(final Uuid[] jobs, final Uuid[][] workersToUse, final CredentialProviderLocal credentialProvider) throws MJSException {
        // workersToUse[index] goes with jobs[index]; a null row is passed on to Job.submit as is.
        accessInvocation(new AccessInvocationWithoutReturn(jobs) {
            
            public void invoke(WorkUnit workUnit, int index) throws MJSException {
                // The check runs before submit, so an unauthorised caller submits nothing for that
                // job.
                checkCredentials(workUnit, credentialProvider);
                ((Job)workUnit).submit(workersToUse[index]);
            }
        });
    }
    
    /**
     * Read the jobs with the given ids from the work unit storage
     * @param jobs
     * @return the list of jobs
     * @throws MJSException
     */
    private List<JobImpl> readJobs(final Uuid[] jobs) throws MJSException {
        // Presized to jobs.length. An empty jobs array gives an empty list and no storage reads.
        final List<JobImpl> jobWorkUnits = new ArrayList<JobImpl>(jobs.length);
        
        // Order and duplicates follow jobs exactly, which getWorkUnitInfo relies on when it
        // indexes the transferred table by job position.
        for (Uuid job : jobs) {
            // The cast to JobImpl makes any other stored WorkUnit type fail with
            // ClassCastException; a null returned by readWorkUnit passes the cast and is added as
            // null.
            jobWorkUnits.add((JobImpl)fStorage.readWorkUnit(job));
        }
        
        return jobWorkUnits;
    }

}
