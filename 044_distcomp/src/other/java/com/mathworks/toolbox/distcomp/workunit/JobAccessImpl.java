package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Date;

import net.jini.id.Uuid;

public class JobAccessImpl extends WorkUnitAccessImpl implements
        JobAccessRemote {

    public JobAccessImpl(final long port, final StorageCache cache,
            final DataStorage storage, final String mjsName,
            JobManagerProxy jobManagerProxy, final AuthorisationModule a,
            final ExporterFactory exporterFactory)
            throws ExportException, DistcompProxy.SerializeProxyException {
        super(port, cache, storage, mjsName, jobManagerProxy, a, exporterFactory);
    }

    @Override
    protected DistcompAccessProxy createProxy(DistcompAccess access,
            JobManagerProxy jobManagerProxy)
            throws DistcompProxy.SerializeProxyException {
        return new JobAccessProxy((JobAccessRemote) access,
                fUuid,
                fMinTransferUsingDataStore,
                jobManagerProxy);
    }

    /**
     * Create tasks for a job
     *
     * @param largeObjectStore   A proxy for the large object store
     * @param uuids              target job Uuid
     * @param taskInfos          {@link TaskInfo} objects containing all the information required to
     *                           create a task
     * @param credentialProvider The credentials for this request.
     * @return ID of task that was created
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException
     */
    @Override
    public Uuid[] createTask(DataStore largeObjectStore, final Uuid[] uuids,
            final TaskInfo[] taskInfos, final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {

        // Get the large data items, if any, from the task info objects.
        final LargeDataItem[] largeInputArgs =
                WorkUnitInfo.getWorkUnitInfoLargeDataItems(taskInfos);

        // Call the work unit specific code in a method to handle the access
        // and large input data.
        return (Uuid[]) accessInvocationWithLargeInput(largeObjectStore,
                largeInputArgs,
                new AccessInvocationSmallReturn(uuids) {
                    private Uuid[] iCreatedTasks = new Uuid[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {
                        checkCredentials(workUnit, credentialProvider);

                        try {
                            // Set the large inputs for this task info object.
                            final TaskInfo taskInfo = taskInfos[i];
                            taskInfo.setInputData(largeInputArgs[i]);
                            final int jndex = i + taskInfos.length;
                            taskInfo.setMLFunction(largeInputArgs[jndex]);

                            iCreatedTasks[i] =
                                    ((Job) workUnit).createTask(taskInfo);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iCreatedTasks;
                    }
                }
        );
    }


    /**
     * Get a list of all users authorised on a job. If no users are authorised, then
     * all users have read access. If at least one user is listed then all other users
     * are denied read access.
     *
     * @param uuids target job IDs
     * @return array of usernames with read access
     * @throws java.rmi.RemoteException
     */
    @Override
    public String[][] getAuthorisedUsers(Uuid[] uuids) throws RemoteException {
        return (String[][]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    String[][] iGetAuthorisedUsers = new String[uuids.length][];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetAuthorisedUsers[i] =
                                ((Job) workUnit).getAuthorisedUsers();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetAuthorisedUsers;
                    }
                }
        );
    }

    /**
     * get the contents of the job's file dependencies directory transmitted through
     * the data store.
     *
     * @param largeDataService   proxy for the large object store
     * @param uuids              the job ids
     * @param credentialProvider the credentials
     * @return the byte array representation
     * @throws AuthorisationWrapperException
     * @throws RemoteException
     */
    @Override
    public LargeDataItem[] getFileDepData(DataStore largeDataService, Uuid[] uuids,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException, RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                largeDataService,
                new AccessInvocationLargeReturn(uuids) {
                    private LargeDataItem[] iFileDepData = new LargeDataItem[uuids.length];

                    @Override
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((JobImpl) workUnit).getFileDepDataSize();
                    }

                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException {

                        checkCredentials(workUnit, credentialProvider);
                        iFileDepData[i] = ((JobImpl) workUnit).getFileDepDataItem();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iFileDepData;
                    }
                }
        );
    }

    /**
     * Get the required file dependencies for a job. This method returns an array of
     * file dependency location information, i.e an array of strings - each entry
     * represents a file dependency location name.
     *
     * @param uuids target job IDs
     * @return array of String path information
     * @throws java.rmi.RemoteException
     */
    @Override
    public String[][] getFileDepPathList(Uuid[] uuids)
            throws RemoteException {
        return (String[][]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    String[][] iGetFileDepPathList = new String[uuids.length][];

                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws DistcompException {
                        iGetFileDepPathList[i] =
                                ((Job) workUnit).getFileDepPathList();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetFileDepPathList;
                    }
                }
        );
    }

    /**
     * get the contents of the job's jobscope directory transmitted through the
     * data store.
     *
     * @param largeDataService   the large data item proxy
     * @param uuids              the job ids
     * @param credentialProvider the credentials for this request
     * @return the contents of the directory as bytes
     * @throws AuthorisationWrapperException
     * @throws RemoteException
     */
    @Override
    public LargeDataItem[] getJobScopeData(DataStore largeDataService, Uuid[] uuids,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException, RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                largeDataService,
                new AccessInvocationLargeReturn(uuids) {
                    private LargeDataItem[] iJobScopeData = new LargeDataItem[uuids.length];

                    @Override
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((JobImpl) workUnit).getJobScopeDataSize();
                    }

                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {

                        checkCredentials(workUnit, credentialProvider);
                        iJobScopeData[i] = ((JobImpl) workUnit).getJobScopeDataItem();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iJobScopeData;
                    }
                }
        );
    }

    /**
     * Get the MATLAB execution mode that the job is to be run in. This mode will
     * determine how the workers will start executing the job (eg singleton, pool or
     * thread).
     *
     * @param uuids target job IDs
     * @return array of execution modes for the jobs
     * @throws java.rmi.RemoteException
     */
    @Override
    public int[] getMATLABExecutionMode(Uuid[] uuids)
            throws RemoteException {
        return (int[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    int[] iMATLABExecutionModes = new int[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iMATLABExecutionModes[i] =
                                ((Job) workUnit).getMATLABExecutionMode();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iMATLABExecutionModes;
                    }
                }
        );
    }

    /**
     * Get the maximum number of workers required for a job. This definition of maximum only
     * accounts for pool jobs. It doesn't make sense for singleton or SPMD jobs. A value of
     * <code>-1</code> indicates that the maximum is unspecified.
     *
     * @param uuids target job IDs
     * @return array of integers, maximum workers to start
     * @throws java.rmi.RemoteException
     */
    @Override
    public int[] getMaxWorkers(Uuid[] uuids)
            throws RemoteException {
        return (int[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    int[] iGetMaxWorkers = new int[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetMaxWorkers[i] =
                                ((Job) workUnit).getMaxWorkers();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetMaxWorkers;
                    }
                }
        );
    }

    /**
     * Get the minimum number of workers for a pool job to start with for a job. This
     * doesn't make sense with singleton or SPMD jobs. A value of <code>-1</code> indicates
     * that the minimum is unspecified.
     *
     * @param uuids target job IDs
     * @return array of integers representing the number of minimum workers
     * @throws java.rmi.RemoteException
     */
    @Override
    public int[] getMinWorkers(Uuid[] uuids)
            throws RemoteException {
        return (int[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    int[] iGetMinWorkers = new int[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetMinWorkers[i] =
                                ((Job) workUnit).getMinWorkers();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetMinWorkers;
                    }
                }
        );
    }

    @Override
    public String[] getName(Uuid[] uuids) throws RemoteException {
        return (String[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    String[] iNames = new String[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iNames[i] = ((Job) workUnit).getName();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iNames;
                    }
                });
    }

    /**
     * Get the required code dependencies (path) for a job. This method returns an array
     * of path information i.e an array of strings, each string representing a directory name
     * or jar file.
     *
     * @param uuids target job ID
     * @return array of String path information
     * @throws java.rmi.RemoteException
     */
    @Override
    public String[][] getPathList(Uuid[] uuids)
            throws RemoteException {
        return (String[][]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    String[][] iGetPathList = new String[uuids.length][];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetPathList[i] = ((Job) workUnit).getPathList();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetPathList;
                    }
                }
        );
    }

    /**
     * Get the required product dependencies for a job. This method returns an array
     * of Product information.
     *
     * @param uuids target job ID
     * @return array of product information as bytes
     * @throws java.rmi.RemoteException
     */
    @Override
    public byte[][] getProductList(Uuid[] uuids)
            throws RemoteException {
        return (byte[][]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    byte[][] iGetProductList = new byte[uuids.length][];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetProductList[i] = ((Job) workUnit).getProductList();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetProductList;
                    }
                }
        );
    }

    /**
     * Get the submission time of the job i.e the time at which the job was placed into
     * the pending state.
     *
     * @param uuids target job IDs
     * @return array of submission times
     * @throws java.rmi.RemoteException
     */
    @Override
    public Date[] getSubmitTime(Uuid[] uuids)
            throws RemoteException {
        return (Date[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    Date[] iSubmitTimes = new Date[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iSubmitTimes[i] = ((Job) workUnit).getSubmitTime();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iSubmitTimes;
                    }
                }
        );
    }

    @Override
    public String[] getTag(Uuid[] uuids) throws RemoteException {
        return (String[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    String[] iTags = new String[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iTags[i] = ((Job) workUnit).getTag();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iTags;
                    }
                });
    }

    /**
     * Get all tasks that are part of the job.
     *
     * @param uuids target job IDs
     * @return array of {@link Uuid} objects representing tasks
     * @throws java.rmi.RemoteException
     */
    @Override
    public Uuid[][] getTasks(Uuid[] uuids)
            throws RemoteException {
        return (Uuid[][]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    Uuid[][] iGetTasks = new Uuid[uuids.length][];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetTasks[i] = ((Job) workUnit).getTasks();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetTasks;
                    }
                });
    }

    /**
     * Get all tasks that are part of the job and have a certain state. The order of the
     * results follows the order of the task states given as argument.
     *
     * @param uuids  target job IDs
     * @param states task state values for each job
     * @return an array of arrays of {@link Uuid} objects representing tasks
     * @throws java.rmi.RemoteException
     */
    @Override
    public Uuid[][][] getTasks(Uuid[] uuids, final int[][] states)
            throws RemoteException {

        return (Uuid[][][]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    Uuid[][][] iGetTasks = new Uuid[uuids.length][][];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetTasks[i] = ((Job) workUnit).getTasks(states[i]);
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetTasks;
                    }
                });
    }

    @Override
    public String[] getUserName(Uuid[] uuids) throws RemoteException {
        return (String[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    String[] iGetUserName = new String[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetUserName[i] = ((Job) workUnit).getUserName();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetUserName;
                    }
                });
    }

    /**
     * Get all small information items from a work unit contained in one object.
     *
     * @param uuids for which to retrieve work unit info.
     * @return WorkUnitInfo "dump" of work unit proxy - including proxy IDs.
     * @throws RemoteException
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] uuids)
            throws RemoteException {
        return (WorkUnitInfo[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    WorkUnitInfo[] iGetWorkUnitInfo = new JobInfoSmallItems[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetWorkUnitInfo[i] =
                                ((Job) workUnit).getWorkUnitInfoSmallItems();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetWorkUnitInfo;
                    }
                });
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfo(DataStore largeDataService, Uuid[] uuids)
            throws RemoteException {

        // Get the work unit info from the WorkUnit proxies.
        final JobInfo[] jobInfos = new JobInfo[uuids.length];

        final LargeDataItem[] largeDataItems =
                (LargeDataItem[]) accessInvocationWithLargeReturn(
                        largeDataService,
                        new AccessInvocationLargeReturn(uuids) {
                            @Override
                            protected int getLargeReturnValueSize(WorkUnit workUnit) {
                                return ((JobImpl) workUnit).getLargeDataSize();
                            }

                            @Override
                            public void invoke(WorkUnit workUnit, int i) {
                                final JobInfo jobInfo =
                                        (JobInfo) ((Job) workUnit).getWorkUnitInfo();
                                jobInfos[i] = jobInfo;
                            }

                            @Override
                            protected Object getReturnValue() {
                                return WorkUnitInfo.getWorkUnitInfoLargeDataItems(jobInfos);
                            }
                        }
                );

        // Put the large data items, if any, into the job info objects.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(jobInfos, largeDataItems);

        return jobInfos;
    }

    @Override
    public boolean[] isRestartWorker(Uuid[] uuids) throws RemoteException {
        return (boolean[]) accessInvocation(
                new AccessInvocationSmallReturn(uuids) {
                    boolean[] iGetRestartWorker = new boolean[uuids.length];

                    @Override
                    public void invoke(WorkUnit workUnit, int i) {
                        iGetRestartWorker[i] =
                                ((Job) workUnit).isRestartWorker();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iGetRestartWorker;
                    }
                }
        );
    }

    /**
     * Set the list of authorised users for this job. If this list
     * is empty then all clients are authorised. If it is not empty then the specified
     * clients for each job will be authorised. Each of the specified usernames is
     * checked to exist before the list is set.
     *
     * @param uuids                   job IDs for update
     * @param arrayArrayOfAuthorisers corresponding list of arrays of users to
     *                                be set as the authorised users list.
     * @param credentialProvider      the credential for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setAuthorisedUsers(final Uuid[] uuids,
            final String[][] arrayArrayOfAuthorisers,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException {

                        // Check that the authorisers exist.
                        final String[] authorisers = arrayArrayOfAuthorisers[i];
                        for (String authoriser : authorisers) {
                            checkUserExists(authoriser);
                        }

                        // Check the current user login has permission to call this method.
                        checkCredentials(workUnit, credentialProvider);

                        // Now actually authorise the users.
                        ((Job) workUnit).setAuthorisedUsers(authorisers);
                    }
                }
        );
    }

    /**
     * Store the byte data to represent the file dependencies of a job.
     *
     * @param largeDataService   the large data item proxy
     * @param uuids              the job ids
     * @param fileDepData        the data to store
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws RemoteException
     */
    @Override
    public void setFileDepData(DataStore largeDataService, Uuid[] uuids,
            final LargeDataItem[] fileDepData,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocationWithLargeInput(largeDataService,
                fileDepData,
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {

                        checkCredentials(workUnit, credentialProvider);

                        try {
                            ((JobImpl) workUnit).setFileDepDataItem(fileDepData[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the list of file dependency locations. These contain information about
     * local locations that are required on a client running the task.
     *
     * @param uuids                job IDs for update
     * @param arrayArrayFileDepLoc array of String path information of dependency locations
     * @param credentialProvider   Credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setFileDepPathList(final Uuid[] uuids,
            final String[][] arrayArrayFileDepLoc,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException, DistcompException {

                        checkCredentials(workUnit, credentialProvider);

                        try {
                            ((Job) workUnit).setFileDepPathList(arrayArrayFileDepLoc[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Store the byte data to represent a job scope directory in bytes.
     *
     * @param largeDataService   the large data item proxy
     * @param uuids              the job ids
     * @param jobScopeData       the data to set
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException - if user not permitted to access this operation
     * @throws RemoteException
     */
    @Override
    public void setJobScopeData(DataStore largeDataService, Uuid[] uuids,
            final LargeDataItem[] jobScopeData,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocationWithLargeInput(largeDataService,
                jobScopeData,
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException, DistcompException {

                        checkCredentials(workUnit, credentialProvider);

                        try {
                            ((JobImpl) workUnit).setJobScopeDataItem(jobScopeData[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the MATLAB execution mode for a job. The mode is specified as an integer
     * value.
     *
     * @param uuids     IDs of jobs for update
     * @param matlabMGR Integer representing execution mode
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setMATLABExecutionMode(Uuid[] uuids, final int[] matlabMGR)
            throws RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws DistcompException {
                        try {
                            ((Job) workUnit).setMATLABExecutionMode(matlabMGR[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the maximum number of workers that are required for a job. This definition
     * implies a pool of N*numlabs workers Note that this property is not applicable
     * to singleton or SPMD jobs.
     *
     * @param uuids              job IDs for update
     * @param maxWorkers         max workers to start (total for all labs)
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws RemoteException
     */
    @Override
    public void setMaxWorkers(Uuid[] uuids, final int[] maxWorkers,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException, DistcompException {
                        try {
                            checkCredentials(workUnit, credentialProvider);

                            ((Job) workUnit).setMaxWorkers(maxWorkers[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the minimum number of workers that are required for a pool job. This is
     * total number of workers, rather than number per CPU (for pool job). It does not
     * apply to SPMD or simple jobs.
     *
     * @param uuids              job IDs for update
     * @param minWorkers         minimum number of workers (total) to start
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setMinWorkers(Uuid[] uuids, final int[] minWorkers,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {
                        try {
                            checkCredentials(workUnit, credentialProvider);

                            ((Job) workUnit).setMinWorkers(minWorkers[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    @Override
    public void setName(Uuid[] uuids, final String[] names,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {
                        try {
                            checkCredentials(workUnit, credentialProvider);
                            ((Job) workUnit).setName(names[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the list of code dependencies required by all tasks of a job. I.e the list of
     * directory names or java class jar files.
     *
     * @param uuids              IDs of jobs for update
     * @param arrayArrayPathInfo corresponding list of String arrays setting the path
     *                           information of each job i.e names of directories or java jar files, etc.
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setPathList(Uuid[] uuids,
            final String[][] arrayArrayPathInfo,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {

                        try {
                            checkCredentials(workUnit, credentialProvider);
                            ((Job) workUnit).setPathList(arrayArrayPathInfo[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the list of product dependencies for all tasks of a job .
     *
     * @param uuids              IDs of jobs for update
     * @param arrayArrayProdInfo array of byte arrays containing the product info for
     *                           a job
     * @throws com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setProductList(Uuid[] uuids,
            final byte[][] arrayArrayProdInfo)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
            @Override
            public void invoke(WorkUnit workUnit, int i)
                    throws DistcompException {
                try {
                    ((Job) workUnit).setProductList(arrayArrayProdInfo[i]);
                } catch (WorkUnitStateException eWorkUnitState) {
                    throw new DistcompException(eWorkUnitState);
                }
            }
        });
    }

    /**
     * Set whether to restart the worker after the job has finished.
     *
     * @param uuids              IDs of jobs for update
     * @param arrayRestartWorker whether to restart worker after task completes
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setRestartWorker(Uuid[] uuids,
            final boolean[] arrayRestartWorker,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {

                        try {
                            checkCredentials(workUnit, credentialProvider);

                            ((Job) workUnit).setRestartWorker(
                                    arrayRestartWorker[i]
                            );
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set the tag string on a job. See {@link #getTag(Uuid[])} for
     * more information.
     *
     * @param uuids              IDs of jobs for update
     * @param tags               tag strings to set on jobs
     * @param credentialProvider credentials for this request
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setTag(Uuid[] uuids, final String[] tags,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {
                        checkCredentials(workUnit, credentialProvider);
                        ((Job) workUnit).setTag(tags[i]);
                    }
                }
        );
    }

    /**
     * Set the name of the user that is responsible for the job. This can be called
     * only up until the point at which the job is queued. Errors occur if called
     * subsequent to that point. The user name specifies the account on the worker
     * that the job is to be run under. Hence the specified username must exist on
     * each worker to be used.
     *
     * @param uuids              IDs of jobs for update
     * @param userNames          username on the underlying system under which the job
     *                           will run
     * @param credentialProvider credentials for this request
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setUserName(Uuid[] uuids, final String[] userNames,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException {

                        // Check that the user name exists.
                        checkUserExists(userNames[i]);

                        // Check that the user login only corresponds to 
                        // the current owner of the job.
                        checkCredentialsOnlyOwner(workUnit, credentialProvider);

                        // Now set the user name on the basis of this credential.
                        ((Job) workUnit).setUserName(userNames[i]);
                    }
                }
        );
    }

    /**
     * Set the small information items of each job from one object.
     *
     * @param uuids              IDs of jobs for update
     * @param infos              {@link JobInfoSmallItems} objects to set on the jobs
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setWorkUnitInfoSmallItems(Uuid[] uuids,
            final WorkUnitInfo[] infos,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        final JobInfoSmallItems[] jobInfos = (JobInfoSmallItems[]) infos;
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {

                        checkCredentials(workUnit, credentialProvider);

                        try {
                            ((Job) workUnit).setWorkUnitInfoSmallItems(jobInfos[i]);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Set all information of each job, including the large data items, from one object.
     *
     * @param largeDataService   the large data item proxy
     * @param uuids              IDs of jobs for update
     * @param infos              {@link JobInfo} objects to set on the jobs
     * @param credentialProvider the credentials for this request.
     * @throws AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setWorkUnitInfo(DataStore largeDataService, Uuid[] uuids,
            final WorkUnitInfo[] infos,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        final JobInfo[] jobInfos = (JobInfo[]) infos;

        // Get the large data items, if any, from the job info objects.
        final LargeDataItem[] largeInputArgs =
                WorkUnitInfo.getWorkUnitInfoLargeDataItems(jobInfos);

        accessInvocationWithLargeInput(largeDataService,
                largeInputArgs,
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            RemoteException {

                        checkCredentials(workUnit, credentialProvider);

                        try {
                            // Set the large inputs for this job info object.
                            final JobInfo jobInfo = jobInfos[i];
                            jobInfo.setFileDepData(largeInputArgs[i]);
                            jobInfo.setJobScopeData(largeInputArgs[i + jobInfos.length]);

                            ((Job) workUnit).setWorkUnitInfo(jobInfo);
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

    /**
     * Place a job that has already been configured correctly into the pending
     * state. Once this method has been called all configuration data is transmitted
     * to the scheduler JVM and it is ready to be scheduled to workers.
     *
     * @param uuids              target job IDs
     * @param arrayArrayWorkers  array of arrays of worker IDs eligible to be scheduled,
     *                           this is for assignment of workers to a job
     * @param credentialProvider the credentials for this request.
     * @throws com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException
     * @throws java.rmi.RemoteException
     */
    @Override
    public void submit(Uuid[] uuids,
            final Uuid[][] arrayArrayWorkers,
            final CredentialProviderLocal credentialProvider)
            throws AuthorisationWrapperException,
            RemoteException {
        accessInvocation(
                new AccessInvocationWithoutReturn(uuids) {
                    @Override
                    public void invoke(WorkUnit workUnit, int i)
                            throws AuthorisationWrapperException,
                            DistcompException {

                        checkCredentials(workUnit, credentialProvider);

                        try {
                            ((Job) workUnit).submit(
                                    arrayArrayWorkers[i]
                            );
                        } catch (WorkUnitStateException eWorkUnitState) {
                            throw new DistcompException(eWorkUnitState);
                        }
                    }
                }
        );
    }

}
