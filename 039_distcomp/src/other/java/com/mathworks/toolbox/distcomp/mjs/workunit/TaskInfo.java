package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import net.jini.id.Uuid;

/**
 *  This class contains all the information that can be updated on a task.
 *  It is a subset of the properties in the Task class.
 */
public class TaskInfo extends WorkUnitInfo {

    /**
     * Serialized TaskInfo streams are accepted only while this value matches the one used when
     * writing them.
     */
    private static final long serialVersionUID = -7567995857320874645L;

    //
    //  Task-specific information.
    //  Inputs:
    //

    // Note that this value is not passed via a LargeData, but just as a boolean
    private boolean fCaptureCommandWindowOutput;

    //  Outputs:
    private int      fNumOutArgs;
    /**
     * Both byte arrays are copied on every constructor, setter and getter, so neither callers nor
     * holders of returned arrays share storage with this object.
     */
    private byte[]   fErrorStruct;
    private String   fErrorMessage;
    private String   fErrorIdentifier;
    private byte[]   fWarnings;

    // Number of retries that the broker will provide for this task,
    // in case this worker goes down, or recycles the session, while
    // processing it.
    private int      fMaximumNumberOfRetries = 1;

    // Information about previously failed attempts to run this task
    // on a failed-over worker.
    private List<TaskInfo> fFailedAttemptInformation = new Vector<TaskInfo>();

    private Worker   fWorker;

    private Uuid fJobID;

    private int      fLogLevel = 0;

    //
    //  Input references:
    //
    private String     fMLFunctionName;
    /**
     * LargeData fields hold the caller's references directly; they are never copied.
     */
    private LargeData  fInputData;
    private LargeData  fMLFunction;
    // Output reference
    private LargeData  fOutputData;
    private LargeData  fCommandWindowOutput;

    // Log output data
    private LargeData  fLogOutput;

    /**
     * Leaves fMaximumNumberOfRetries at 1, fLogLevel at 0 and the failed-attempt list empty; every
     * other field is null, 0 or false.
     */
    public TaskInfo() {
        super();
    }

    /**
     * Constructor containing all the task information, including the
     * transferable data and the failed attempt information.
     */
    public TaskInfo(final String name, final long id, final long createEpoch,
            final int priority,
            final long startEpoch,
            final long finishEpoch, final long updateEpoch, final long expiryEpoch, final boolean captureCommandWindowOutput,
            final int maximumNumberOfRetries,
            final Vector<TaskInfo> failedAttemptInformation,
            final int numOutArgs, final LargeData commandWindowOutput,
            byte[] errorStruct, final String errorMessage, final String errorIdentifier,
            byte[] warnings, final Worker worker, final String MLFunctionName,
            final LargeData inData, final LargeData MLFunction, final LargeData outData,
            final Uuid jobID, final int logLevel, final LargeData logOutput,
            final ListenerInfo[] listenerInfos) {
        super(name, id, createEpoch, priority, startEpoch, finishEpoch,
                updateEpoch, expiryEpoch, listenerInfos);
        this.fCaptureCommandWindowOutput = captureCommandWindowOutput;
        this.fNumOutArgs = numOutArgs;
        this.fCommandWindowOutput = commandWindowOutput;
        this.fErrorStruct = (errorStruct == null ? null : Arrays.copyOf(errorStruct, errorStruct.length));
        this.fErrorMessage = errorMessage;
        this.fErrorIdentifier = errorIdentifier;
        this.fWarnings = (warnings == null ? null : Arrays.copyOf(warnings, warnings.length));
        this.fMaximumNumberOfRetries = maximumNumberOfRetries;
        // Copies the supplied vector, so later changes by the caller are not seen here; a null
        // argument throws NullPointerException.
        this.fFailedAttemptInformation = new Vector<TaskInfo>(failedAttemptInformation);
        this.fWorker               = worker;
        this.fInputData            = inData;
        this.fMLFunctionName       = MLFunctionName;
        this.fMLFunction           = MLFunction;
        this.fOutputData           = outData;
        this.fJobID                = jobID;
        this.fLogLevel             = logLevel;
        this.fLogOutput            = logOutput;
    }

