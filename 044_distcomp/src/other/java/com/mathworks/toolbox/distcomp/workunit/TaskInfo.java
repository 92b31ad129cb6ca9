/*
 * Describes one task in full: the small settings and outcome fields also found in
 * TaskInfoSmallItems, plus five LargeDataItem references for input data, the function, output
 * data, command window output and log output. Every member is a plain field with a getter or
 * setter and no checks, so a value is returned exactly as it was set, including null. The long
 * constructor rebuilds a task from all stored values. The short one sets up a new task with its
 * input and function, leaving output, command window output, log output, error details, worker and
 * job ID null until setters fill them.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.util.Vector;

import net.jini.id.Uuid;

public class TaskInfo extends WorkUnitInfo {
	
	private int fNumOutArgs;
	private boolean fCaptureCommandWindowOutput;
	private byte[] fErrorStruct;
	private String fErrorMessage;
	private String fErrorIdentifier;
	/**
	 * The defaults of 1 retry and log level 0 matter only for the no-argument constructor, since
	 * the other constructors assign both fields.
	 */
	private int fMaximumNumberOfRetries = 1;
	private Vector<TaskInfo> fFailedAttemptInformation = new Vector<TaskInfo>();
	private Worker fWorker;
    private Uuid fJobID;
	private int fLogLevel = 0;
    private String fMLFunctionName;
    /**
     * Nothing in this class reads or copies these items; each getter returns the very reference
     * that was stored or passed in.
     */
    private LargeDataItem fInputData;
    private LargeDataItem fMLFunction;
    private LargeDataItem fOutputData;
	private LargeDataItem fCommandWindowOutput;
	private LargeDataItem fLogOutput;
	
	public TaskInfo() {
		super();
	}

	public TaskInfo(long aTimeout, long aNum, int aState,
			long aCreateTime, long aStartTime, long aFinishTime,
			long aRunningDuration, boolean aCaptureCommandWindowOutput,
			int aMaximumNumberOfRetries, Vector<TaskInfo> aFailedAttemptInformation,
			int aNumOutArgs, LargeDataItem aCommandWindowOutput,
			byte[] anErrorStruct, String aErrorMessage, String aErrorIdentifier,
			Worker aWorker, String aFunctionName, LargeDataItem anInputData, LargeDataItem aMLFunction,
			LargeDataItem anOutputData, Uuid aJobID, int aLogLevel,
			LargeDataItem aLogOutput, ListenerInfo[] anExpectedListeners) {
		super(aTimeout, aNum, aState, aCreateTime, aStartTime,
				aFinishTime, aRunningDuration, anExpectedListeners);
		fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
		fNumOutArgs = aNumOutArgs;
		fCommandWindowOutput = aCommandWindowOutput;
		fErrorStruct = anErrorStruct;
		fErrorMessage = aErrorMessage;
		fErrorIdentifier = aErrorIdentifier;
		fMaximumNumberOfRetries = aMaximumNumberOfRetries;
		// Makes a shallow copy: the new vector is separate from the caller's, so list changes on
		// either side don't affect the other, but the TaskInfo entries are shared. Passing null
		// throws NullPointerException.
		fFailedAttemptInformation = new Vector<TaskInfo>(aFailedAttemptInformation); // CLONE
		fWorker = aWorker;
		fInputData = anInputData;
		fMLFunctionName = aFunctionName;
		fMLFunction = aMLFunction;
		fOutputData = anOutputData;
		fJobID = aJobID;
		fLogLevel = aLogLevel;
		fLogOutput = aLogOutput;
	}
	
	public TaskInfo(long aTimeout, boolean aCaptureCommandWindowOutput,
			int aMaximumNumberOfRetries, int aNumOutArgs,
			LargeDataItem anInputData, LargeDataItem aMLFunction, 
			String aFunctionName, int aLogLevel, ListenerInfo[] anExpectedListeners) {
		super(aTimeout, anExpectedListeners);
		fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
		fMaximumNumberOfRetries = aMaximumNumberOfRetries;
		// A fresh empty vector, so a new task starts with no failed attempts recorded.
		fFailedAttemptInformation = new Vector<TaskInfo>();
		fNumOutArgs = aNumOutArgs;
		fInputData = anInputData;
		fMLFunction = aMLFunction;
		fMLFunctionName = aFunctionName;
		fLogLevel = aLogLevel;
	}

	public boolean isCaptureCommandWindowOutput() {
		return fCaptureCommandWindowOutput;
	}

	public LargeDataItem getCommandWindowOutput() {
		return fCommandWindowOutput;
	}

	public byte[] getErrorStruct() {
		return fErrorStruct;
	}

	public String getErrorIdentifier() {
		return fErrorIdentifier;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}

	public LargeDataItem getInputData() {
		return fInputData;
	}

	public int getMaximumNumberOfRetries() {
		return fMaximumNumberOfRetries;
	}

	/**
	 * Returns the internal vector, not a copy, so adding to it changes this task's record.
	 */
	public Vector<TaskInfo> getFailedAttemptInformation() {
		return fFailedAttemptInformation;
	}
	
	public String getMLFunctionName() {
		return fMLFunctionName;
	}
	
	public LargeDataItem getMLFunction() {
		return fMLFunction;
	}

	public int getNumOutArgs() {
		return fNumOutArgs;
	}

	public LargeDataItem getOutputData() {
		return fOutputData;
	}

	public Worker getWorker() {
		return fWorker;
	}
	
	public Uuid getJob() {
		return fJobID;
	}
	
	public int getLogLevel() {
		return fLogLevel;
	}
	
	public LargeDataItem getLogOutput() {
		return fLogOutput;
	}
	
	public void setInputData(LargeDataItem aData) {
		fInputData = aData;
	}
	
	public void setMLFunctionName(String aFunctionName) {
		fMLFunctionName = aFunctionName;
	}
	
	public void setMLFunction(LargeDataItem aMLFunction) {
		fMLFunction = aMLFunction;
	}

	public void setOutputData(LargeDataItem anOutputData) {
		fOutputData = anOutputData;
	}
	
	public void setCaptureCommandWindowOutput(boolean aCaptureOutput) {
		fCaptureCommandWindowOutput = aCaptureOutput;
	}
	
	public void setCommandWindowOutput(LargeDataItem aCommandWindowOutput) {
		fCommandWindowOutput = aCommandWindowOutput;
	}
	
	public void setErrorIdentifier(String anErrorIdentifier) {
		fErrorIdentifier = anErrorIdentifier;
	}
	
	public void setErrorMessage(String anErrorMessage) {
		fErrorMessage = anErrorMessage;
	}
	
	public void setErrorStruct(byte[] anErrorStruct) {
		fErrorStruct = anErrorStruct;
	}
	
	public void setJobID(Uuid aJobID) {
		fJobID = aJobID;
	}
	
	public void setMaximumNumberOfRetries(int aMaximumRetries) {
		fMaximumNumberOfRetries = aMaximumRetries;
	}
	
	public void setFailedAttemptInformation(Vector<TaskInfo> anInformation) {
		// Keeps the caller's vector itself, so later changes to it are seen here, in contrast to
		// the copying constructor.
		fFailedAttemptInformation = anInformation;
	}
	
	public void setNumOutArgs(int aNumOutArgs) {
		fNumOutArgs = aNumOutArgs;
	}
	
	public void setWorker(Worker aWorker) {
		fWorker = aWorker;
	}
	
	public void setLogLevel(int aLogLevel) {
		fLogLevel = aLogLevel;
	}
	
	public void setLogOutput(LargeDataItem aLogOutput) {
		fLogOutput = aLogOutput;
	}

}
