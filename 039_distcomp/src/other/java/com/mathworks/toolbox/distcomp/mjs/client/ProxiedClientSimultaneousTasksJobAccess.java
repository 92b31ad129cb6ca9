/*
 * Adds parallel-job queries to the job proxy. The inherited job operations reach the delegate
 * through the superclass, while the parallel-job calls go to the same object held under its more
 * specific type. None of the calls declared here pass an authorisation context. Each forwards the
 * job Uuids, plus task Uuids or tag values where present, and returns the delegate's result
 * unchanged.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobSetupInfo;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Provides client access to Parallel Job related information about 
 * job objects, delegating to a SimultaneousTasksJobAccessLocal.
 */
public final class ProxiedClientSimultaneousTasksJobAccess extends
    ProxiedClientJobAccess implements ClientSimultaneousTasksJobAccess {

    /**
     * Holds the same object given to the superclass, typed as SimultaneousTasksJobAccessLocal so
     * its extra methods can be called without a cast.
     */
    private final SimultaneousTasksJobAccessLocal fSimultaneousTasksJobAccessLocal;


    ProxiedClientSimultaneousTasksJobAccess(final SimultaneousTasksJobAccessLocal simultaneousTaskJobAccessLocal,
                                            final AuthorisationContext authorisationContext) {
        // Passing it where a JobAccessLocal is expected requires SimultaneousTasksJobAccessLocal
        // to be a subtype of it, so one delegate serves both levels.
        super(simultaneousTaskJobAccessLocal, authorisationContext);

        fSimultaneousTasksJobAccessLocal = simultaneousTaskJobAccessLocal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] jobIdentifiers) throws RemoteException,
        MJSException {
        return fSimultaneousTasksJobAccessLocal.getParallelJobSetupInfo(jobIdentifiers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParallelTag(final Uuid[] jobIdentifiers, final String[] possibleValuesForTasks) throws RemoteException,
        MJSException {
        fSimultaneousTasksJobAccessLocal.setParallelTag(jobIdentifiers, possibleValuesForTasks);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] isLeadingTask(final Uuid[] jobID, final Uuid[] taskID) throws RemoteException,
        MJSException {
        // The job and task Uuid arrays are forwarded as two separate arrays; how they are paired
        // is up to the delegate.
        return fSimultaneousTasksJobAccessLocal.isLeadingTask(jobID, taskID);
    }

    /**
     * Returns the delegate's long array for the given jobs unchanged.
     */
    public long[] getLeadingTaskNum(final Uuid[] jobID) throws RemoteException,
            MJSException {
        return fSimultaneousTasksJobAccessLocal.getLeadingTaskNum(jobID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getNumLabs(final Uuid[] jobID) throws RemoteException,
        MJSException {
        return fSimultaneousTasksJobAccessLocal.getNumLabs(jobID);
    }

}
