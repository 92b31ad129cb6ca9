/*
 * Fetches large data payloads for jobs, tasks and failed task attempts, producing one result per
 * input object. Each list method hands a lambda to transferData, which calls it on every element
 * in list order and collects the results into an array of the same length and order. Single-object
 * overloads wrap the object in a one-element list and take element 0. A subclass supplies the
 * LargeDataReader through getReader; each lambda calls it once per object and passes it to the job
 * or task method that does the reading.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.util.Collections;
import java.util.List;

/**
 * Provides access to <code>LargeData</code> items of job and task objects.
 */
public abstract class LargeDataAccess {

    // ---------- Job ----------

    public LargeData getJobScopeData(final JobImpl job) throws MJSException {
        // A single job yields a one-element array, so index 0 is always present when no exception
        // is thrown.
        return getJobScopeData(Collections.singletonList(job))[0];
    }

    public LargeData[] getJobScopeData(final List<JobImpl> jobs) throws MJSException {
        return transferData(jobs, job -> job.getJobScopeData(getReader()));
    }

    public LargeData[] getAttachedFilePathData(final List<JobImpl> jobs) throws MJSException {
        return transferData(jobs, job -> job.getAttachedFilePaths(getReader()));
    }

    public LargeData getFileDepData(final JobImpl job) throws MJSException {
        return getFileDepData(Collections.singletonList(job))[0];
    }

    public LargeData[] getFileDepData(final List<JobImpl> jobs) throws MJSException {
        return transferData(jobs, job -> job.getFileDepData(getReader()));
    }

    public LargeData[] getMATLABDrivePathMapData(final List<JobImpl> jobs) throws MJSException {
        return transferData(jobs, job -> job.getMATLABDrivePathMap(getReader()));
    }

    public LargeData[] getKeyValueStoreEntry(final List<JobImpl> jobs, final String[] keys)
        throws MJSException {
        // This method does not go through transferData because it also needs an index into keys.
        // keys[i] is looked up on jobs.get(i), so keys needs at least as many entries as jobs, or
        // an ArrayIndexOutOfBoundsException is thrown; extra keys are ignored. For example, 2 jobs
        // with 3 keys use keys[0] and keys[1] only.
        final int numJobs = jobs.size();
        final LargeData[] values = new LargeData[numJobs];
        for (int i = 0; i < numJobs; ++i) {
            // getReader is called again for every job rather than once before the loop, matching
            // what the transferData lambdas do.
            values[i] = jobs.get(i).getKeyValueStoreEntry(getReader(), keys[i]);
        }
        return values;
    }

    // ---------- Task ----------

    public LargeData getCommandWindowOutputData(final TaskImpl task) throws MJSException {
        return getCommandWindowOutputData(Collections.singletonList(task))[0];
    }

    public LargeData[] getCommandWindowOutputData(final List<TaskImpl> tasks) throws MJSException {
        return transferData(tasks, task -> task.getCommandWindowOutput(getReader()));
    }

    public LargeData getInputData(final TaskImpl task) throws MJSException {
        return getInputData(Collections.singletonList(task))[0];
    }

    public LargeData[] getInputData(final List<TaskImpl> tasks) throws MJSException {
        return transferData(tasks, task -> task.getInputData(getReader()));
    }

    public LargeData getOutputData(final TaskImpl task) throws MJSException {
        return getOutputData(Collections.singletonList(task))[0];
    }

    public LargeData[] getOutputData(final List<TaskImpl> tasks) throws MJSException {
        return transferData(tasks, task -> task.getOutputData(getReader()));
    }

    public LargeData getMLFunctionData(final TaskImpl task) throws MJSException {
        return getMLFunctionData(Collections.singletonList(task))[0];
    }

    public LargeData[] getMLFunctionData(final List<TaskImpl> tasks) throws MJSException {
        return transferData(tasks, task -> task.getMLFunction(getReader()));
    }

    public LargeData getWarnings(final TaskImpl task) throws MJSException {
        return getWarnings(Collections.singletonList(task))[0];
    }

    public LargeData[] getWarnings(final List<TaskImpl> tasks) throws MJSException {
        return transferData(tasks, task -> task.getWarnings(getReader()));
    }

    // ---------- FailedTask ----------

    public LargeData[] getFailedAttemptCommandWindowOutput(final List<FailedTaskInfo> tasks) throws MJSException {
        // FailedTaskInfo goes through the same generic transferData as jobs and tasks, since the
        // getter's type parameter adapts to the list element type.
        return transferData(tasks, task -> task.getCommandWindowOutput(getReader()));
    }

    public LargeData[] getFailedAttemptWarnings(final List<FailedTaskInfo> tasks) throws MJSException {
        return transferData(tasks, task -> task.getWarnings(getReader()));
    }

    // ---------- implementation ----------

    protected abstract LargeDataReader getReader();

    /**
     * An empty list gives an empty array without touching the getter or the reader. If the getter
     * throws MJSException for any element, the loop stops and the exception propagates, so no
     * partially filled array ever reaches the caller.
     */
    protected <T> LargeData[] transferData(final List<T> objs,
                                           final LargeDataGetter<T> getter) throws MJSException {
        final int numObjs = objs.size();
        final LargeData[] datas = new LargeData[numObjs];
        for (int i = 0; i < numObjs; ++i) {
            datas[i] = getter.get(objs.get(i));
        }
        return datas;
    }

    /**
     * Works like a Function but may throw the checked MJSException, which lets the lambdas above
     * call reading methods that declare it.
     */
    protected interface LargeDataGetter<T> {
        LargeData get(final T obj) throws MJSException;
    }
}
