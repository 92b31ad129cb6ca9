package com.mathworks.toolbox.distcomp.workunit;

import java.util.Date;

import net.jini.id.Uuid;

/**
 * Single-job view of a work unit. The setters that declare WorkUnitStateException, as well as
 * createTask and submit, are documented to work only while the job is pending. setUserName and
 * setTag declare no such exception, so their signatures allow changes in any state. getSubmitTime
 * returns null until the job has been submitted, so callers must handle null before treating the
 * job as submitted. getTasks(int[]) returns a two-dimensional array holding only the tasks
 * selected by the given indices; getTasks() returns every task. The product list is an opaque byte
 * array and is passed through unchanged. Path and file-dependency lists may be absent ("if any"),
 * so callers should allow for no entries. The minimum and maximum worker counts are set separately
 * and no relation between them is enforced here.
 */
public interface Job extends WorkUnit
{
    /**
     * Gets the name of the job
     *
     * @return name of the job
     */
    String getName();

    /**
     * Gets the tag of the job
     *
     * @return tag of the job
     */
    String getTag();


    /**
     * Gets the array of task uuids from this job.
     *
     * @return job tasks
     */
    Uuid[] getTasks();

    /**
     * Gets 2-d array of task uuids from this job.
     * Only the task uuids corresponding to the indices in the parameter are returned.
     *
     * @param indices indices
     * @return job tasks
     */
    Uuid[][] getTasks(int[] indices);

    /**
     * Return the restartWorker parameter of the job, which indicates whether
     * the workers for the job need to be restarted before running each task
     * of the job.
     *
     * @return the restartWorker parameter of the job
     */
    boolean isRestartWorker();

    /**
     * Gets the maximum allowed number of workers for the job.
     *
     * @return the maximum number of workers
     */
    int getMaxWorkers();

    /**
     * Gets the minimum number of workers requested for the job.
     *
     * @return the minimum number of workers requested
     */
    int getMinWorkers();

    /**
     * Gets the product list for the job

     * @return byte array of product list
     */
    byte[] getProductList();

    /**
     * Gets the list of paths to be added to the worker MATLAB path, if any, for the
     * job.
     *
     * @return List of paths.
     */
    String[] getPathList();

    /**
     * Gets the list of file dependencies that need to be uploaded to the workers,
     * if any, for the job.
     *
     * @return List of dependent files.
     */
    String[] getFileDepPathList();

    /**
     * Gets the time the job was submitted.
     *
     * @return The submit time of the job; if the job hasn't been submitted, null is returned
     */
    Date getSubmitTime();

    /**
     * Gets the execution mode of MATLAB for the tasks of the job.
     * 
     * @return The execution mode of MATLAB (single thread or multi threaded) for the tasks of the job.
     */
    int getMATLABExecutionMode();
    
    /**
     * Sets the name of the job. It can only be set before the job
     * is submitted.
     *
     * @param name name of the job
     * @throws WorkUnitStateException if changing job name when
     *                                the job is not in pending state
     */
    void setName(String name) throws WorkUnitStateException;

    /**
     * Sets the user who owns the job.
     *
     * @param userName name of the user who owns the job
     */
    void setUserName(String userName);

    /**
     * Sets the tag of the job.
     *
     * @param tag tag of the job
     */
    void setTag(String tag);

    /**
     * The restartWorker boolean controls whether the MATLAB workers running the
     * the tasks of this job will be restarted between each task evaluation.
     *
     * @param restartWorker controls whether the workers will be restarted between
     *                      task evaluations
     * @throws WorkUnitStateException throws if trying to set the restartWorker
     *                                parameter of the job when the job is not in the pending state.
     */
    void setRestartWorker(boolean restartWorker) throws WorkUnitStateException;

    /**
     * Sets the maximum allowed number of workers for the job. It can be set only
     * when the job is in the pending state.
     *
     * @param maxWorkers the maximum allowed number of workers
     * @throws WorkUnitStateException throws if setting max workers when the
     *                                job is not in the pending state
     */
    void setMaxWorkers(int maxWorkers) throws WorkUnitStateException;

    /**
     * Sets the minimum number of workers requested for the job. It can be set only
     * when the job is in the pending state.
     *
     * @param minWorkers the minimum number of workers requested
     * @throws WorkUnitStateException throws if setting min workers when the
     *                                job is not in the pending state
     */
    void setMinWorkers(int minWorkers) throws WorkUnitStateException;

    /**
     * Sets the mathworks products for the job. It can only be set
     * when the job is in the pending state.
     *
     * @param productList mathworks products for the job
     * @throws WorkUnitStateException throws if setting product list when the
     *                                job is not in the pending state
     */
    void setProductList(byte[] productList) throws WorkUnitStateException;

    /**
     * Sets the list of paths that need to be added to the worker MATLAB path
     * before any tasks can be run on the worker.
     *
     * @param pathList paths to be added to the worker MATLAB path
     * @throws WorkUnitStateException throws if setting path list when the
     *                                job is not in the pending state
     */
    void setPathList(String[] pathList) throws WorkUnitStateException;

    /**
     * List of file dependencies whose values and subfolder structure is mirrored
     * to the execution environment.
     *
     * @param fileDepPathList paths of file dependencies
     * @throws WorkUnitStateException throws if changing file dependencies from outside the
     *                                pending state
     */
    void setFileDepPathList(String[] fileDepPathList) throws WorkUnitStateException;

    /**
     * Sets the execution mode of MATLAB for the tasks of the job.
     * 
     * @param matlabExecMode The execution mode of MATLAB (single thread or multi threaded) for the tasks of the job.
     */
    void setMATLABExecutionMode(int matlabExecMode) throws WorkUnitStateException;
    
    /**
     * Creates a task associated with this job
     *
     * @param ti uuid and initialization properties of the task.
     * @return uuid of the created task
     * @throws WorkUnitStateException if creating task not in the pending state
     */
    Uuid createTask(TaskInfo ti) throws WorkUnitStateException;

    /**
     * Submits the job to the job manager
     *
     * @param workers workers for the job
     * @throws WorkUnitStateException if submitting job not in the pending state
     */
    void submit(Uuid[] workers) throws WorkUnitStateException;
}
