/*
 * Client-side proxy for the batched simultaneous-tasks job operations. Each method wraps its
 * remote call in an InvocationAndRetry passed to invokeAndRetry. Each invoke fetches the remote
 * object through getRemoteObject, which registers with the peer session factory and then
 * deserializes the stored proxy. updateDistcompProxy refreshes that stored proxy from the job
 * manager's current access object. createTask adds a local check that no job UUID appears twice
 * before delegating.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;

import net.jini.id.Uuid;

public class SimultaneousTasksJobAccessProxy 
    extends JobAccessProxy 
    implements SimultaneousTasksJobAccessLocal
{
    private static final long serialVersionUID = 1L;

    public SimultaneousTasksJobAccessProxy(SimultaneousTasksJobAccessRemote pRemoteJobManager, 
                                           long pID,
                                           JobManagerLocal pLocalJobManager) throws DistcompProxy.SerializeProxyException {
        super (pRemoteJobManager, pID, pLocalJobManager);
    }

    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] pJobUUIDs) throws RemoteException, MJSException {
        // The remote object is fetched inside invoke rather than once outside it, so any repeated
        // invoke call picks up the serialized proxy current at that time, such as one replaced by
        // updateDistcompProxy.
        return (ParallelJobSetupInfo[]) invokeAndRetry(
                new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        SimultaneousTasksJobAccessRemote remote = getRemoteObject();
                        return remote.getParallelJobSetupInfo(pJobUUIDs);
                    }
                });
    }
    
    public void setParallelTag(final Uuid[] pJobUuids, final String[] pTags) throws RemoteException, MJSException {
        invokeAndRetry(
                new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        SimultaneousTasksJobAccessRemote remote = getRemoteObject();
                        remote.setParallelTag(pJobUuids, pTags);
                        // Returns null because invokeAndRetry expects an Object and setParallelTag
                        // has no result.
                        return null;
                    }
                });
    }
    
    public boolean[] isLeadingTask(final Uuid[] pJobUUIDs, final Uuid[] taskIDs) throws RemoteException,
        MJSException {
        // Task ids travel with the job UUIDs unchanged; their pairing by index is resolved on the
        // server side.
        return (boolean[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                SimultaneousTasksJobAccessRemote remote = getRemoteObject();
                return remote.isLeadingTask(pJobUUIDs, taskIDs);
            }
        });
    }

    public long[] getLeadingTaskNum(final Uuid[] pJobUUIDs) throws RemoteException, MJSException {
        return (long[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                SimultaneousTasksJobAccessRemote remote = getRemoteObject();
                return remote.getLeadingTaskNum(pJobUUIDs);
            }
        });
    }

    public int[] getNumLabs(final Uuid[] pJobUUIDs) throws RemoteException, MJSException {
        return (int[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                SimultaneousTasksJobAccessRemote remote = getRemoteObject();
                return remote.getNumLabs(pJobUUIDs);
            }
        });
    }

    public Uuid[] createTask(AuthorisationContext pContext, Uuid[] pJobUUIDs, TaskInfo[] pTaskInfo) 
    throws AuthorisationFailedException, RemoteException, DataStoreException, JobStateException, MJSException {
        // Duplicate UUIDs collapse in the set, so a smaller set means some job would get two
        // tasks. For [A, B, A] the set holds 2 entries against 3, and
        // ParallelJobSingleTaskException is thrown before any remote call.
        HashSet<Uuid> subSet = new HashSet<Uuid>(Arrays.asList(pJobUUIDs));

        if (subSet.size() < pJobUUIDs.length) {
            throw new ParallelJobSingleTaskException();
        }
        return super.createTask(pContext, pJobUUIDs, pTaskInfo);
    }
    
    protected void updateDistcompProxy() throws RemoteException, MJSException
    {
        // Asks the local job manager for its current simultaneous-tasks access proxy and copies
        // that proxy's serialized remote reference into this one.
        SimultaneousTasksJobAccessProxy newManager = (SimultaneousTasksJobAccessProxy)fJobManager.getSimultaneousTasksJobAccess();
        setSerializedProxy(newManager.getSerializedProxy());
    }
    
    private SimultaneousTasksJobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Registers with the peer session factory first and only then deserializes the stored
        // proxy, on each fetch.
        fJobManager.registerWithPeerSessionFactory();
        return (SimultaneousTasksJobAccessRemote)getSerializedProxy();
    }
}
