/*
 * Serializable snapshot of one task's settings and results on top of the shared work-unit fields:
 * output-argument count, retry limit, error details, assigned worker, job ID, and large data items
 * for input, function, output, command window output and warnings. Each constructor fills a
 * different subset, and fields it skips keep Java defaults or the field initialisers. The error
 * struct is copied on the way in and out, deprecated warning bytes on the way in, and the
 * failed-attempt list both ways, so callers cannot change this object through those references.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import net.jini.id.Uuid;

/**
 * A struct containing task information.
 * 
 */
public class TaskInfo extends WorkUnitInfo {

    private static final long serialVersionUID = -7567995857320874645L;
    private int fNumOutArgs;
    private boolean fCaptureCommandWindowOutput;
    private byte[] fErrorStruct;
    private String fErrorMessage;
    private String fErrorIdentifier;
    /**
     * The default of 1 survives only in constructors that do not set it: the no-argument one and
     * the one taking an ID, error details and worker.
     */
    private int fMaximumNumberOfRetries = 1;
    /**
     * Starts as an empty Vector; some constructors replace it with a fresh Vector and the setter
     * with an ArrayList copy, so code here must rely only on the List interface.
     */
    private List<TaskInfo> fFailedAttemptInformation = new Vector<TaskInfo>();

    private Worker fWorker;
    private Uuid fJobID;
    private String fMLFunctionName;
    
    private LargeData fInputData;
    private LargeData fMLFunction;
    private LargeData fOutputData;
    private LargeData fCommandWindowOutput;
    private LargeData fWarningsLargeData;
    
    /**
     * Warnings stored in binary form.
     */
    @Deprecated
    private byte[] fWarnings;
    
    
    

    /**
     * Gives input data and function empty byte items so they are non-null, while output, command
     * window output and warnings stay null and no worker or job is set.
     */
    public TaskInfo() {
        fInputData = new ByteArrayItem(new byte[0]);
        fMLFunction = new ByteArrayItem(new byte[0]);
    }

    /**
     * Copies the failed-attempt vector, which must not be null because Vector's copy constructor
     * needs a collection, and the error struct; large data items and the worker are stored by
     * reference.
     */
    public TaskInfo(String name,
                    long id,
                    long createTime,
                    int state,
                    long queuedTime,
                    long startTime,
                    long finishTime,
                    long byteEstimate,
                    boolean isCaptureCommandWindowOutput,
                    int maximumNumberOfRetries,
                    Vector<TaskInfo> fFailedAttemptInformation,
                    int numOutArgs,
                    LargeData commandWindowOutput,
                    byte[] inErrorStruct,
                    String errorMessage,
                    String errorIdentifier,
                    LargeData warnings,
                    Worker worker,
                    String MLFunctionName,
                    LargeData inputData,
                    LargeData MLFunction,
                    LargeData outputData,
                    Uuid jobID,
                    ListenerInfo[] events) {
        super(name, id, createTime, state, queuedTime, startTime, finishTime, byteEstimate, events);
        this.fCaptureCommandWindowOutput = isCaptureCommandWindowOutput;
        this.fNumOutArgs = numOutArgs;
        this.fCommandWindowOutput = commandWindowOutput;
        this.fErrorStruct = inErrorStruct == null ? null : Arrays.copyOf(inErrorStruct, inErrorStruct.length);
        this.fErrorMessage = errorMessage;
        this.fErrorIdentifier = errorIdentifier;
        fWarningsLargeData = warnings;
        fMaximumNumberOfRetries = maximumNumberOfRetries;
        this.fFailedAttemptInformation = new Vector<TaskInfo>(fFailedAttemptInformation);
        fWorker = worker;
        this.fInputData = inputData;
        this.fMLFunctionName = MLFunctionName;
        this.fMLFunction = MLFunction;
        this.fOutputData = outputData;
        this.fJobID = jobID;
    }
    
    
    /**
     * Lighter form that sets no large data items, so all five stay null, and keeps the empty
     * failed-attempt list from the field initialiser.
     */
    public TaskInfo(String name,
                    long id,
                    long createTime,
                    int state,
                    long queuedTime,
                    long startTime,
                    long finishTime,
                    long byteEstimate,
                    boolean isCaptureCommandWindowOutput,
                    int maximumNumberOfRetries,
                    int numOutArgs,
                    byte[] inErrorStruct,
                    String errorMessage,
                    String errorIdentifier,
                    Worker worker,
                    String MLFunctionName,
                    Uuid jobID,
                    ListenerInfo[] events) {
        super(name, id, createTime, state, queuedTime, startTime, finishTime, byteEstimate, events);
        this.fCaptureCommandWindowOutput = isCaptureCommandWindowOutput;
        this.fNumOutArgs = numOutArgs;
        this.fErrorStruct = inErrorStruct == null ? null : Arrays.copyOf(inErrorStruct, inErrorStruct.length);
        this.fErrorMessage = errorMessage;
        this.fErrorIdentifier = errorIdentifier;
        fMaximumNumberOfRetries = maximumNumberOfRetries;
        fWorker = worker;
        this.fMLFunctionName = MLFunctionName;
        this.fJobID = jobID;
    }
    
