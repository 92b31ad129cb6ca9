/*
 * Holds a plain snapshot of a work unit's timeout, number, state, times and running duration,
 * using the same defaults as WorkUnitImpl, including -1 for an unset time. Getters and setters
 * read and write the fields directly, with no locking or checks; the time getters turn -1 into
 * null. The two static helpers pack the large data items of a job-info or task-info array into one
 * flat array and unpack it again, so both must use the same field-major layout.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import java.util.Date;

/**
 * Abstract superclass of job and task info objects.
 *
 */
abstract public class WorkUnitInfo extends DistcompListenableInfo {

    /**
     * Starts at Long.MAX_VALUE, the same value WorkUnitImpl uses as NO_TIMEOUT.
     */
    protected long fTimeout = Long.MAX_VALUE;
    
    protected long fNum;
    
    protected int fState = 0;
    
    /**
     * -1 marks an unset time here and in the start and finish fields; the Date getters return null
     * for it.
     */
    protected long fCreateTime = -1L;
    
    protected long fStartTime = -1L;
    
    protected long fFinishTime = -1L;
    
    /**
     * Stored as given, not derived from the start and finish times, so changing those times with
     * the setters leaves it unchanged.
     */
    protected long fRunningDuration  = 0L;

    protected WorkUnitInfo() {
    }

    protected WorkUnitInfo(final long timeout, final long num, final int state,
            final long createTime, final long startTime,
            final long finishTime, final long runningDuration,
            final ListenerInfo[] listenerInfos) {
        super(listenerInfos);
        this.fTimeout = timeout;
        this.fNum = num;
        this.fState = state;
        this.fCreateTime = createTime;
        this.fStartTime = startTime;
        this.fFinishTime = finishTime;
        this.fRunningDuration = runningDuration;
    }

    /**
     * Leaves number, state, times and duration at their field defaults: 0, 0, -1 and 0.
     */
    protected WorkUnitInfo(final long timeout,
            final ListenerInfo[] listenerInfos) {
        super(listenerInfos);
        this.fTimeout = timeout;
    }

    public long getTimeout() {
        return fTimeout;
    }

    public long getNum() {
        return fNum;
    }

    public int getState() {
        return fState;
    }

    /**
     * Builds a new Date on each call from the stored milliseconds.
     */
    public Date getCreateTime() {
        return fCreateTime == -1L ? null : new Date(fCreateTime);
    }

    public Date getStartTime() {
        return fStartTime == -1L ? null : new Date(fStartTime);
    }

    public Date getFinishTime() {
        return fFinishTime == -1L ? null : new Date(fFinishTime);
    }
    
    public long getRunningDuration() {
        return fRunningDuration;
    }

    public void setCreateTime(long createTime) {
        this.fCreateTime = createTime;
    }

    public void setFinishTime(long finishTime) {
        this.fFinishTime = finishTime;
    }

    public void setRunningDuration(long runningDuration) {
        this.fRunningDuration = runningDuration;
    }

    public void setNum(long num) {
        this.fNum = num;
    }

    public void setStartTime(long startTime) {
        this.fStartTime = startTime;
    }

    public void setState(int state) {
        this.fState = state;
    }

    public void setTimeout(long timeout) {
        this.fTimeout = timeout;
    }

    // ------------------------------------------------------------
    // LargeDataItem static helper methods
    // ------------------------------------------------------------

    /**
     * Return a LargeDataItem[] of the appropriate length and containing all of
     * the LargeDataItems from a WorkUnitInfo[].
     * @param workUnitInfos The array of work unit infos
     * @return LargeDataItem[] All LargeDataItems for all the work unit infos.
     * @throws IllegalArgumentException If the array's type is an array of
     *         something other than JobInfo or TaskInfo
     * @see WorkUnitInfo#setWorkUnitInfoLargeDataItems(WorkUnitInfo[],
     *      LargeDataItem[])
     */
    public static LargeDataItem[] getWorkUnitInfoLargeDataItems(final WorkUnitInfo[] workUnitInfos) {
        LargeDataItem[] dataItems = null;
        // instanceof on an array tests its runtime component type, so an array created as
        // WorkUnitInfo[] fails here even if every element is a JobInfo.
        if (workUnitInfos instanceof JobInfo[]) {
            JobInfo[] jobInfos = (JobInfo[]) workUnitInfos;
            // Items are grouped by field: for 3 jobs the result has 6 entries, indices 0 to 2 hold
            // file dependency data and 3 to 5 hold job scope data.
            dataItems = new LargeDataItem[2 * workUnitInfos.length];
            for (int i = 0; i < jobInfos.length; i++) {
                dataItems[i] = jobInfos[i].getFileDepData();
                dataItems[i + jobInfos.length] = jobInfos[i].getJobScopeData();
            }
        } else if (workUnitInfos instanceof TaskInfo[]) {
            TaskInfo[] taskInfos = (TaskInfo[]) workUnitInfos;
            // Five fields per task in five blocks of length n; with 2 tasks, the output data of
            // task 1 sits at 1 + 2 * 2 = 5.
            dataItems = new LargeDataItem[5 * workUnitInfos.length];
            for (int i = 0; i < taskInfos.length; i++) {
                dataItems[i] = taskInfos[i].getInputData();
                dataItems[i + taskInfos.length] = taskInfos[i].getMLFunction();
                dataItems[i + 2 * taskInfos.length] = taskInfos[i].getOutputData();
                dataItems[i + 3 * taskInfos.length] = taskInfos[i].getCommandWindowOutput();
                dataItems[i + 4 * taskInfos.length] = taskInfos[i].getLogOutput();
            }
        } else {
            throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
        }

        return dataItems;
    }

    /**
     * Set all of the LargeDataItems in a WorkUnitInfo[].
     *
     * @throws IllegalArgumentException If the array's type is an array of
     *         something other than JobInfo or TaskInfo
     *
     * @see WorkUnitInfo#getWorkUnitInfoLargeDataItems(WorkUnitInfo[])
     */
    public static void setWorkUnitInfoLargeDataItems(final WorkUnitInfo[] workUnitInfos, final LargeDataItem[] dataItems) {
        // dataItems must follow the layout produced by getWorkUnitInfoLargeDataItems; an array
        // shorter than 2n for jobs or 5n for tasks throws ArrayIndexOutOfBoundsException partway
        // through, after earlier infos were already updated.
        if (workUnitInfos instanceof JobInfo[]) {
            JobInfo[] jobInfos = (JobInfo[]) workUnitInfos;
            for (int i = 0; i < jobInfos.length; i++) {
                jobInfos[i].setFileDepData(dataItems[i]);
                jobInfos[i].setJobScopeData(dataItems[i + jobInfos.length]);
            }
        } else if (workUnitInfos instanceof TaskInfo[]) {
            TaskInfo[] taskInfos = (TaskInfo[]) workUnitInfos;
            for (int i = 0; i < taskInfos.length; i++) {
                // Reads each block at the same offsets the getter wrote, so item i + k * n goes to
                // the k-th field of task i.
                taskInfos[i].setInputData(dataItems[i]);
                taskInfos[i].setMLFunction(dataItems[i + taskInfos.length]);
                taskInfos[i].setOutputData(dataItems[i + 2 * taskInfos.length]);
                taskInfos[i].setCommandWindowOutput(dataItems[i + 3 * taskInfos.length]);
                taskInfos[i].setLogOutput(dataItems[i + 4 * taskInfos.length]);
            }
        } else {
            throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
        }
    }

}
