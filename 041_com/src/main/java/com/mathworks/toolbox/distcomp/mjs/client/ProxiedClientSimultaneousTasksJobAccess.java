/*
 * Adds parallel-job operations on top of the job-access forwarding inherited from
 * ProxiedClientJobAccess. It uses the same pattern: an anonymous MethodHelper whose call() is run
 * by InterruptibleUtils.execute, with the local result returned unchanged. The constructor gives
 * the local instance to the superclass as a JobAccessLocal and also keeps it here under its
 * SimultaneousTasksJobAccessLocal type, so inherited and added methods act on the same object.
 * None of the calls added in this class passes the authorisation context; each forwards only its
 * ID and value arrays.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobSetupInfo;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Client facing implementation of the {@link ClientSimultaneousTasksJobAccess} interface.
 * Each call is delegated to the local {@link SimultaneousTasksJobAccessLocal} implementation.
 */
public final class ProxiedClientSimultaneousTasksJobAccess extends ProxiedClientJobAccess implements ClientSimultaneousTasksJobAccess {

    /**
     * The same object held by the superclass's fJobAccess, stored under the narrower type so the
     * parallel-job methods can be called without casting.
     */
    private final SimultaneousTasksJobAccessLocal fSimultaneousTasksJobAccessLocal;

    /**
     * Package-private, like the superclass constructor. The local instance is passed up first,
     * then stored here, and the authorisation context is kept only by the superclass.
     */
    ProxiedClientSimultaneousTasksJobAccess( final SimultaneousTasksJobAccessLocal localInstance,
                                             final AuthorisationContext authorisationContext ) {
        super( localInstance, authorisationContext );
        fSimultaneousTasksJobAccessLocal = localInstance;
    }

    public ParallelJobSetupInfo[] getParallelJobSetupInfo( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<ParallelJobSetupInfo[]>() {
            public ParallelJobSetupInfo[] call() throws MJSException, RemoteException {
                return fSimultaneousTasksJobAccessLocal.getParallelJobSetupInfo( uuids );
            }
        } );
    }

    public String[] getParallelTag( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[]>() {
            public String[] call() throws MJSException, RemoteException {
                return fSimultaneousTasksJobAccessLocal.getParallelTag( uuids );
            }
        } );
    }

    /**
     * Paired with getParallelTag. The tag array is forwarded as given, without the authorisation
     * context.
     */
    public void setParallelTag( final Uuid[] uuids, final String[] parallelTag ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fSimultaneousTasksJobAccessLocal.setParallelTag( uuids, parallelTag );
                return null;
            }
        } );
    }

    /**
     * The flags come back as ints rather than booleans. setSpmdEnabled takes the same int form, so
     * values read here can be written back unchanged.
     */
    public int[] getSpmdEnabled( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fSimultaneousTasksJobAccessLocal.getSpmdEnabled( uuids );
            }
        } );
    }

    public void setSpmdEnabled( final Uuid[] uuids, final int[] spmdEnabled) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fSimultaneousTasksJobAccessLocal.setSpmdEnabled( uuids, spmdEnabled );
                return null;
            }
        } );
    }

    /**
     * Takes both a job ID array and a task ID array and returns the local boolean array unchanged.
     * This class does not check that the two arrays match in length.
     */
    public boolean[] isLeadingTask( final Uuid[] jobIDs, final Uuid[] taskIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<boolean[]>() {
            public boolean[] call() throws MJSException, RemoteException {
                return fSimultaneousTasksJobAccessLocal.isLeadingTask( jobIDs, taskIDs );
            }
        } );
    }

    /**
     * Leading task numbers come back as longs, unlike the int arrays returned by getNumLabs and
     * getSpmdEnabled.
     */
    public long[] getLeadingTaskNum( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<long[]>() {
            public long[] call() throws MJSException, RemoteException {
                return fSimultaneousTasksJobAccessLocal.getLeadingTaskNum( uuids );
            }
        } );
    }

    /**
     * Forwards only the IDs and returns the int array from the local call without change.
     */
    public int[] getNumLabs( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fSimultaneousTasksJobAccessLocal.getNumLabs( uuids );
            }
        } );
    }
}
