package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;

import java.util.Date;

/**
 * The data object for work unit.
 */
public abstract class WorkUnitInfo extends DistcompListenableInfo {
    private static final long serialVersionUID = 1481520345986393017L;

    /**
     * name of the <code>WorkUnit</code>
     */
    protected String fName;

    /**
     * The timeout of the <code>WorkUnit</code>
     */
    protected long fTimeout = Long.MAX_VALUE;

    /**
     * The num of the <code>WorkUnit</code>
     */
    protected long fNum;

    /**
     * The state of the <code>WorkUnit</code>
     */
    protected int fState = 0;

    /**
     * The date/time of the <code>WorkUnit</code> creation.
     */
    protected long fCreateTime = -1;

    /**
     * The date/time when the WorkUnit change state to Running for the first time.
     */
    protected long fStartTime = -1;

    /**
     * The date/time when the WorkUnit change state to Finished for the first time.
     */
    protected long fFinishTime = -1;

    /**
     * The time duration of the WorkUnit in the Running state
     */
    protected long fRunningDuration = 0;

    /**
     * Creates a new instance of WorkUnitInfo
     */
    protected WorkUnitInfo() {}

    /**
     * Copies every field exactly as given, so a caller passing -1 for any of the three times keeps
     * that time unset.
     */
    protected WorkUnitInfo(final String name, final long timeout, final long num,
        final int state, final long createTime, final long startTime, final long finishTime,
        final long runningDuration, final ListenerInfo[] fDistcompListenerInfoList) {

        super(fDistcompListenerInfoList);
        fName = name;
        fTimeout = timeout;
        fNum = num;
        fState = state;
        // Date/Time
        fCreateTime = createTime;
        fStartTime = startTime;
        fFinishTime = finishTime;
        fRunningDuration = runningDuration;
    }

    /**
     * Sets only the start time. The name stays null, the timeout Long.MAX_VALUE, and the listener
     * list is whatever the superclass no-argument constructor leaves.
     */
    protected WorkUnitInfo(final long startTime) {
        fStartTime = startTime;
    }

    protected WorkUnitInfo(final String name, final long timeout,
        final ListenerInfo[] fDistcompListenerInfoList) {
        super(fDistcompListenerInfoList);
        fName = name;
        fTimeout = timeout;
    }

