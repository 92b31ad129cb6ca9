package com.mathworks.toolbox.shared.bigdata.hadoop;

import org.apache.hadoop.mapreduce.RecordReader;

/**
 * RecordReader implementation used by MATLAB to read a tall array.
 *
 * Simply yields the provided input split.
 */
public abstract class MatlabRecordReader extends RecordReader<Void, MatlabInputSplit> {
    // State:
    private boolean fHasNextBeenCalled = false;

    // Properties:
    private MatlabInputSplit fInputSplit = null;

    protected void setInputSplit(MatlabInputSplit inputSplit) {
        fInputSplit = inputSplit;
        // Ensure the state is reset if this method is called again for an existing instance.
        fHasNextBeenCalled = false;
    }

    @Override
    public void close() {
        fInputSplit = null;
    }

    @Override
    public Void getCurrentKey() {
        return null;
    }

    @Override
    public MatlabInputSplit getCurrentValue() {
        // Null until nextKeyValue has been called once.
        return fHasNextBeenCalled ? fInputSplit : null;
    }

    @Override
    public float getProgress() {
        return fHasNextBeenCalled ? 1.f : 0.f;
    }

    @Override
    public boolean nextKeyValue() {
        final boolean hadNextBeenCalled = fHasNextBeenCalled;
        // The first call keeps the split and returns true; every later call drops the split and
        // returns false.
        fInputSplit = hadNextBeenCalled ? null : fInputSplit;
        fHasNextBeenCalled = true;
        return !hadNextBeenCalled;
    }
}
