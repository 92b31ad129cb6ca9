/*
 * Wraps another DatabaseStorage and forwards every call to it unchanged, first writing a FINEST
 * record to the storage package logger. Each record names the call's key arguments and includes
 * the full stack trace of the calling thread. Each method logs before delegating, so a record
 * exists even when the inner call then throws. Return values and exceptions pass straight through
 * and are neither logged nor altered. The message text, stack trace included, is built before log
 * is invoked, so that work happens on each call whatever level the logger's handlers accept. Apart
 * from the inner storage reference the wrapper holds no state and adds no locking, so thread
 * safety and call order are whatever the wrapped storage provides.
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
import java.util.Arrays;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * LoggingDatabaseStorage is a simple Decorator for {@link DatabaseStorage} which adds logging
 * around each call to an inner {@link DatabaseStorage}.
 */
public class LoggingDatabaseStorage implements DatabaseStorage
{
    /* The underlying storage to which method calls are forwarded. */
    private final DatabaseStorage fStorage;
    
    /**
     * Constructs a new LoggingDatabaseStorage object with the given inner database storage.
     * 
     * @param storage the inner database storage to which calls should be forwarded.
     */
    public LoggingDatabaseStorage(DatabaseStorage storage)
    {
        // The reference is stored without a null check, so a null inner storage shows up only
        // later. On the first forwarded call the log record is still written, and then that call
        // throws NullPointerException.
        this.fStorage = storage;
    }

    public void updateData(Uuid dataID, InputStream data, long sizeInBytes)
        throws StorageException
    {
        // Only the ID and byte count are logged; the stream is neither read nor wrapped, so the
        // inner storage receives it at its original position with all sizeInBytes bytes still
        // unread.
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + 
                ", numBytes: " + sizeInBytes + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.updateData(dataID, data, sizeInBytes);
    }

    public void removeData(Uuid dataID) throws StorageException
    {
        // String concatenation renders a null ID as the text "null", so logging itself does not
        // fail on null arguments here or in the other methods that concatenate.
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.removeData(dataID);
    }

    public Uuid copyData(Uuid dataID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        // The new ID comes from the inner storage and is returned without being logged, so the
        // record shows only the source ID.
        return fStorage.copyData(dataID);
    }

    public void appendToData(Uuid dataID, InputStream dataToAppend, long numBytes)
        throws StorageException
    {
        // As with updateData, the appended stream is passed through untouched; only its declared
        // length numBytes appears in the log.
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID +
                ", numBytes: " + numBytes + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.appendToData(dataID, dataToAppend, numBytes);
    }

    public void putTaskData(Uuid jobID, Uuid taskID, Uuid dataID, InputStream data,
            long sizeInBytes) throws StorageException
    {        
        // The record carries the three IDs, but sizeInBytes is forwarded without being logged,
        // unlike putJobData below.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID +
        ", taskid: " + taskID + ", dataid: " + dataID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.putTaskData(jobID, taskID, dataID, data, sizeInBytes);
    }
    
    public void putJobData(Uuid jobID, Uuid dataID, InputStream jobData, long sizeInBytes)
        throws StorageException
    {        
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID +
                ", dataid: " + dataID + ", numBytes: " + sizeInBytes + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.putJobData(jobID, dataID, jobData, sizeInBytes);
    }

    public void removeDataForJobAndTasks(Uuid jobID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.removeDataForJobAndTasks(jobID);
    }

    public long readData(Uuid dataID, OutputStream destination, long numBytesToRead) throws StorageException
    {
        // The returned count comes straight from the inner storage. Per ReadOnlyDataStorage it is
        // the number of bytes actually read, which may be fewer than numBytesToRead.
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID +
                ", numBytesToRead: " + numBytesToRead + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readData(dataID, destination, numBytesToRead);
    }

    public byte[] readData(Uuid dataID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        // The whole data block is read into memory by the inner storage, and that array is
        // returned as is.
        return fStorage.readData(dataID);
    }

    public Uuid putJob(JobImpl job) throws StorageException
    {
        // The job is rendered through its own toString, so the detail in this record depends on
        // JobImpl.
        PackageInfo.LOGGER.log(Level.FINEST, "job: " + job + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.putJob(job);
    }

    public void removeJob(Uuid jobID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.removeJob(jobID);
    }

    public void addToQueue(Uuid jobID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.addToQueue(jobID);
    }
    
    public void removeFromQueue(Uuid jobID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.removeFromQueue(jobID);
    }
    
    public void promoteJob(Uuid jobID) throws StorageException, WorkUnitStateException
    {
        // A WorkUnitStateException from the inner storage propagates after the record has been
        // written, so the log shows the attempt even when the state change is refused.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.promoteJob(jobID);
    }
    
    public void demoteJob(Uuid jobID) throws StorageException, WorkUnitStateException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.demoteJob(jobID);
    }
    
