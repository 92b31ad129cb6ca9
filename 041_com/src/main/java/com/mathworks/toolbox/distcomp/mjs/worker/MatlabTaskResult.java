package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.core.task.remote.SerializableResult;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

/**
 * Encapsulates the data returned by executing a MATLAB <code>Task</code>.
 * <p>
 * This class is immutable and <code>Serializable</code>.
 */
public class MatlabTaskResult implements SerializableResult {
    private static final long serialVersionUID = 0;
    /**
     * Shared for every result without an error struct, so getErrorStruct never returns null.
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private final TransferableData fOutputData;
    private final byte[] fErrorStruct;
    private final String fErrorMessage;
    private final String fErrorIdentifier;

    private final TransferableData fWarnings;
    private final TransferableData fCommandWindowOutput;

    public MatlabTaskResult(final TransferableData outputData,
                            final byte[] errorStruct,
                            final String errorMessage,
                            final String errorIdentifier,
                            final TransferableData warnings,
                            final TransferableData commandWindowOutput) {
        fOutputData = outputData;
        // Null becomes the shared empty array. A non-null array is stored as passed, without a
        // copy.
        fErrorStruct = (errorStruct == null) ? EMPTY_BYTE_ARRAY : errorStruct;
        fErrorMessage = errorMessage;
        fErrorIdentifier = errorIdentifier;
        fWarnings = warnings;
        fCommandWindowOutput = commandWindowOutput;
    }

    /**
     * Get the <code>TransferableData</code> for the outputs from the evaluation.
     * <p>
     * Note that it is up to worker implementation class whether or not null or an empty
     * <code>serializableData</code> object is returned.
     *
     * @return the <code>TransferableData</code> representing a Matlab array(s), or null.
     */
    public TransferableData getOutputData() {
        return fOutputData;
    }

    /**
     * Returns the stored array itself, empty rather than null when there was no error struct.
     */
    public byte[] getErrorStruct() {
        return fErrorStruct;
    }

    /**
     * Returns the error message from the evaluation result.
     *
     * @return the error message from the evaluation result.
     */
    public String getErrorMessage() {
        return fErrorMessage;
    }

    /**
     * Returns the error identifier from the evaluation result.
     *
     * @return the error identifier from the evaluation result.
     */
    public String getErrorIdentifier() {
        return fErrorIdentifier;
    }

    /**
     * Not normalised like the error struct, so this and the other TransferableData and String
     * getters may return null.
     */
    public TransferableData getWarnings() {
        return fWarnings;
    }

    public TransferableData getCommandWindowOutput() {
        return fCommandWindowOutput;
    }
}
