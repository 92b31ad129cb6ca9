package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.util.List;
import java.util.Vector;

import net.jini.id.Uuid;

/**
 * Holder structure for the state of a task
 */
public class TaskInfo extends WorkUnitInfo  {

    /** Number of out arguments */
    private int fNumOutArgs;

    /** Field indicating whether command window output should be captured */
    private boolean fCaptureCommandWindowOutput;

    /** The struct describing the error thrown */
    private byte[] fErrorStruct;

    /** The error message */
    private String fErrorMessage;

    /** The error identifier */
    private String fErrorIdentifier;

    /** Data to start the task */
    private LargeData fInputData;

    /** The maximum number of times the task can retry*/
    private int fMaximumNumberOfRetries = 1;

    /** List of failed attempt TasksInfos resulting from this task being retried */
    private List<TaskInfo> fFailedAttemptInformation = new Vector<TaskInfo>();

    /** The worker running this task */
    private Worker fWorker;

    /** Job ID of the job this task is part of */
    private Uuid fJobID;

    /** The logging level for this task */
    private int fLogLevel = 0;

    /** The name of the M function that this task references */
    private String fMLFunctionName;

    /** The M function that this task references */
    private LargeData fMLFunction;

    /** Data from the output of the evaluation */
    private LargeData fOutputData;

    /** The data in the task's CommandWindow/StandardOutput */
    private LargeData fCommandWindowOutput;

    /** The log output */
    private LargeData fLogOutput;

    /**
     * Convenience constructor for a task with all possible values
     *
     * @param aName
     * @param aTimeout
     * @param aNum
     * @param aState
     * @param aCreateTime
     * @param aStartTime
     * @param aFinishTime
     * @param aRunningDuration
     * @param aCaptureCommandWindowOutput
     * @param aMaximumNumberOfRetries
     * @param aFailedInformation
     * @param aNumOutArgs
     * @param aCommandWindowOutput
     * @param aErrorStruct
     * @param aErrorMessage
     * @param aErrorIdentifier
     * @param aWorker
     * @param aMLFunctionName
     * @param aInputData
     * @param aMLFunction
     * @param aOutputData
     * @param aJobID
     * @param aLogLevel
     * @param aLogOutput
     * @param aListeners
     */
    public TaskInfo(final String aName,
                    final long aTimeout,
                    final long aNum,
                    final int aState,
                    final long aCreateTime,
                    final long aStartTime,
                    final long aFinishTime,
                    final long aRunningDuration,
                    final boolean aCaptureCommandWindowOutput,
                    final int aMaximumNumberOfRetries,
                    final Vector<TaskInfo> aFailedInformation,
                    final int aNumOutArgs,
                    final LargeData aCommandWindowOutput,
                    final byte[] aErrorStruct,
                    final String aErrorMessage,
                    final String aErrorIdentifier,
                    final Worker aWorker,
                    final String aMLFunctionName,
                    final LargeData aInputData,
                    final LargeData aMLFunction,
                    final LargeData aOutputData,
                    final Uuid aJobID,
                    final int aLogLevel,
                    final LargeData aLogOutput,
                    final ListenerInfo[] aListeners) {
        super(aName, aTimeout, aNum, aState, aCreateTime, aStartTime,
              aFinishTime, aRunningDuration, aListeners);
        fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
        fNumOutArgs = aNumOutArgs;
        fCommandWindowOutput = aCommandWindowOutput;
        fErrorStruct = aErrorStruct;
        fErrorMessage = aErrorMessage;
        fErrorIdentifier = aErrorIdentifier;
        fMaximumNumberOfRetries = aMaximumNumberOfRetries;
        fFailedAttemptInformation = new Vector<TaskInfo>(aFailedInformation);
        fWorker = aWorker;
        fInputData = aInputData;
        fMLFunctionName = aMLFunctionName;
        fMLFunction = aMLFunction;
        fOutputData = aOutputData;
        fJobID = aJobID;
        fLogLevel = aLogLevel;
        fLogOutput = aLogOutput;
    }

    /**
     * Convenience constructor for the number and error details of a task
     *
     * @param aNum
     * @param aErrorStruct
     * @param aErrorMessage
     * @param aErrorIdentifier
     * @param aWorker
     */
    public TaskInfo(final long aNum,
                    final byte[] aErrorStruct,
                    final String aErrorMessage,
                    final String aErrorIdentifier,
                    final Worker aWorker) {
        super(aNum);
        fErrorStruct = aErrorStruct;
        fErrorMessage = aErrorMessage;
        fErrorIdentifier = aErrorIdentifier;
        fWorker = aWorker;
    }