    /**
     * Sets only the ID, error details and worker; every other task field keeps its default,
     * including the retry limit of 1.
     */
    public TaskInfo(long id,byte[] inErrorStruct,String errorMessage,String errorIdentifier ,  Worker worker) {
        super(id);
        this.fErrorStruct = inErrorStruct == null ? null : Arrays.copyOf(inErrorStruct, inErrorStruct.length);
        this.fErrorMessage = errorMessage;
        this.fErrorIdentifier = errorIdentifier;
        this.fWorker = worker;
    }

    /**
     * Builds settings for a task that has not run: no error, output, worker or job; events come
     * from listener infos here and from a factory in the otherwise identical next constructor.
     */
    public TaskInfo(String pName,
                    long pId,
                    boolean pIsCaptureCommandWindowOutput,
                    int pMaximumNumberOfRetries,
                    int pNumOutArgs,
                    LargeData pInputData,
                    LargeData pMLFunction,
                    String pMLFunctionName,
                    ListenerInfo[] pEvents) {
        super(pName, pId, pEvents);
        this.fCaptureCommandWindowOutput = pIsCaptureCommandWindowOutput;
        this.fMaximumNumberOfRetries = pMaximumNumberOfRetries;
        this.fFailedAttemptInformation = new Vector<TaskInfo>();
        this.fNumOutArgs = pNumOutArgs;
        this.fInputData = pInputData;
        this.fMLFunction = pMLFunction;
        this.fMLFunctionName = pMLFunctionName;
    }

    public TaskInfo(String pName,
                    long pId,
                    boolean pIsCaptureCommandWindowOutput,
                    int pMaximumNumberOfRetries,
                    int pNumOutArgs,
                    LargeData pInputData,
                    LargeData pMLFunction,
                    String pMLFunctionName,
                    DistcompEventListenerFactory factory) {
        super(pName, pId,factory);
        this.fCaptureCommandWindowOutput = pIsCaptureCommandWindowOutput;
        this.fMaximumNumberOfRetries = pMaximumNumberOfRetries;
        this.fFailedAttemptInformation = new Vector<TaskInfo>();
        this.fNumOutArgs = pNumOutArgs;
        this.fInputData = pInputData;
        this.fMLFunction = pMLFunction;
        this.fMLFunctionName = pMLFunctionName;
    }

    /**
     * Same as the listener-info form above but without input data or function, which stay null.
     */
    public TaskInfo(String pName,
                    long pId,
                    boolean pIsCaptureCommandWindowOutput,
                    int pMaximumNumberOfRetries,
                    int pNumOutArgs,
                    String pMLFunctionName,
                    ListenerInfo[] pEvents) {
        super(pName, pId, pEvents);
        this.fCaptureCommandWindowOutput = pIsCaptureCommandWindowOutput;
        this.fMaximumNumberOfRetries = pMaximumNumberOfRetries;
        this.fFailedAttemptInformation = new Vector<TaskInfo>();
        this.fNumOutArgs = pNumOutArgs;
        this.fMLFunctionName = pMLFunctionName;
    }
    
