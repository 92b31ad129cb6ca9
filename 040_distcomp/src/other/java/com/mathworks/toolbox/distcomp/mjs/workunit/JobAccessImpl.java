/*
 * Serves batched remote reads and writes of job properties. Each public method takes an array of
 * job Uuids, often with parallel per-job value arrays, and hands an anonymous invocation object to
 * the inherited accessInvocation. That object's invoke(workUnit, index) callback handles one job,
 * and for getters it fills slot index of a result array sized to the Uuid array, which
 * getReturnValue hands back. Most writes and the large-data reads check the caller's credentials,
 * either once for all jobs before the invocation or per job inside invoke just before the change.
 * Large data is read through a DataStoreBackedLargeDataAccess built per call over jobs loaded by
 * readJobs, and its buffer is flushed in a finally block. Failures of the public calls surface as
 * a TransferableMJSException built from whatever Throwable was caught.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedLargeDataAccess;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Job-specific layer over the work-unit access base. Nearly every callback casts the resolved
 * WorkUnit to Job, or to JobImpl in the large-data setters. A Uuid that resolves to another kind
 * of work unit therefore fails with ClassCastException, and the surrounding catch turns that into
 * a TransferableMJSException. getAuthorisedUsers and getUserName call WorkUnit methods directly
 * and need no cast.
 */
public class JobAccessImpl extends WorkUnitAccessImpl implements JobAccessRemote
{
    
    /**
     * All five arguments go unchanged to WorkUnitAccessImpl, and this class keeps no state of its
     * own. The methods below read fStorage, fMinTransferUsingDataStore and fLargeDataBufferFactory
     * from the base class.
     */
    public JobAccessImpl(long value, WorkUnitStorage workUnitStorage, AuthorisationModule authorisationModule, LargeDataBufferFactory largeDataBufferFactory, long minTransferUsingDataStore)
    {
        super(value, workUnitStorage, authorisationModule, largeDataBufferFactory, minTransferUsingDataStore);
    }