    /**
     * Convenience constructor without the large data items.
     *
     * @param aName
     * @param aTimeout
     * @param aNum
     * @param aState
     * @param aCreateTime
     * @param aStartTime
     * @param aFinishTime
     * @param aRunningDuration
     * @param aCaptureCommandWindowOutput
     * @param aMaximumNumberOfRetries
     * @param aNumOutArgs
     * @param aErrorStruct
     * @param aErrorMessage
     * @param aErrorIdentifier
     * @param aWorker
     * @param aMLFunctionName
     * @param aJobID
     * @param aLogLevel
     * @param aListeners
     */
    public TaskInfo(final String aName,
                    final long aTimeout,
                    final long aNum,
                    final int aState,
                    final long aCreateTime,
                    final long aStartTime,
                    final long aFinishTime,
                    final long aRunningDuration,
                    final boolean aCaptureCommandWindowOutput,
                    final int aMaximumNumberOfRetries,
                    final int aNumOutArgs,
                    final byte[] aErrorStruct,
                    final String aErrorMessage,
                    final String aErrorIdentifier,
                    final Worker aWorker,
                    final String aMLFunctionName,
                    final Uuid   aJobID,
                    final int aLogLevel,
                    final ListenerInfo[] aListeners) {
        super(aName, aTimeout, aNum, aState, aCreateTime,
              aStartTime, aFinishTime, aRunningDuration, aListeners);
        fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
        fNumOutArgs = aNumOutArgs;
        fErrorStruct = aErrorStruct;
        fErrorMessage = aErrorMessage;
        fErrorIdentifier = aErrorIdentifier;
        fMaximumNumberOfRetries = aMaximumNumberOfRetries;
        fWorker = aWorker;
        fMLFunctionName = aMLFunctionName;
        fJobID = aJobID;
        fLogLevel = aLogLevel;
    }

    /**
     * Intermediate constructor
     *
     * @param aName
     * @param aTimeout
     * @param aCaptureCommandWindowOutput
     * @param aMaximumNumberOfRetries
     * @param aNumOutArgs
     * @param aInputData
     * @param aMLFunction
     * @param aMLFunctionName
     * @param aLogLevel
     * @param aListeners
     */
    public TaskInfo(final String aName,
                    final long aTimeout,
                    final boolean aCaptureCommandWindowOutput,
                    final int aMaximumNumberOfRetries,
                    final int aNumOutArgs,
                    final LargeData aInputData,
                    final LargeData aMLFunction,
                    final String aMLFunctionName,
                    final int aLogLevel,
                    final ListenerInfo[] aListeners) {
        super(aName, aTimeout, aListeners);
        fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
        fMaximumNumberOfRetries = aMaximumNumberOfRetries;
        fFailedAttemptInformation = new Vector<TaskInfo>();
        fNumOutArgs = aNumOutArgs;
        fInputData = aInputData;
        fMLFunction = aMLFunction;
        fMLFunctionName = aMLFunctionName;
        fLogLevel = aLogLevel;
    }

    /**
     * Intermediate constructor
     *
     * @param aName
     * @param aTimeout
     * @param aCaptureCommandWindowOutput
     * @param aMaximumNumberOfRetries
     * @param aNumOutArgs
     * @param aMLFunctionName
     * @param aLogLevel
     * @param aListeners
     */
    public TaskInfo(final String aName,
                    final long aTimeout,
                    final boolean aCaptureCommandWindowOutput,
                    final int aMaximumNumberOfRetries,
                    final int aNumOutArgs,
                    final String aMLFunctionName,
                    final int aLogLevel,
                    final ListenerInfo[] aListeners) {
        super(aName, aTimeout, aListeners);
        fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
        fMaximumNumberOfRetries = aMaximumNumberOfRetries;
        fFailedAttemptInformation = new Vector<TaskInfo>();
        fNumOutArgs = aNumOutArgs;
        fMLFunctionName = aMLFunctionName;
        fLogLevel = aLogLevel;
    }
    
    /**
     * Default constructor
     */
    public  TaskInfo()  { }

    public boolean isCaptureCommandWindowOutput() {
        return fCaptureCommandWindowOutput;
    }

    /**
     * Get the data the task stored in its CommandWindow/StandardOutput
     *
     * @return the data in the output stream
     */
    public LargeData getCommandWindowOutput() {
        return fCommandWindowOutput;
    }

    /**
     * Get the struct that represents the error thrown
     *
     * @return the struct for the error
     */
    public byte[] getErrorStruct() {
        return fErrorStruct;
    }

    /**
     * Get the error ID thrown
     *
     * @return the id for the error
     */
    public String getErrorIdentifier() {
        return fErrorIdentifier;
    }

    /**
     * Get the error message thrown
     *
     * @return the message for the error
     */
    public String getErrorMessage() {
        return fErrorMessage;
    }

    /**
     * Get the input data the task uses
     *
     * @return the data needed to start evaluation
     */
    public LargeData getInputData() {
        return fInputData;
    }

    /**
     * Get the maximum number of retries for the task
     *
     * @return maximum number of retries
     */
    public int getMaximumNumberOfRetries() {
        return fMaximumNumberOfRetries;
    }

    /**
     * Get information about all execution attempts for this task.
     *
     * @return Task Info for the previous attempts for this task
     */
    public List<TaskInfo> getFailedAttemptInformation() {
        return fFailedAttemptInformation;
    }