    protected WorkUnitInfo(final String name, final long timeout,
        final DistcompEventListenerFactory distcompEventListenerFactory) {

        super(distcompEventListenerFactory);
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
     * Get Creation Date/Time of WorkUnit.
     * 
     * @return Date Creation Date/time of WorkUnit
     */
    public Date getCreateTime() {
        // Only the exact value -1 maps to null. 0 or any other negative value still produces a
        // Date.
        return (fCreateTime == -1L) ? null : new Date(fCreateTime);
    }

    /**
     * Get Start Date/Time of WorkUnit.
     * 
     * @return Date Start Date/time of WorkUnit
     */
    public Date getStartTime() {
        return (fStartTime == -1L) ? null : new Date(fStartTime);
    }

    /**
     * Get Finish Date/Time of WorkUnit.
     * 
     * @return Date Finish Date/time of WorkUnit
     */
    public Date getFinishTime() {
        return (fFinishTime == -1L) ? null : new Date(fFinishTime);
    }

    /**
     * Get the time duration of the WorkUnit in the Running state
     */
    public long getRunningDuration() {
        return fRunningDuration;
    }

    /**
     * Set Creation Date/Time of WorkUnit
     */
    public void setCreateTime(final long createTime) {
        fCreateTime = createTime;
    }

    /**
     * Set Finish Date/Time of WorkUnit
     */
    public void setFinishTime(final long finishTime) {
        fFinishTime = finishTime;
    }

    /**
     * Set the time duration of the WorkUnit in the Running state
     */
    public void setRunningDuration(final long runningDuration) {
        fRunningDuration = runningDuration;
    }

    public void setName(final String name) {
        fName = name;
    }

    public void setNum(final long num) {
        fNum = num;
    }

    /**
     * Set Start Date/Time of WorkUnit
     */
    public void setStartTime(final long startTime) {
        fStartTime = startTime;
    }

    public void setState(final int state) {
        fState = state;
    }

    public void setTimeout(final long timeout) {
        fTimeout = timeout;
    }

    /**
     * Get a collection of the LargeData objects associated with the general WorkUnitInfo type
     * (an array of {@link JobInfo} or an array of {@link TaskInfo} objects).
     * 
     * @param infos An array of JobInfo or TaskInfo objects.
     * @return An array of the LargeData objects associated with an object.
     * @throws IllegalArgumentException If any other types of Objects are passed in than an array of
     *         JobInfo or TaskInfo objects.
     */
    public static LargeData[] getWorkUnitInfoLargeDataItems(final WorkUnitInfo[] infos) {
        // The result is laid out in blocks by kind, not interleaved per work unit: block k holds
        // item k of every info, at index i + k * infos.length.
        final LargeData[] largeData;

        // The test is on the array's runtime type, not its elements. A WorkUnitInfo[] holding only
        // JobInfo objects still falls through to the exception, and so does a null array. An empty
        // JobInfo[] or TaskInfo[] yields an empty result.
        if (infos instanceof JobInfo[]) {
            // JobInfo needs to return a LargeData object for dependent files, job data, attached
            // file paths, and matlabDrive path map, and thus generate 4x as many large data items
            final JobInfo[] jobInfos = (JobInfo[]) infos;
            // For example, with 3 jobs the array has 12 slots, and job 1's attached file paths sit
            // at 1 + 2 * 3 = 7.
            largeData = new LargeData[4 * infos.length];
            for (int i = 0; i < jobInfos.length; i++) {
                largeData[i] = jobInfos[i].getFileDepData();
                largeData[i + jobInfos.length] = jobInfos[i].getJobScopeData();
                largeData[i + (2 * jobInfos.length)] = jobInfos[i].getAttachedFilePaths();
                largeData[i + (3 * jobInfos.length)] = jobInfos[i].getMATLABDrivePathMap();
            }
        } else if (infos instanceof TaskInfo[]) {
            // TaskInfo needs to return a LargeData object for input data, output data, mlfunction,
            // commandwindow output and warnings, and thus generate 5x as many large data items
            final TaskInfo[] taskInfos = (TaskInfo[]) infos;
            // The order here is input, MLFunction, output, command window output, then warnings.
            // For example, 2 tasks give 10 slots, with task 1's warnings at 1 + 4 * 2 = 9.
            largeData = new LargeData[5 * infos.length];
            for (int i = 0; i < taskInfos.length; i++) {
                largeData[i] = taskInfos[i].getInputData();
                largeData[i + taskInfos.length] = taskInfos[i].getMLFunction();
                largeData[i + (2 * taskInfos.length)] = taskInfos[i].getOutputData();
                largeData[i + (3 * taskInfos.length)] = taskInfos[i].getCommandWindowOutput();
                largeData[i + (4 * taskInfos.length)] = taskInfos[i].getWarnings();
            }
        } else {
            throw new IllegalArgumentException(
                "Can only get large data items for jobInfo or taskInfo objects");
        }

        return largeData;
    }

    /**
     * Sets the LargeDataItems for a List of WorkUnitInfo objects (this method is the inverse of
     * {@link #getWorkUnitInfoLargeDataItems(WorkUnitInfo[])}).
     * 
     * There should be five large data items per taskInfo object, and four items per jobInfo
     * object.
     */
    public static void setWorkUnitInfoLargeDataItems(final WorkUnitInfo[] infos,
        final LargeData[] largeData) {
        // largeData must use exactly the block layout produced by getWorkUnitInfoLargeDataItems
        // for the same infos. A shorter array throws ArrayIndexOutOfBoundsException, and extra
        // trailing items are ignored.
        if (infos instanceof JobInfo[]) {
            final JobInfo[] jobInfos = (JobInfo[]) infos;
            for (int i = 0; i < jobInfos.length; i++) {
                jobInfos[i].setFileDepData(largeData[i]);
                jobInfos[i].setJobScopeData(largeData[i + jobInfos.length]);
                jobInfos[i].setAttachedFilePaths(largeData[i + (2 * jobInfos.length)]);
                jobInfos[i].setMATLABDrivePathMap(largeData[i + (3 * jobInfos.length)]);
            }
        } else if (infos instanceof TaskInfo[]) {
            final TaskInfo[] taskInfos = (TaskInfo[]) infos;
            for (int i = 0; i < taskInfos.length; i++) {
                taskInfos[i].setInputData(largeData[i]);
                taskInfos[i].setMLFunction(largeData[i + taskInfos.length]);
                taskInfos[i].setOutputData(largeData[i + (2 * taskInfos.length)]);
                taskInfos[i].setCommandWindowOutput(largeData[i + (3 * taskInfos.length)]);
                taskInfos[i].setWarnings(largeData[i + (4 * taskInfos.length)]);
            }
        } else {
            throw new IllegalArgumentException(
                "Can only get large data items for jobInfo or taskInfo objects");
        }
    }

}
