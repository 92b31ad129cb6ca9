/*
 * Wraps another DatabaseStorage and forwards each call to it unchanged, writing a FINEST log
 * record first that shows the call's arguments and the current thread's stack trace. Each method
 * runs the same two steps: it checks PackageInfo.LOGGER at FINEST and builds the message only when
 * that level is enabled, then calls the same method on the delegate and returns its result. The
 * only state is the delegate passed to the constructor. No locking is added, so the delegate alone
 * decides how concurrent calls behave. Exceptions from the delegate propagate untouched, and
 * because logging comes first, a call that fails is still recorded.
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
import java.util.Arrays;
import java.util.Set;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * A DatabaseStorage class which performs logging of method invocations only
 * at the FINEST log level, and is therefore cheap when logging is not enabled.
 */
public class LoggingDatabaseStorage implements DatabaseStorage {

    /**
     * The wrapped storage that receives every forwarded call. It is final and assigned once in the
     * constructor, so a wrapper forwards to the same delegate for its whole lifetime.
     */
    private final DatabaseStorage fStorage;

    /**
     * Construct a LoggingDatabaseStorage
     * 
     * @param storage
     *            the storage to delegate all calls to.
     */
    public LoggingDatabaseStorage(DatabaseStorage storage) {
        // There is no null check here. A null delegate surfaces only on the first forwarded call,
        // as a NullPointerException raised after any log record for that call has been written.
        fStorage = storage;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#updateData(net.jini.id.Uuid, java.io.InputStream)
     */
    public long updateData(Uuid dataID, InputStream dataStream) throws StorageException {
        // The isLoggable test comes first so that, with FINEST off, neither the message string nor
        // the stack trace is built. Capturing the trace walks the whole call stack, which is the
        // cost this guard avoids on every storage call.
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The record holds the data ID followed by the current thread's frames, formatted by
            // Arrays.toString as "[frame, frame, ...]". This lets a reader see which code path
            // touched this piece of data.
            PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // The input stream is passed along untouched, because the wrapper neither reads nor closes
        // it. Its position and ownership stay exactly as the caller left them, and the long from
        // the delegate comes back unchanged.
        return fStorage.updateData(dataID, dataStream);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#removeData(net.jini.id.Uuid)
     */
    public void removeData(Uuid dataID) throws StorageException {
        // Logging precedes delegation here as in every method of this class, so a removal that
        // then throws StorageException still leaves a record of the attempt.
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        fStorage.removeData(dataID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#copyData(net.jini.id.Uuid)
     */
    public Uuid copyData(Uuid originalDataID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Only the original ID is logged. The Uuid the delegate returns for the copy is not
            // logged, so linking an original to its copy needs a record written elsewhere.
            PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + originalDataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.copyData(originalDataID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#appendToData(net.jini.id.Uuid, java.io.InputStream)
     */
    public long appendToData(Uuid dataID, InputStream inputStream) throws StorageException {
        // String concatenation renders a null dataID as the text "null", so logging never stops a
        // null argument from reaching the delegate.
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.appendToData(dataID, inputStream);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#putTaskData(net.jini.id.Uuid, net.jini.id.Uuid, net.jini.id.Uuid, java.io.InputStream)
     */
    public long putTaskData(Uuid workUnitID, Uuid taskID, Uuid dataID,
            InputStream dataStream) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The work unit ID is labelled "jobid" in the record, so a log search by job ID
            // matches these task-data writes as well as job-level ones.
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + workUnitID + ", taskid: " + taskID + ", dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.putTaskData(workUnitID, taskID, dataID, dataStream);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#putJobData(net.jini.id.Uuid, net.jini.id.Uuid, java.io.InputStream)
     */
    public long putJobData(Uuid jobID, Uuid dataID, InputStream dataStream) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Both IDs appear in the record, but the stream itself is never printed, so stored
            // content stays out of the log.
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.putJobData(jobID, dataID, dataStream);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#removeDataForJobAndTasks(net.jini.id.Uuid)
     */
    public void removeDataForJobAndTasks(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // A single delegate call handles the job's data and its tasks' data. The wrapper adds
        // nothing between the log record and that call.
        fStorage.removeDataForJobAndTasks(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readData(net.jini.id.Uuid, java.io.OutputStream)
     */
    public long readData(Uuid dataID, OutputStream outputStream) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // The two readData overloads differ only in where the bytes go. This one hands the
        // caller's output stream through and returns the delegate's long, while the other returns
        // a byte array.
        return fStorage.readData(dataID, outputStream);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readData(net.jini.id.Uuid)
     */
    public byte[] readData(Uuid dataID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "dataid: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readData(dataID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#putJob(com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl)
     */
    public Uuid putJob(JobImpl job) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The job enters the message through its own toString, which runs only when FINEST is
            // on. A null job prints as "null".
            PackageInfo.LOGGER.log(Level.FINEST, "job: " + job + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.putJob(job);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#removeJob(net.jini.id.Uuid)
     */
    public void removeJob(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        fStorage.removeJob(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#addToQueue(net.jini.id.Uuid)
     */
    public void addToQueue(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // addToQueue and removeFromQueue write records of the same shape, "jobid: <id>" plus the
        // trace. Within one thread, the log therefore shows queue changes in the order they were
        // requested.
        fStorage.addToQueue(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#removeFromQueue(net.jini.id.Uuid)
     */
    public void removeFromQueue(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        fStorage.removeFromQueue(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#promoteJob(net.jini.id.Uuid)
     */
    public void promoteJob(Uuid jobID) throws StorageException,
            WorkUnitStateException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // A WorkUnitStateException from the delegate passes straight through alongside
        // StorageException. The wrapper neither catches nor translates either one.
        fStorage.promoteJob(jobID);

    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#demoteJob(net.jini.id.Uuid)
     */
    public void demoteJob(Uuid jobID) throws StorageException,
            WorkUnitStateException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // Same pass-through as promoteJob. Any rule on which states a job may be demoted from is
        // applied by the delegate, not here.
        fStorage.demoteJob(jobID);

    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#updateCredentials(com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials)
     */
    public void updateCredentials(UserCredentials credentials) {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Because credentials.toString() is called explicitly, a null argument with FINEST on
            // throws NullPointerException before the delegate is reached. With FINEST off, the
            // null goes through to the delegate. The method declares no checked exception,
            // matching the interface.
            PackageInfo.LOGGER.log(Level.FINEST, "UserCredentials: " + credentials.toString() + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        fStorage.updateCredentials(credentials);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readJobsAndTypes()
     */
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // With no arguments to show, the record holds only the stack trace.
            PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readJobsAndTypes();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readJobsAndTypesByState(int[])
     */
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states)
            throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Arrays.toString prints the requested state codes as a list such as "[1, 3]", and
            // prints "null" for a null array rather than failing.
            PackageInfo.LOGGER.log(Level.FINEST, "states: " + Arrays.toString(states) + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readJobsAndTypesByState(states);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByState(int)
     */
    public Uuid[] readTasksByState(int state) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The state is logged as the raw int the caller passed. No mapping to a state name
            // happens here.
            PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByState(state);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByJobIDAndState(net.jini.id.Uuid, int, int)
     */
    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state, int max) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The limit is logged under the label "numTasksToRead", for example "jobid: <id>,
            // state: 2, numTasksToRead: 10". Any capping of the result to that limit happens in
            // the delegate.
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state + ", numTasksToRead: " + max + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByJobIDAndState(jobID, state, max);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readJobsByState(int)
     */
    public Uuid[] readJobsByState(int state) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readJobsByState(state);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readJobsByJobStateWithTasksInState(int, int)
     */
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState,
            int taskState) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Both state codes are logged with their own labels, so the job-side and task-side
            // filters can be told apart in the record.
            PackageInfo.LOGGER.log(Level.FINEST, "jobState: " + jobState + ", taskState: " + taskState + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readFirstJobByState(int)
     */
    public Uuid readFirstJobByState(int state) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // The delegate's Uuid is returned as is. If the delegate finds no job and returns null,
        // this method returns null too.
        return fStorage.readFirstJobByState(state);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#countTasksByJobID(net.jini.id.Uuid)
     */
    public int countTasksByJobID(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // Count results are returned without being logged, so the record shows only which job was
        // counted.
        return fStorage.countTasksByJobID(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#countTasksByJobIDAndState(net.jini.id.Uuid, int)
     */
    public int countTasksByJobIDAndState(Uuid jobID, int state) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.countTasksByJobIDAndState(jobID, state);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#countTasksByJobIDAndBeforeState(net.jini.id.Uuid, int)
     */
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // Same record shape as countTasksByJobIDAndState. The comparison behind "before" the given
        // state is defined by the delegate.
        return fStorage.countTasksByJobIDAndBeforeState(jobID, state);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#close()
     */
    public void close() throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // close is forwarded on every call because the wrapper keeps no closed flag. Calls made
        // after close still reach the delegate, and the delegate's own rules apply to them.
        fStorage.close();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#updateWorkUnit(com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl)
     */
    public int updateWorkUnit(WorkUnitImpl job) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The parameter is named job but typed WorkUnitImpl, and it is labelled "workUnit" in
            // the record. Any work unit the delegate accepts can be passed.
            PackageInfo.LOGGER.log(Level.FINEST, "workUnit: " + job + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.updateWorkUnit(job);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#getCacheSize()
     */
    public int getCacheSize() {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // This method declares no StorageException, and the wrapper adds none.
        return fStorage.getCacheSize();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readWorkUnit(net.jini.id.Uuid)
     */
    public WorkUnitImpl readWorkUnit(Uuid workUnitID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "workUnitID: " + workUnitID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readWorkUnit(workUnitID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readWorkUnit(net.jini.id.Uuid[])
     */
    public WorkUnitImpl[] readWorkUnit(Uuid[] workUnitIDs) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The array overload prints each ID through Arrays.toString, for example "[id1, id2]".
            // The returned WorkUnitImpl array comes straight from the delegate.
            PackageInfo.LOGGER.log(Level.FINEST, "workUnitIDs: " + Arrays.toString(workUnitIDs) + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readWorkUnit(workUnitIDs);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#putTask(com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl)
     */
    public Uuid putTask(TaskImpl task) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The task is described by its own toString, evaluated only when FINEST logging is
            // enabled.
            PackageInfo.LOGGER.log(Level.FINEST, "task: " + task + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.putTask(task);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByJobID(net.jini.id.Uuid)
     */
    public Uuid[] readTasksByJobID(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByJobID(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByJobID(net.jini.id.Uuid[])
     */
    public Uuid[][] readTasksByJobID(Uuid[] jobIDs) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Each job ID is listed in the record. The returned Uuid[][] comes from the delegate,
            // one inner array per requested job as the delegate arranges it.
            PackageInfo.LOGGER.log(Level.FINEST, "jobids: " + Arrays.toString(jobIDs) + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByJobID(jobIDs);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByJobIDAndState(net.jini.id.Uuid, int[])
     */
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", states: " + Arrays.toString(states) + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByJobIDAndState(jobID, states);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByJobIDAndState(net.jini.id.Uuid[], int[][])
     */
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobIDs, int[][] states) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // Arrays.deepToString is needed for the int[][] argument. Plain Arrays.toString would
            // print each inner array in its type-and-hash form instead of its numbers, for example
            // "[[1, 2], [3]]".
            PackageInfo.LOGGER.log(Level.FINEST, "jobids: " + Arrays.toString(jobIDs) + ", states: " + Arrays.deepToString(states) + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByJobIDAndState(jobIDs, states);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksByJobIDAndBeforeState(net.jini.id.Uuid, int)
     */
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) throws MJSException {
        // The declared MJSException is the supertype of StorageException, so anything the delegate
        // throws under either type passes through without wrapping.
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", state: " + state + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.readTasksByJobIDAndBeforeState(jobID, state);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#readTasksAndNumsByJobID(net.jini.id.Uuid)
     */
    public TaskIDAndNum[] readTasksAndNumsByJobID(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // The TaskIDAndNum array is returned exactly as the delegate built it. Its contents are
        // not logged.
        return fStorage.readTasksAndNumsByJobID(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#removeTask(net.jini.id.Uuid)
     */
    public void removeTask(Uuid taskID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "taskid: " + taskID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // Removal is a single delegated call. Whether the task's data goes with it is decided by
        // the delegate.
        fStorage.removeTask(taskID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#getDataIDForJobKey(net.jini.id.Uuid, java.lang.String)
     */
    public Pair<Uuid, Long> getDataIDForJobKey(Uuid jobID, String key) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            // The key is logged verbatim between the IDs, and a null key prints as "null". The
            // returned Pair of data ID and long is not logged.
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", key: " + key + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return fStorage.getDataIDForJobKey(jobID, key);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#getAllJobKeys(net.jini.id.Uuid)
     */
    public Set<String> getAllJobKeys(Uuid jobID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // The wrapper itself neither copies nor wraps the Set. Whatever the delegate returns,
        // including its mutability, reaches the caller directly.
        return fStorage.getAllJobKeys(jobID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#associateJobKeyForData(net.jini.id.Uuid, java.lang.String, net.jini.id.Uuid)
     */
    public void associateJobKeyForData(Uuid jobID, String jobKey, Uuid dataID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "jobid: " + jobID + ", key: " + jobKey + ", dataID: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // All three values are logged together. A later disassociation, which logs only the data
        // ID, can then be matched back to its job and key by searching for that ID.
        fStorage.associateJobKeyForData(jobID, jobKey, dataID);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage#disassociateDataForJobKey(net.jini.id.Uuid)
     */
    public void disassociateDataForJobKey(Uuid dataID) throws StorageException {
        if(PackageInfo.LOGGER.isLoggable(Level.FINEST)) {
            PackageInfo.LOGGER.log(Level.FINEST, "dataID: " + dataID + " " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // Only the data ID is taken and logged, so this record carries no job or key. Those appear
        // only in the matching associateJobKeyForData record.
        fStorage.disassociateDataForJobKey(dataID);
    }

}
