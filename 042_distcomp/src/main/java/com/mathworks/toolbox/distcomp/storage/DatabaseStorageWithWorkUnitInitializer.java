package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Implementation of DatabaseStorage interface that delegates all calls to a
 * contained DatabaseStorage instance and uses a WorkUnitInitializer to
 * initialize the JobImpl or TaskImpl passed to putJob or putTask, as well as
 * the JobImpl or TaskImpl returned by readWorkUnit.
 * 
 * Example usage:
 * DatabaseStorage dbStorage = new DatabaseStorageWithWorkUnitInitializer(
 *         newUnderlyingDatabaseStorageInstance, 
 *         newWorkUnitInitializer);
 */
public class DatabaseStorageWithWorkUnitInitializer implements DatabaseStorage {
    
    /**
     * Both collaborators are set once in the constructor and never null-checked. A null here only
     * surfaces as a NullPointerException on the first call that uses it.
     */
    private DatabaseStorage fStorage;
    private WorkUnitInitializer fWorkUnitInitializer;
    

    /**
     * Construct with an underlying storage instance and a wrapping
     * work unit initializer instance
     * 
     * @param newStorage
     * @param newWorkUnitInitializer
     */
    public DatabaseStorageWithWorkUnitInitializer(DatabaseStorage newStorage, WorkUnitInitializer newWorkUnitInitializer) {
        // The initializer is applied in three places only: to work units passed to putJob and
        // putTask, and to those returned by readWorkUnit. Every other method passes straight
        // through to fStorage.
        fStorage = newStorage;
        fWorkUnitInitializer = newWorkUnitInitializer;
    }


    /**
     * Delegates the updateData call to fStorage.
     */
    public void updateData(Uuid dataID, InputStream dataInputStream, int numBytes) throws StorageException  {
        fStorage.updateData(dataID, dataInputStream, numBytes);
    }

    /**
     * Delegates the readData call to fStorage.
     */
    public int readData(Uuid dataID, OutputStream dataOutputStream, int numBytesToRead) throws StorageException {
        return fStorage.readData(dataID, dataOutputStream, numBytesToRead);
    }

    /**
     * Delegates the readData call to fStorage.
     */
    public byte[] readData(Uuid dataID) throws StorageException  {
        return fStorage.readData(dataID);
    }

    /**
     * Delegates the removeData call to fStorage.
     */
    public void removeData(Uuid dataID) throws StorageException  {
        fStorage.removeData(dataID);
    }

    /**
     * Delegates the copyData call to fStorage.
     */
    public Uuid copyData(Uuid dataID) throws StorageException  {
        return fStorage.copyData(dataID);
    }

    /**
     * Delegates the appendToData call to fStorage.
     */
    public void appendToData(Uuid dataID, InputStream dataInputStream, int numBytes) throws StorageException  {
        fStorage.appendToData(dataID, dataInputStream, numBytes);
    }

    /**
     * Delegates the putTaskData call to fStorage.
     */
    public void putTaskData(Uuid jobID, Uuid taskID, Uuid dataID, InputStream dataInputStream, int numBytes) throws StorageException  {
        fStorage.putTaskData(jobID, taskID, dataID, dataInputStream, numBytes);
    }

    /**
     * Delegates the putJobData call to fStorage.
     */
    public void putJobData(Uuid jobID, Uuid dataID, InputStream dataInputStream, int numBytes) throws StorageException {
        fStorage.putJobData(jobID, dataID, dataInputStream, numBytes);
    }

    /**
     * Delegates the removeDataForJobAndTasks call to fStorage.
     */
    public void removeDataForJobAndTasks(Uuid jobID) throws StorageException  {
        fStorage.removeDataForJobAndTasks(jobID);
    }


    /**
     * Initializes the input JobImpl during the putJob call.  Delegates the 
     * rest of the call to fStorage.
     */
    public Uuid putJob(JobImpl job) throws StorageException {
        // A null job returns null without touching the initializer or fStorage. The underlying
        // storage therefore never receives a null job through this wrapper.
        if (job == null) {
            return null;
        }
        // The initializer runs before the job reaches fStorage, so fStorage.putJob sees the
        // initialized job. If initializeJob throws an unchecked exception, nothing is stored.
        fWorkUnitInitializer.initializeJob(job);
        return fStorage.putJob(job);
    }

    /**
     * Delegates the removeJob call to fStorage.
     */
    public void removeJob(Uuid jobID) throws StorageException  {
        fStorage.removeJob(jobID);
    }

    /**
     * Delegates the addToQueue call to fStorage.
     */
    public void addToQueue(Uuid jobID) throws StorageException {
        fStorage.addToQueue(jobID);
    }

