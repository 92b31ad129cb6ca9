/*
 * Wraps a DatabaseStorage so that each job and task going through putJob, putTask, readJob or
 * readTask is passed to a WorkUnitInitializer. All other calls go straight to the wrapped storage.
 * On put, the initializer runs before the store, so the stored object is already initialized; on
 * read, it runs on the object the wrapped storage returns.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInitializer;

import net.jini.id.Uuid;

public class DatabaseStorageWithWorkUnitInitializer extends ForwardingDatabaseStorage  {

    private WorkUnitInitializer fWorkUnitInitializer;

    public DatabaseStorageWithWorkUnitInitializer(DatabaseStorage dbStorage,
                                                  WorkUnitInitializer workUnitInitializer) {
        super(dbStorage);
        fWorkUnitInitializer = workUnitInitializer;
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        // A null job returns null without calling the initializer or the wrapped storage; putTask
        // handles a null task the same way.
        if(job == null)
            return null;
        fWorkUnitInitializer.initializeJob(job);
        return super.putJob(job);
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        if(task == null)
            return null;
        fWorkUnitInitializer.initializeTask(task);
        return super.putTask(task);
    }

    @Override
    public JobImpl readJob(Uuid jobId) throws StorageException {
        JobImpl job = super.readJob(jobId);
        fWorkUnitInitializer.initializeJob(job);
        return job;
    }

    @Override
    public TaskImpl readTask(Uuid id) throws StorageException {
        TaskImpl task = super.readTask(id);
        fWorkUnitInitializer.initializeTask(task);
        return task;
    }
}