    public void updateCredentials(UserCredentials newUC)
    {
        // Here toString is called explicitly, so a null newUC throws NullPointerException before
        // the inner storage is reached. Elsewhere, concatenation would instead print "null".
        PackageInfo.LOGGER.log(Level.FINEST, "UserCredentials: " + newUC.toString() + 
                Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.updateCredentials(newUC);
    }
    
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException
    {
        // The call has no arguments, so the stack trace is the only content of the record.
        PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readJobsAndTypes();
    }

    public JobIDAndMLType[][] readJobsAndTypesByState(int... states) throws StorageException
    {
        // Arrays.toString formats the varargs, so states 1 and 3 log as "states: [1, 3]", and a
        // null array logs as "null".
        PackageInfo.LOGGER.log(Level.FINEST, "states: " + Arrays.toString(states) + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readJobsAndTypesByState(states);
    }
    
    public Uuid[] readTasksByState(int state) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByState(state);
    }

    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state, int limit)
        throws StorageException
    {
        // The limit is labelled numTasksToRead in the record, the parameter name used in
        // ReadOnlyJobManagerStorage.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + 
                ", state: " + state + ", numTasksToRead: " + limit + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByJobIDAndState(jobID, state, limit);
    }

    public Uuid[] readJobsByState(int state) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readJobsByState(state);
    }
    
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobState: " + jobState + 
        ", taskState: " + taskState + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
    }
    
    public Uuid readFirstJobByState(int state) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readFirstJobByState(state);
    }

    public int countTasksByJobID(Uuid jobID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.countTasksByJobID(jobID);
    }

    public int countTasksByJobIDAndState(Uuid jobID, int state)
        throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: "
                + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.countTasksByJobIDAndState(jobID, state);
    }

    public int countTasksByJobIDAndBeforeState(Uuid jobID, int before)
        throws StorageException
    {
        // The before-state bound is labelled "state", the same label countTasksByJobIDAndState
        // uses, so only the stack trace tells the two calls apart in the log.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + before + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.countTasksByJobIDAndBeforeState(jobID, before);
    }

    public void close() throws StorageException
    {
        // Close is logged and forwarded with no flag kept here, so later calls on this wrapper
        // still go to the closed inner storage.
        PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.close();
    }

    public int updateWorkUnit(WorkUnitImpl updatedUnit) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "workUnit: " + updatedUnit + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.updateWorkUnit(updatedUnit);
    }
    
    public int getCacheSize()
    {
        // Even this size query produces a FINEST record with a full stack trace on every call.
        PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.getCacheSize();
    }

    public WorkUnitImpl readWorkUnit(Uuid id)
        throws WorkUnitNotFoundException, StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "workUnitID: " + id + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readWorkUnit(id);
    }

    public WorkUnitImpl[] readWorkUnit(Uuid[] ids) throws StorageException
    {
        // Each ID is printed through its own toString inside Arrays.toString, so a batch of IDs
        // yields one long record.
        PackageInfo.LOGGER.log(Level.FINEST, "workUnitIDs: " + Arrays.toString(ids) + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readWorkUnit(ids);
    }

    public Uuid putTask(TaskImpl task) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "task: " + task + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.putTask(task);
    }
    
    public Uuid[] readTasksByJobID(Uuid jobID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByJobID(jobID);
    }
    
    public Uuid[][] readTasksByJobID(Uuid[] jobIDs) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobids: " + Arrays.toString(jobIDs) + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByJobID(jobIDs);
    }
    
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID +
        ", states: " + Arrays.toString(states) + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByJobIDAndState(jobID, states);
    }
    
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobIDs, int[][] states) throws StorageException
    {
        // deepToString is needed for the int[][] argument. Rows {1, 2} and {3} print as "[[1, 2],
        // [3]]", whereas Arrays.toString would print only array identity strings.
        PackageInfo.LOGGER.log(Level.FINEST, "jobids: " + Arrays.toString(jobIDs) +
        ", states: " + Arrays.deepToString(states) + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByJobIDAndState(jobIDs, states);
    }
    
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int before)
        throws MJSException
    {
        // As with countTasksByJobIDAndBeforeState, the bound is logged under the label "state".
        // This method declares MJSException, the type declared in ReadOnlyJobStorage, so broader
        // failures propagate here.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + before + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        return fStorage.readTasksByJobIDAndBeforeState(jobID, before);
    }      
    
    public void removeTask(Uuid taskID) throws StorageException
    {
        PackageInfo.LOGGER.log(Level.FINEST, "taskid: " + taskID + " " +
        Arrays.toString(Thread.currentThread().getStackTrace()));
        fStorage.removeTask(taskID);
    }
}
