/*
 * Describes one job as a bundle of fields: name, tag, worker bounds, restart flag, path and
 * file-dependency lists, user, product bytes, task IDs, submit time, two integer type codes, and
 * two LargeDataItem payloads for file-dependency data and job-scoped data. Timeout, number, state,
 * timestamps and listener info are passed to WorkUnitInfo. Three constructors cover a job not yet
 * run, a job rebuilt with its number, state, times and tasks, and a copy of another JobInfo, and
 * setters then change single fields. Arrays and data items are held by reference, never copied.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import java.util.Date;

import net.jini.id.Uuid;

public class JobInfo extends WorkUnitInfo {

    protected String fName;
    protected String fTag;
    /**
     * These defaults of no upper bound and at least one worker only survive the no-argument
     * constructor; every other constructor overwrites them, the copy constructor with the source's
     * values.
     */
    private int      fMaxWorkers       = Integer.MAX_VALUE;
    private int      fMinWorkers       = 1;
    private boolean  fRestartWorker;
    private String[] fFileDepPathList;
    private String[] fPathList;
    private String   fUserName;
    private byte[]   fProductList;

    private Uuid[]           fTasks;
    /**
     * These two hold the data items themselves, next to the plain path lists; they stay null after
     * the no-argument constructor until a setter fills them.
     */
    private LargeDataItem    fFileDepData;
    private LargeDataItem    fJobScopeData;
    /**
     * The value -1 marks a job never submitted, and getSubmitTime turns it into null; other values
     * are milliseconds since the epoch.
     */
    private long             fSubmitTime  = -1;
    private int              fJobMLTypeNum;
    private int              fMATLABExecutionMode;
    
    public JobInfo() {
    }
    
    public JobInfo(final String name, final long timeout, final String tag,
                   final int maxWorkers, final int minWorkers,
                   final boolean restartWorker,
                   final String[] fileDepPathList, final String[] pathList,
                   final byte[] productList, final LargeDataItem fileDepData,
                   final LargeDataItem jobScopeData, 
                   final int jobMLTypeNum, final int matlabExecutionMode,
                   final String userName,
                   final ListenerInfo[] itemInfo)
    {
        // Only timeout and listener info go to the base, so this form supplies no job number,
        // state or times.
        super(timeout, itemInfo);
        fName = name;
        fTag = tag;
        fUserName = userName;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fFileDepPathList = fileDepPathList;
        fPathList = pathList;
        fProductList = productList;
        fFileDepData = fileDepData;
        fJobScopeData =  jobScopeData;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = matlabExecutionMode;
    }

    public JobInfo(final String name, final long timeout,
                   final String tag, final long num, final int state,
                   final long createTime, final long submitTime,
                   final long startTime, final long finishTime,
                   final long runningDuration,
                   final int maxWorkers, final int minWorkers,
                   final boolean restartWorker,
                   final String[] fileDepPathList, final String[] pathList,
                   final String userName, final byte[] productList, 
                   final Uuid[] tasks, final LargeDataItem fileDepData,
                   final LargeDataItem jobScopeData, 
                   final int jobMLTypeNum, final int matlabExecutionMode, 
                   final ListenerInfo[] itemInfo) {
        // The base constructor takes no submit time, so submitTime is skipped here and stored in
        // fSubmitTime below.
        super(timeout, num, state, createTime, startTime, finishTime,
              runningDuration, itemInfo);
        fName = name;
        fTag = tag;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fFileDepPathList = fileDepPathList;
        fPathList = pathList;
        fUserName = userName;
        fProductList = productList;
        fTasks = tasks;
        fFileDepData = fileDepData;
        fJobScopeData = jobScopeData;
        fSubmitTime = submitTime;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = matlabExecutionMode;
    }
    
    /**
     * Makes a shallow copy: every field, including the base-class ones read straight from jobInfo,
     * is assigned as is, so the new object shares arrays, task IDs, listener info and data items
     * with the source. A null jobInfo throws NullPointerException at the first field read.
     */
    public JobInfo(JobInfo jobInfo) {
        super(jobInfo.fTimeout, jobInfo.fNum, jobInfo.fState,
            jobInfo.fCreateTime, jobInfo.fStartTime, jobInfo.fFinishTime,
            jobInfo.fRunningDuration, jobInfo.fListenerInfo);
        fName = jobInfo.fName;
        fTag = jobInfo.fTag;
        fMaxWorkers = jobInfo.fMaxWorkers;
        fMinWorkers = jobInfo.fMinWorkers;
        fRestartWorker = jobInfo.fRestartWorker;
        fFileDepPathList = jobInfo.fFileDepPathList;
        fPathList = jobInfo.fPathList;
        fUserName = jobInfo.fUserName;
        fProductList = jobInfo.fProductList;
        fTasks = jobInfo.fTasks;
        fFileDepData = jobInfo.fFileDepData;
        fJobScopeData = jobInfo.fJobScopeData; 
        // The base constructor has no submit time argument, so it must be copied here; without
        // this line the copy would keep -1 and getSubmitTime would return null.
        fSubmitTime = jobInfo.fSubmitTime;
        fJobMLTypeNum = jobInfo.fJobMLTypeNum;
        fMATLABExecutionMode = jobInfo.fMATLABExecutionMode;
    }

    public String getName() {
        return fName;
    }

    public String getTag() {
        return fTag;
    }

    public LargeDataItem getFileDepData() {
        return fFileDepData;
    }

    public String[] getFileDepPathList() {
        return fFileDepPathList;
    }


    public String[] getPathList() {
        return fPathList;
    }


    public LargeDataItem getJobScopeData() {
        return fJobScopeData;
    }

    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    public int getMinWorkers() {
        return fMinWorkers; 
    }
    
    public byte[] getProductList() {
        return fProductList;
    }
    
    public boolean isRestartWorker() {
        return fRestartWorker;
    }

    public Uuid[] getTasks() {
        return fTasks;
    }

    public String getUserName() {
        return fUserName;
    }
    
    public Date getSubmitTime() {
        // Example: after setSubmitTime(0) this returns the epoch as a Date, while the initial -1
        // returns null.
        return fSubmitTime == -1 ? null : new Date(fSubmitTime);
    }
    
    public int getJobMLType() {
        return fJobMLTypeNum;
    }
    

    public int getMATLABExecutionMode() {
        return fMATLABExecutionMode;
    }


    public void setFileDepData(final LargeDataItem fileDepData) {
        fFileDepData = fileDepData;
    }

    public void setJobScopeData(final LargeDataItem jobScopeData) {
        fJobScopeData = jobScopeData;
    }

    public void setFileDepPathList(final String[] fileDepPathList) {
        fFileDepPathList = fileDepPathList;
    }

    public void setJobMLTypeNum(final int jobMLTypeNum) {
        fJobMLTypeNum = jobMLTypeNum;
    }

    public void setMaxWorkers(final int maxWorkers) {
        fMaxWorkers = maxWorkers;
    }

    public void setMinWorkers(final int minWorkers) {
        fMinWorkers = minWorkers;
    }

    public void setName(final String name) {
        fName = name;
    }

    public void setPathList(final String[] pathList) {
        fPathList = pathList;
    }

    public void setProductList(final byte[] productList) {
        fProductList = productList;
    }

    public void setRestartWorker(final boolean restartWorker) {
        fRestartWorker = restartWorker;
    }

    public void setSubmitTime(final long submitTime) {
        fSubmitTime = submitTime;
    }

    public void setTag(final String tag) {
        fTag = tag;
    }

    public void setTasks(final Uuid[] tasks) {
        fTasks = tasks;
    }

    public void setUserName(final String userName) {
        fUserName = userName;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field.
     */
    public void setMATLABExecutionMode(int fMATLABExecutionMode) {
        this.fMATLABExecutionMode = fMATLABExecutionMode;
    }
}
