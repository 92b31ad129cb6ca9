package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.util.Date;

import net.jini.id.Uuid;

/**
 * An interface representing a job.
 **/
public interface Job extends WorkUnit {
    /**
     * Returns any tag associated with the job.
     * 
     * @return any tag associated with the job.
     */
    String getTag();

    /*
     * Returns the Uuids of the tasks in the job.
     * 
     * @return Uuids of the tasks in the job.
     * 
     * @throws MJSException from MJS.
     */
    Uuid[] getTasks() throws MJSException;

    /**
     * Returns a list of Uuids of the tasks in the job handling the case when
     * the number of tasks is so big it can't be retrieved in one go.
     * 
     * @param indices an array in which to store the start index from the
     *            original list, and the number of tasks to be returned.
     * @return a list of Uuids of the tasks in the job, this could potentially
     *         be an empty list if there are no tasks in the job
     * @throws MJSException if the start index is less than the size of the list
     *             or when the task ids have been archived and are unavailable.
     */
    Uuid[][] getTasks(final int[] indices) throws MJSException;

    /**
     * Determines whether the job will restart workers.
     * 
     * @return true if the workers are allowed to be restarted
     */
    boolean isRestartWorker();

    /**
     * Returns the maximum number of workers to acquire for the given job. It
     * does not guarantee to allocate up to this maximum. The job may be given
     * less workers if others are available.
     * 
     * @return the maximum number of workers which are desired for this job to
     *         execute.
     */
    int getMaxWorkers();

    /**
     * Returns the minimum number of workers required for the given job. It is
     * possible for a job to execute with less workers only if mdce is configure
     * that way.
     * 
     * @return the minimum number of workers which need to be allocated to this
     *         job for it to run.
     */
    int getMinWorkers();

    /**
     * Returns the list of products which this job requires the worker to
     * checkout.
     * 
     * @return the list of product's strings which this job contains.
     */
    byte[] getProductList();

    /**
     * Determines whether the job will automatically attach depending on included
     * fileDepPathList.
     * 
     * @return true if automatic file attaching is enabled; false if not. 
     */
    boolean getAutoAttachFiles();

    /**
     * Returns the list of mfile paths which this job's dependencies can be
     * calculated from.
     * 
     * @return the list of paths which this job contains.
     */
    String[] getFileDepPathList();

    /**
     * Returns the list of files to be automatically attached to this job when
     * autoAttachFiles is set to true.
     * 
     * @return the list of files to be automatically attached to this job.
     */
    String[] getAutoAttachedFileList();

    /**
     * Returns the list of path entries that need to be added for this job to
     * the worker host before this job can run.
     * 
     * @return the list of path entries which this job needs to run.
     */
    String[] getPathList();

    /**
     * Get the date and time this job was submitted.
     * 
     * @return time date job was submitted in local server time.
     */
    public Date getSubmitTime();

    /**
     * Gets the identifier indicating the mode in which MATLAB will be started for this
     * job.
     *
     * @return  one of:
     *          com.mathworks.toolbox.distcomp.pref.MATLABExecutionMode#CURRENT_STRING
     *          com.mathworks.toolbox.distcomp.pref.MATLABExecutionMode#LOCAL_STRING
     */
    public int getMATLABExecutionMode();

    /**
     * Sets list of user names (String[]) who are allowed to change the PRIVATE
     * properties of the job (those which start with an underscore and which
     * don't have "public" in their name. Only the submitting user, or the
     * administrator can ultimately change properties. This method sets the list
     * of allowed users; the default is nobody other than administrators.
     * 
     * @param users array of user names who are allowed to change.
     * @throws MJSException from MJS.
     */
    void setAuthorisedUsers(final String[] users) throws MJSException;

    /**
     * Sets the user name of the user who owns this job. Only the administrator
     * can run this command.
     * 
     * @param newUserName username.
     * @throws MJSException from MJS.
     */
    void setUserName(String newUserName) throws MJSException;

