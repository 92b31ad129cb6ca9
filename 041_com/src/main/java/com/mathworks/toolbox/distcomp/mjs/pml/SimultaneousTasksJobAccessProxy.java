/*
 * Client-side proxy for the simultaneous-task job operations. Each operation wraps a call on the
 * deserialized remote object in a lambda and hands it to the inherited getWithRetry or
 * invokeWithRetry. When the job manager supplies a new serialized remote reference,
 * updateDistcompProxy copies it in. createTask rejects a request that names the same job more than
 * once before it reaches the remote side.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.jini.id.Uuid;

public class SimultaneousTasksJobAccessProxy
    extends JobAccessProxy
    implements SimultaneousTasksJobAccessLocal {

    

    /**
     * Pins the serialized form of this proxy, because instances are serialized as part of the
     * proxy mechanism.
     */
    private static final long serialVersionUID = 1L;

    public SimultaneousTasksJobAccessProxy( SimultaneousTasksJobAccessRemote remoteObject,
                                            long jobID,
                                            JobManagerLocal jobManager)
        throws DistcompProxy.SerializeProxyException {
        super(remoteObject, jobID, jobManager);
    }
    
    // Methods from SimultaneousTasksJobAccess
    public ParallelJobSetupInfo[] getParallelJobSetupInfo( final Uuid[] jobIDs )
        throws RemoteException, MJSException { 
        // getRemoteObject is called inside the lambda, so each run of the lambda registers again
        // and deserializes the current proxy instead of reusing one captured earlier.
        return getWithRetry( () -> { return getRemoteObject().getParallelJobSetupInfo(jobIDs); } );
    }
    public String[] getParallelTag( final Uuid [] jobIDs )
        throws RemoteException, MJSException {
        return getWithRetry( () -> { return getRemoteObject().getParallelTag(jobIDs); } );
    }
    public void setParallelTag( final Uuid [] jobIDs, final String[] tag )
        throws RemoteException, MJSException {
        // Setters use invokeWithRetry because there is no value to return; the arrays are captured
        // as they are, so the caller must not change them while the call is running.
        invokeWithRetry( () -> { getRemoteObject().setParallelTag(jobIDs, tag); } );
    }
    public boolean[] isLeadingTask( final Uuid[] jobIDs, final Uuid[] taskIDs )
        throws RemoteException, MJSException {
        return getWithRetry( () -> { return getRemoteObject().isLeadingTask(jobIDs, taskIDs); } );
    }
    public long[] getLeadingTaskNum( final Uuid[] jobIDs )
        throws RemoteException, MJSException {
        return getWithRetry( () -> { return getRemoteObject().getLeadingTaskNum(jobIDs); } );
    }
    public int[] getNumLabs( final Uuid[] jobIDs ) 
        throws RemoteException, MJSException {
        return getWithRetry( () -> { return getRemoteObject().getNumLabs(jobIDs); } );
    }
    public int[] getSpmdEnabled( final Uuid[] jobIDs ) 
        throws RemoteException, MJSException {
        return getWithRetry( () -> { return getRemoteObject().getSpmdEnabled(jobIDs); } );
    }
    public void setSpmdEnabled(final Uuid[] jobIDs, final int[] spmdEnabled) 
        throws RemoteException, MJSException {
        invokeWithRetry( () -> { getRemoteObject().setSpmdEnabled(jobIDs, spmdEnabled); } );
    }
    
    /**
     * Adds a uniqueness check on jobIDs before delegating task creation to JobAccessProxy.
     */
    @Override
    public Uuid[] createTask(AuthorisationContext authContext,
                             Uuid[] jobIDs,
                             TaskInfo[] tasks)
        throws AuthorisationFailedException, RemoteException, DataStoreException, 
               JobStateException, MJSException {

        // A HashSet drops repeated IDs, so the set is smaller than the array exactly when some ID
        // appears twice; for example, {A, B, A} gives a set of size 2, which is less than 3.
        Set<Uuid> distinctJobIDs = new HashSet<>(Arrays.asList(jobIDs));
        if (distinctJobIDs.size() < jobIDs.length) {
            // Thrown on the client before any remote work is done, so no task is created for any
            // of the listed jobs.
            throw new ParallelJobSingleTaskException();
        }

        // An empty jobIDs array gives a set of size 0, which is not less than 0, so it passes
        // through to the superclass unchanged.
        return super.createTask(authContext, jobIDs, tasks);
    }

    @Override
    protected void updateDistcompProxy()
        throws RemoteException, MJSException {
        // Asks the job manager for a fresh access object and takes its serialized proxy; the cast
        // assumes the job manager returns this proxy type for simultaneous-task access.
        setSerializedProxy( ( (SimultaneousTasksJobAccessProxy)
                              fJobManager.getSimultaneousTasksJobAccess() ).getSerializedProxy() );
    }

    private SimultaneousTasksJobAccessRemote getRemoteObject()
        throws DistcompProxy.DeserializeProxyException {
        // Registration with the peer session factory is done on every call, before deserializing,
        // so each remote call is made after this step.
        fJobManager.registerWithPeerSessionFactory();
        // The serialized proxy is cast to the remote interface; the lambdas above then call it
        // directly.
        return (SimultaneousTasksJobAccessRemote) getSerializedProxy();
    }
}
