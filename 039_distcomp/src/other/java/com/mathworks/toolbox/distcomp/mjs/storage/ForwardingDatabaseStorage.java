/*
 * Decorator over DatabaseStorage: each interface method here passes its arguments unchanged to the
 * delegate in fStorage and returns the delegate's result, and exceptions from the delegate
 * propagate without wrapping. The class is abstract so subclasses can override only the calls they
 * want to intercept, inherit plain forwarding for the rest, and call super to reach the delegate.
 * The delegate is fixed at construction but can be swapped later through setStorage, after which
 * every forwarded call goes to the new one. No other state is kept, so any ordering rules are
 * those of the delegate.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

public abstract class ForwardingDatabaseStorage implements DatabaseStorage {

    /**
     * The single target of every forwarded call; if it is null, the first forwarded call fails
     * with a NullPointerException.
     */
    private DatabaseStorage fStorage;
    
    public ForwardingDatabaseStorage(DatabaseStorage storage) {
        fStorage = storage;
    }
    
    /**
     * Replaces the target for all later calls; the previous delegate is neither closed nor
     * otherwise touched here, so whoever swaps it stays responsible for it.
     */
    protected void setStorage(DatabaseStorage storage) {
        fStorage = storage;
    }
    
    //
    // DatabaseStorage Methods
    //
    
    @Override
    public void updateData(Uuid dataID, InputStream dataStream, long dataSize) throws StorageException {
        // The stream is handed on unread, so the delegate decides how many of the dataSize bytes
        // are consumed and whether the stream is closed.
        fStorage.updateData(dataID, dataStream, dataSize);
    }
    
    @Override
    public long readData(Uuid dataID, OutputStream dataStream, long dataSize) throws StorageException {
        // The returned long is whatever count the delegate reports; nothing is checked against
        // dataSize here.
        return fStorage.readData(dataID, dataStream, dataSize);
    }
    
    @Override
    public byte[] readData(Uuid dataID) throws StorageException {
        return fStorage.readData(dataID);
    }
    
    @Override
    public void removeData(Uuid dataID) throws StorageException {
        fStorage.removeData(dataID);
    }
    
    @Override
    public Uuid copyData(Uuid dataID) throws StorageException {
        // The new identifier comes from the delegate; this layer keeps no mapping between source
        // and copy.
        return fStorage.copyData(dataID);
    }
    
    @Override
    public void appendToData(Uuid dataID, InputStream dataStream, long dataSize) throws StorageException {
        fStorage.appendToData(dataID, dataStream, dataSize);
    }
    
    @Override
    public void putTaskData(Uuid dataID, Uuid jobID, Uuid taskID, InputStream dataStream, long dataSize) throws StorageException {
        fStorage.putTaskData(dataID, jobID, taskID, dataStream, dataSize);
    }
    
    @Override
    public void putJobData(Uuid dataID, Uuid jobID, InputStream dataStream, long dataSize) throws StorageException {
        fStorage.putJobData(dataID, jobID, dataStream, dataSize);
    }
    
    /**
     * Removal of job and task data is left entirely to the delegate; no job-level bookkeeping
     * happens at this layer.
     */
    @Override
    public void removeDataForJobAndTasks(Uuid jobID) throws StorageException {
        fStorage.removeDataForJobAndTasks(jobID);
    }

    @Override
    public Uuid putJob(final JobImpl pJob) throws StorageException {
        return fStorage.putJob(pJob);
    }

    @Override
    public void removeJob(final Uuid pJobID) throws StorageException {
        fStorage.removeJob(pJobID);
    }
    
    @Override
    public void addToQueue(Uuid jobID) throws StorageException {
        fStorage.addToQueue(jobID);
    }
       
    /**
     * WorkUnitStateException from the delegate reaches the caller unchanged, as it does for
     * demoteJob below.
     */
    @Override
    public void promoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fStorage.promoteJob(jobID);
    }

    @Override
    public void demoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fStorage.demoteJob(jobID);
    }
    
    /**
     * Unlike the other methods this one declares no checked exception, so a failure in the
     * delegate can only surface as an unchecked exception.
     */
    @Override
    public void updateCredentials(UserCredentials credentials) {
        fStorage.updateCredentials(credentials);        
    }
    
    @Override
    public void removeFromQueue(Uuid jobID) throws StorageException {
        fStorage.removeFromQueue(jobID);
    }

    @Override
    public Uuid putTask(final TaskImpl pTask) throws StorageException {
        return fStorage.putTask(pTask);
    }

    @Override
    public Uuid[] readTasksByJobID(final Uuid pJobID) throws StorageException {
        return fStorage.readTasksByJobID(pJobID);
    }
    
    /**
     * The array overloads return results per input job ID exactly as the delegate arranges them;
     * shapes and empty results are not altered here.
     */
    @Override
    public Uuid[][] readTasksByJobID(final Uuid[] pJobIDs) throws StorageException {
        return fStorage.readTasksByJobID(pJobIDs);
    }


    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid pJobID, final int[] pStates)
        throws StorageException {

        return fStorage.readTasksByJobIDAndState(pJobID, pStates);
    }
    
    @Override
    public Uuid[][][] readTasksByJobIDAndState(final Uuid[] pJobIDs, final int[][] pStates)
        throws StorageException {
        
        return fStorage.readTasksByJobIDAndState(pJobIDs, pStates);
    }
    
    /**
     * Declares MJSException rather than StorageException, so callers of this overload must handle
     * the broader type.
     */
    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid pJobID,
                                                 final int pState) throws MJSException {
        return fStorage.readTasksByJobIDAndBeforeState(pJobID, pState);
    }

    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        return fStorage.readJobsAndTypes();
    }

    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(final int[] pStates)
        throws StorageException {

        return fStorage.readJobsAndTypesByState(pStates);
    }

    @Override
    public Uuid[] readTasksByState(final int pState) throws StorageException {
        return fStorage.readTasksByState(pState);
    }

    @Override
    public Uuid[] readTasksByJobIDAndState(final Uuid pJobID,
                                               final int lowerLimit,
                                               final int upperLimit) throws StorageException {
        return fStorage.readTasksByJobIDAndState(pJobID, lowerLimit, upperLimit);
    }

    @Override
    public Uuid[] readJobsByState(final int pState) throws StorageException {
        return fStorage.readJobsByState(pState);
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(final int pJobState, final int pTaskState)
        throws StorageException {
        return fStorage.readJobsByJobStateWithTasksInState(pJobState, pTaskState);
    }

    @Override
    public Uuid readFirstJobByState(final int pJobState) throws StorageException {
        return fStorage.readFirstJobByState(pJobState);
    }

    @Override
    public int countTasksByJobID(final Uuid pJobID) throws StorageException {
        return fStorage.countTasksByJobID(pJobID);
    }

    @Override
    public int countTasksByJobIDAndState(final Uuid pJobID, final int pState)
        throws StorageException {
        return fStorage.countTasksByJobIDAndState(pJobID, pState);
    }

    @Override
    public int countTasksByJobIDAndBeforeState(final Uuid pJobID, final int pState)
        throws StorageException {

        return fStorage.countTasksByJobIDAndBeforeState(pJobID, pState);

    }

    @Override
    public void removeTask(final Uuid pTaskID) throws StorageException {
        fStorage.removeTask(pTaskID);
    }

    @Override
    public int updateWorkUnit(final WorkUnitImpl pWorkUnit) throws StorageException {
        return fStorage.updateWorkUnit(pWorkUnit);
    }
    
    /**
     * Closes the delegate itself, so any other object sharing the same delegate loses it too.
     */
    @Override
    public void close() throws StorageException { 
        fStorage.close();
    }
    
    @Override
    public WorkUnitImpl readWorkUnit(final Uuid pWorkUnitID) throws StorageException {
        return fStorage.readWorkUnit(pWorkUnitID);
    }
    
    @Override
    public WorkUnitImpl[] readWorkUnit(final Uuid[] pWorkUnitIDs) throws StorageException {
        return fStorage.readWorkUnit(pWorkUnitIDs);
    }

    /**
     * Reports the delegate's cache size; this layer has no cache of its own.
     */
    @Override
    public int getCacheSize() {
        return fStorage.getCacheSize();
    }
}
