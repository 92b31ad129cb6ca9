/*
 * Wraps another DatabaseStorage so that every call is recorded at FINEST level on the package
 * logger before being forwarded unchanged. Each method builds one message from its scalar
 * arguments (IDs, states, byte counts, or the work unit's string form) plus the current thread's
 * stack trace rendered with Arrays.toString, logs it, then calls the same method on fStorage and
 * returns its result as is. The record is written before delegation, so a call that fails in the
 * wrapped storage still leaves a trace, and its exception reaches the caller untouched.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * DatabaseStorage class that logs a stack trace at FINEST level for each method call
 * before delegating the call to the contained DatabaseStorage instance.
 * 
 * To use this decorator with applications that require DatabaseStorage instances, construct
 * as:
 * 
 * DatabaseStorage dbStorage = new LoggingDatabaseStorage(newUnderlyingDatabaseStorageInstance);
 */
public class LoggingDatabaseStorage implements DatabaseStorage {
    
    
    /**
     * Receives every forwarded call; assigned once in the constructor and never replaced, so all
     * results come from this instance.
     */
    private final DatabaseStorage fStorage;
    
    
    /**
     * The argument is stored without a null check; a null here surfaces only as a
     * NullPointerException on the first delegated call, after that call's log record has been
     * written.
     */
    public LoggingDatabaseStorage(DatabaseStorage storage) {
        fStorage = storage;
    }

	public void updateData(Uuid dataID, InputStream dataInputStream, int numBytes)
			throws StorageException {
        // The message and the stack trace are built on every call, before the logger checks
        // whether FINEST is enabled. The trace typically starts with Thread.getStackTrace and this
        // method, followed by the caller chain that led here.
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + ", numBytes: " + numBytes + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.updateData(dataID, dataInputStream, numBytes);
	}

	public void removeData(Uuid dataID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.removeData(dataID);   
	}

	public Uuid copyData(Uuid dataID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.copyData(dataID);
	}

