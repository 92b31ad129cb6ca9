/*
 * Implements every storage operation declared here by passing the same arguments to a single held
 * DatabaseStorage and returning its result or letting its exception propagate unchanged. The class
 * is abstract so that subclasses override only the calls they need to intercept and reach the real
 * storage through super, as DatabaseStorageWithWorkUnitCache does to wrap reads and writes with
 * its job and task caches. The delegate is read from the field on each call, so replacing it with
 * setStorage changes where later calls go.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import net.jini.id.Uuid;

/** Forwards all calls to the provided storage. */
public abstract class ForwardingDatabaseStorage implements DatabaseStorage {
    /**
     * The delegate for every forwarding method; it is not final because setStorage may replace it.
     * No null check is made, so a null delegate only shows up as a NullPointerException on the
     * first forwarded call.
     */
    private DatabaseStorage fStorage;

    public ForwardingDatabaseStorage(DatabaseStorage storage) {
        fStorage = storage;
    }

    /**
     * Only subclasses can swap the delegate; a call that has already read the old field value
     * finishes against the old storage.
     */
    protected void setStorage(DatabaseStorage storage) {
        fStorage = storage;
    }

    /* DataStorage implementation */

    @Override
    public long updateData(Uuid dataID, InputStream data)
        throws StorageException {
        // Returns the delegate's count of bytes read from the stream without adjusting it.
        return fStorage.updateData(dataID, data);
    }

    /**
     * Stream variant writes into the caller's output and returns the delegate's byte count; the
     * overload below returns the bytes themselves.
     */
    @Override
    public long readData(Uuid dataID, OutputStream output) 
        throws StorageException {
        return fStorage.readData(dataID, output);
    }

    @Override
    public byte[] readData(Uuid dataID) 
        throws StorageException {
        return fStorage.readData(dataID);
    }

    @Override
    public void removeData(Uuid dataID) 
        throws StorageException {
        fStorage.removeData(dataID);
    }

    @Override
    public Uuid copyData(Uuid dataID) 
        throws StorageException {
        return fStorage.copyData(dataID);
    }

    @Override
    public long appendToData(Uuid dataID, InputStream input) 
        throws StorageException {
        return fStorage.appendToData(dataID, input);
    }

    @Override
    public long putTaskData(Uuid dataID, Uuid jobID, Uuid taskID, 
                            InputStream input) 
        throws StorageException {
        // Arguments are passed in the same dataID, jobID, taskID order the interface declares, so
        // keep this order if the signature changes.
        return fStorage.putTaskData(dataID, jobID, taskID, input);
    }

    @Override
    public long putJobData(Uuid dataID, Uuid jobID, 
                           InputStream input) 
        throws StorageException {
        return fStorage.putJobData(dataID, jobID, input);
    }

    @Override 
    public void removeDataForJobAndTasks(Uuid jobID) 
        throws StorageException {
        fStorage.removeDataForJobAndTasks(jobID);
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        // Subclasses call this through super to perform the actual database write; the caching
        // subclass deliberately does not cache a job here.
        return fStorage.putJob(job);
    }

    @Override
    public void removeJob(Uuid jobID) throws StorageException {
        // The caching subclass reads the job's task IDs through readTasksByJobID before calling
        // this, so those task IDs must still be readable until this removal runs.
        fStorage.removeJob(jobID);
    }

    @Override
    public void addToQueue(Uuid jobID) throws StorageException {
        fStorage.addToQueue(jobID);
    }

