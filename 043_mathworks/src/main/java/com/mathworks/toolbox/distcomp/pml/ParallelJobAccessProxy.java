package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;

import net.jini.id.Uuid;

/**
 * Client side proxy for ParallelJobAccessRemote.
 */
public class ParallelJobAccessProxy extends JobAccessProxy implements ParallelJobAccessLocal {
    /**
     * This is the serialized form's version. Changing it breaks deserialization of proxies written
     * with the old value.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Construct the proxy for the JobAccessRemote object.
     *
     * @param proxiedObject the remote object to proxy for.
     * @param uuid the Uuid of the object being proxied for.
     * @param minTransferUsingDataStore the minimum number of bytes an object must be before
     * it is put in the data store.
     * @param jobManager the proxy object for the job manager that is associated to this
     * JobAccess.
     * @throws SerializeProxyException
     */
    public ParallelJobAccessProxy(ParallelJobAccessRemote proxiedObject, Uuid uuid, long minTransferUsingDataStore, JobManagerProxy jobManager) throws DistcompProxy.SerializeProxyException {
        super(proxiedObject, uuid, minTransferUsingDataStore, jobManager);
    }

    /**
     * Get the tasks and other necessary information for a collection of jobs to be distributed for execution.
     * @param aCollectionOfJobIDs - job ID's
     * @return ParallelJobSetupInfo[] - array of jobs and setup information for a collections of jobs.
     * @throws RemoteException
     * @see ParallelJob#getParallelJobSetupInfo
     */
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] aCollectionOfJobIDs) throws RemoteException  {
        // getRemoteObject is called inside invoke, so each attempt, including a retry, uses the
        // current serialized proxy.
        return (ParallelJobSetupInfo[])invokeAndRetry(
                new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getParallelJobSetupInfo(aCollectionOfJobIDs);
                    }
                });
    }

    /**
     * Set the parallel tag for a group of jobs
     * @param aCollectionOfJobIDs - Collections of jobs whose parallel tag needs to be set
     * @param aCollectionOfParallelTags - Corresponding list of parallel tags for the jobs
     * @throws RemoteException
     * @see ParallelJob#setParallelTag
     */
    public void setParallelTag(final Uuid[] aCollectionOfJobIDs, final String[] aCollectionOfParallelTags) throws RemoteException  {
        // No value is returned, so invoke gives back null only to satisfy the InvocationAndRetry
        // contract.
        invokeAndRetry(
                new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setParallelTag(aCollectionOfJobIDs, aCollectionOfParallelTags);
                        return null;
                    }
                });
    }

    /**
     * Whether a given collection of tags are each the leading tasks of their respective jobs.
     * @param aCollectionOfJobs - collection of jobs to check for
     * @param aCollectionOfTaskIDs - respective collection of task-ID's
     * @return boolean[] - boolean for each job indicate whether the corresponding given task ID is the leading task for the job.
     * @throws RemoteException
     * @see ParallelJob#isLeadingTask
     */
    public boolean[] isLeadingTask(final Uuid[] aCollectionOfJobs, final Uuid[] aCollectionOfTaskIDs) throws RemoteException {
        return (boolean[])invokeAndRetry(
                new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().isLeadingTask(aCollectionOfJobs, aCollectionOfTaskIDs);
                    }
                });
    }

    /**
     * @param parentUuids UUIDs of the jobs that tasks will be created on
     * @param taskInfo info on the tasks being created
     * @return UUIDs of the tasks being created
     * @throws RemoteException
     * @throws DataStoreException
     * @throws JobStateException 
     */
    @Override
    public Uuid[] createTask(Uuid[] parentUuids, TaskInfo[] taskInfo)
    throws RemoteException, DataStoreException, JobStateException {

        // Prevent two task ids from referencing the same parentUuid.
        HashSet<Uuid> parentUuidsSet = new HashSet<Uuid>(Arrays.asList(parentUuids));
        // A repeated job ID shrinks the set. For example, {A, A, B} gives size 2, which is less
        // than 3. The call then fails before any task is created remotely, so one call never adds
        // two tasks to the same job.
        if(parentUuidsSet.size() < parentUuids.length) {
            throw new ParallelJobSingleTaskException();
        }
        
        // taskInfo is passed through unchanged. Only the parent IDs are checked here.
        return super.createTask(parentUuids, taskInfo);
    }

    /*
     * Refresh the serialized proxy from the job manager's parallel job access.
     * @see com.mathworks.toolbox.distcomp.workunit.JobAccessProxy#updateDistcompProxy()
     */
    @Override
    protected void updateDistcompProxy() throws RemoteException {
        // This assumes the job manager hands back a ParallelJobAccessProxy. Any other type makes
        // the cast fail.
        ParallelJobAccessProxy proxy = (ParallelJobAccessProxy)fJobManager.getParallelJobAccess();
        // Only the serialized proxy is replaced. The remaining state of this proxy stays as it
        // was.
        setSerializedProxy(proxy.getSerializedProxy());
    }
    
    /**
     * Get the remote object from the serialized proxy.
     *
     * @return ParallelJobAccessRemote
     * @throws DeserializeProxyException
     */
    private ParallelJobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException{
        // The serialized proxy is read on every call rather than cached, so a refresh from
        // updateDistcompProxy takes effect on the next invocation.
        return (ParallelJobAccessRemote)getSerializedProxy();
    }
}
