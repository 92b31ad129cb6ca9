/*
 * Holds a task's settings and outcome metadata as plain fields that are read and replaced through
 * getters and setters: output argument count, output capture flag, retry limit, earlier failed
 * attempts, error details, worker, job ID, log level and function name. It carries the same small
 * fields as TaskInfo but none of TaskInfo's LargeDataItem fields for input, function, output,
 * command window output or log. The full constructor rebuilds a record from stored values. The
 * short constructor starts a new task with no error details, worker or job ID set.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.util.Vector;

import net.jini.id.Uuid;

public class TaskInfoSmallItems extends WorkUnitInfo {
	
	private int fNumOutArgs;
	private boolean fCaptureCommandWindowOutput;
	private byte[] fErrorStruct;
	private String fErrorMessage;
	private String fErrorIdentifier;
	/**
	 * The initial values of 1 retry and log level 0 survive only through the no-argument
	 * constructor, because the other two constructors overwrite both.
	 */
	private int fMaximumNumberOfRetries = 1;
	private Vector<TaskInfo> fFailedAttemptInformation = new Vector<TaskInfo>();
	private Worker fWorker;
    private Uuid fJobID;
	private int fLogLevel = 0;
    private String fMLFunctionName;
	
	public TaskInfoSmallItems() {
		super();
	}

	public TaskInfoSmallItems(long aTimeout, long aNum, int aState,
			long aCreateTime, long aStartTime, long aFinishTime,
			long aRunningDuration, boolean aCaptureCommandWindowOutput,
			int aMaximumNumberOfRetries, Vector<TaskInfo> aFailedAttemptInformation,
			int aNumOutArgs, byte[] anErrorStruct, String aErrorMessage,
			String aErrorIdentifier, Worker aWorker, String aFunctionName,
			Uuid aJobID, int aLogLevel, ListenerInfo[] anExpectedListeners) {
		super(aTimeout, aNum, aState, aCreateTime, aStartTime, aFinishTime, aRunningDuration, anExpectedListeners);
		fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
		fNumOutArgs = aNumOutArgs;
		fErrorStruct = anErrorStruct;
		fErrorMessage = aErrorMessage;
		fErrorIdentifier = aErrorIdentifier;
		fMaximumNumberOfRetries = aMaximumNumberOfRetries;
		// Copies the vector, so later adds or removes on the caller's vector do not change this
		// record; the TaskInfo elements themselves are still shared. A null vector makes this
		// constructor throw NullPointerException.
		fFailedAttemptInformation = new Vector<TaskInfo>(aFailedAttemptInformation); // CLONE
		fWorker = aWorker;
		fMLFunctionName = aFunctionName;
		fJobID = aJobID;
		fLogLevel = aLogLevel;
	}
	
	public TaskInfoSmallItems(long aTimeout, boolean aCaptureCommandWindowOutput,
			int aMaximumNumberOfRetries, int aNumOutArgs, String aFunctionName, 
			int aLogLevel, ListenerInfo[] anExpectedListeners) {
		super(aTimeout, anExpectedListeners);
		fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
		fMaximumNumberOfRetries = aMaximumNumberOfRetries;
		// Replaces the field initializer's vector with another empty one, while the error fields,
		// worker and job ID stay null.
		fFailedAttemptInformation = new Vector<TaskInfo>();
		fNumOutArgs = aNumOutArgs;
		fMLFunctionName = aFunctionName;
		fLogLevel = aLogLevel;
	}

	public boolean isCaptureCommandWindowOutput() {
		return fCaptureCommandWindowOutput;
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

	public int getMaximumNumberOfRetries() {
		return fMaximumNumberOfRetries;
	}

	/**
	 * Returns the held vector itself, not a copy, so changes the caller makes to it show up in
	 * this object.
	 */
	public Vector<TaskInfo> getFailedAttemptInformation() {
		return fFailedAttemptInformation;
	}
	
	public String getMLFunctionName() {
		return fMLFunctionName;
	}

	public int getNumOutArgs() {
		return fNumOutArgs;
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
	
	public void setMLFunctionName(String aFunctionName) {
		fMLFunctionName = aFunctionName;
	}
	
	public void setCaptureCommandWindowOutput(boolean aCaptureOutput) {
		fCaptureCommandWindowOutput = aCaptureOutput;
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
		// Stores the given vector as is, unlike the full constructor, which copies it.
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
}
