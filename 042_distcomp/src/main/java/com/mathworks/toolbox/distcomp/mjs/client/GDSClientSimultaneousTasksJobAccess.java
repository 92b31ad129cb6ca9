/*
 * Adds parallel-job queries on top of the job access by reading each ID from storage and casting
 * it to SimultaneousTasksJob, returning one result per ID in input order. The inherited job
 * getters still work on the same IDs because the same storage is also passed to the superclass.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobSetupInfo;
import com.mathworks.toolbox.distcomp.pml.SimultaneousTasksJob;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * Provides database access for "simultaneous" jobs (i.e. parallel jobs).
 */
public class GDSClientSimultaneousTasksJobAccess extends GDSClientJobAccess
        implements ReadOnlyClientSimultaneousTasksJobAccess
{
    private DatabaseStorage fDatabaseStorage;

    public GDSClientSimultaneousTasksJobAccess(DatabaseStorage databaseStorage)
    {
        super(databaseStorage);
        fDatabaseStorage = databaseStorage;
    }

    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        ParallelJobSetupInfo[] result = new ParallelJobSetupInfo[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((SimultaneousTasksJob)fDatabaseStorage.readWorkUnit(ids[i])).getParallelJobSetupInfo();
        return result;
    }

    @Override
    public boolean[] isLeadingTask(@NotNull Uuid[] jobIds, @NotNull Uuid[] taskIds) throws RemoteException, MJSException
    {
        // The assertion runs only when assertions are enabled; otherwise a taskIds array shorter
        // than jobIds throws ArrayIndexOutOfBoundsException in the loop, and extra task IDs are
        // ignored.
        assert jobIds.length == taskIds.length : "Number of task IDs and job IDs do not match.";
        boolean[] result = new boolean[jobIds.length];
        // Job i is paired with task i, so one job ID may repeat to test several tasks, and that
        // job is read once for each pair.
        for(int i=0; i<jobIds.length; i++)
            result[i] = ((SimultaneousTasksJob)fDatabaseStorage.readWorkUnit(jobIds[i])).isLeadingTask(taskIds[i]);
        return result;
    }

    @Override
    public int[] getNumLabs(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        int[] result = new int[ids.length];
        // A work unit that is not a SimultaneousTasksJob fails the cast with ClassCastException.
        for(int i=0; i<ids.length; i++)
            result[i] = ((SimultaneousTasksJob)fDatabaseStorage.readWorkUnit(ids[i])).getNumLabs();
        return result;
    }
}