    /**
     * Get the name of the M function the task references
     *
     * @return name of the M function referenced
     */
    public String getMLFunctionName() {
        return fMLFunctionName;
    }

    /**
     * Get the M function the task references
     *
     * @return references an M file
     */
    public LargeData getMLFunction() {
        return fMLFunction;
    }

    /**
     * Get the number of expected evaluation out arguments
     *
     * @return number of out args
     */
    public int getNumOutArgs() {
        return fNumOutArgs;
    }

    /**
     * Get the return from the evaluation
     *
     * @return the data from the output
     */
    public LargeData getOutputData() {
        return fOutputData;
    }

    /**
     * Get the worker running this task
     *
     * @return the reference to the worker
     */
    public Worker getWorker() {
        return fWorker;
    }

    /**
     * Get the job this task belongs to
     *
     * @return the job the task belongs to
     */
    public Uuid getJob() {
        return fJobID;
    }

    /**
     * Get the LogLevel this task will run at
     *
     * @return the logging level
     */
    public int getLogLevel() {
        return fLogLevel;
    }

    /**
     * Get the data in the task log
     *
     * @return the data from the task log
     */
    public LargeData getLogOutput() {
        return fLogOutput;
    }

    /**
     * Set the data a task uses to start evaluating
     *
     * @param aInputData the input large data
     */
    public void setInputData(final LargeData aInputData) {
        this.fInputData = aInputData;
    }

    /**
     * Set the name of the M function the task references.
     *
     * @param aMLFunctionName M file name referenced
     */
    public void setMLFunctionName(final String aMLFunctionName) {
        fMLFunctionName = aMLFunctionName;
    }

    /**
     * Set the M function used in this workunit
     *
     * @param aMLFunction the function used
     */
    public void setMLFunction(final LargeData aMLFunction) {
        fMLFunction = aMLFunction;
    }

    /**
     * Set the data returned from the evaluation
     *
     * @param aOutputData the data from the output
     */
    public void setOutputData(final LargeData aOutputData) {
        this.fOutputData = aOutputData;
    }

    /**
     * Set if this task should capture the output from its CommandWindow
     *
     * @param aCaptureCommandWindowOutput if the CWO should be returned
     */
    public void setCaptureCommandWindowOutput(final boolean aCaptureCommandWindowOutput) {
        this.fCaptureCommandWindowOutput = aCaptureCommandWindowOutput;
    }

    /**
     * Set the stored output from the CommandWindow
     *
     * @param aCommandWindowOutput the CWO
     */
    public void setCommandWindowOutput(final LargeData aCommandWindowOutput) {
        this.fCommandWindowOutput = aCommandWindowOutput;
    }

    /**
     * Set the error identifier for the task
     *
     * @param aErrorIdentifier the identifier for the error reported
     */
    public void setErrorIdentifier(final String aErrorIdentifier) {
        this.fErrorIdentifier = aErrorIdentifier;
    }

    /**
     * Set the error message
     *
     * @param aErrorMessage the error message reported
     */
    public void setErrorMessage(final String aErrorMessage) {
        this.fErrorMessage = aErrorMessage;
    }

    /**
     * Set the error struct to the tasks
     *
     * @param aErrorStruct the struct for the error
     */
    public void setErrorStruct(final byte[] aErrorStruct) {
        this.fErrorStruct = aErrorStruct;
    }

    /**
     * Set the ID of the parent job of this task
     *
     * @param aJobID Set the parent job of this task
     */
    public void setJobID(final Uuid aJobID) {
        this.fJobID = aJobID;
    }

    /**
     * Set the maximum number of retries allowed for this task
     *
     * @param aNumberOfRetries the number of allowed retries
     */
    public void setMaximumNumberOfRetries(final int aNumberOfRetries) {
        this.fMaximumNumberOfRetries = aNumberOfRetries;
    }

    /**
     * Set the list containing the TaskInfo's for failed attempts, as they
     * were running at time of task failure.
     *
     * @param aFailedInformation the previous failed attempts for this task
     */
    public void setFailedAttemptInformation(final List<TaskInfo> aFailedInformation) {
        this.fFailedAttemptInformation = aFailedInformation;
    }
    
    /**
     * Set the number of expected output arguments
     *
     * @param aNumOutArgs the number of out arguments
     */
    public void setNumOutArgs(final int aNumOutArgs) {
        this.fNumOutArgs = aNumOutArgs;
    }

    /**
     * Set the worker running the task
     *
     * @param aWorker the worker running the task
     */
    public void setWorker(final Worker aWorker) {
        this.fWorker = aWorker;
    }

    /**
     * Set the level of logging this task uses while running
     *
     * @param aLogLevel the logging level to use
     */
    public void setLogLevel(final int aLogLevel) {
        fLogLevel = aLogLevel;
    }

    /**
     * Set the data in the log output of a task
     *
     * @param aLogOutput the log output data
     */
    public void setLogOutput(final LargeData aLogOutput) {
        this.fLogOutput = aLogOutput;
    }

}
