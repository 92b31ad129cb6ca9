package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.util.Date;

/**
 * WorkUnitInfo is a lightweight object providing information about a specific job or task.
 */
public abstract class WorkUnitInfo extends DistcompListenableInfo {

    protected String fName;
    /**
     * Same default as WorkUnitImpl, so an info object with no timeout set reports none.
     */
    protected long fTimeout = WorkUnitImpl.NO_TIMEOUT;
    protected long fNum;
    // 0 is the pending state
    protected int fState = 0;
    /**
     * -1 marks an unset time. The getters below return null for it.
     */
    protected long fCreateTime = -1L;
    protected long fStartTime = -1L;
    protected long fFinishTime = -1L;
    /**
     * This is a stored snapshot, not recomputed from the start and finish times, so it only
     * changes through the constructor or setRunningDuration.
     */
    protected long fRunningDuration = 0L;

    /**
     * Constructs an empty <code>WorkUnitInfo</code> object.
     */
    protected WorkUnitInfo() {
        super();
    }

    /**
     * Constructs a <code>WorkUnitInfo</code> object with all elements specified.
     * 
     * @param name
     *            Name of the work unit.
     * @param timeout
     *            Timeout value.
     * @param num
     *            Unique work unit number.
     * @param state
     *            Work unit state.
     * @param createTime
     *            Time when work unit created.
     * @param startTime
     *            Time when work unit started.
     * @param finishTime
     *            Time when work unit finished.
     * @param runningDuration
     *            The duration for which the work unit has been running.
     * @param listenerInfoArray
     *            A list of registered listeners.
     */
    protected WorkUnitInfo(String name, long timeout, long num, int state, long createTime, long startTime, long finishTime,
            long runningDuration, ListenerInfo[] listenerInfoArray) {
        super(listenerInfoArray);
        fName = name;
        fTimeout = timeout;
        fNum = num;
        fState = state;
        fCreateTime = createTime;
        fStartTime = startTime;
        fFinishTime = finishTime;
        fRunningDuration = runningDuration;
    }

    /**
     * Constructs a <code>WorkUnitInfo</code> object with just the start time specified, and no listeners.
     * 
     * @param maxTime
     *            start time value.
     */
    protected WorkUnitInfo(long maxTime) {
        // Only the start time is set. Name is null, timeout is NO_TIMEOUT, and the other times
        // stay -1.
        super();
        fStartTime = maxTime;
    }

    /**
     * Constructs a <code>WorkUnitInfo</code> object with some elements specified.
     * 
     * @param name
     *            Name of the work unit.
     * @param timeout
     *            Timeout value.
     * @param listenerInfoArray
     *            A list of registered listeners.
     */
    protected WorkUnitInfo(String name, long timeout, ListenerInfo[] listenerInfoArray) {
        super(listenerInfoArray);
        fName = name;
        fTimeout = timeout;
    }

    /**
     * Get the name of the work unit.
     * 
     * @return the name of the work unit.
     */
    public String getName() {
        return fName;
    }

    /**
     * Get the work unit timeout value.
     * 
     * @return the work unit timeout value.
     */
    public long getTimeout() {
        return fTimeout;
    }

    /**
     * Get the unique work unit number.
     * 
     * @return the work unit number.
     */
    public long getNum() {
        return fNum;
    }

    /**
     * Get the work unit state.
     * 
     * @return the work unit state.
     */
    public int getState() {
        return fState;
    }

    /**
     * Get the time this work unit was created.
     * 
     * @return the date object representing the work unit creation time.
     */
    public Date getCreateTime() {
        return (fCreateTime == -1) ? null : new Date(fCreateTime);
    }

    /**
     * Get the time this work unit started running.
     * 
     * @return the date object representing the work unit start time.
     */
    public Date getStartTime() {
        return (fStartTime == -1) ? null : new Date(fStartTime);
    }

    /**
     * Get the time this work unit finished.
     * 
     * @return the date object representing the work unit finish time.
     */
    public Date getFinishTime() {
        return (fFinishTime == -1) ? null : new Date(fFinishTime);
    }

    /**
     * Get the duration for which the work unit has been running.
     * 
     * @return the work unit running duration in milliseconds.
     */
    public long getRunningDuration() {
        return fRunningDuration;
    }

    /**
     * Set the work unit create time. @param createTime The time in milliseconds since 1 January 1970 0:00 UTC.
     */
    public void setCreateTime(long createTime) {
        fCreateTime = createTime;
    }

    /**
     * Set the work unit finish time. @param finishTime The time in milliseconds since 1 January 1970 0:00 UTC.
     */
    public void setFinishTime(long finishTime) {
        fFinishTime = finishTime;
    }

    /**
     * Set the work unit running duration. @param duration The work unit running duration in milliseconds.
     */
    public void setRunningDuration(long duration) {
        fRunningDuration = duration;
    }

    /**
     * Set the work unit name. @param name The name of the work unit.
     */
    public void setName(String name) {
        fName = name;
    }