    /**
     * Minimal information, with LargeData and other potentially-large transient
     * data stripped out.
     * @param id
     * @param errorStruct
     * @param errorMessage
     * @param errorIdentifier
     * @param warnings
     * @param worker
     */
    public TaskInfo(final long id, final byte[] errorStruct, final String errorMessage,
            final String errorIdentifier, final byte[] warnings, final Worker worker) {
        // Only the error data and the worker are set. The retries stay at 1, the failed-attempt
        // list stays empty, and the job ID and all LargeData fields remain null.
        super(id);
        this.fErrorStruct = errorStruct == null ? null : Arrays.copyOf(errorStruct, errorStruct.length);
        this.fErrorMessage = errorMessage;
        this.fErrorIdentifier = errorIdentifier;
        this.fWarnings = (warnings == null ? null : Arrays.copyOf(warnings, warnings.length));
        this.fWorker = worker;
    }

    /**
     * Constructor for most of the general task, containing all the information
     * but the transient transferable data, such as output, log, and various
     * submitted files.
     * @param name
     * @param id
     * @param createEpoch
     * @param priority
     * @param startEpoch
     * @param finishEpoch
     * @param updateEpoch
     * @param expiryEpoch
     * @param captureCommandWindowOutput
     * @param maximumNumberOfRetries
     * @param numOutArgs
     * @param errorStruct
     * @param errorMessage
     * @param errorIdentifier
     * @param warnings
     * @param worker
     * @param MLFunctionName
     * @param jobID
     * @param logLevel
     * @param listenerInfos
     */
    public TaskInfo(final String name, final long id, final long createEpoch,
            final int priority, final long startEpoch, final long finishEpoch,
            final long updateEpoch, final long expiryEpoch,
            final boolean captureCommandWindowOutput, final int maximumNumberOfRetries,
            final int numOutArgs, final byte[] errorStruct, final String errorMessage,
            final String errorIdentifier, final byte[] warnings, final Worker worker,
            final String MLFunctionName,
            final Uuid jobID, final int logLevel, final ListenerInfo[] listenerInfos) {
        // The failed-attempt list keeps its empty initial value, and every LargeData field,
        // including output, log and command window output, remains null.
        super(name, id, createEpoch, priority, startEpoch, finishEpoch, updateEpoch,
                expiryEpoch, listenerInfos);
        this.fCaptureCommandWindowOutput = captureCommandWindowOutput;
        this.fNumOutArgs = numOutArgs;
        this.fErrorStruct = (errorStruct == null ? null : Arrays.copyOf(errorStruct, errorStruct.length));
        this.fErrorMessage = errorMessage;
        this.fErrorIdentifier = errorIdentifier;
        this.fWarnings = (warnings == null ? null : Arrays.copyOf(warnings, warnings.length));
        this.fMaximumNumberOfRetries = maximumNumberOfRetries;
        this.fWorker               = worker;
        this.fMLFunctionName       = MLFunctionName;
        this.fJobID                = jobID;
        this.fLogLevel             = logLevel;
    }

    /**
     * Constructor for most of the general task, that contains all DataHandles
     * to transient transferable data, but none of the transfered data itself.
     * @param name
     * @param id
     * @param captureCommandWindowOutput
     * @param maximumNumberOfRetries
     * @param numOutArgs
     * @param inData
     * @param MLFunction
     * @param MLFunctionName
     * @param logLevel
     * @param listenerInfos
     */
    public TaskInfo(final String name, final long id, final boolean captureCommandWindowOutput,
            final int maximumNumberOfRetries,
            final int numOutArgs, final LargeData inData, final LargeData MLFunction,
            final String MLFunctionName, final int logLevel, final ListenerInfo[] listenerInfos) {
        // Job ID, worker, error fields, output data, log output and command window output all stay
        // null here.
        super(name, id, listenerInfos);
        // The task information
        this.fCaptureCommandWindowOutput = captureCommandWindowOutput;
        this.fMaximumNumberOfRetries = maximumNumberOfRetries;
        this.fFailedAttemptInformation = new Vector<TaskInfo>();
        this.fNumOutArgs           = numOutArgs;
        this.fInputData            = inData;
        this.fMLFunction           = MLFunction;
        this.fMLFunctionName       = MLFunctionName;
        this.fLogLevel             = logLevel;
    }
    
