package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.rmi.server.ExportException;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * A pool of idle and busy workers.
 */
public interface WorkerPool
{
    /**
     * Destroys the worker pool.
     */
    void destroy();
    
    /**
     * Set the time provider.
     * @param timeProvider
     */
    void setTimeProvider(TimeProvider timeProvider);
    
    /**
     * Returns a signal to indicate when a new worker
     * has been added to the pool or when a busy worker is returned to idle.
     * @return Atomic boolean workers idle signal
     */
    SignalingAtomicBoolean getWorkerIdleSignal();

    /**
     * Cancels the task running on a worker specified by workerTaskInfo
     * @param workerTaskInfo
     */
    void cancelTaskOnWorker(WorkerTaskInfo workerTaskInfo);
    
    /**
     * Returns the number of busy workers in this worker pool.
     * @return the number of busy workers in this worker pool
     */
    int getNumBusyWorkers();
    
    /**
     * Returns the busy workers in the worker pool.
     * @return an array of the busy workers in the pool
     */
    Worker[] getBusyWorkers();
    
    /**
     * Returns the number of idle workers in this worker pool.
     * @return the number of idle workers in this worker pool
     */
    int getNumIdleWorkers();

    /**
     * Returns the idle workers in the worker pool.
     * @return an array of the idle workers in the pool
     */
    Worker[] getIdleWorkers();
    
    /**
     * Returns the total number of workers in this worker pool.
     * @return the total number of workers in this worker pool
     */
    int getNumWorkers();
    
    /**
     * Get a 2 dimensional array with the idle workers in the array with index [0] and busy workers 
     * in the array with index [1].
     * @return A 2 dimensional array of workers.
     */
    Worker[][] getIdleAndBusyWorkers();
    
    /**
     * Returns a copy of the properties of the idle workers in this worker
     * pool.
     * @return the properties of idle workers in this pool
     */
    WorkerProperties[] getIdleWorkerProperties();
    
    /**
     * Returns a copy of the properties of busy workers in this worker pool.
     * @return the properties of busy workers in this pool
     */
    WorkerProperties[] getBusyWorkerProperties();
    
    /**
     * Returns a copy of the properties of the workers in the worker pool.
     * The first element in the result array contains an array with the
     * properties of idle workers. The second element contains an array
     * with the properties of busy workers.
     * 
     * @return a two-dimensional array containing the properties of the workers.
     */
    WorkerProperties[][] getIdleAndBusyWorkerProperties();
    
    /**
     * Returns the number of busy workers associated with a given job.
     * @param jobID
     * @return the number of busy workers associated with a given job
     */
    int getNumBusyWorkersForJob(Uuid jobID);
    
    /**
     * Returns an object which can be used by clients on remote machines to
     * register workers with this job manager.
     * @return a java object which registers workers with this job manager
     */
    WorkerRegistration getStub();
    
    /**
     * Returns an array containing all workers in the worker pool ordered by
     * name.
     * 
     * @return an array containing <em>all</em> workers
     */
    Worker[] getAllWorkersOrderedByName();

    /**
     * Indicate that a task is about to be dispatched to a worker owned by this pool.
     *
     * @param workerId Uuid of the worker being dispatched
     * @return WorkerProxy
     */
    WorkerProxy taskDispatchBegun(Uuid workerId);

    /**
     * Move a worker back into the pool of idle workers again.
     * @param workerId Uuid of the worker to return
     */
    void returnWorkerToIdle(Uuid workerId);

    /**
     * Release the worker back into the pool of idle workers after a failed dispatch.
     * @param workerId Uuid of the worker to return
     */        
    void taskDispatchFailed(Uuid workerId);

    /**
     * Release the worker back into the pool of idle workers after a failed dispatch
     * and clean up the task that has already finished.
     * @param workerId Uuid of the worker to return
     * @param finishedTaskKey JobAndTaskIdentifier of the worker task that has already finished
     */
    void taskDispatchFailedForAbnormallyFinishedTask(Uuid workerId, JobAndTaskIdentifier finishedTaskKey);

    /**
     * Register the information that a task has begun on the given worker.
     * @param workerId Uuid of the worker running the task
     * @param taskKey JobAndTaskIdentifier of the task being executed
     */
    void taskDispatchSucceeded(Uuid workerId, JobAndTaskIdentifier taskKey);

    /**
     * Removes a worker with the given UUID from the pool.
     * @param workerID - The UUID for the worker to remove from the pool.
     */
    void removeWorker(Uuid workerID) throws MJSException;

    /**
     * Removes the tasks information of a worker with a given UUID
     * if the task has finished or been cancelled
     * @param workerTaskInfo
     */
    void removeTaskFromWorker(WorkerTaskInfo workerTaskInfo);

    /**
     * Initializes the pool.
     */
    void init(Uuid[] allIdleWorkerIDs) throws ExportException, StorageException;
    
    /**
     * Takes a set of release names as strings and returns a boolean. The meaning of that result is
     * left to implementations.
     */
    boolean addOrCheckSupportedReleases(Set<String> releases);

    /**
     * Returns the release names as a set of strings.
     */
    Set<String> getSupportedReleases();

    /**
     * A single-release query, taking the release name as a string.
     */
    boolean isReleaseSupported(String release);
}
