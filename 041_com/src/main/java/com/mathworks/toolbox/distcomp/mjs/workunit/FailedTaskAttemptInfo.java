package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

/**
 * Class to back up information about failed task attempts
 */
public final class FailedTaskAttemptInfo {

    /**
     * The time at which this attempt was started.
     */
    private final long fStartTime;

    /**
     * A stored work unit of the command window output for this attempt.
     */
    private final WorkUnitData fCommandWindowOutput;
    
    /**
     * A byte array representation of the error struct (if available) for this
     * attempt.
     */
    private final byte[] fErrorStruct;

    /**
     * The error message (if available) for this attempt.
     */
    private final String fErrorMessage;

    /**
     * The error identifier (if available) for this attempt.
     */
    private final String fErrorIdentifier;

    /**
     * The properties of the worker that this attempt was run against.
     */
    private final WorkerProperties fWorkerProperties;

    /**
     * Create a new FailedTaskAttemptInfo with the supplied details.
     * 
     * @param startTime
     *            the start time of the attempt
     * @param commandWindowOutput
     *            the command window output of the attempt
     * @param errorStruct
     *            the struct snapshot of the failure, if available
     * @param errorMessage
     *            the error message
     * @param errorIdentifier
     *            the error identifier
     * @param workerProperties
     *            the properties of the worker
     */
    FailedTaskAttemptInfo(final long startTime,
                          final WorkUnitData commandWindowOutput,
                          final byte[] errorStruct,
                          final String errorMessage,
                          final String errorIdentifier,
                          final WorkerProperties workerProperties) {
        // No argument is checked. Nulls are stored and later returned as given.
        fStartTime = startTime;
        fCommandWindowOutput = commandWindowOutput;
        // The byte array is kept by reference, so changes the caller makes to it afterwards show
        // through this object despite the final field.
        fErrorStruct = errorStruct;
        fErrorMessage = errorMessage;
        fErrorIdentifier = errorIdentifier;
        fWorkerProperties = workerProperties;
    }

    /**
     * @return fStartTime
     */
    public long getStartTime() {
        return fStartTime;
    }

    /**
     * @return fCommandWindowOutput
     */
    public WorkUnitData getCommandWindowOutput() {
        return fCommandWindowOutput;
    }
   
    /**
     * @return fErrorStruct
     */
    public byte[] getErrorStruct() {
        // Returns the stored array itself, so a caller that writes to it changes this record for
        // every other holder.
        return fErrorStruct;
    }

    /**
     * @return fErrorMessage
     */
    public String getErrorMessage() {
        return fErrorMessage;
    }

    /**
     * @return fErrorIdentifier
     */
    public String getErrorIdentifier() {
        return fErrorIdentifier;
    }
    
    /**
     * @return fWorkerProperties
     */
    public WorkerProperties getWorkerProperties() {
        // Returns the stored WorkerProperties reference, which may be null if null was passed in.
        return fWorkerProperties;
    }
}
