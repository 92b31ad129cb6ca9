/*
 * Holds the settings and state of one job as plain fields: name, tag, worker bounds, restart flag,
 * path and file-dependency lists, product bytes, owning user, task IDs, submit time and two
 * integer type codes. Timeout, number, state, the other timestamps and listener info are handed to
 * WorkUnitInfo through super. One constructor fills a job that has not run yet, the other rebuilds
 * a job with its number, state, times and tasks, and setters then change single fields. Arrays are
 * kept and returned as the same references, so every holder shares them.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;

import java.util.Date;

import net.jini.id.Uuid;

public class JobInfoSmallItems extends WorkUnitInfo {

    protected String fName;
    protected String fTag;
    /**
     * These defaults of no upper bound and at least one worker only survive the no-argument
     * constructor, because both other constructors overwrite them with the caller's values.
     */
    private int      fMaxWorkers       = Integer.MAX_VALUE;
    private int      fMinWorkers       = 1;
    private boolean  fRestartWorker;
    private String[] fFileDepPathList;
    private String[] fPathList;
    private String   fUserName;
    private byte[]   fProductList;

    /**
     * Stays null after the first constructor, which takes no task list; only the full constructor
     * or setTasks fills it.
     */
    private Uuid[]           fTasks;
    /**
     * The value -1 marks a job never submitted, and getSubmitTime maps it to null; any other value
     * is read as milliseconds since the epoch.
     */
    private long             fSubmitTime  = -1;
    private int              fJobMLTypeNum;
    private int              fMATLABExecutionMode;
    
    public JobInfoSmallItems() {
    }
    
    public JobInfoSmallItems(final String name, final long timeout, final String tag,
                   final int maxWorkers, final int minWorkers,
                   final boolean restartWorker,
                   final String[] fileDepPathList, final String[] pathList,
                   final byte[] productList,
                   final int jobMLTypeNum, final int matlabExecutionMode,
                   final String userName,
                   final ListenerInfo[] itemInfo)
    {
        // Only timeout and listener info go to the base, so this form supplies no job number,
        // state or times of its own.
        super(timeout, itemInfo);
        fName = name;
        fTag = tag;
        fUserName = userName;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        // Arrays are stored as given, not copied, so later changes to the caller's array show
        // through the getters.
        fFileDepPathList = fileDepPathList;
        fPathList = pathList;
        fProductList = productList;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = matlabExecutionMode;
    }

    public JobInfoSmallItems(final String name, final long timeout,
                   final String tag, final long num, final int state,
                   final long createTime, final long submitTime,
                   final long startTime, final long finishTime,
                   final long runningDuration,
                   final int maxWorkers, final int minWorkers,
                   final boolean restartWorker,
                   final String[] fileDepPathList, final String[] pathList,
                   final String userName, final byte[] productList, 
                   final Uuid[] tasks,
                   final int jobMLTypeNum, final int matlabExecutionMode, 
                   final ListenerInfo[] itemInfo) {
        // Submit time is not a base-class argument, so it is kept here in fSubmitTime while
        // create, start and finish times and running duration go to WorkUnitInfo.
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
        fSubmitTime = submitTime;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = matlabExecutionMode;
    }
    
    public String getName() {
        return fName;
    }

    public String getTag() {
        return fTag;
    }

    public String[] getFileDepPathList() {
        return fFileDepPathList;
    }


    public String[] getPathList() {
        return fPathList;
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
     * assignment reach the field instead of the parameter.
     */
    public void setMATLABExecutionMode(int fMATLABExecutionMode) {
        this.fMATLABExecutionMode = fMATLABExecutionMode;
    }
}