    /**
     * Delegates the promoteJob call to fStorage.
     */
    public void promoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fStorage.promoteJob(jobID);
    }

    /**
     * Delegates the demoteJob call to fStorage.
     */
    public void demoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fStorage.demoteJob(jobID);
    }

    /** 
     * Delegates the updateCredentials call to fStorage.
     */
    public void updateCredentials(UserCredentials credentials) {   
        fStorage.updateCredentials(credentials);
    }

    /**
     * Delegates the removeFromQueue call to fStorage.
     */
    public void removeFromQueue(Uuid jobID) throws StorageException {
        fStorage.removeFromQueue(jobID);
    }

    /**
     * Delegates the readTasksByJobID call to fStorage.
     */
    public Uuid[] readTasksByJobID(Uuid jobID) throws StorageException {
        return fStorage.readTasksByJobID(jobID);
    }

    /**
     * Delegates the readTasksByJobIDAndState call to fStorage.
     */
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, states);
    }

    /**
     * Delegates the readTasksByJobIDAndBeforeState call to fStorage.
     */
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) throws MJSException {
        return fStorage.readTasksByJobIDAndBeforeState(jobID, state);
    }

    /**
     * Delegates the readJobsAndTypes call to fStorage.
     */
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        return fStorage.readJobsAndTypes();
    }

    /**
     * Delegates the readJobsAndTypesByState call to fStorage.
     */
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) throws StorageException {
        return fStorage.readJobsAndTypesByState(states);
    }

    /**
     * Delegates the readTasksByState call to fStorage.
     */
    public Uuid[] readTasksByState(int state) throws StorageException {
        return fStorage.readTasksByState(state);
    }

    /**
     * Delegates the readTasksByJobIDAndState call to fStorage.
     */
    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state, int numTaskIDs) throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, state, numTaskIDs);
    }

    /**
     * Delegates the readJobsByState call to fStorage.
     */
    public Uuid[] readJobsByState(int state) throws StorageException {
        return fStorage.readJobsByState(state);
    }

    /**
     * Delegates the readJobsByJobStateWithTasksInState call to fStorage.
     */
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) throws StorageException {
        return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
    }

    /**
     * Delegates the readFirstJobByState call to fStorage.
     */
    public Uuid readFirstJobByState(int state) throws StorageException {
        return fStorage.readFirstJobByState(state);
    }

    /**
     * Delegates the countTasksByJobID call to fStorage.
     */
    public int countTasksByJobID(Uuid jobID) throws StorageException {
        return fStorage.countTasksByJobID(jobID);
    }

    /**
     * Delegates the countTasksByJobIDAndState call to fStorage.
     */
    public int countTasksByJobIDAndState(Uuid jobID, int state) throws StorageException {
        return fStorage.countTasksByJobIDAndState(jobID, state);
    }

    /**
     * Delegates the countTasksByJobIDAndBeforeState call to fStorage.
     */
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) throws StorageException {
        return fStorage.countTasksByJobIDAndBeforeState(jobID, state);
    }

    /**
     * Initializes the input TaskImpl during the putTask call.  Delegates the 
     * rest of the call to fStorage.
     */
    public Uuid putTask(TaskImpl task) throws StorageException {
        // A null task returns null without touching the initializer or fStorage, matching putJob.
        if (task == null) {
            return null;
        }
        // The initializer runs before the task reaches fStorage, so fStorage.putTask sees the
        // initialized task. If initializeTask throws an unchecked exception, nothing is stored.
        fWorkUnitInitializer.initializeTask(task);
        return fStorage.putTask(task);
    }


    /**
     * Delegates the removeTask call to fStorage.
     */
    public void removeTask(Uuid taskID) throws StorageException  {
        fStorage.removeTask(taskID);
    }

    /**
     * Delegates the updateWorkUnit call to fStorage.
     */
    public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException {
        // No initializer call here. Only putJob, putTask and readWorkUnit initialize work units.
        return fStorage.updateWorkUnit(workUnit);
    }

    /**
     * Delegates the close call to fStorage.
     */
    public void close() throws StorageException  {
        fStorage.close();
    }

    /**
     * Delegates the readWorkUnit call to fStorage.
     * If the result is a JobImpl or a TaskImpl, perform the lazy init at this time.
     */
    public WorkUnitImpl readWorkUnit(Uuid workUnitID) throws StorageException {

        // No null check is needed: instanceof is false for null, so a null result is returned
        // as-is and the initializer is not called.
        WorkUnitImpl workUnit = fStorage.readWorkUnit(workUnitID);
        
        // Work units are initialized on every read, not just the first. A WorkUnitImpl that is
        // neither a JobImpl nor a TaskImpl is returned without initialization.
        if (workUnit instanceof JobImpl) {
            fWorkUnitInitializer.initializeJob((JobImpl)workUnit);
        } else if (workUnit instanceof TaskImpl) {
            fWorkUnitInitializer.initializeTask((TaskImpl)workUnit);
        }
        
        return workUnit;
    }


    /**
     * Delegates the getCacheSize call to fStorage.
     */
    public int getCacheSize()  {
        return fStorage.getCacheSize();
    }
    
}
