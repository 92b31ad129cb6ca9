/*
 * Answers per-job queries for one simultaneous-tasks job from values fixed at construction, and
 * passes everything else to an underlying SimultaneousTasksJobAccessLocal. Each cached getter asks
 * the inherited isCached check whether the job IDs can be served locally; if so it returns a
 * one-element array built from the stored field, otherwise it forwards the call. Parallel setup
 * info, the parallel tag and both setters always go to the underlying object.
 * setUnderlyingSimultaneousTasksJobAccess must run before any call that misses the cache, since
 * until then the underlying reference is null.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.PreCachedJobAccess;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * A SimultaneousTasksJobAccessLocal implementation that returns values from the
 * cache if possible, obtaining them from the supplied underlying
 * SimultaneousTasksJobAccessLocal otherwise.
 */
public class PreCachedSimultaneousTasksJobAccess
        extends PreCachedJobAccess
        implements SimultaneousTasksJobAccessLocal
{
    private static final long serialVersionUID = 0L;


    // The underlying object reference to return for calls beyond the cache
    private volatile SimultaneousTasksJobAccessLocal fSimultaneousTasksJobAccess;

    // Cached values
    private final int fNumLabs;
    /**
     * These values are never changed after the constructor; setSpmdEnabled forwards the change but
     * leaves fSpmdEnabled as it was, so a later cached getSpmdEnabled still returns the
     * constructor value.
     */
    private final int fSpmdEnabled;
    private final Uuid fLeadingTaskID;
    private final long fLeadingTaskNum;
    private final String fApiTag;
    private final boolean fAutoAddClientPath;
    private final String[] fEnvironmentVariableNames;
    private final Uuid[] fTasks;


    public PreCachedSimultaneousTasksJobAccess(final PreCachedJobAccess preCachedJobAccess,
                                               final int numLabs,
                                               final int spmdEnabled,
                                               final Uuid leadingTaskID,
                                               final long leadingTaskNum,
                                               final String apiTag,
                                               final boolean autoAddClientPath,
                                               final String[] environmentVariableNames,
                                               final Uuid[] tasks) {
        super(preCachedJobAccess);
        
        fNumLabs  = numLabs;
        fSpmdEnabled = spmdEnabled;
        fLeadingTaskID = leadingTaskID;
        fLeadingTaskNum = leadingTaskNum;
        fApiTag = apiTag;
        fAutoAddClientPath = autoAddClientPath;
        fEnvironmentVariableNames = environmentVariableNames;
        // The arrays are stored as given, not copied, so every cached getTasks or
        // getEnvironmentVariableNames result holds the caller's own array.
        fTasks = tasks;
    }


    /**
     * Sets the underlying object used for calls that cannot be answered from
     * the cache.
     * @param simultaneousTasksJobAccessLocal Underlying local implementation
     */
    public void setUnderlyingSimultaneousTasksJobAccess(final SimultaneousTasksJobAccessLocal simultaneousTasksJobAccessLocal)
    {
        super.setUnderlyingJobAccess(simultaneousTasksJobAccessLocal);
        // The field is volatile, so another thread that reads it after this write sees the new
        // reference; the same object is also handed to the superclass first, which is where the
        // getApiTag, getAutoAddClientPath, getEnvironmentVariableNames and getTasks fallbacks are
        // sent.
        fSimultaneousTasksJobAccess = simultaneousTasksJobAccessLocal;
    }


    @Override
    public int[] getNumLabs(final Uuid[] jobs) throws RemoteException, MJSException {
        return isCached(jobs) ? new int[] { fNumLabs }
                              : fSimultaneousTasksJobAccess.getNumLabs(jobs);
    }

    @Override
    public int[] getSpmdEnabled(final Uuid[] jobs) throws RemoteException, MJSException {
        return isCached(jobs) ? new int[] { fSpmdEnabled }
                              : fSimultaneousTasksJobAccess.getSpmdEnabled(jobs);
    }

    @Override
    public boolean[] isLeadingTask(final Uuid[] jobs, final Uuid[] tasks)
            throws RemoteException, MJSException {
        // The cache answers only a query for exactly one task ID; for example, a cached job
        // queried with two task IDs is forwarded. On the cached path fLeadingTaskID must be
        // non-null, because equals is called on it.
        return isCached(jobs) && tasks.length == 1 ?
                   new boolean[] { fLeadingTaskID.equals(tasks[0]) } :
                   fSimultaneousTasksJobAccess.isLeadingTask(jobs, tasks);
    }

    @Override
    public long[] getLeadingTaskNum(final Uuid[] jobs) throws RemoteException, MJSException {
        return isCached(jobs) ? new long[] { fLeadingTaskNum }
                              : fSimultaneousTasksJobAccess.getLeadingTaskNum(jobs);
    }

    @Override
    public String[] getApiTag(final Uuid[] jobs) throws RemoteException, MJSException {
        // Unlike the lab, SPMD and leading-task getters, a cache miss here goes through the
        // superclass rather than straight to fSimultaneousTasksJobAccess.
        return isCached(jobs) ? new String[] { fApiTag } : super.getApiTag(jobs);
    }

    @Override
    public boolean[] getAutoAddClientPath(final Uuid[] jobs) throws RemoteException, MJSException {
        return isCached(jobs) ? new boolean[] { fAutoAddClientPath } : super.getAutoAddClientPath(jobs);
    }

    @Override
    public String[][] getEnvironmentVariableNames(final Uuid[] jobs) throws RemoteException, MJSException {
        return isCached(jobs) ? new String[][] { fEnvironmentVariableNames }
                              : super.getEnvironmentVariableNames(jobs);
    }

    @Override
    public Uuid[][] getTasks(final Uuid[] jobs) throws RemoteException, MJSException {
        return isCached(jobs) ? new Uuid[][] { fTasks } : super.getTasks(jobs);
    }

    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // No cached value exists for setup info or the parallel tag, so these reads are always
        // forwarded, even for the cached job.
        return fSimultaneousTasksJobAccess.getParallelJobSetupInfo(jobs);
    }

    @Override
    public String[] getParallelTag(final Uuid[] jobs) throws RemoteException, MJSException {
        return fSimultaneousTasksJobAccess.getParallelTag(jobs);
    }

    @Override
    public void setParallelTag(final Uuid[] jobs, final String[] tag)
            throws RemoteException, MJSException {
        // Setters always forward and change nothing in the cached fields.
        fSimultaneousTasksJobAccess.setParallelTag(jobs, tag);
    }

    @Override
    public void setSpmdEnabled(final Uuid[] jobs, final int[] spmdEnabled)
            throws RemoteException, MJSException {
        fSimultaneousTasksJobAccess.setSpmdEnabled(jobs, spmdEnabled);
    }
}
