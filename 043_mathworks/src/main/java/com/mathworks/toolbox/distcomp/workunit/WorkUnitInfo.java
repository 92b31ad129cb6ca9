/*
 * Holds the timeout, number, integer state and create, start and finish times of a job or task,
 * with listener info passed to the superclass. Times are kept as milliseconds since the epoch and
 * handed out as Date objects. Two static helpers flatten the large data items of a JobInfo or
 * TaskInfo array into one array grouped by kind, and write such an array back. The setter expects
 * the exact layout the getter builds.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.util.Date;

public abstract class WorkUnitInfo extends DistcompListenableInfo {

    protected long fTimeout;
    
    protected long fNum;
    
    protected int fState;

    protected long fCreateTime;

    protected long fStartTime;

    protected long fFinishTime;
    
    /**
     * All fields stay zero here, so each Date getter then returns the epoch start.
     */
    protected WorkUnitInfo() {
        // no-op
    }
    
    protected WorkUnitInfo(final long timeout,
                           final long num,
                           final int state,
                           final long createTime,
                           final long startTime,
                           final long finishTime,
                           final ListenerInfo[] listenerInfo) {
        super(listenerInfo);
        fTimeout = timeout;
        fNum = num;
        fState = state;
        fCreateTime = createTime;
        fStartTime = startTime;
        fFinishTime = finishTime;
    }
    
    /**
     * Only the timeout is set; number, state and all three times stay zero.
     */
    protected WorkUnitInfo(final long timeout,
                           final ListenerInfo[] listenerInfo) {
        super(listenerInfo);
        fTimeout = timeout;
    }
    
    /**
     * @return long
     */
    public long getTimeout() {
        return fTimeout;
    }

    /**
     * @return long
     */
    public long getNum() {
        return fNum;
    }

    /**
     * @return int
     */
    public int getState() {
        return fState;
    }

    /**
     * @return Date
     */
    public Date getCreateTime() {
        // A new Date is built on each call, so changing the returned object never alters the
        // stored time.
        return new Date(fCreateTime);
    }

    /**
     * @return Date
     */
    public Date getStartTime() {
        return new Date(fStartTime);
    }

    /**
     * @return Date
     */
    public Date getFinishTime() {
        return new Date(fFinishTime);
    }

    public void setCreateTime(long createTime) {
        fCreateTime = createTime;        
    }

    public void setFinishTime(long finishTime) {
        fFinishTime = finishTime;
    }

    public void setNum(long num) {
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
     * Get a LargeDataItem array from the large data items held by array of work unit infos
     * In Tasks, the order will be: Input data, Matlab Function, Output Data, Command Window Output, Log Output
     * In Jobs, the order will be: AdditionalFileDependencies, JobScopeData
     * @return LargeDataItem[]
     */
    public static LargeDataItem[] getWorkUnitInfoLargeDataItems(WorkUnitInfo[] wuInfos) {
        LargeDataItem[] listOfLargeData = null;
        // The branch is picked by the array's runtime type: an array created as JobInfo[] takes
        // the job path. Any other array is cast to TaskInfo[], which throws ClassCastException if
        // it is not one.
        if (wuInfos instanceof JobInfo[]) {
            JobInfo[] jInfos = (JobInfo[])wuInfos;
            // Items are grouped by kind, not by job: with 3 jobs, slots 0 to 2 hold file
            // dependency data and slots 3 to 5 hold job scope data, so job i's second item sits at
            // i + 3.
            listOfLargeData = new LargeDataItem[2 * wuInfos.length];
            for (int i = 0; i < jInfos.length; i++) {
                listOfLargeData[i] = jInfos[i].getFileDepData();
                listOfLargeData[i + jInfos.length] = jInfos[i].getJobScopeData();
            }
        } else {
            TaskInfo[] tInfos = (TaskInfo[])wuInfos;
            // With 2 tasks the array has 10 slots: input data at 0 and 1, function at 2 and 3,
            // output at 4 and 5, command window output at 6 and 7, and log output at 8 and 9.
            listOfLargeData = new LargeDataItem[5 * wuInfos.length];
            for (int i = 0; i < tInfos.length; i++) {
                listOfLargeData[i] = tInfos[i].getInputData();
                listOfLargeData[i + tInfos.length] = tInfos[i].getMLFunction();
                listOfLargeData[i + 2 * tInfos.length] = tInfos[i].getOutputData();
                listOfLargeData[i + 3 * tInfos.length] = tInfos[i].getCommandWindowOutput();
                listOfLargeData[i + 4 * tInfos.length] = tInfos[i].getLogOutput();
            }
        }
        return listOfLargeData;
    }

    /**
     * Set the large data items for the work unit infos in the order: 
     * Input data, Matlab Function, Output Data, Command Window Output, Log Output 
     * For jobs, the order will be: AdditionalFileDependencies, JobScopeData
     * @param listOfLargeData
     */
    public static void setWorkUnitInfoLargeDataItems(WorkUnitInfo[] wuInfos, LargeDataItem[] listOfLargeData) {
        // Reads the same grouped layout the getter builds. An array shorter than 2 or 5 times the
        // info count throws ArrayIndexOutOfBoundsException, and extra trailing slots are ignored.
        if (wuInfos instanceof JobInfo[]) {
            JobInfo[] jInfos = (JobInfo[])wuInfos;
            for (int i = 0; i < jInfos.length; i++) {
                jInfos[i].setFileDepData(listOfLargeData[i]);
                jInfos[i].setJobScopeData(listOfLargeData[i + jInfos.length]);
            }
        } else {
            TaskInfo[] tInfos = (TaskInfo[])wuInfos;
            for (int i = 0; i < tInfos.length; i++) {
                tInfos[i].setInputData(listOfLargeData[i]);
                tInfos[i].setMLFunction(listOfLargeData[i + tInfos.length]);
                tInfos[i].setOutputData(listOfLargeData[i + 2 * tInfos.length]);
                tInfos[i].setCommandWindowOutput(listOfLargeData[i + 3 * tInfos.length]);
                tInfos[i].setLogOutput(listOfLargeData[i + 4 * tInfos.length]);
            }
        }
    }
    
}
