/*
 * Implements every DatabaseStorage method by passing the same arguments to one delegate storage
 * and returning its result or exception unchanged. Subclasses such as
 * DatabaseStorageWithWorkUnitCache and DatabaseStorageWithWorkUnitInitializer override only the
 * calls they change and reach the delegate through super. This lets several wrappers be stacked,
 * each holding the next as its delegate. Nothing is cached, checked or locked at this level.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

public abstract class ForwardingDatabaseStorage implements DatabaseStorage {
    /**
     * Not final, because setStorage may swap it. Each forwarded call reads the field when it
     * starts, so a swap affects later calls, not ones already under way.
     */
    private DatabaseStorage fStorage;

    public ForwardingDatabaseStorage(DatabaseStorage storage) {
        fStorage = storage;
    }

    /**
     * Only subclasses and classes in this package can call this. The new delegate takes over every
     * method at once, since every method forwards through this single field.
     */
    protected void setStorage(DatabaseStorage storage) {
        fStorage = storage;
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        return fStorage.putJob(job);
    }

    @Override
    public void removeJob(JobImpl job) throws StorageException {
        fStorage.removeJob(job);
    }

    @Override
    public void addToQueue(Uuid jobID) throws StorageException {
        fStorage.addToQueue(jobID);
    }

    @Override
    public void promoteJob(Uuid id) throws StorageException, WorkUnitStateException {
        fStorage.promoteJob(id);
    }

    @Override
    public void demoteJob(Uuid id) throws StorageException, WorkUnitStateException {
        fStorage.demoteJob(id);
    }

    @Override
    public void updateCredentials(UserCredentials newCredentials) {
        fStorage.updateCredentials(newCredentials);
    }

    @Override
    public void removeFromQueue(Uuid jobID) throws StorageException {
        fStorage.removeFromQueue(jobID);
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        return fStorage.putTask(task);
    }

    @Override
    public Uuid[] readTasksByJobID(Uuid id) throws StorageException {
        return fStorage.readTasksByJobID(id);
    }

    /**
     * Batch overload for several jobs; the two-dimensional result is returned exactly as the
     * delegate builds it, with no reshaping here.
     */
    @Override
    public Uuid[][] readTasksByJobID(Uuid[] ids) throws StorageException {
        return fStorage.readTasksByJobID(ids);
    }

    @Override
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] taskStates) throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, taskStates);
    }

    /**
     * Three-dimensional counterpart that takes one array of states per job; as with the other
     * batch reads, arguments and results pass through unchanged.
     */
    @Override
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobIDs, int[][] taskStatesPerJob) throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobIDs, taskStatesPerJob);
    }

    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) throws MJSException {
        return fStorage.readTasksByJobIDAndBeforeState(jobID, state);
    }

    @Override
    public TaskIDAndNum[] readTasksAndNumsByJobID(Uuid id) throws StorageException {
        return fStorage.readTasksAndNumsByJobID(id);
    }

    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        return fStorage.readJobsAndTypes();
    }

    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] jobStates) throws StorageException {
        return fStorage.readJobsAndTypesByState(jobStates);
    }

    @Override
    public Uuid[] readTasksByState(int state) throws StorageException {
        return fStorage.readTasksByState(state);
    }

    /**
     * Same name as the array-of-states overload above, but selects by a state range given as two
     * ints; which bounds count as inclusive is left entirely to the delegate.
     */
    @Override
    public Uuid[] readTasksByJobIDAndState(Uuid id, int stateMin, int stateMax) throws StorageException {
        return fStorage.readTasksByJobIDAndState(id, stateMin, stateMax);
    }

    @Override
    public Uuid[] readJobsByState(int state) throws StorageException {
        return fStorage.readJobsByState(state);
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) throws StorageException {
        return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
    }

    @Override
    public Uuid readFirstJobByState(int state) throws StorageException {
        return fStorage.readFirstJobByState(state);
    }

    @Override
    public int countTasksByJobID(Uuid id) throws StorageException {
        return fStorage.countTasksByJobID(id);
    }

    @Override
    public int countTasksByJobIDAndState(Uuid id, int state) throws StorageException {
        return fStorage.countTasksByJobIDAndState(id, state);
    }

    @Override
    public int countTasksByJobIDAndBeforeState(Uuid id, int state) throws StorageException {
        return fStorage.countTasksByJobIDAndBeforeState(id, state);
    }

    @Override
    public void removeTask(TaskImpl task) throws StorageException {
        fStorage.removeTask(task);
    }

    /**
     * Returns the delegate's boolean as is; DatabaseStorageWithWorkUnitCache depends on this value
     * and caches the job only when it is true.
     */
    @Override
    public boolean updateJob(JobImpl job) throws StorageException {
        return fStorage.updateJob(job);
    }

    @Override
    public boolean updateTask(TaskImpl task) throws StorageException {
        return fStorage.updateTask(task);
    }

    /**
     * Closes only the delegate; a wrapper with its own state, as the cache decorator has, clears
     * that state before calling this.
     */
    @Override
    public void close() throws StorageException {
        fStorage.close();
    }

    @Override
    public JobImpl readJob(Uuid id) throws StorageException {
        return fStorage.readJob(id);
    }

    @Override
    public TaskImpl readTask(Uuid id) throws StorageException {
        return fStorage.readTask(id);
    }

    /**
     * Reports the delegate's cache size; the cache decorator overrides this to return its own job
     * and task counts instead of forwarding.
     */
    @Override
    public int getCacheSize() {
        return fStorage.getCacheSize();
    }

    @Override
    public long getSizeOnDisk() throws StorageException {
        return fStorage.getSizeOnDisk();
    }
}