    /**
     * @return a boolean indicating the command window output should be
     *         captured.
     */
    public boolean isCaptureCommandWindowOutput() {
        return this.fCaptureCommandWindowOutput;
    }

    public LargeData getCommandWindowOutput() {
        return this.fCommandWindowOutput;
    }

    /**
     * Returns a copy so callers cannot alter the stored error struct; null stays null.
     */
    public byte[] getErrorStruct() {
        return ( null == this.fErrorStruct ) ? null : Arrays.copyOf( this.fErrorStruct, this.fErrorStruct.length );
    }

    public String getErrorIdentifier() {
        return this.fErrorIdentifier;
    }
    
    public String getErrorMessage() {
        return this.fErrorMessage;
    }
    
    /**
     * Stores a copy in the deprecated byte field, which in this class only feeds
     * getTotalByteEstimate; getWarnings returns the separate large-data warnings instead.
     */
    public void setWarningsBytes( byte[] warningsBytes ){
        fWarnings = ( null == warningsBytes ) ? null : Arrays.copyOf( warningsBytes, warningsBytes.length );
    }

    public LargeData getWarnings() {
        return fWarningsLargeData;
    }

    public LargeData getInputData() {
        return this.fInputData;
    }

    public int getMaximumNumberOfRetries() {
        return this.fMaximumNumberOfRetries;
    }

    /**
     * Returns a new list each call, so adding or removing entries does not affect this object.
     */
    public List<TaskInfo> getFailedAttemptInformation() {
        return new ArrayList<TaskInfo>(this.fFailedAttemptInformation);
    }

    public String getMLFunctionName() {
        return this.fMLFunctionName;
    }

    public LargeData getMLFunction() {
        return this.fMLFunction;
    }

    public int getNumOutArgs() {
        return this.fNumOutArgs;
    }

    public LargeData getOutputData() {
        return this.fOutputData;
    }

    public Worker getWorker() {
        return fWorker;
    }

    public Uuid getJob() {
        return fJobID;
    }


    public void setInputData(LargeData pInputData) {
        this.fInputData = pInputData;
    }


    public void setMLFunction(LargeData pMLFunction) {
        this.fMLFunction = pMLFunction;
    }


    public void setOutputData(LargeData pOutputData) {
        this.fOutputData = pOutputData;
    }

    public void setCommandWindowOutput(LargeData pCommandWindowOutput) {
        this.fCommandWindowOutput = pCommandWindowOutput;
    }

    public void setWarnings(LargeData pWarnings) {
        this.fWarningsLargeData = pWarnings;
    }

    public void setJobID(Uuid pJobID) {
        this.fJobID = pJobID;
    }

    /**
     * Counts only the deprecated warning bytes and the error struct, not the large data items; for
     * example 120 warning bytes and a 40-byte error struct give 160, and both null give 0, each
     * length widened to long first.
     */
    long getTotalByteEstimate() {
        return ((this.fWarnings == null) ? 0L : this.fWarnings.length)
                + ((this.fErrorStruct == null) ? 0L : this.fErrorStruct.length);
    }

    public void setFailedAttemptInformation(
            List<TaskInfo> failedAttemptInformation) {
        // Stores an ArrayList copy, so later changes to the caller's list do not reach this
        // object.
        this.fFailedAttemptInformation = new ArrayList<TaskInfo>(failedAttemptInformation);
    }

    public void setNumOutArgs(int pNumOutArgs) {
        this.fNumOutArgs = pNumOutArgs;
    }
    
    /**
     * Sets the Worker on the task info object.
     * @param worker
     */
    public void setWorker(Worker worker){
        this.fWorker = worker;
    }

}