    /**
     * Sets the tag of the job from the client. Not part of scheduler interface
     * so not available in Java API.
     * 
     * @param tag tag for the job.
     */
    public void setTag(String tag);

    /**
     * Sets whether the job will restart workers.
     * 
     * @param restartWorker true or false.
     * @throws MJSException from MJS.
     */
    void setRestartWorker(final boolean restartWorker) throws MJSException;

    /**
     * Sets the maximum number of workers that need to be assigned to this job
     * in order for it to progress towards a FINISHED state. It is possible for
     * a job to be assigned more workers than this maximum.
     * 
     * @param n maximum number of workers.
     * @throws MJSException from MJS.
     */
    void setMaxWorkers(final int n) throws MJSException;

    /**
     * Sets the minimum number of workers that need to be assigned to this job.
     * If mdce is configured to allow jobs to run with less workers, this
     * job will run with whatever is available up to maxWorkers.
     * 
     * @param n minimum number of workers.
     * @throws MJSException from MJS.
     */
    void setMinWorkers(final int n) throws MJSException;

    /**
     * Specifies the list of product strings which this job requires the worker
     * to checkout.
     * 
     * @param l new list of products.
     * @throws MJSException from MJS.
     */
    void setProductList(final byte[] l) throws MJSException;

    /**
     * Determines whether the job will automatically attach depending on included
     * fileDepPathList.
     * 
     * @param autoAttachFiles true or false to enable automatic file attaching.
     */
    void setAutoAttachFiles(final boolean autoAttachFiles) throws MJSException;
    
    /**
     * Specifies the list files which this job's dependencies can be calculated.
     * 
     * @param l new list for dependent files.
     * @throws MJSException from MJS.
     */
    void setFileDepPathList(final String[] l) throws MJSException;

    /**
     * Specifies the list of files to be automatically attached to this job.
     * 
     * @param l new list of automatically attached files.
     * @throws MJSException from MJS.
     */
    void setAutoAttachedFileList(final String[] l) throws MJSException;

    /**
     * Sets the list of path entries that this job requires on a worker in order
     * for it to run.
     * 
     * @param list New paths that this job needs to have present on the worker.
     * @throws MJSException from MJS.
     */
    void setPathList(final String[] list) throws MJSException;

    /*
     * Create task.
     * 
     * @param taskDescription  Serialisable object packaging the task description information.
     * @return Uuid of task created.
     * @throws MJSException from MJS.
     */
    Uuid createTask(final TaskInfo taskDescription) throws MJSException;

    /*
     * Submits a job with list of tasks.
     * @param jobTasks Uuids of submitted tasks.
     * @throws MJSException from MJS.
     */
    void submit(final Uuid[] jobTasks) throws MJSException;

    /**
     * Sets the identifier indicating the mode in which MATLAB will be started
     * for this job. This method will not support setting properties for specific
     * modes at the moment.
     * 
     * @param mode one of:
     *        com.mathworks.toolbox.distcomp.pref.MATLABExecutionMode#CURRENT_STRING:
     *        do not change the MATLAB to use for this job. Jobs with this
     *        MATLAB execution mode can not have privileged access to the
     *        Scheduler and so will not be able perform operation which require
     *        them to have privileged access such as the JobRoundRobinContainer
     *        and PoolJobRoundRobinContainer.
     *        
     *        com.mathworks.toolbox.distcomp.pref.MATLABExecutionMode#LOCAL_STRING:
     *        start MATLAB in local mode. This is the only mode accepted at the 
     *        moment.
     */
    public void setMATLABExecutionMode(final int mode) throws MJSException;

    /**
     * Gets the extra key that can be used to to identify and retrieve this job
     * from the MJS.
     * 
     * @return key for this job.
     */
    public String getApiTag();

    /**
     * Sets the extra key that will be used to to identify and retrieve this
     * job from the MJS.
     * 
     * @param n key for this job.
     */
    public void setApiTag(String n);
}
