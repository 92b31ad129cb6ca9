/*
 * Holds one task's settings, large inputs, results and error details, on top of the common
 * work-unit fields kept by WorkUnitInfo. The short constructor describes a task that has not run
 * yet. The long one fills every field, including the history of earlier failed attempts, each
 * recorded as a TaskInfo. The remaining members are plain getters and setters with no checks or
 * copying.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.util.Vector;

import net.jini.id.Uuid;

// Data object holding the properties of a task

public class TaskInfo extends WorkUnitInfo
{
    
	private boolean fCaptureCommandWindowOutput;

    
    private  int fMaximumNumberOfRetries;
	/**
	 * One nested TaskInfo per earlier failed attempt. The short constructor starts it as an empty
	 * Vector, the long one copies it, and the no-arg constructor leaves it null until
	 * setFailedAttemptInformation is called.
	 */
	private Vector<TaskInfo> fFailedAttemptInformation;
    private int fNumOutArgs;
    private LargeDataItem fCommandWindowOutput;
    private byte[] fErrorStruct;
    private String fErrorIdentifier;   
    private String fErrorMessage;
	private Worker fWorker;
	private Uuid fJobID;
    private int fLogLevel;
    /**
     * Set only by the long constructor or setLogOutput; the short constructor leaves it null.
     */
    private LargeDataItem fLogOutput;

    private LargeDataItem fInputData;
    private LargeDataItem fMLFunction;
	private LargeDataItem fOutputData;
    
	/**
	 * Leaves every field at its default: null references, zero ints and a false flag, including a
	 * null failed-attempt list.
	 */
	public TaskInfo() { }

	/**
	 * Result fields, worker, job ID and log output stay null until set. taskCountInfo and the
	 * listeners go to WorkUnitInfo.
	 */
	public TaskInfo(
			long taskCountInfo,
            boolean captureCommandWindowOutput,
            int maximumNumberOfRetries,
            int numOutArgs,
            LargeDataItem inputData,
            LargeDataItem mlFunction,
            int logLevel,
            ListenerInfo[] registeredListeners )
    {
		super(taskCountInfo,registeredListeners);
		fCaptureCommandWindowOutput = captureCommandWindowOutput;
		fMaximumNumberOfRetries = maximumNumberOfRetries;
		fFailedAttemptInformation = new Vector<TaskInfo>();
		fNumOutArgs = numOutArgs;
		fInputData = inputData;
		fMLFunction = mlFunction;
		fLogLevel = logLevel;
	}
	
    public TaskInfo(
            long id,
            long submitTime,
            int state,
            long queuedTime,
            long runningTime,
            long finishedTime,
            boolean captureCommandWindowOutput,
            int maximumNumberOfRetries,
            Vector<TaskInfo> failedAttemptInformation,
            int numOutArgs,
            LargeDataItem commandWindowOutput,
            byte[] errorStruct,
            String errorMessage,
            String errorIdentifier,
            Worker worker,
            LargeDataItem inputData,
            LargeDataItem mlFunction,
            LargeDataItem outputData,        
            Uuid jobID,
            int logLevel,
            LargeDataItem logOutput,
            ListenerInfo[] registeredListeners)
    {
		super( id, submitTime, state, queuedTime, runningTime, finishedTime, registeredListeners );
		fCaptureCommandWindowOutput = captureCommandWindowOutput;
		fNumOutArgs = numOutArgs;
		fCommandWindowOutput=commandWindowOutput;
		fErrorStruct = errorStruct;
		fErrorMessage = errorMessage;
		fErrorIdentifier = errorIdentifier;
		fMaximumNumberOfRetries = maximumNumberOfRetries;
		// Copying into a new Vector keeps later changes to the caller's Vector from reaching this
		// object, though the TaskInfo elements are shared. A null argument throws
		// NullPointerException.
		fFailedAttemptInformation = new Vector<TaskInfo>(failedAttemptInformation);
		fWorker = worker;
		fInputData = inputData;
		fMLFunction = mlFunction;
		fOutputData = outputData;
		fJobID = jobID;
		fLogLevel = logLevel;
		fLogOutput = logOutput;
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
	 * Returns the internal Vector itself, so changes made through it alter this TaskInfo.
	 */
	public Vector<TaskInfo> getFailedAttemptInformation() {
		return fFailedAttemptInformation;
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

    public void setInputData( LargeDataItem data ){
		 fInputData = data;
	 }
	 
	 public void setMLFunction( LargeDataItem data ) {
		 fMLFunction = data;
	 }
	 
	 public void setOutputData( LargeDataItem data ) {
		 fOutputData = data;
	 }

	 public void setCaptureCommandWindowOutput( boolean captureCommandWindowOutput ) {
		 fCaptureCommandWindowOutput = captureCommandWindowOutput;
	 }
	 
	 public void setCommandWindowOutput( LargeDataItem commandWindowOutput ) {
		 fCommandWindowOutput = commandWindowOutput;
	 }
	 
	 public void setErrorIdentifier( String errorIdentifier ) {
		 fErrorIdentifier = errorIdentifier;
	 }
	 
	 public void setErrorMessage( String errorMessage ) {
		 fErrorMessage = errorMessage;
	 }
	 
	 public void setErrorStruct( byte[] errorStruct ) {
		 fErrorStruct = errorStruct;
	 }
	 
	 public void setJobID( Uuid jobID ) {
		 fJobID = jobID;
	 }
	 
	 public void setMaximumNumberOfRetries( int maximumNumberOfRetries ) {
		 fMaximumNumberOfRetries = maximumNumberOfRetries;
	 }
	 
	 /**
	  * Stores the given reference without copying, unlike the long constructor, so the caller and
	  * this object share one Vector.
	  */
	 public void setFailedAttemptInformation( Vector<TaskInfo> failedAttemptInformation ) {
		 fFailedAttemptInformation = failedAttemptInformation;
	 }
	 
	 public void setNumOutArgs( int numOutArgs ) {
		 fNumOutArgs = numOutArgs;
	 }
	 
	 public void setWorker( Worker worker ) {
		 fWorker = worker;
	 }
	 
	 public void setLogLevel( int logLevel ) {
		 fLogLevel = logLevel;
	 }
	 
	 public void setLogOutput( LargeDataItem logOutput ) {
		 fLogOutput = logOutput;
	 }	 
}
