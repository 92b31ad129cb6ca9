package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A simple container for the result of a batch of iteration.
 */
public final class BasicMatlabIteratorResult implements Serializable {

    /**
     * A zero-length array has no elements to change, so one instance is shared by every result
     * that has no buffer sizes.
     */
    private static final int[] EMPTY_INT_VECTOR = new int[0];

    /**
     * Create a successful result containing the result of an iterator running on a single MATLAB worker
     * @return a BasicMatlabIteratorResults that reports success and contains the results of iterating. 
     */
    public static BasicMatlabIteratorResult createSuccessResult(int key, Object value, boolean finished, int[] bufferSizes) {
        return new BasicMatlabIteratorResult(key, value, finished, bufferSizes);
    }

    /**
     *
     * @param errorReport The failure report for the iteration
     * @param serializedError The object that encapsulated the error
     * @return  a BasicMatlabIteratorResult that reports failure and the reason
     */
    public static BasicMatlabIteratorResult createFailedResult(String errorReport, Object serializedError) {
        return new BasicMatlabIteratorResult(errorReport, serializedError);
    }

    public int getKey() {
        return fKey;
    }

    public Object getValue() {
        return fValue;
    }

    public boolean isFinished() {
        return fIsFinished;
    }

    /**
     * Returns a copy, so callers cannot change the sizes held by this result.
     */
    public int[] getBufferSizes() { return Arrays.copyOf(fBufferSizes, fBufferSizes.length); }

    /**
     * @return true if the batch failed
     */
    public boolean hasFailed() {
        // Either field alone marks failure. A success result sets both to null, so a failure
        // created with two null arguments also reads as success.
        return fErrorReport != null || fSerializedError != null;
    }

    public String getErrorReport() {
        return fErrorReport;
    }

    public Object getSerializedError() {
        return fSerializedError;
    }

    private BasicMatlabIteratorResult(int key, Object value, boolean isFinished, int[] bufferSizes) {
        fKey = key;
        fValue = value;
        fIsFinished = isFinished;
        if ( bufferSizes == null ) {
            fBufferSizes = EMPTY_INT_VECTOR;
        } else {
            // Copied so that later changes to the caller's array do not reach this result.
            fBufferSizes = Arrays.copyOf(bufferSizes, bufferSizes.length);
        }
        fErrorReport = null;
        fSerializedError = null;
    }

    private BasicMatlabIteratorResult(String errorReport, Object serializedError) {
        fKey = 0;
        fValue = null;
        // A failed result always reports finished, with key 0, no value and no buffer sizes.
        fIsFinished = true;
        fBufferSizes = EMPTY_INT_VECTOR;
        fErrorReport = errorReport;
        fSerializedError = serializedError;
    }

    private final int fKey;
    private final Object fValue;
    private final boolean fIsFinished;
    private final int[] fBufferSizes;
    private final String fErrorReport;
    private final Object fSerializedError;
}
