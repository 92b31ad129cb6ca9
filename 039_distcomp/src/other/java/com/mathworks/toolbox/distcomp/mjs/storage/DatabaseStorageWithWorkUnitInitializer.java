/*
 * Wraps another DatabaseStorage and runs a WorkUnitInitializer on jobs and tasks as they pass
 * through. Before putJob and putTask forward an object, it is initialized; after a read, each
 * returned job or task is initialized before the caller gets it. A null job or task is answered
 * with null and is not forwarded.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInitializer;

import net.jini.id.Uuid;

/**
 * Invokes initialization hooks of newly minted job and task objects.
 */
public class DatabaseStorageWithWorkUnitInitializer extends ForwardingDatabaseStorage {

    private WorkUnitInitializer fWorkUnitInitializer;

    public DatabaseStorageWithWorkUnitInitializer(DatabaseStorage d, WorkUnitInitializer initializer) {
        super(d);
        fWorkUnitInitializer = initializer;
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        if (job == null) {
            return null;
        }

        // Initialization runs before the forward, so the delegate stores the already initialized
        // job.
        fWorkUnitInitializer.initializeJob(job);

        return super.putJob(job);
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        if (task == null) {
            return null;
        }

        fWorkUnitInitializer.initializeTask(task);

        return super.putTask(task);
    }

    @Override
    public WorkUnitImpl readWorkUnit(Uuid wuUuid) throws StorageException {
        WorkUnitImpl wu = super.readWorkUnit(wuUuid);
        // Work units that are neither jobs nor tasks, and a null result, fail both instanceof
        // checks and are returned unchanged.
        if (wu instanceof JobImpl) {
            fWorkUnitInitializer.initializeJob((JobImpl) wu);
        } else if (wu instanceof TaskImpl) {
            fWorkUnitInitializer.initializeTask((TaskImpl) wu);
        }
        return wu;
    }

    @Override
    public WorkUnitImpl[] readWorkUnit(Uuid[] wuUuids) throws StorageException {
        WorkUnitImpl[] workUnits = super.readWorkUnit(wuUuids);

        // Each element is checked on its own, so a null element is skipped rather than passed to
        // the initializer.
        for (WorkUnitImpl wu : workUnits) {
            if (wu instanceof JobImpl) {
                fWorkUnitInitializer.initializeJob((JobImpl) wu);
            } else if (wu instanceof TaskImpl) {
                fWorkUnitInitializer.initializeTask((TaskImpl) wu);
            }
        }
        return workUnits;
    }

}