	public void appendToData(Uuid dataID, InputStream dataInputStream, int numBytes)
			throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + ", numBytes: " + numBytes + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.appendToData(dataID, dataInputStream, numBytes);
	}

	public void putTaskData(Uuid jobID, Uuid taskID, Uuid dataID,
			InputStream dataInputStream, int numBytes) throws StorageException {
        // Logs the three IDs but not numBytes; the stream is never read here, so its position is
        // left entirely to fStorage.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", taskid: " + taskID + ", dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.putTaskData(jobID, taskID, dataID, dataInputStream, numBytes);
	}

	public void putJobData(Uuid jobID, Uuid dataID,
			InputStream dataInputStream, int numBytes) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", dataid: " + dataID + ", numBytes: " + numBytes + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.putJobData(jobID, dataID, dataInputStream, numBytes);
	}

	public void removeDataForJobAndTasks(Uuid jobID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.removeDataForJobAndTasks(jobID);
	}

	public int readData(Uuid dataID, OutputStream dataOutputStream,
			int numBytesToRead) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + ", numBytesToRead: " + numBytesToRead + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.readData(dataID, dataOutputStream, numBytesToRead);
	}

	public byte[] readData(Uuid dataID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.readData(dataID);
	}

	/**
	 * String concatenation renders a null job as "null", and the null is still passed on, leaving
	 * fStorage to decide how to handle it.
	 */
	public Uuid putJob(JobImpl job) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "job: " + job + " " +  Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.putJob(job);
	}

	public void removeJob(Uuid jobID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.removeJob(jobID);
	}

	public void addToQueue(Uuid jobID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.addToQueue(jobID);
	}

	public void removeFromQueue(Uuid jobID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.removeFromQueue(jobID);
	}

	public void promoteJob(Uuid jobID) throws StorageException,
			WorkUnitStateException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.promoteJob(jobID);
	}

	public void demoteJob(Uuid jobID) throws StorageException,
			WorkUnitStateException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.demoteJob(jobID);
	}
	
	public void updateCredentials(UserCredentials credentials) {
        // Unlike the other methods this calls toString explicitly, so a null credentials argument
        // throws NullPointerException here and fStorage is never reached.
        PackageInfo.LOGGER.log(Level.FINEST, "UserCredentials: " + credentials.toString()+
        		Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.updateCredentials(credentials);
        
	}
	
	public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.readJobsAndTypes();
	}
	
	public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) throws StorageException{
        // Arrays.toString prints the requested states in order, e.g. states {1, 2} logs "states:
        // [1, 2] " followed by the trace; a null array logs "states: null" and is still forwarded.
        PackageInfo.LOGGER.log(Level.FINEST, "states: " + Arrays.toString(states)+" "+
            			Arrays.toString(Thread.currentThread().getStackTrace()) );   
            return fStorage.readJobsAndTypesByState(states);
	};


	public Uuid[] readTasksByState(int state) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " +Arrays.toString(Thread.currentThread().getStackTrace()) );   
        return fStorage.readTasksByState(state);
	}

	public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state,
			int numTaskIDsToRead) throws StorageException {
        // The limit is logged under the label numTasksToRead, not the parameter name, which
        // matters when searching the log for it.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state +
                ", numTasksToRead: " + numTaskIDsToRead + " " +  Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.readTasksByJobIDAndState(jobID, state, numTaskIDsToRead);
	}

	public Uuid[] readJobsByState(int state) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.readJobsByState(state);
	}

	public Uuid[] readJobsByJobStateWithTasksInState(int jobState,
			int taskState) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobState: " + jobState  + ", taskState: " + taskState + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
	}

	public Uuid readFirstJobByState(int state) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.readFirstJobByState(state);
	}

	public int countTasksByJobID(Uuid jobID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.countTasksByJobID(jobID);
	}

	public int countTasksByJobIDAndState(Uuid jobID, int state)
			throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.countTasksByJobIDAndState(jobID, state);
	}

	public int countTasksByJobIDAndBeforeState(Uuid jobID, int state)
			throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
		return fStorage.countTasksByJobIDAndBeforeState(jobID, state);
	}



	public void close() throws StorageException {
        // The record shows which code path shut the storage down; this wrapper holds nothing of
        // its own to release, so closing is entirely up to fStorage.
        PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.close();
	}

	public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "workUnit: " + workUnit + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.updateWorkUnit(workUnit);
	}

	/**
	 * Even this size query captures a full stack trace on each call, since no argument-free method
	 * skips the trace.
	 */
	public int getCacheSize() {
        PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.getCacheSize();
	}

	public WorkUnitImpl readWorkUnit(Uuid workUnitID)
			throws WorkUnitNotFoundException, StorageException {
        // Only the requested ID is logged, not the work unit that comes back; a
        // WorkUnitNotFoundException from fStorage passes through as declared.
        PackageInfo.LOGGER.log(Level.FINEST, "workUnitID: " + workUnitID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.readWorkUnit(workUnitID);
	}

	public Uuid putTask(TaskImpl task) throws StorageException {
        // As with putJob, the task is rendered through its own string form and a null task is
        // logged as "null" and still forwarded.
        PackageInfo.LOGGER.log(Level.FINEST, "task: " + task + " " + Arrays.toString(Thread.currentThread().getStackTrace()));   
        return fStorage.putTask(task);
	}

	public void removeTask(Uuid taskID) throws StorageException {
        PackageInfo.LOGGER.log(Level.FINEST, "taskid: " + taskID + " " +  Arrays.toString(Thread.currentThread().getStackTrace()));   
        fStorage.removeTask(taskID);
	}
	
	public Uuid[] readTasksByJobID(Uuid jobID) throws StorageException{
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " +jobID + " "
            		+ Arrays.toString(Thread.currentThread().getStackTrace()) );   

		return  fStorage.readTasksByJobID(jobID);
		
	}
	
	public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) throws StorageException{
        // Both the job ID and every requested state are logged, so the record shows the order in
        // which the caller expects the per-state result arrays.
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " +jobID + ", states: " + Arrays.toString(states) + " "
        		+ Arrays.toString(Thread.currentThread().getStackTrace()) );   
		return  fStorage.readTasksByJobIDAndState(jobID, states);
	}

	/**
	 * Declares MJSException rather than StorageException, matching the interface; whatever
	 * fStorage throws reaches the caller unchanged after the record is written.
	 */
	public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) throws MJSException {
        PackageInfo.LOGGER.log(Level.FINEST, "jobid: " +jobID + ", state: " + state + " "
        		+ Arrays.toString(Thread.currentThread().getStackTrace()) );   
		return  fStorage.readTasksByJobIDAndBeforeState(jobID, state);
	}
}
