/*
 * Client-side proxy for the simultaneous-tasks batch calls. Each batch method packs its call into
 * an InvocationAndRetry handed to the inherited invokeAndRetry, and that call fetches the remote
 * object from the stored serialized proxy whenever invoke runs. updateDistcompProxy refreshes the
 * serialized proxy from the job manager's own access proxy. createTask adds a client-side check
 * that no job ID repeats before delegating to JobAccessProxy.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.jini.id.Uuid;

public class SimultaneousTasksJobAccessProxy extends JobAccessProxy implements SimultaneousTasksJobAccessLocal {
    
    /**
     * Changing this value makes previously serialized forms of the proxy fail Java
     * deserialization.
     */
    private static final long serialVersionUID = 1L;

    public SimultaneousTasksJobAccessProxy(final SimultaneousTasksJobAccessRemote remote,
            final long minTransferUsingDataStore,
            final JobManagerProxy jobManager) throws DistcompProxy.SerializeProxyException {
        super(remote, minTransferUsingDataStore, jobManager);
    }
    
    /** {@inheritDoc} */
    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] iJobs) throws RemoteException, MJSException {
        return (ParallelJobSetupInfo[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            @Override
            public Object invoke() throws MJSException, RemoteException {
                // getRemoteObject is called inside invoke rather than once up front, so each run
                // of invoke uses the serialized proxy current at that moment, including one
                // replaced by updateDistcompProxy.
                return getRemoteObject().getParallelJobSetupInfo(iJobs);
            }
        });
    }
    
    /** {@inheritDoc} */
    @Override
    public void setParallelTag(final Uuid[] iJobs, final String[] iTags) throws RemoteException, MJSException {
        invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            @Override
            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().setParallelTag(iJobs, iTags);
                // invoke must return an Object, so the void remote call is followed by null, which
                // the caller ignores.
                return null;
            }
        });
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean[] isLeadingTask(final Uuid[] iJobs, final Uuid[] iTaskIDs) throws RemoteException, MJSException {
        return (boolean[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            @Override
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().isLeadingTask(iJobs, iTaskIDs);
            }
        });
    }
    
    /** {@inheritDoc} */
    @Override
    public int[] getNumLabs(final Uuid[] iJobs) throws RemoteException, MJSException {
        return (int[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            @Override
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getNumLabs(iJobs);
            }
        });
    }
    
    /** {@inheritDoc} */
    @Override
    public Uuid[] createTask(final AuthorisationContext context,
            final Uuid[] jobUuids, final TaskInfo[] iTasks) throws AuthorisationFailedException, RemoteException, DataStoreException, JobStateException, MJSException {
        
            // Only one task per job may be created in a single call
            Set<Uuid> uniqueUuids = new HashSet<Uuid>(Arrays.asList(jobUuids));
            // Duplicates shrink the set: jobUuids [A, A, B] gives a set of size 2 against length
            // 3, so the call is refused with ParallelJobSingleTaskException before anything is
            // sent. An empty array passes through to the parent.
            if (uniqueUuids.size() < jobUuids.length) {
                throw new ParallelJobSingleTaskException();
            } else {
                return super.createTask(context, jobUuids, iTasks);
            }
    }
    
    /**
     * Update the serialized proxy from the job manager.
     * 
     * @throws RemoteException if there is a communication problem
     * @throws MJSException if there was an internal error in the MJS
     */
    @Override
    protected void updateDistcompProxy() throws RemoteException, MJSException {        
        // The job manager's access object must be a SimultaneousTasksJobAccessProxy or the cast
        // throws; only its serialized proxy is copied into this one.
        setSerializedProxy(((SimultaneousTasksJobAccessProxy) fJobManager.getSimultaneousTasksJobAccess()).getSerializedProxy());
    }
    
    private SimultaneousTasksJobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // The stored proxy is cast to the remote interface; a failure to deserialize it is thrown
        // as DeserializeProxyException.
        return (SimultaneousTasksJobAccessRemote) getSerializedProxy();
    }
}
