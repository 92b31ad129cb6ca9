/*
 * Mutable holder of a job's properties on top of the WorkUnitInfo state (timeout, number, state,
 * times and listeners). Three constructors fill it: a full one for an existing job, a shorter one
 * for a job not yet created, and a copy constructor. The shorter constructor leaves fTasks null
 * and fSubmitTime zero. Copies and getters share array and LargeDataItem references rather than
 * duplicating them, so a change made through one object shows in the other.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.util.Date;

import net.jini.id.Uuid;

public class JobInfo extends WorkUnitInfo {

    /**
     * These two fields are protected, unlike the others, so subclasses can read them directly.
     */
    protected String     fName;
    protected String     fTag;
    private int          fMaxWorkers;
    private int          fMinWorkers;
    private boolean      fRestartWorker;
    private String[]     fFileDepPathList;
    private String[]     fPathList;
    private String       fUserName;
    private byte[]       fProductList;
    private Uuid[]       fTasks;
    private LargeDataItem fFileDepData;
    private LargeDataItem fJobScopeData;
    /**
     * Milliseconds, handed straight to new Date in getSubmitTime; stays zero until set when the
     * creation-time constructor is used.
     */
    private long         fSubmitTime;
    private int          fJobMLTypeNum;
    private int          fMATLABExecutionMode; 

    public JobInfo() {
    }

    //Constructor
    public JobInfo(String name,
		   long finishUpTimeout,
		   String tag,
		   long num,
		   int state,
		   long createTime,
		   long submitTime,
		   long startTime,
		   long finishTime,
		   int maxWorkers,
		   int minWorkers,
		   boolean restartWorker,
		   String[] fileDepPathList,
		   String[] pathList,
		   String userName,
		   byte[] productList,
		   Uuid[] tasks,
		   LargeDataItem fileDepData,
		   LargeDataItem jobScopeData,
		   int jobMLType,
                   int MATLABExecutionMode,
		   ListenerInfo[] listenersInfo
		   ) {

        // Every timing and state value except submitTime goes to the superclass; submitTime is
        // kept in this class.
        super(finishUpTimeout, num, state, createTime, startTime, finishTime, listenersInfo);

	fName = name;
	fTag = tag;
	fMaxWorkers  = maxWorkers;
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

	fJobMLTypeNum    = jobMLType;
        fMATLABExecutionMode = MATLABExecutionMode;
    }

    // Constructor for the info of a job not yet created
    public JobInfo(String name,
		   long finishUpTimeout,
		   String tag,
		   int maxWorkers,
		   int minWorkers,
		   boolean restartWorker,
		   String[] fileDepPathList,
		   String[] pathList,
		   byte[] productList,
		   LargeDataItem fileDepData,
		   LargeDataItem jobScopeData,
		   int jobMLType,
                   int MATLABExecutionMode,
		   String userName,
		   ListenerInfo[] listenersInfo) {

        // Only the timeout and listeners go to the superclass here; num, state and the times are
        // left to the superclass's two-argument constructor.
        super(finishUpTimeout, listenersInfo);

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
	fJobScopeData = jobScopeData;

	fJobMLTypeNum    = jobMLType;
        fMATLABExecutionMode = MATLABExecutionMode;
    }

    /**
     * Copy constructor
     */
    public JobInfo(JobInfo jobInfo) {
	// Reads the superclass's fields directly, so they must be visible to this class; the listener
	// info is passed on by reference.
	super(jobInfo.fTimeout, jobInfo.fNum, jobInfo.fState, jobInfo.fCreateTime,
	      jobInfo.fStartTime, jobInfo.fFinishTime,
	      jobInfo.fListenerInfo);

	fName = jobInfo.fName;
	fTag = jobInfo.fTag;

	fMaxWorkers = jobInfo.fMaxWorkers;
	fMinWorkers = jobInfo.fMinWorkers;
	fRestartWorker = jobInfo.fRestartWorker;
	// Shallow copy: fFileDepPathList, fPathList, fProductList, fTasks and the two LargeDataItems
	// are the same objects as in jobInfo, so changing an element in one changes it in both.
	fFileDepPathList = jobInfo.fFileDepPathList;
	fPathList = jobInfo.fPathList;
	fUserName = jobInfo.fUserName;
	fProductList = jobInfo.fProductList;
	fTasks = jobInfo.fTasks;
	fFileDepData = jobInfo.fFileDepData;
	fJobScopeData = jobInfo.fJobScopeData;

	fSubmitTime = jobInfo.fSubmitTime;

	fJobMLTypeNum = jobInfo.fJobMLTypeNum;

        fMATLABExecutionMode = jobInfo.fMATLABExecutionMode; 
    }


    //Public Access Methods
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

    /**
     * Returns the stored array itself; writing into it changes this JobInfo.
     */
    public Uuid[] getTasks() {
	return fTasks;
    }

    public String getUserName() {
	return fUserName;
    }

    public Date getSubmitTime() {
	// A new Date is built on each call, so callers cannot change the stored time through it. While
	// fSubmitTime is still zero, this is the Date for zero milliseconds.
	return new Date(fSubmitTime);
    }

    public int getJobMLType() {
	return fJobMLTypeNum;
    }

    public int getMATLABExecutionMode() { 
        return fMATLABExecutionMode; 
    }

    // Set methods
    public void setFileDepData(LargeDataItem fileDepData) {
	fFileDepData = fileDepData;
    }

    public void setJobScopeData(LargeDataItem jobScopeData) {
	fJobScopeData = jobScopeData;
    }

    public void setFileDepPathList(String[] fileDepPathList) {
	fFileDepPathList = fileDepPathList;
    }

    public void setJobMLTypeNum(int jobMLTypeNum) {
	fJobMLTypeNum = jobMLTypeNum;
    }

    /**
     * Stored as given; nothing in this class compares it with fMinWorkers or checks its sign.
     */
    public void setMaxWorkers(int maxWorkers) {
	fMaxWorkers = maxWorkers;
    }

    public void setMinWorkers(int minWorkers) {
	fMinWorkers = minWorkers;
    }

    public void setName(String name) {
	fName = name;
    }

    public void setPathList(String[] pathList) {
	fPathList = pathList;
    }

    public void setProductList(byte[] productList) {
	fProductList = productList;
    }

    public void setRestartWorker(boolean restartWorker) {
	fRestartWorker = restartWorker;
    }

    /**
     * Takes raw milliseconds, whereas getSubmitTime returns a Date built from them.
     */
    public void setSubmitTime(long submitTime) {
	fSubmitTime = submitTime;
    }

    public void setTag(String tag) {
	fTag = tag;
    }

    public void setTasks(Uuid[] tasks) {
	fTasks = tasks;
    }

    public void setUserName(String userName) {
	fUserName = userName;
    }

    public void setMATLABExecutionMode(int MATLABExecutionMode) {
        fMATLABExecutionMode = MATLABExecutionMode;
    }

}
