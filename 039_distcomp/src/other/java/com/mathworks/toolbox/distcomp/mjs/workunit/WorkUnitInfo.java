/*
 * Holds a plain snapshot of a work unit's fields (name, timeout, sequence number, state,
 * timestamps and running duration), with listener info passed up to the superclass. Getters and
 * setters read and write the fields directly, with no locking or state checks. The two static
 * helpers move the large data items of a whole JobInfo[] or TaskInfo[] into one flat array and
 * back, using the same block layout in both directions.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.util.Date;

public abstract class WorkUnitInfo extends DistcompListenableInfo {
    private static final long serialVersionUID = 1481520345986393017L;

    protected String fName;
    /**
     * Defaults to Long.MAX_VALUE, the same value WorkUnitImpl uses as NO_TIMEOUT.
     */
    protected long fTimeout = Long.MAX_VALUE;
    protected long fNum;
    protected int fState = 0;

    /**
     * A timestamp of -1 means unset; the Date getters below turn it into null.
     */
    protected long fCreateTime = -1;
    protected long fStartTime = -1;
    protected long fFinishTime = -1;
    /**
     * Stored, not computed, so it only changes when the constructor or setRunningDuration sets it.
     */
    protected long fRunningDuration = 0L;

    protected WorkUnitInfo() {
    }

    protected WorkUnitInfo(String name, long timeout, long num, int state,
            long createTime, long startTime, long finishTime, long runningDuration, ListenerInfo[] infoList) {
        super(infoList);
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
     * Only the start time is set here; every other field keeps its declared default.
     */
    protected WorkUnitInfo(long startTime) {
        fStartTime = startTime;
    }

    protected WorkUnitInfo(String name, long timeout, ListenerInfo[] infoList) {
        super(infoList);
        fName = name;
        fTimeout = timeout;
    }

    public String getName() {
        return fName;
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
     * For example, fCreateTime of -1 gives null, while 0 gives a Date at the epoch.
     */
    public Date getCreateTime() {
        return (fCreateTime == -1) ? null : new Date(fCreateTime);
    }

    public Date getStartTime() {
        return (fStartTime == -1) ? null : new Date(fStartTime);
    }

    public Date getFinishTime() {
        return (fFinishTime == -1) ? null : new Date(fFinishTime);
    }

    public long getRunningDuration() {
        return fRunningDuration;
    }

    public void setCreateTime(long createTime) {
        fCreateTime = createTime;
    }

    public void setFinishTime(long finishTime) {
        fFinishTime = finishTime;
    }

    public void setRunningDuration(long runningDuration) {
        fRunningDuration = runningDuration;
    }

    public void setName(final String name) {
        fName = name;
    }

    public void setNum(final long num) {
        fNum = num;
    }

    public void setStartTime(long startTime) {
        fStartTime = startTime;
    }

    public void setState(int state) {
        fState = state;
    }

    public void setTimeout(long timeout) {
        fTimeout = timeout;
    }

    /**
     * Lays the items out in blocks of info.length, one block per kind of item. For example, two
     * jobs give an array of 6: indices 0 and 1 hold file dependency data, 2 and 3 hold job scope
     * data, and 4 and 5 hold attached file paths. An empty typed array gives an empty result.
     */
    public static LargeData[] getWorkUnitInfoLargeDataItems(WorkUnitInfo[] info) {
        LargeData[] largeDataItems;
        // The instanceof test checks the array's runtime type, not its elements. A WorkUnitInfo[]
        // holding JobInfo objects, or a null array, falls through to the IllegalArgumentException.
        if (info instanceof JobInfo[]) {
            JobInfo[] jobInfo = (JobInfo[]) info;
            largeDataItems = new LargeData[(3 * info.length)];
            for (int i = 0; i < jobInfo.length; i++) {
                largeDataItems[i] = jobInfo[i].getFileDepData();
                largeDataItems[i + jobInfo.length] = jobInfo[i].getJobScopeData();
                largeDataItems[i + (2 * jobInfo.length)] = jobInfo[i].getAttachedFilePaths();
            }
        } else if (info instanceof TaskInfo[]) {
            TaskInfo[] taskInfo = (TaskInfo[]) info;
            // Tasks use five blocks: input data, function, output data, command window output and
            // log output.
            largeDataItems = new LargeData[(5 * info.length)];
            for (int i = 0; i < taskInfo.length; i++) {
                largeDataItems[i] = taskInfo[i].getInputData();
                largeDataItems[i + taskInfo.length] = taskInfo[i].getMLFunction();
                largeDataItems[i + (2 * taskInfo.length)] = taskInfo[i].getOutputData();
                largeDataItems[i + (3 * taskInfo.length)] = taskInfo[i].getCommandWindowOutput();
                largeDataItems[i + (4 * taskInfo.length)] = taskInfo[i].getLogOutput();
            }
        } else {
            throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
        }
        return largeDataItems;
    }

    /**
     * Reads largeData in the block layout that getWorkUnitInfoLargeDataItems produces, so the
     * array must keep that order. If it is shorter than 3 or 5 times info.length, an array index
     * exception is thrown part way, after the earlier elements have already been updated.
     */
    public static void setWorkUnitInfoLargeDataItems(WorkUnitInfo[] info, LargeData[] largeData) {
        if (info instanceof JobInfo[]) {
            JobInfo[] jobInfo = (JobInfo[]) info;
            for (int i = 0; i < jobInfo.length; i++) {
                jobInfo[i].setFileDepData(largeData[i]);
                jobInfo[i].setJobScopeData(largeData[i + jobInfo.length]);
                jobInfo[i].setAttachedFilePaths(largeData[i + (2 * jobInfo.length)]);
            }
        } else if (info instanceof TaskInfo[]) {
            TaskInfo[] taskInfo = (TaskInfo[]) info;
            for (int i = 0; i < taskInfo.length; i++) {
                taskInfo[i].setInputData(largeData[i]);
                taskInfo[i].setMLFunction(largeData[i + taskInfo.length]);
                taskInfo[i].setOutputData(largeData[i + (2 * taskInfo.length)]);
                taskInfo[i].setCommandWindowOutput(largeData[i + (3 * taskInfo.length)]);
                taskInfo[i].setLogOutput(largeData[i + (4 * taskInfo.length)]);
            }
        } else {
            throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
        }
    }
}