    /**
     * Constructor for the general task without any DataHandles to
     * transferable data.
     * 
     * @param name
     * @param id
     * @param captureCommandWindowOutput
     * @param maximumNumberOfRetries
     * @param numOutArgs
     * @param MLFunctionName
     * @param logLevel
     * @param listenerInfos
     */
    public TaskInfo(final String name, final long id, final boolean captureCommandWindowOutput,
                    final int maximumNumberOfRetries,
                    final int numOutArgs,
                    final String MLFunctionName, final int logLevel, final ListenerInfo[] listenerInfos) {
        // No LargeData handles are set here; input, function, output, log and command window
        // output all stay null.
        super(name, id, listenerInfos);
        // The task information
        this.fCaptureCommandWindowOutput = captureCommandWindowOutput;
        this.fMaximumNumberOfRetries = maximumNumberOfRetries;
        this.fFailedAttemptInformation = new Vector<TaskInfo>();
        this.fNumOutArgs           = numOutArgs;
        this.fMLFunctionName       = MLFunctionName;
        this.fLogLevel             = logLevel;
    }

    //
    //  Getter methods :
    //

    public boolean isCaptureCommandWindowOutput() {
        return fCaptureCommandWindowOutput;
    }

    /**
     * LargeData getters return the stored reference itself, not a copy.
     */
    public LargeData getCommandWindowOutput() {
        return fCommandWindowOutput;
    }

    public byte[] getErrorStruct() {
        // Returns a fresh copy, so writing into the result leaves this TaskInfo unchanged; null
        // stays null.
        return fErrorStruct == null ? null : Arrays.copyOf(fErrorStruct, fErrorStruct.length);
    }

    public String getErrorIdentifier() {
        return fErrorIdentifier;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }

    public byte[] getWarnings() {
        return fWarnings == null ? null : Arrays.copyOf(fWarnings, fWarnings.length);
    }

    public LargeData getInputData() {
        return fInputData;
    }

    public int getMaximumNumberOfRetries() {
        return fMaximumNumberOfRetries;
    }

    /**
     * Returns a snapshot; adding to or removing from it does not change this TaskInfo.
     */
    public List<TaskInfo> getFailedAttemptInformation() {
        return new ArrayList<TaskInfo>(fFailedAttemptInformation);
    }

    public String getMLFunctionName() {
        return fMLFunctionName;
    }

    public LargeData getMLFunction() {
        return fMLFunction;
    }

    public int getNumOutArgs() {
        return fNumOutArgs;
    }

    public LargeData getOutputData() {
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

    public LargeData getLogOutput() {
        return fLogOutput;
    }

    //
    //  Setter methods:
    //

    public void setInputData( final LargeData inputData)  {
        this.fInputData = inputData;
    }

    public void setMLFunctionName( final String MLFunctionName) {
        this.fMLFunctionName = MLFunctionName;
    }

    public void setMLFunction( final LargeData MLFunction) {
        this.fMLFunction = MLFunction;
    }

    public void setOutputData( final LargeData outputData) {
        this.fOutputData = outputData;
    }

    public void setCaptureCommandWindowOutput( final boolean captureCommandWindowOutput) {
        this.fCaptureCommandWindowOutput = captureCommandWindowOutput;
    }

    public void setCommandWindowOutput( final LargeData commandWindowOutput) {
        this.fCommandWindowOutput = commandWindowOutput;
    }

    public void setErrorIdentifier( final String errorIdentifier) {
        this.fErrorIdentifier = errorIdentifier;
    }

    public void setErrorMessage( final String errorMessage) {
        this.fErrorMessage = errorMessage;
    }

    public void setErrorStruct( final byte[] errorStruct) {
        this.fErrorStruct = errorStruct == null ? null : Arrays.copyOf(errorStruct, errorStruct.length);
    }

    public void setWarnings( final byte[] warnings) {
        this.fWarnings = (warnings == null ? null : Arrays.copyOf(warnings, warnings.length));
    }

    public void setJobID( final Uuid jobID) {
        this.fJobID = jobID;
    }

    public void setMaximumNumberOfRetries( final int maximumNumberOfRetries) {
        this.fMaximumNumberOfRetries = maximumNumberOfRetries;
    }

    public void setFailedAttemptInformation( final List<TaskInfo> failedAttemptInformation) {
        // Stores a copy, as an ArrayList rather than a Vector; a null list throws
        // NullPointerException.
        this.fFailedAttemptInformation = new ArrayList<TaskInfo>(failedAttemptInformation);
    }
    
    public void setNumOutArgs( final int numOutArgs) {
        this.fNumOutArgs = numOutArgs;
    }

    public void setWorker( final Worker worker) {
        this.fWorker = worker;
    }

    public void setLogLevel( final int logLevel) {
        this.fLogLevel = logLevel;
    }

    public void setLogOutput( final LargeData logOutput) {
        this.fLogOutput = logOutput;
    }

}
