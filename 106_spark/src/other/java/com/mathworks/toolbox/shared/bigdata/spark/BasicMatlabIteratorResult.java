/*
 * Carries the outcome of one worker-side create or process call. A success holds the key, the
 * value, the finished flag and the per-input buffer counts; a failure holds an error report and a
 * serialized error. Instances are immutable, and the buffer-count array is copied both on the way
 * in and on the way out.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings("serial")
public final class BasicMatlabIteratorResult implements Serializable
{
    /**
     * Shared by all instances that have no counts; sharing works because getBufferSizes always
     * returns a copy.
     */
    private static final int[] EMPTY_INT_VECTOR = new int[] {};
    private final int fKey;
    private final Object fValue;
    private final boolean fIsFinished;
    private final int[] fBufferSizes;
    private final String fErrorReport;
    private final Object fSerializedError;

    public static BasicMatlabIteratorResult createSuccessResult(int key,
                                                                Object value,
                                                                boolean isFinished,
                                                                int[] bufferSizes)
    {
        return new BasicMatlabIteratorResult(key,value, isFinished, bufferSizes);
    }

    private BasicMatlabIteratorResult(int key,
                                      Object value,
                                      boolean isFinished,
                                      int[] bufferSizes)
    {
        fKey = key;
        fValue = value;
        fIsFinished = isFinished;
        // A null array from the caller is stored as an empty array, so getBufferSizes never
        // returns null.
        if (bufferSizes == null)
        {
            fBufferSizes = EMPTY_INT_VECTOR;
        }
        else
        {
            // The array is copied, so later changes by the caller do not alter this result.
            fBufferSizes = Arrays.copyOf(bufferSizes, bufferSizes.length);
        }
        fErrorReport = null;
        fSerializedError = null;
    }

    public static BasicMatlabIteratorResult createFailedResult(String errorReport,
                                                               Object serializedError)
    {
        return new BasicMatlabIteratorResult(errorReport, serializedError);
    }

    /**
     * A failed result counts as finished, with key 0, a null value and no buffer counts.
     */
    private BasicMatlabIteratorResult(String errorReport,
                                      Object serializedError)
    {
        fKey = 0;
        fValue = null;
        fIsFinished = true;
        fBufferSizes = EMPTY_INT_VECTOR;
        fErrorReport = errorReport;
        fSerializedError = serializedError;
    }

    public int getKey()
    {
        return fKey;
    }

    public Object getValue()
    {
        return fValue;
    }

    public boolean isFinished()
    {
        return fIsFinished;
    }

    public int[] getBufferSizes()
    {
        // Returns a fresh copy on each call, so callers may modify the array freely.
        return Arrays.copyOf(fBufferSizes, fBufferSizes.length);
    }

    public boolean hasFailed()
    {
        // A success result has both error fields null, so it never reports failure.
        return fErrorReport != null || fSerializedError != null;
    }

    public String getErrorReport()
    {
        return fErrorReport;
    }

    public Object getSerializedError()
    {
        return fSerializedError;
    }

}
