package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccess;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnit;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.id.Uuid;

/**
 * Server side implementation of ParallelJobAccess.
 */
public class ParallelJobAccessImpl extends JobAccessImpl implements ParallelJobAccessRemote {
    
    /**
     * @param minTransferUsingDataStore 
     * @param storageCache
     * @param storage
     * @param hostName
     * @param jobManager 
     * @param authMod 
     * @throws ExportException 
     * @throws SerializeProxyException 
     */
    public ParallelJobAccessImpl(long minTransferUsingDataStore, 
            StorageCache storageCache, 
            DataStorage storage, 
            String hostName, 
            JobManagerProxy jobManager, 
            AuthorisationModule authMod) throws ExportException, DistcompProxy.SerializeProxyException {
        super(minTransferUsingDataStore, storageCache, storage, hostName, jobManager, authMod);
    }


    /**
     * Create the proxy for the specific JobAccess object.
     *
     * @param access the JobAccess object that this is a proxy for.
     * @param jobManager that the access is on.
     * @return the proxy for the object.
     */
    @Override
    protected DistcompAccessProxy createProxy(
        DistcompAccess access,
        JobManagerProxy jobManager) throws DistcompProxy.SerializeProxyException {
        // The cast holds for this class, which implements ParallelJobAccessRemote. Any other
        // DistcompAccess passed here would throw ClassCastException.
        return new ParallelJobAccessProxy((ParallelJobAccessRemote)access, fUuid, fMinTransferUsingDataStore, jobManager);
    }

    /**
     * Get the tasks and other necessary information for a collection of jobs to be distributed for execution.
     * @param aCollectionOfJobIDs - job ID's
     * @return ParallelJobSetupInfo[] - array of jobs and setup information for a collections of jobs.
     * @see ParallelJob#getParallelJobSetupInfo
     */
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] aCollectionOfJobIDs) throws RemoteException  {
        // The result has one slot per job ID, filled by index, so entry i answers
        // aCollectionOfJobIDs[i].
        return (ParallelJobSetupInfo[]) accessInvocation(
            new DistcompAccessImpl.AccessInvocationSmallReturn(aCollectionOfJobIDs) {
                // This initialiser runs when the anonymous instance is built, before
                // accessInvocation calls invoke. It reads the captured final parameter.
                ParallelJobSetupInfo[] iJobSetupInfo = new ParallelJobSetupInfo[aCollectionOfJobIDs.length]; 
                /**
                 * Actually invoke the access object to get the parallel setup information.
                 * @param  obj the object to use.
                 * @param index index of the work unit in the array of work units. 
                 * @see ParallelJob#getParallelJobSetupInfo
                 */
                @Override
                public void invoke(WorkUnit obj, int index) throws DistcompException {
                    // Every ID must name a ParallelJob. Any other work unit makes this cast throw
                    // ClassCastException.
                    iJobSetupInfo[index] = ((ParallelJob)obj).getParallelJobSetupInfo();
                }
                /**
                 * @return the return value of the invocation to be returned to the proxy.
                 * @see com.mathworks.toolbox.distcomp.workunit.DistcompAccessImpl.AccessInvocationReturn#getReturnValue
                 */
                @Override
                protected Object getReturnValue() {
                    return iJobSetupInfo;
                }
            });
    }

    /**
     * Set the parallel tag for a group of jobs
     * @param aCollectionOfJobIDs - Collections of jobs whose parallel tag needs to be set
     * @param aCollectionOfParallelTags - Corresponding list of parallel tags for the jobs
     * @see ParallelJob#setParallelTag
     */
    public void setParallelTag(final Uuid[] aCollectionOfJobIDs, final String[] aCollectionOfParallelTags) throws RemoteException {
        // Tags are paired with jobs by index. aCollectionOfParallelTags needs at least as many
        // entries as aCollectionOfJobIDs, or the lookup goes out of bounds.
        accessInvocation(
                new DistcompAccessImpl.AccessInvocationWithoutReturn(aCollectionOfJobIDs) {
                    /**
                     * Set the parallel tag for the given job.
                     * @param obj the object to use.
                     * @param index index of the work unit in the array of work units. 
                     * @see ParallelJob#setParallelTag
                     */
                    @Override
                    public void invoke(WorkUnit obj, int index) throws DistcompException {
                        ((ParallelJob)obj).setParallelTag(aCollectionOfParallelTags[index]);
                    }
                });
    }

    /**
     * Whether a given collection of tags are each the leading tasks of their respective jobs.
     * @param aCollectionOfJobs - collection of jobs to check for
     * @param aCollectionOfTaskIDs - respective collection of task-ID's
     * @return boolean[] - boolean for each job indicate whether the corresponding given task ID is the leading task for the job.
     * @see ParallelJob#isLeadingTask
     */
    public boolean[] isLeadingTask(final Uuid[] aCollectionOfJobs, final Uuid[] aCollectionOfTaskIDs) throws RemoteException {
        // Each entry i answers whether aCollectionOfTaskIDs[i] leads job aCollectionOfJobs[i].
        return (boolean[]) accessInvocation(
                new DistcompAccessImpl.AccessInvocationSmallReturn(aCollectionOfJobs) {
                    // The array is sized by the job IDs, so the task-ID array must be at least
                    // that long.
                    boolean[] iIsLeadingTask = new boolean[aCollectionOfJobs.length];

                    /**
                     * Whether the given task is the leading task on the given job
                     * @param obj the object to use.
                     * @param index index of the work unit in the array of work units. 
                     * @see ParallelJob#isLeadingTask
                     */
                    @Override
                    public void invoke(WorkUnit obj, int index) throws DistcompException {
                        iIsLeadingTask[index] = ((ParallelJob)obj).isLeadingTask(aCollectionOfTaskIDs[index]);
                    }

                    /**
                     * @return the return value of the invocation to be returned to the proxy.
                     * @see com.mathworks.toolbox.distcomp.workunit.DistcompAccessImpl.AccessInvocationReturn#getReturnValue
                     */
                    @Override
                    protected Object getReturnValue() {
                        return iIsLeadingTask;
                    }
                });
    }
}
