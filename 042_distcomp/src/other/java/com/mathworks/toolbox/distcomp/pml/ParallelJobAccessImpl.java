/*
 * Serves parallel-job requests on the server side: each method hands accessInvocation an anonymous
 * invocation built from the job ID array, whose invoke is called with each job's work unit and its
 * position. Results are gathered into arrays indexed by that position, so the nth result answers
 * the nth job ID. createProxy gives clients a ParallelJobAccessProxy wrapping this object.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccess;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnit;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.id.Uuid;

//============================================================================
/**
 * This class is the implementation for the ParallelJobAccess interface and allows
 * access to parallel jobs from remote clients.
 */

public class ParallelJobAccessImpl extends JobAccessImpl implements ParallelJobAccessRemote
{
    //========================================================================
    // Public client-access interface
    //========================================================================
    
    public ParallelJobAccessImpl( long id,
                                  StorageCache newCache,
                                  String newLabel,
                                  JobManagerProxy newJobManager,
                                  AuthorisationModule newAuthModule,
                                  ExporterFactory exporterFactory ) throws ExportException,
                                                                           DistcompProxy.SerializeProxyException
    {
        super( id, newCache, newLabel, newJobManager, newAuthModule, exporterFactory );
    }
    
    @Override
    protected DistcompAccessProxy createProxy( DistcompAccess remoteObject,
                                               JobManagerProxy jobManager )
        throws DistcompProxy.SerializeProxyException
    {
        // The cast requires the remote object to implement ParallelJobAccessRemote, as this class
        // does; fMinTransferUsingDataStore passes through as the proxy's minimum byte count for
        // using the data store.
        return new ParallelJobAccessProxy( (ParallelJobAccessRemote)remoteObject,
                                           fMinTransferUsingDataStore, jobManager );
    }

    ////////////////////////////////////////////////////////////////
    // Methods to support parallel job
    ////////////////////////////////////////////////////////////////
    
    public ParallelJobSetupInfo[] getParallelJobSetupInfo( Uuid[] jobIDs )
        throws RemoteException, MJSException
    {
        // Each slot holds the job's tag and lab count, or null when that job has an empty tag or
        // fewer than 1 lab.
        return (ParallelJobSetupInfo[])accessInvocation( new DistcompAccessImpl.AccessInvocationSmallReturn( jobIDs )
            {
                // Sized to jobIDs.length in the initializer so invoke can write by index; slots
                // never written stay null.
                ParallelJobSetupInfo[] iJobSetupInfo;

                { iJobSetupInfo = new ParallelJobSetupInfo[jobIDs.length]; }
                
                @Override
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    // The cast means every ID must name a parallel job; any other work unit type
                    // raises ClassCastException.
                    iJobSetupInfo[index] = ((ParallelJob)workUnit).getParallelJobSetupInfo();
                }
                
                @Override
                protected Object getReturnValue()
                {
                    return iJobSetupInfo;
                }
            } );
    }


    /**
     * Tags pair with job IDs by position, so tag needs at least as many entries as jobIDs.
     */
    public void setParallelTag( Uuid[] jobIDs, final String[] tag )
        throws RemoteException, MJSException
    {
        accessInvocation( new DistcompAccessImpl.AccessInvocationWithoutReturn( jobIDs )
            {
                // Writes happen under each job's write lock inside ParallelJobImpl.setParallelTag.
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    ((ParallelJob)workUnit).setParallelTag( tag[index] );
                }
            } );
    }


    /**
     * Each task ID is checked only against the job at the same position; for jobs [J1, J2] and
     * tasks [T1, T2], T2 is tested only as J2's leading task.
     */
    public boolean[] isLeadingTask( Uuid[] jobIDs, final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (boolean[])accessInvocation( new DistcompAccessImpl.AccessInvocationSmallReturn( jobIDs )
            {
                // Entries never written keep Java's default false.
                boolean[] iIsLeadingTask;

                { iIsLeadingTask = new boolean[jobIDs.length]; }
                
                @Override
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    // A null task ID yields false; otherwise true only when it equals the job's
                    // recorded leading task UUID.
                    iIsLeadingTask[index] = ((ParallelJob)workUnit).isLeadingTask( taskIDs[index] );
                }

                @Override
                protected Object getReturnValue()
                {
                    return iIsLeadingTask;
                }
            } );
    }


}
