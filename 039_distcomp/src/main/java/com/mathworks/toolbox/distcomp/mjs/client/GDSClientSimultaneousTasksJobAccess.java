/*
 * Answers batched read-only queries about simultaneous-tasks jobs. Each method loads the stored
 * work units for all given IDs in one readWorkUnit call and takes one property from each, so
 * result index i belongs to uuids[i]. Every loaded work unit is cast to SimultaneousTasksJob, so
 * an ID that names any other kind of work unit fails with a ClassCastException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobSetupInfo;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJob;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public class GDSClientSimultaneousTasksJobAccess extends GDSClientJobAccess implements ReadOnlyClientSimultaneousTasksJobAccess {

    /**
     * Kept here because the superclass holds its own reference to storage; both fields point at
     * the same object passed to the constructor.
     */
    private DatabaseStorage fDatabaseStorage;

    public GDSClientSimultaneousTasksJobAccess(DatabaseStorage storage) {
        super(storage);
        fDatabaseStorage = storage;
    }

    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        ParallelJobSetupInfo[] data = new ParallelJobSetupInfo[uuids.length];
        WorkUnitImpl[] woImpls = fDatabaseStorage.readWorkUnit(uuids);
        // The loop is bounded by the array storage returns. If storage returned fewer units than
        // IDs, the trailing result entries would stay null.
        for (int i = 0; i < woImpls.length; i++) {
            data[i] = ((SimultaneousTasksJob) woImpls[i]).getParallelJobSetupInfo();
        }
        return data;
    }

    @Override
    public boolean[] isLeadingTask(@NotNull Uuid[] uuids, @NotNull Uuid[] jobIDs) throws RemoteException, MJSException {
        // This check runs only when assertions are enabled. Without it, a shorter jobIDs array
        // throws ArrayIndexOutOfBoundsException in the loop, and extra job IDs are ignored.
        assert uuids.length == jobIDs.length : "Number of task IDs and job IDs do not match.";
        boolean[] data = new boolean[uuids.length];
        WorkUnitImpl[] woImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < woImpls.length; i++) {
            // The check is made per pair: the task at uuids[i] is asked about the job at
            // jobIDs[i].
            data[i] = ((SimultaneousTasksJob) woImpls[i]).isLeadingTask(jobIDs[i]);
        }
        return data;
    }

    @Override
    public int[] getNumLabs(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        int[] data = new int[uuids.length];
        WorkUnitImpl[] woImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < woImpls.length; i++) {
            data[i] = ((SimultaneousTasksJob) woImpls[i]).getNumLabs();
        }
        return data;
    }

}