    @Override
    public void promoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        // Any WorkUnitStateException from the delegate propagates unchanged alongside
        // StorageException.
        fStorage.promoteJob(jobID);
    }

    @Override
    public void demoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fStorage.demoteJob(jobID);
    }

    @Override
    public void updateCredentials(UserCredentials credentials) {
        // Declares no checked exception, unlike most methods here, so the delegate cannot report a
        // storage failure through it.
        fStorage.updateCredentials(credentials);
    }

    @Override
    public void removeFromQueue(Uuid jobID) 
        throws StorageException {
        fStorage.removeFromQueue(jobID);
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        return fStorage.putTask(task);
    }

    @Override
    public Uuid[] readTasksByJobID(Uuid jobID) 
        throws StorageException {
        return fStorage.readTasksByJobID(jobID);
    }

    @Override
    public Uuid[][] readTasksByJobID(Uuid[] jobIDs) 
        throws StorageException {
        return fStorage.readTasksByJobID(jobIDs);
    }

    @Override
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) 
        throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, states);
    }

    @Override
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobID,
                                               int[][] states) 
        throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, states);
    }

    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) 
        throws MJSException {
        // Declares the broader MJSException rather than StorageException, matching the interface
        // signature it overrides.
        return fStorage.readTasksByJobIDAndBeforeState(jobID, state);
    }

    @Override
    public TaskIDAndNum[] readTasksAndNumsByJobID(Uuid jobID)
        throws StorageException {
        return fStorage.readTasksAndNumsByJobID(jobID);
    }

    @Override
    public JobIDAndMLType[] readJobsAndTypes() 
        throws StorageException {
        return fStorage.readJobsAndTypes();
    }

    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) 
        throws StorageException {
        return fStorage.readJobsAndTypesByState(states);
    }

    @Override
    public Uuid[] readTasksByState(int state) 
        throws StorageException {
        return fStorage.readTasksByState(state);
    }

    @Override
    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state, int orderingField) 
        throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, state, orderingField);
    }

    @Override
    public Uuid[] readJobsByState(int state) 
        throws StorageException {
        return fStorage.readJobsByState(state);
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) 
        throws StorageException {
        return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
    }

    @Override
    public Uuid readFirstJobByState(int state) 
        throws StorageException {
        return fStorage.readFirstJobByState(state);
    }

    @Override
    public int countTasksByJobID(Uuid jobID) 
        throws StorageException {
        return fStorage.countTasksByJobID(jobID);
    }

    @Override
    public int countTasksByJobIDAndState(Uuid jobID, int state) 
        throws StorageException {
        return fStorage.countTasksByJobIDAndState(jobID, state);
    }

    @Override
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) 
        throws StorageException {
        return fStorage.countTasksByJobIDAndBeforeState(jobID, state);
    }

    @Override
    public void removeTask(Uuid taskID) 
        throws StorageException {
        fStorage.removeTask(taskID);
    }

    @Override
    public int updateWorkUnit(WorkUnitImpl workUnit) 
        throws StorageException {
        // The caching subclass refreshes its cache only when this count is greater than zero, so
        // the delegate's count must reflect whether a row actually changed.
        return fStorage.updateWorkUnit(workUnit);
    }

    @Override
    public void close() throws StorageException {
        // The caching subclass clears its caches before reaching this call, so the delegate is
        // closed last.
        fStorage.close();
    }

    @Override
    public WorkUnitImpl readWorkUnit(Uuid id) throws StorageException {
        // The caching subclass calls this outside its cache locks and caches whatever work unit
        // comes back.
        return fStorage.readWorkUnit(id);
    }

    @Override
    public WorkUnitImpl[] readWorkUnit(Uuid[] ids) throws StorageException {
        // The caching subclass passes only the IDs it could not find in its cache and fills the
        // gaps by position, so it relies on the delegate returning one work unit per ID in the
        // same order.
        return fStorage.readWorkUnit(ids);
    }

    @Override
    public int getCacheSize() {
        // The caching subclass overrides this to report its own job and task cache sizes instead
        // of the delegate's figure.
        return fStorage.getCacheSize();
    }

    @Override
    public Pair<Uuid, Long> getDataIDForJobKey(Uuid dataID, String jobKey) throws StorageException {
        // Returns the delegate's pair of ID and number as produced, without inspecting either
        // part.
        return fStorage.getDataIDForJobKey(dataID, jobKey);
    }

    @Override
    public Set<String> getAllJobKeys(final Uuid jobID) throws StorageException {
        return fStorage.getAllJobKeys(jobID);
    }

    @Override
    public void associateJobKeyForData(Uuid jobID, String jobKey, Uuid dataID) throws StorageException {
        // Associates a job key with a data ID in the delegate; disassociateDataForJobKey below
        // undoes it by data ID alone.
        fStorage.associateJobKeyForData(jobID, jobKey, dataID);
    }

    @Override
    public void disassociateDataForJobKey(Uuid dataID) throws StorageException {
        fStorage.disassociateDataForJobKey(dataID);
    }
}