    /**
     * Set the unique work unit number. @param num The work unit number.
     */
    public void setNum(long num) {
        fNum = num;
    }

    /**
     * Set the work unit state. @param state The work unit state.
     */
    public void setState(int state) {
        fState = state;
    }

    /**
     * Set the work unit start time. @param startTime The time in milliseconds since 1 January 1970 0:00 UTC.
     */
    public void setStartTime(long startTime) {
        fStartTime = startTime;
    }

    /**
     * Set the work unit timeout value. @param timeout The timeout value.
     */
    public void setTimeout(long timeout) {
        fTimeout = timeout;
    }

    /**
     * This is a list of the large data references of the given work units. For jobs this will include fileDepData, jobScopeData and
     * attached file paths; for tasks the task specific data. Each kind of item is grouped together, in order.
     * 
     * @param workUnitInfo
     *            the work units we are considering
     * @return Large data objects associated with the work units passed in. These must be either jobs or tasks.
     */
    public static LargeData[] getWorkUnitInfoLargeDataItems(WorkUnitInfo[] workUnitInfo) {
        LargeData[] workUnitInfoLargeData = null;
        // This tests the runtime type of the array, not of its elements. A WorkUnitInfo[] filled
        // with JobInfo objects fails both tests and gets the exception, and so does a null array.
        if ((workUnitInfo instanceof JobInfo[])) {
            JobInfo[] jobData = (JobInfo[]) workUnitInfo;
            // Items are grouped by kind rather than by job. For 2 jobs the length is 6: indices
            // 0–1 hold file-dependency data, 2–3 job-scope data and 4–5 attached paths.
            workUnitInfoLargeData = new LargeData[3 * workUnitInfo.length];
            for (int i = 0; i < jobData.length; i++) {
                workUnitInfoLargeData[i] = jobData[i].getFileDepData();
                workUnitInfoLargeData[i + jobData.length] = jobData[i].getJobScopeData();
                workUnitInfoLargeData[i + 2 * jobData.length] = jobData[i].getAttachedFilePaths();
            }
        } else if ((workUnitInfo instanceof TaskInfo[])) {
            TaskInfo[] taskData = (TaskInfo[]) workUnitInfo;
            // For tasks there are five groups of n entries, in the order input, function, output,
            // command window, log. For 3 tasks, task 1's output is at index 1 + 2·3 = 7.
            workUnitInfoLargeData = new LargeData[5 * workUnitInfo.length];
            for (int i = 0; i < taskData.length; i++) {
                workUnitInfoLargeData[i] = taskData[i].getInputData();
                workUnitInfoLargeData[i + taskData.length] = taskData[i].getMLFunction();
                workUnitInfoLargeData[i + 2 * taskData.length] = taskData[i].getOutputData();
                workUnitInfoLargeData[i + 3 * taskData.length] = taskData[i].getCommandWindowOutput();
                workUnitInfoLargeData[i + 4 * taskData.length] = taskData[i].getLogOutput();
            }
        } else {
            throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
        }
        return workUnitInfoLargeData;
    }

    /**
     * Sets the large data references of the given work units, in the order produced by <code>getWorkUnitInfoLargeDataItems</code>.
     * 
     * @param workUnitInfo
     *            the work unit info objects we are interested in
     * @param workUnitInfoLargeData
     *            large data objects associated with the work unit passed in
     */
    public static void setWorkUnitInfoLargeDataItems(WorkUnitInfo[] workUnitInfo, LargeData[] workUnitInfoLargeData) {
        // Expects the layout produced by getWorkUnitInfoLargeDataItems for the same array. A
        // shorter data array throws ArrayIndexOutOfBoundsException partway through, leaving the
        // earlier entries already set.
        if ((workUnitInfo instanceof JobInfo[])) {
            JobInfo[] jobData = (JobInfo[]) workUnitInfo;
            for (int i = 0; i < jobData.length; i++) {
                jobData[i].setFileDepData(workUnitInfoLargeData[i]);
                jobData[i].setJobScopeData(workUnitInfoLargeData[i + jobData.length]);
                jobData[i].setAttachedFilePaths(workUnitInfoLargeData[i + 2 * jobData.length]);
            }
        } else if ((workUnitInfo instanceof TaskInfo[])) {
            TaskInfo[] taskData = (TaskInfo[]) workUnitInfo;
            for (int i = 0; i < taskData.length; i++) {
                taskData[i].setInputData(workUnitInfoLargeData[i]);
                taskData[i].setMLFunction(workUnitInfoLargeData[i + taskData.length]);
                taskData[i].setOutputData(workUnitInfoLargeData[i + 2 * taskData.length]);
                taskData[i].setCommandWindowOutput(workUnitInfoLargeData[i + 3 * taskData.length]);
                taskData[i].setLogOutput(workUnitInfoLargeData[i + 4 * taskData.length]);
            }
        } else {
            throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
        }
    }

}
