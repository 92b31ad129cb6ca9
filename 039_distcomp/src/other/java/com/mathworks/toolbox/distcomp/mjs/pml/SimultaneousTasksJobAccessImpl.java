/*
 * Server-side implementation of the batched simultaneous-tasks job operations. Each method hands
 * accessInvocation an anonymous invocation built over the job UUIDs. Its invoke casts the work
 * unit to SimultaneousTasksJob and stores the answer at slot pIndex of an array sized to the UUID
 * count, and getReturnValue hands that array back. Every Throwable, including a failed cast, is
 * converted by TransferableMJSException.createException before it leaves the method.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public class SimultaneousTasksJobAccessImpl extends JobAccessImpl implements SimultaneousTasksJobAccessRemote {
    
    public SimultaneousTasksJobAccessImpl(long pLocalName, WorkUnitStorage pStorage, AuthorisationModule pAuthoriser) {
        super(pLocalName, pStorage, pAuthoriser);
    }
    
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] pJobUUIDs) throws RemoteException, TransferableMJSException {
        final Uuid[] jobUUIDs = pJobUUIDs;
        
        try {
            // The cast matches the array type returned by getReturnValue below.
            return (ParallelJobSetupInfo[]) accessInvocation(
                    new DistcompAccessImpl.AccessInvocationSmallReturn(jobUUIDs) {
                        // Sized to the UUID count, so result i belongs to pJobUUIDs[i].
                        private ParallelJobSetupInfo[] iJobSetupInfo = new ParallelJobSetupInfo[jobUUIDs.length];
                        public void invoke(WorkUnit pWorkUnit, int pIndex) throws MJSException {
                            iJobSetupInfo[pIndex] = ((SimultaneousTasksJob)pWorkUnit).getParallelJobSetupInfo();
                        }
                        
                        protected Object getReturnValue() {
                            return iJobSetupInfo;
                        }
                    });
        } catch (Throwable e) {
            // Catching Throwable rather than only MJSException lets runtime errors such as a
            // ClassCastException reach the caller as a transferable exception too.
            throw TransferableMJSException.createException(e);
        }
    }
    
    
    /**
     * Uses the WithoutReturn invocation because nothing is collected per job.
     */
    public void setParallelTag(final Uuid[] pJobUUIDs, final String[] pTags) throws RemoteException, TransferableMJSException {
        try {
            accessInvocation(
                    new DistcompAccessImpl.AccessInvocationWithoutReturn(pJobUUIDs) {
                        // Tag i is applied to job i, so pTags needs an entry for every index of
                        // pJobUUIDs.
                        public void invoke(WorkUnit pWorkUnit, int pIndex) throws MJSException {
                            ((SimultaneousTasksJob)pWorkUnit).setParallelTag(pTags[pIndex]);
                        }
                    }         
            );
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public boolean [] isLeadingTask(final Uuid[] pJobUUIDs, final Uuid[] pTaskUuids) 
    throws RemoteException, TransferableMJSException
    {
        try {
            return (boolean[]) accessInvocation(
                new DistcompAccessImpl.AccessInvocationSmallReturn(pJobUUIDs) {
                    // One boolean per job; each job is asked about the task UUID at its own index,
                    // so both input arrays must line up.
                    private boolean[] iIsLeadingTask = new boolean[pJobUUIDs.length];
                    
                    public void invoke(WorkUnit pWorkUnit, int pIndex) throws MJSException {
                        iIsLeadingTask[pIndex] = ((SimultaneousTasksJob) pWorkUnit).isLeadingTask(pTaskUuids[pIndex]);
                    }
                    
                    protected Object getReturnValue() {
                        return iIsLeadingTask;
                    }
                }
            );
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public long [] getLeadingTaskNum(final Uuid[] pJobUUIDs) throws RemoteException, TransferableMJSException {
        try {
            return (long[]) accessInvocation( new DistcompAccessImpl.AccessInvocationSmallReturn(pJobUUIDs) {
                private long[] iLeadingTaskNum = new long[pJobUUIDs.length];
                protected void invoke(WorkUnit pTask, int pIndex) throws MJSException {
                    // Stores the leading task number each job reports at that job's index.
                    iLeadingTaskNum[pIndex] = ((SimultaneousTasksJob) pTask).getLeadingTaskNum();
                }
                protected Object getReturnValue() {
                    return iLeadingTaskNum;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public int[] getNumLabs(final Uuid[] pJobUUIDs) throws RemoteException, TransferableMJSException {
        try {
            return (int[]) accessInvocation( new DistcompAccessImpl.AccessInvocationSmallReturn(pJobUUIDs) {
                private int[] iNumLabs = new int[pJobUUIDs.length];
                
                public void invoke(WorkUnit pJob, int pIndex) throws MJSException {
                    // Lab counts come from each job's getNumLabs, one int per UUID in input order.
                    iNumLabs[pIndex] = ((SimultaneousTasksJob) pJob).getNumLabs();
                }
                protected Object getReturnValue() {
                    return iNumLabs;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
}