    /**
     * Creates one task per job: taskInfos[index] is added to the job at jobUuids[index], and the
     * new task's Uuid lands at the same index of the result. taskInfos must be at least as long as
     * jobUuids, or the index lookup throws and is wrapped. For jobUuids {A, B} and taskInfos {t0,
     * t1}, the result is {Uuid of the task made from t0 in A, Uuid of the task made from t1 in B}.
     */
    public Uuid[] createTask( final Uuid[] jobUuids, final TaskInfo[] taskInfos, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            // Wraps the data store items of every TaskInfo before accessInvocation runs, so a
            // failure while wrapping aborts the call before any job is visited.
            wrapTaskInfoDataStoreItems( taskInfos );
            return (Uuid[])(Uuid[])accessInvocation(new AccessInvocationSmallReturn(jobUuids) {
                        // Result buffer sized to the Uuid array. Each invoke call writes only its
                        // own slot, and getReturnValue returns the whole array to
                        // accessInvocation, which the outer method casts back to Uuid[].
                        private Uuid[] iCreatedTasks = new Uuid[jobUuids.length];

                        protected Object getReturnValue()
                        {
                            return this.iCreatedTasks;
                        }


                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            // The check precedes createTask, so a job whose check throws never
                            // receives a task. The outer-class qualifier routes the call to
                            // JobAccessImpl's checkCredentials from inside the anonymous class.
                            JobAccessImpl.this.checkCredentials(job, credentialProvider);
                            this.iCreatedTasks[index] = ((Job)job).createTask(taskInfos[index]);
                        }
                    });
        }
        catch (Throwable t) {
            // Any Throwable, including ClassCastException from a non-job Uuid or
            // ArrayIndexOutOfBoundsException from a short taskInfos array, leaves as a
            // TransferableMJSException built by createException.
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * The same list of property gets is applied to every job in turn. Credentials are checked
     * once, for all jobs, only when at least one get carries the OWNER access level. A list
     * holding only other levels, or an empty list, is read with no check at all.
     */
    public void getJobProperties( final Uuid[] jobs, final List<PropertyGet<?, ? super Job>> gets, final CredentialProviderLocal credentialProvider )
            throws TransferableMJSException
    {
        try {
            // For gets {g1 at OWNER, g2 at another level}, anyMatch stops at g1 and the check
            // runs; for {g2} alone it returns false and the check is skipped. Comparison uses
            // equals on each get's access level.
            if(gets.stream().map(PropertyGet::getAccessLevel).anyMatch(aL -> aL.equals(PropertyAccessLevel.OWNER))) {
                checkCredentials( jobs, credentialProvider );
            }
            // Starts only after the optional check, so if that check throws, no job is read.
            accessInvocation(new AccessInvocationWithoutReturn( jobs )
            {
                @Override
                protected void invoke( WorkUnit job, int index ) throws MJSException
                {
                    ((Job)job).getJobProperties( gets );
                }
            } );
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * Unlike the getter, this check is unconditional and covers all jobs before the invocation
     * starts, so if it throws, no job receives any of the sets. The same sets list is then applied
     * to each job in Uuid order.
     */
    public void setJobProperties( final Uuid[] jobs, final List<PropertySet<?, ? super Job>> sets, final CredentialProviderLocal credentialProvider )
            throws TransferableMJSException
    {
        try {
            checkCredentials( jobs, credentialProvider );
            accessInvocation(new AccessInvocationWithoutReturn( jobs ) {
                @Override
                protected void invoke( WorkUnit job, int index ) throws MJSException
                {
                    ((Job)job).setJobProperties( sets );
                }
            });
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }


    /**
     * Returns, for each work unit, the array its getAuthorisedUsers reports, in a jagged array
     * whose row index matches the Uuid index. No cast to Job and no credential check is made.
     */
    public String[][] getAuthorisedUsers( final Uuid[] workUnitsUuid ) throws RemoteException, TransferableMJSException
    {
        try {
            return (String[][])(String[][])accessInvocation(new AccessInvocationSmallReturn(workUnitsUuid) {

                        // Rows start null and each is replaced by the whole array a work unit
                        // returns, so row lengths can differ per work unit.
                        private String[][] iGetAuthorisedUsers = new String[workUnitsUuid.length][];

                        protected Object getReturnValue()
                        {
                            return this.iGetAuthorisedUsers;
                        }


                        protected void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            this.iGetAuthorisedUsers[index] = workUnit.getAuthorisedUsers();
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Reads each job's auto-add-client-path flag into a boolean array parallel to jobs, with no
     * credential check.
     */
    public boolean[] getAutoAddClientPath( final Uuid[] jobs ) throws RemoteException, TransferableMJSException
    {
        try {
            return (boolean[])(boolean[])accessInvocation(new AccessInvocationSmallReturn(jobs) {

                        private boolean[] iGetAutoAddClientPath = new boolean[jobs.length];

                        protected Object getReturnValue()
                        {
                            return this.iGetAutoAddClientPath;
                        }


                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            this.iGetAutoAddClientPath[index] = ((Job)job).getAutoAddClientPath();
                        }


                    });
        }
        catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Same per-job boolean read as getAutoAddClientPath, but for the auto-attach-files flag; slot
     * index holds the value for jobUuids[index].
     */
    public boolean[] getAutoAttachFiles(final Uuid[] jobUuids) throws RemoteException, TransferableMJSException {
        try {
            return (boolean[])(boolean[])accessInvocation(new AccessInvocationSmallReturn(jobUuids)
            {
                private boolean[] iGetAutoAttachFiles = new boolean[jobUuids.length];
                protected Object getReturnValue() {
                    return this.iGetAutoAttachFiles;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetAutoAttachFiles[index] = ((Job)job).getAutoAttachFiles();
                }
            });
        } catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Returns each job's file dependency data as LargeData, one entry per Uuid. Credentials are
     * checked for all jobs first. The jobs are then loaded directly from storage by readJobs and
     * read through a data-store access object created for this call only.
     */
    public LargeData[] getFileDepData( DataStore dataStore, Uuid[] jobs, CredentialProviderLocal credentialProvider )
            throws RemoteException, TransferableMJSException
    {
        try {
            checkCredentials( jobs, credentialProvider );
            // The access object combines the caller's data store with the base-class transfer
            // threshold and buffer factory. How each item is moved is decided inside
            // DataStoreBackedLargeDataAccess from these three values.
            DataStoreBackedLargeDataAccess access = new DataStoreBackedLargeDataAccess( dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory );
            // readJobs keeps the order of the Uuid array, so entry i of the returned array belongs
            // to jobs[i].
            List<JobImpl> jobList = readJobs( jobs );
            try {
                return access.getFileDepData( jobList );
            }
            finally {
                // The finally block makes the flush run whether getFileDepData returns normally or
                // throws, so buffered output is not skipped on failure.
                access.flushBuffer();
            }
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }

    
    /**
     * Per-job read of the file dependency path list, with no credential check; each row is the
     * array the job returns.
     */
    public String[][] getFileDepPathList(final Uuid[] jobUuids) throws RemoteException, TransferableMJSException {
        try {
            return (String[][])(String[][])accessInvocation(new AccessInvocationSmallReturn(jobUuids)
            {
                private String[][] iGetFileDepPathList = new String[jobUuids.length][];
                protected Object getReturnValue() {
                    return this.iGetFileDepPathList;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetFileDepPathList[index] = ((Job)job).getFileDepPathList();
                }
            });
        } catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Per-job read of the auto-attached file list into a jagged array parallel to jobs, with no
     * credential check.
     */
    public String[][] getAutoAttachedFileList(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (String[][])(String[][])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private String[][] iGetAutoAttachedFileList = new String[jobs.length][];
                protected Object getReturnValue() {
                    return iGetAutoAttachedFileList;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    iGetAutoAttachedFileList[index] = ((Job)job).getAutoAttachedFileList();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Follows the same check, load, read and flush sequence as getFileDepData, but returns each
     * job's job scope data.
     */
    public LargeData[] getJobScopeData( DataStore dataStore, Uuid[] jobs, CredentialProviderLocal credentialProvider )
            throws RemoteException, TransferableMJSException
    {
        try {
            checkCredentials( jobs, credentialProvider );
            // A fresh access object per call, as in the other large-data reads; it is flushed in
            // the finally block below.
            DataStoreBackedLargeDataAccess access = new DataStoreBackedLargeDataAccess( dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory );
            List<JobImpl> jobList = readJobs( jobs );
            try {
                return access.getJobScopeData( jobList );
            }
            finally {
                access.flushBuffer();
            }
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }
    

    /**
     * Same sequence as getFileDepData, returning each job's attached file path data via
     * getAttachedFilePathData.
     */
    public LargeData[] getAttachedFilePaths( DataStore dataStore, Uuid[] jobs, CredentialProviderLocal credentialProvider )
            throws RemoteException, TransferableMJSException
    {
        try {
            checkCredentials( jobs, credentialProvider );
            DataStoreBackedLargeDataAccess access = new DataStoreBackedLargeDataAccess( dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory );
            List<JobImpl> jobList = readJobs( jobs );
            try {
                return access.getAttachedFilePathData( jobList );
            }
            finally {
                access.flushBuffer();
            }
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }


    /**
     * Same sequence as getFileDepData, returning each job's MATLAB Drive path map data via
     * getMATLABDrivePathMapData.
     */
    public LargeData[] getMATLABDrivePathMaps( DataStore dataStore, Uuid[] jobs, CredentialProviderLocal credentialProvider )
            throws RemoteException, TransferableMJSException
    {
        try {
            checkCredentials( jobs, credentialProvider );
            DataStoreBackedLargeDataAccess access = new DataStoreBackedLargeDataAccess( dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory );
            List<JobImpl> jobList = readJobs( jobs );
            try {
                return access.getMATLABDrivePathMapData( jobList );
            }
            finally {
                access.flushBuffer();
            }
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }
    
    
    /**
     * Reads each job's execution mode as an int, in Uuid order, with no credential check. The
     * numbers are passed through as the job reports them.
     */
    public int[] getMATLABExecutionMode(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (int[])(int[])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private int[] iMATLABExecutionModes = new int[jobs.length];
                protected Object getReturnValue() {
                    return this.iMATLABExecutionModes;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iMATLABExecutionModes[index] = ((Job)job).getMATLABExecutionMode();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Per-job read of the maximum worker count into an int array parallel to jobs.
     */
    public int[] getMaxWorkers(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (int[])(int[])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private int[] iGetMaxWorkers = new int[jobs.length];
                protected Object getReturnValue() {
                    return this.iGetMaxWorkers;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetMaxWorkers[index] = ((Job)job).getMaxWorkers();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Per-job read of the minimum worker count. It is read independently of getMaxWorkers, so the
     * two values come from separate calls.
     */
    public int[] getMinWorkers(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (int[])(int[])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private int[] iGetMinWorkers = new int[jobs.length];
                protected Object getReturnValue() {
                    return this.iGetMinWorkers;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetMinWorkers[index] = ((Job)job).getMinWorkers();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Reads each job's thread count; the callback names its parameter workUnit but still casts to
     * Job.
     */
    public int[] getNumThreads(final Uuid[] jobUuids) throws RemoteException, TransferableMJSException {
        try {
            return (int[])(int[])accessInvocation(new AccessInvocationSmallReturn(jobUuids)
            {
                private int[] iGetNumThreads = new int[jobUuids.length];

                protected Object getReturnValue()
                {
                    return this.iGetNumThreads;
                }

                protected void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    this.iGetNumThreads[index] = ((Job)workUnit).getNumThreads();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Returns each job's path list as a row of the jagged result, indexed like jobs.
     */
    public String[][] getPathList(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (String[][])(String[][])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private String[][] iGetPathList = new String[jobs.length][];

                protected Object getReturnValue()
                {
                    return this.iGetPathList;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    this.iGetPathList[index] = ((Job)job).getPathList();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job read of the count stored alongside the path list, returned in Uuid order.
     */
    public int[] getNumPathsToAppend(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (int[])(int[])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private int[] iGetNumPathsToAppend = new int[jobs.length];
                protected Object getReturnValue() {
                    return this.iGetNumPathsToAppend;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetNumPathsToAppend[index] = ((Job)job).getNumPathsToAppend();
                }
            });
        } catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Returns each job's product list as the raw byte array the job holds; the bytes are not
     * interpreted here.
     */
    public byte[][] getProductList(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (byte[][])(byte[][])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private byte[][] iGetProductList = new byte[jobs.length][];

                protected Object getReturnValue()
                {
                    return this.iGetProductList;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    this.iGetProductList[index] = ((Job)job).getProductList();
                }
            });
        } catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Collects each job's submit time into a Date array indexed like workUnits.
     */
    public Date[] getSubmitTime(final Uuid[] workUnits) throws RemoteException, TransferableMJSException {
        try {
            return (Date[])(Date[])accessInvocation(new AccessInvocationSmallReturn(workUnits) {
                
                private Date[] iSubmitTimes = new Date[workUnits.length];
                
                protected Object getReturnValue() {
                    return this.iSubmitTimes;
                }
                
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    this.iSubmitTimes[index] = ((Job)workUnit).getSubmitTime();
                }
                
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job read of the tag string, with no credential check.
     */
    public String[] getTag(final Uuid[] workUnits) throws RemoteException, TransferableMJSException {
        try {
            return (String[])(String[])accessInvocation(new AccessInvocationSmallReturn(workUnits) {
                
                private String[] iTags = new String[workUnits.length];
                
                protected Object getReturnValue() {
                    return this.iTags;
                }
                
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    this.iTags[index] = ((Job)workUnit).getTag();
                }
                
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job read of the API tag. The callback declares no checked exception, since getApiTag as
     * called here throws none.
     */
    public String[] getApiTag(final Uuid[] workUnits) throws RemoteException, TransferableMJSException {
        try {
            return (String[])(String[])accessInvocation(new AccessInvocationSmallReturn(workUnits) {

                private String[] iApiTags = new String[workUnits.length];

                protected Object getReturnValue()
                {
                    return this.iApiTags;
                }


                protected void invoke(WorkUnit workUnit, int index)
                {
                    this.iApiTags[index] = ((Job)workUnit).getApiTag();
                }


            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Returns each job's task Uuids as one row per job. Although MJSException is declared, the
     * catch rethrows every failure as TransferableMJSException.
     */
    public Uuid[][] getTasks( final Uuid[] jobs ) throws RemoteException, MJSException
    {
        try {
            return (Uuid[][])(Uuid[][])accessInvocation(new AccessInvocationSmallReturn(jobs) {
                        private Uuid[][] iGetTasks = new Uuid[jobs.length][];

                        protected Object getReturnValue()
                        {
                            return this.iGetTasks;
                        }


                        protected void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            this.iGetTasks[index] = ((Job)workUnit).getTasks();
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    
    /**
     * Filtered variant: taskStates[index] is passed to the job at workUnits[index], and the tasks
     * it returns are placed at the same index. taskStates must have at least as many rows as
     * workUnits. For two jobs, taskStates {{s1}, {s1, s2}} applies the single state to the first
     * job and both states to the second.
     */
    public Uuid[][][] getTasks(final Uuid[] workUnits, final int[][] taskStates) throws RemoteException, TransferableMJSException {
        try {
            return (Uuid[][][])(Uuid[][][])accessInvocation(new AccessInvocationSmallReturn(workUnits) {
                private Uuid[][][] iGetTasks = new Uuid[workUnits.length][][];
                protected Object getReturnValue() {
                    return this.iGetTasks;
                }
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    this.iGetTasks[index] = ((Job)workUnit).getTasks(taskStates[index]);
                }
                
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Returns the owning user name of each work unit through the plain WorkUnit interface, so no
     * Job cast is involved.
     */
    public String[] getUserName( final Uuid[] geUserNameWorkUnitsUuid ) throws RemoteException, TransferableMJSException
    {
        try {
            return (String[])(String[])accessInvocation(new AccessInvocationSmallReturn(geUserNameWorkUnitsUuid) {

                private String[] iGetUserName = new String[geUserNameWorkUnitsUuid.length];

                protected Object getReturnValue()
                {
                    return this.iGetUserName;
                }


                protected void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    this.iGetUserName[index] = workUnit.getUserName();
                }


            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Per-job read of the MATLAB release string, in Uuid order.
     */
    public String[] getMATLABRelease(final Uuid[] workUnits) throws TransferableMJSException {
        try {
            return (String[])(String[])accessInvocation(new AccessInvocationSmallReturn(workUnits) {
                private String[] iGetMATLABRelease = new String[workUnits.length];
                protected Object getReturnValue() {
                    return iGetMATLABRelease;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetMATLABRelease[index] = ((Job)job).getMATLABRelease();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Returns each job's environment variable names as one row per job; only names are read here.
     */
    public String[][] getEnvironmentVariableNames(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (String[][])(String[][])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private String[][] iGetEnvironmentVariableNames = new String[jobs.length][];

                protected Object getReturnValue()
                {
                    return this.iGetEnvironmentVariableNames;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    this.iGetEnvironmentVariableNames[index] = ((Job)job).getEnvironmentVariableNames();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Returns only the small items of each job's WorkUnitInfo, with no credential check. The large
     * data items are not filled in; getWorkUnitInfo below adds those.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] workUnits) throws TransferableMJSException {
        try {
            return (WorkUnitInfo[])(WorkUnitInfo[])accessInvocation(new AccessInvocationSmallReturn(workUnits) {
                // Declared as WorkUnitInfo[] but created as JobInfo[]. Storing a WorkUnitInfo that
                // is not a JobInfo would throw ArrayStoreException, which is wrapped by the catch.
                private WorkUnitInfo[] iGetWorkUnitInfo = new JobInfo[workUnits.length];
                protected Object getReturnValue() {
                    return iGetWorkUnitInfo;
                }
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    this.iGetWorkUnitInfo[index] = workUnit.getWorkUnitInfo();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Builds full job infos in two passes. First it collects each job's small items through
     * accessInvocation. It then checks credentials for all jobs and fills in the four large data
     * fields from a DataStoreBackedLargeDataAccess over the same jobs, in the same order.
     */
    public WorkUnitInfo[] getWorkUnitInfo( DataStore dataStore, final Uuid[] jobs, CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException
    {
        try {
            // The cast to JobInfo[] succeeds because the returned array was created as JobInfo[];
            // an array created as WorkUnitInfo[] would fail here with ClassCastException.
            JobInfo[] jobInfos = (JobInfo[])(JobInfo[])accessInvocation(new AccessInvocationSmallReturn(jobs) {
                private WorkUnitInfo[] iJobInfos = new JobInfo[jobs.length];
                protected Object getReturnValue() {
                    return iJobInfos;
                }
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    this.iJobInfos[index] = workUnit.getWorkUnitInfo();
                }
            });
            // Fill in the large data items of each job info from the data access
            checkCredentials( jobs, credentialProvider );
            // Reloads the jobs from storage in Uuid order so that every LargeData array below
            // lines up with jobInfos.
            List<JobImpl> jobList = readJobs( jobs );
            // The access object is created only after the credential check has passed.
            DataStoreBackedLargeDataAccess access = new DataStoreBackedLargeDataAccess( dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory );
            try {
                // The four reads run one after another on the same access object. If any one
                // throws, no job info is returned, and the finally still flushes.
                LargeData[] fileDepData = access.getFileDepData( jobList );
                LargeData[] jobScopeData = access.getJobScopeData( jobList );
                LargeData[] attachedFilePaths = access.getAttachedFilePathData( jobList );
                LargeData[] drivePathMaps = access.getMATLABDrivePathMapData( jobList );
                // Index ii ties together jobs, jobInfos and each of the four LargeData arrays.
                // With two jobs, fileDepData[1] goes into jobInfos[1], and so on for the other
                // three fields. Each array needs at least jobs.length entries.
                for(int ii = 0; ii < jobs.length; ++ii) {
                    jobInfos[ii].setFileDepData(fileDepData[ii]);
                    jobInfos[ii].setJobScopeData(jobScopeData[ii]);
                    jobInfos[ii].setAttachedFilePaths(attachedFilePaths[ii]);
                    jobInfos[ii].setMATLABDrivePathMap( drivePathMaps[ii] );
                }
                // The flush in the finally block runs after this return value has been computed
                // and before it reaches the caller.
                return jobInfos;
            }
            finally {
                access.flushBuffer();
            }
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Reads each job's restart-worker flag into a boolean array parallel to jobs.
     */
    public boolean[] isRestartWorker(final Uuid[] jobs) throws RemoteException, TransferableMJSException {
        try {
            return (boolean[])(boolean[])accessInvocation(new AccessInvocationSmallReturn(jobs)
            {
                private boolean[] iGetRestartWorker = new boolean[jobs.length];
                protected Object getReturnValue() {
                    return this.iGetRestartWorker;
                }
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    this.iGetRestartWorker[index] = ((Job)job).isRestartWorker();
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Sets each work unit's authorised users from authUsers[index]. Before the credential check,
     * every name in that row must pass checkUserExists, so an unknown name fails the call even for
     * a caller who would pass the check. An empty row skips the existence checks; a null row
     * throws while iterating and is wrapped.
     */
    public void setAuthorisedUsers( final Uuid[] workUnitsUuid, final String[][] authUsers, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(workUnitsUuid) {

                        protected void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            for (String userName : authUsers[index]) {
                                // Called once per name, so a row repeating a name checks it each
                                // time it appears.
                                checkUserExists(userName);
                            }
                            // Runs after the name checks and before the change, so a job whose
                            // check throws is never modified.
                            checkCredentials( workUnit, credentialProvider );
                            ((Job)workUnit).setAuthorisedUsers(authUsers[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Sets each job's auto-add-client-path flag from autoAddClientPath[index], after a per-job
     * credential check.
     */
    public void setAutoAddClientPath( final Uuid[] jobs, final boolean[] autoAddClientPath, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((Job)job).setAutoAddClientPath(autoAddClientPath[index]);
                        }


                    });
        }
        catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Per-job check, then the flag from autoAttachFiles[index] is stored; the array must cover
     * every index of jobs.
     */
    public void setAutoAttachFiles(final Uuid[] jobs, final boolean[] autoAttachFiles, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    checkCredentials( job, credentialProvider );
                    ((Job)job).setAutoAttachFiles(autoAttachFiles[index]);
                }
            });
        } catch(Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Stores value[index] as the file dependency data of jobs[index]. The whole value array is
     * wrapped first. The callback then casts to JobImpl rather than Job, because
     * setFileDepDataItem is called on JobImpl.
     */
    public void setFileDepData( final Uuid[] jobs, final TransferableData[] value, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            // Wraps every item before any job is visited, so a wrapping failure changes no job.
            wrapLargeDataItems( value );
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        @Override
                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((JobImpl)job).setFileDepDataItem(value[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job credential check, then the row fileDepPathList[index] replaces that job's file
     * dependency path list.
     */
    public void setFileDepPathList( final Uuid[] jobs, final String[][] fileDepPathList, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((Job)job).setFileDepPathList(fileDepPathList[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Per-job check, then autoAttachedFileList[index] is stored on the job at the same index.
     */
    public void setAutoAttachedFileList(final Uuid[] jobs, final String[][] autoAttachedFileList, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    checkCredentials( job, credentialProvider );
                    ((Job)job).setAutoAttachedFileList(autoAttachedFileList[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Same wrap-then-set pattern as setFileDepData, storing value[index] as the job scope data
     * item of a JobImpl.
     */
    public void setJobScopeData( final Uuid[] jobs, final TransferableData[] value, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            wrapLargeDataItems( value );
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        @Override
                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((JobImpl)job).setJobScopeDataItem(value[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Wraps all items, then per job checks credentials and stores value[index] as the attached
     * file paths item.
     */
    public void setAttachedFilePaths( final Uuid[] jobs, final TransferableData[] value, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            wrapLargeDataItems( value );
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        @Override
                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((JobImpl)job).setAttachedFilePathsItem(value[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Wraps all items, then per job checks credentials and stores value[index] as the MATLAB Drive
     * path map item.
     */
    public void setMATLABDrivePathMaps( final Uuid[] jobs, final TransferableData[] value, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            wrapLargeDataItems( value );
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        @Override
                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((JobImpl)job).setMATLABDrivePathMapItem( value[index]);
                        }
                    } );
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Takes no credential provider, so no credential check is made before each job's execution
     * mode is set from matlabExecutionMode[index].
     */
    public void setMATLABExecutionMode(final Uuid[] jobs, final int[] matlabExecutionMode) throws RemoteException, TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    ((Job)job).setMATLABExecutionMode(matlabExecutionMode[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Per-job check, then maxWorkerValue[index] is set. No comparison with the job's minimum is
     * made in this method.
     */
    public void setMaxWorkers(final Uuid[] jobs, final int[] maxWorkerValue, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    ((Job)job).setMaxWorkers(maxWorkerValue[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    
    /**
     * Per-job check, then minWorkerValue[index] is set; like setMaxWorkers, it does not look at
     * the other bound here.
     */
    public void setMinWorkers(final Uuid[] jobs, final int[] minWorkerValue, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    ((Job)job).setMinWorkers(minWorkerValue[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Per-job check, then numThreads[index] is set; the qualified call reaches the outer class's
     * checkCredentials.
     */
    public void setNumThreads(final Uuid[] jobUuids, final int[] numThreads, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobUuids){

                protected void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    JobAccessImpl.this.checkCredentials(workUnit, credentialProvider);
                    ((Job)workUnit).setNumThreads(numThreads[index]);
                }

            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Per-job check, then the row pathList[index] becomes that job's path list.
     */
    public void setPathList(final Uuid[] jobs, final String[][] pathList, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    checkCredentials(job, credentialProvider);
                    ((Job)job).setPathList(pathList[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job check, then numPathsToAppend[index] is stored on the job at the same index.
     */
    public void setNumPathsToAppend( final Uuid[] jobs, final int[] numPathsToAppend, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    checkCredentials( job, credentialProvider );
                    ((Job)job).setNumPathsToAppend(numPathsToAppend[index]);
                }
                
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Takes no credential provider, so the product list bytes in productList[index] are stored
     * without a credential check.
     */
    public void setProductList(final Uuid[] jobs, final byte[][] productList) throws RemoteException, TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    ((Job)job).setProductList(productList[index]);
                }
                
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job check, then the restart-worker flag from restartWorkerValue[index] is set.
     */
    public void setRestartWorker(final Uuid[] jobs, final boolean[] restartWorkerValue, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {
                protected void invoke(WorkUnit job, int index) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    ((Job)job).setRestartWorker(restartWorkerValue[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job check, then tags[index] becomes the job's tag.
     */
    public void setTag(final Uuid[] workUnits, final String[] tags, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(workUnits) {
                
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    checkCredentials(workUnit, credentialProvider);
                    ((Job)workUnit).setTag(tags[index]);
                }
                
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job check, then apiTags[index] becomes the job's API tag.
     */
    public void setApiTag( final Uuid[] workUnits, final String[] apiTags, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(workUnits) {

                @Override
                protected void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials(workUnit, credentialProvider);
                    ((Job)workUnit).setApiTag(apiTags[index]);
                }


            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Changes each work unit's owner name. userNames[index] must first pass checkUserExists. Only
     * then does checkCredentialsOnlyOwner run, in place of the checkCredentials used by the other
     * setters, before setUserName is applied.
     */
    public void setUserName( final Uuid[] workUnits, final String[] userNames, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(workUnits) {

                        protected void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            // Runs before the ownership check, so a non-existent target name is
                            // rejected whatever credentials the caller holds.
                            checkUserExists(userNames[index]);
                            checkCredentialsOnlyOwner(workUnit, credentialProvider);
                            ((Job)workUnit).setUserName(userNames[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Per-job check, then environmentVariableNames[index] replaces the job's list of variable
     * names.
     */
    public void setEnvironmentVariableNames(final Uuid[] jobs, final String[][] environmentVariableNames, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs)
            {
                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    checkCredentials(job, credentialProvider);
                    ((Job)job).setEnvironmentVariableNames(environmentVariableNames[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Uses two credential providers in two roles. taskCp is checked against each job, and only if
     * that check passes is the job's own credential updated from jobCp.
     */
    public void updateJobCredentials(Uuid[] workUnitsUuids, final CredentialProviderLocal jobCp, final CredentialProviderLocal taskCp)
            throws RemoteException, TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(workUnitsUuids)
            {
                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    checkCredentials( job, taskCp );
                    ((Job)job).updateJobCredentials( jobCp );
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Same as the two-provider form, but also passes jobIds[index] to each job's update, so jobIds
     * must cover every index of workUnitsUuid.
     */
    public void updateJobCredentials( final Uuid[] workUnitsUuid, final UserIdentity[] jobIds, final CredentialProviderLocal jobCp,
            final CredentialProviderLocal taskCp ) throws RemoteException, TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(workUnitsUuid)
            {
                @Override
                protected void invoke( WorkUnit job, int index ) throws MJSException
                {
                    checkCredentials( job, taskCp );
                    ((Job)job).updateJobCredentials( jobCp, jobIds[index] );
                }
            });
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException( t );
        }
    }


    /**
     * Writes only the small items of each job info, after a per-job check. Unlike setWorkUnitInfo,
     * no data store items are wrapped first.
     */
    public void setWorkUnitInfoSmallItems( final Uuid[] workUnits, final WorkUnitInfo[] value, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            // The array cast requires value to have been created as a JobInfo[]; a plain
            // WorkUnitInfo[] fails here with ClassCastException before any job is visited.
            final JobInfo[] jobInfos = (JobInfo[])value;
            accessInvocation(new AccessInvocationWithoutReturn(workUnits) {
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    checkCredentials( workUnit, credentialProvider );
                    workUnit.setWorkUnitInfoSmallItems(jobInfos[index]);
                }
            } );
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Full write of each job's info. It casts the array to JobInfo[], wraps the data store items
     * of every entry, and then, per job, checks credentials and applies jobInfos[index].
     */
    public void setWorkUnitInfo( final Uuid[] workUnits, final WorkUnitInfo[] value, final CredentialProviderLocal credentialProvider )
            throws TransferableMJSException
    {
        try {
            final JobInfo[] jobInfos = (JobInfo[])value;
            // Wrapping covers all entries before accessInvocation starts, so a wrapping failure
            // leaves every job untouched.
            wrapJobInfoDataStoreItems( jobInfos );
            accessInvocation(new AccessInvocationWithoutReturn(workUnits) {

                @Override
                protected void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    workUnit.setWorkUnitInfo(jobInfos[index]);
                }


            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Reads each job's status data through RobustAccessInvocation. Its handleMissingWorkUnit hook
     * gives a separate path for indexes that callers must accept as null.
     */
    public JobStatusData[] getStatusData( final Uuid[] jobs ) throws RemoteException, TransferableMJSException
    {
        try {
            return (JobStatusData[])(JobStatusData[])accessInvocation(new RobustAccessInvocation(jobs) {
                private JobStatusData[] iGetJobStatus = new JobStatusData[jobs.length];

                protected Object getReturnValue()
                {
                    return this.iGetJobStatus;
                }


                protected void invoke(WorkUnit workUnit, int index)
                {
                    this.iGetJobStatus[index] = ((Job)workUnit).getStatusData();
                }


                // Sets the slot for this index to null, so the returned array keeps its full
                // length and positions still match jobs.
                protected void handleMissingWorkUnit(int index)
                {
                    this.iGetJobStatus[index] = null;
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * The tasksUuid argument plays no part; this delegates to submit2 with JAVA_OVERRIDE as the
     * execution options.
     */
    public void submit( final Uuid[] jobsUuid, final Uuid[][] tasksUuid, final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        // The tasksUuid argument is ignored
        submit2( jobsUuid, JobExecutionOptions.JAVA_OVERRIDE, credentialProvider );
    }

    /**
     * Submits each job with the given execution options after a per-job credential check. A job
     * whose check throws is not submitted.
     */
    public void submit2(final Uuid[] jobs, final JobExecutionOptions jobExecutionOptions, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation( new AccessInvocationWithoutReturn(jobs) 
            {
                protected void invoke( WorkUnit job, int index ) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    ((Job)job).submit(jobExecutionOptions);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Stores value[index] under keyList[index] in the key-value store of jobs[index]. All values
     * are wrapped before any job is visited, and each job is checked before its entry is written.
     */
    public void putKeyValueStoreEntry( final Uuid[] jobs, final String[] keyList, final TransferableData[] value,
            final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            // Wrapping runs over the whole value array first, so a failure here writes no entry
            // anywhere.
            wrapLargeDataItems( value );
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((Job)job).putKeyValueStoreEntry(keyList[index], value[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Reads key-value entries as LargeData. It checks all jobs, loads them in Uuid order, passes
     * the jobs and the whole keyList to the access object, and flushes in finally whether the read
     * succeeds or throws.
     */
    public LargeData[] getKeyValueStoreEntryWithDataStore( DataStore dataStore, Uuid[] jobs, String[] keyList, CredentialProviderLocal credentialProvider )
            throws TransferableMJSException
    {
        try {
            checkCredentials( jobs, credentialProvider );
            DataStoreBackedLargeDataAccess access = new DataStoreBackedLargeDataAccess( dataStore, fMinTransferUsingDataStore, fLargeDataBufferFactory );
            List<JobImpl> jobList = readJobs( jobs );
            try {
                return access.getKeyValueStoreEntry( jobList, keyList );
            }
            finally {
                access.flushBuffer();
            }
        }
        catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }

    }


    /**
     * Writes the entry named keyList[index] into streams[index] for each job, after a per-job
     * credential check. The streams belong to the caller, and this method does not close them.
     */
    public void readKeyValueStoreEntry( final OutputStream[] streams, final Uuid[] jobs, final String[] keyList ,
            final CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn( jobs )
            {
                protected void invoke( WorkUnit job, int index ) throws MJSException
                {
                    checkCredentials( job, credentialProvider );
                    ((Job)job).getKeyValueStoreEntry( streams[index], keyList[index] );
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Returns each job's entry for keyList[index] as a StreamSerializable. This uses the general
     * AccessInvocation base rather than the small-return form used by the plain getters, and
     * checks credentials per job before reading.
     */
    public StreamSerializable[] getKeyValueStoreEntry(final Uuid[] jobs, final String[] keyList, final CredentialProviderLocal credentialProvider)
       throws TransferableMJSException
    {
        try {
            return (StreamSerializable[])(StreamSerializable[])accessInvocation(new AccessInvocation(jobs) {

                        StreamSerializable[] iGetKeyValueEntries = new StreamSerializable[jobs.length];

                        protected Object getReturnValue()
                        {
                            return this.iGetKeyValueEntries;
                        }


                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            this.iGetKeyValueEntries[index] = ((Job)job).getKeyValueStoreEntry(keyList[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Checks credentials for all jobs up front, then returns each job's key list as one row per
     * job. If the check throws, no keys are read.
     */
    public String[][] getKeyValueStoreKeys(Uuid[] jobs, CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            checkCredentials( jobs, credentialProvider );
            return (String[][])(String[][])accessInvocation(new AccessInvocationSmallReturn(jobs) {

                String[][] iGetKeyValueStoreKeys = new String[jobs.length][];

                protected Object getReturnValue()
                {
                    return this.iGetKeyValueStoreKeys;
                }


                protected void invoke(WorkUnit job, int index) throws MJSException
                {
                    this.iGetKeyValueStoreKeys[index] = ((Job)job).getKeyValueStoreKeys();
                }


            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Per-job check, then removes the entry named keyList[index] from the job at the same index.
     */
    public void removeKeyValueEntry( final Uuid[] jobs, final String[] keyList, final CredentialProviderLocal credentialProvider )
            throws TransferableMJSException
    {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(jobs) {

                        protected void invoke(WorkUnit job, int index) throws MJSException
                        {
                            checkCredentials( job, credentialProvider );
                            ((Job)job).removeKeyValueEntry(keyList[index]);
                        }


                    });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }


    /**
     * Loads each job straight from fStorage, bypassing accessInvocation, and keeps the Uuid order
     * so that results computed from the list line up with the caller's arrays. An empty Uuid array
     * gives an empty list.
     */
    private List<JobImpl> readJobs( Uuid[] jobs ) throws MJSException
    {
        List<JobImpl> jobList = new ArrayList<JobImpl>( jobs.length );
        for( Uuid job : jobs ) {
            // The cast to JobImpl fails with ClassCastException for a stored work unit of another
            // type. The exception propagates to the caller's catch.
            jobList.add( (JobImpl)fStorage.readWorkUnit( job ) );
        }
        return jobList;
    }

}
