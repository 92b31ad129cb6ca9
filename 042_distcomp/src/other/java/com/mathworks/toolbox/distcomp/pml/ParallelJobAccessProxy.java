/*
 * Client-side stub for parallel-job access: each parallel method sends its arguments unchanged
 * through invokeAndRetry to the remote object held as a serialized proxy. createTask adds a local
 * check that no job ID repeats in one call before passing to JobAccessProxy. updateDistcompProxy
 * replaces the stored proxy with the job manager's current parallel-job access proxy, and
 * getRemoteObject reads whatever is stored at call time.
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

import net.jini.id.Uuid;

public class ParallelJobAccessProxy extends JobAccessProxy implements ParallelJobAccessLocal
{
    //========================================================================
    // Private data
    //========================================================================
    
    static private final long serialVersionUID = 1L;


    //========================================================================
    // Public client-access interface
    //========================================================================
    
    public ParallelJobAccessProxy( ParallelJobAccessRemote newHistoryManager,
                                   long minBytesToUseDataStore,
                                   JobManagerProxy newJobManager )
        throws DistcompProxy.SerializeProxyException
    {
        super( newHistoryManager, minBytesToUseDataStore, newJobManager );
    }

    public ParallelJobSetupInfo[] getParallelJobSetupInfo( final Uuid[] jobIDs )
        throws RemoteException, MJSException
    {
        // invokeAndRetry wraps the remote call; the result is cast back to the array type the
        // remote method returns.
        return (ParallelJobSetupInfo[])invokeAndRetry( new DistcompAccessProxy.InvocationAndRetry()
            {
                @Override
                public Object invoke() throws MJSException, RemoteException
                {
                    // getRemoteObject is evaluated inside invoke, so each attempt uses the
                    // currently stored proxy.
                    return getRemoteObject().getParallelJobSetupInfo( jobIDs );
                }
            } );
    }


    public void setParallelTag( final Uuid[] jobIDs, final String[] tag )
        throws RemoteException, MJSException
    {
        // No result is needed; invoke returns null only to satisfy the invocation interface.
        invokeAndRetry( new DistcompAccessProxy.InvocationAndRetry()
            {
                @Override
                public Object invoke() throws MJSException, RemoteException
                {
                    getRemoteObject().setParallelTag( jobIDs, tag );
                    return null;
                }
            } );
    }


    public boolean[] isLeadingTask( final Uuid[] jobIDs, final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Array lengths are not checked here; pairing by position happens on the server.
        return (boolean[])invokeAndRetry( new DistcompAccessProxy.InvocationAndRetry()
            {
                @Override
                public Object invoke() throws MJSException, RemoteException
                {
                    return getRemoteObject().isLeadingTask( jobIDs, taskIDs );
                }
            } );
    }


    //========================================================================
    // Additional methods for JobAccess
    //========================================================================


    @Override
    public Uuid [] createTask(
            final AuthorisationContext authContext,
            final Uuid [] jobIDs,
            final TaskInfo [] taskInfo ) throws
        AuthorisationFailedException,
        java.rmi.RemoteException,
        DataStoreException,
        JobStateException, MJSException
    {
        // Check for multiple tasks per job
        final HashSet<Uuid> jobUUIDsHashSet = new HashSet<Uuid>(Arrays.asList(jobIDs));
        // A smaller set means some job ID repeats, for example [A, B, A] gives a set of 2 against
        // a length of 3, which would put two tasks in one parallel job.
        if(jobUUIDsHashSet.size() < jobIDs.length) {
            // Thrown before any remote call; a job that already holds a task is rejected
            // separately by ParallelJobImpl.createTask on the server.
            throw new ParallelJobSingleTaskException();
        }

        // Only calls with distinct job IDs reach the normal creation path.
        return super.createTask( authContext, jobIDs, taskInfo );
    }

    
    //========================================================================
    // Reimplementation of template methods in DistcompAccessProxy and JobAccessProxy
    //========================================================================
    
    protected void updateDistcompProxy() throws RemoteException, MJSException
    {
        // The cast assumes the job manager returns a ParallelJobAccessProxy; its serialized proxy
        // replaces this one's so later getRemoteObject calls reach the current remote object.
        Object serialProxy = ((ParallelJobAccessProxy)fJobManager.getParallelJobAccess()).getSerializedProxy();
        setSerializedProxy( serialProxy );
    }


    //========================================================================
    // Private methods
    //========================================================================
    
    private ParallelJobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException
    {
        // Reading the serialized proxy can throw DeserializeProxyException, which then propagates
        // out of each invoke.
        return (ParallelJobAccessRemote)getSerializedProxy();
    }


}
