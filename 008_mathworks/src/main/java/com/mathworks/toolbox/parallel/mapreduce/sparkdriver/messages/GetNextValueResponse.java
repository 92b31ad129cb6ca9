/*
 * Reply to a next-value request holding completion flags, a partition index, an id, a progress
 * value, a list of newly reported workers and an optional byte buffer payload. The payload field
 * is transient, so Java serialization skips it. It moves out through getByteBuffers and back in
 * through setByteBuffers instead. releaseNextValue and getByteBuffers both clear the field as they
 * return it, so each attached buffer is handed out once.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.WorkerInfo;

import java.util.ArrayList;
import java.util.List;

public final class GetNextValueResponse
        extends SparkIntegDriverResponse
        implements BufferTransferrable {

    private static final long serialVersionUID = 4L;

    private boolean fIsDone = false;

    private boolean fIsPartitionDone = false;

    private int fPartitionIndex = -1;

    private long fId = -1L;

    /**
     * Starts empty rather than null; getNewWorkerInfos returns this list itself, not a copy.
     */
    private List<WorkerInfo> fNewWorkerInfos = new ArrayList<WorkerInfo>();

    private transient ByteBufferHandle fNextValue = null;

    private double fProgress = 0;


    public boolean isDone() {
        return fIsDone;
    }

    public void setDone(final boolean done) {
        fIsDone = done;
    }

    public GetNextValueResponse withDone(final boolean done) {
        setDone(done);
        return this;
    }

    public boolean isPartitionDone() {
        return fIsPartitionDone;
    }

    public void setPartitionDone(final boolean partitionDone) {
        fIsPartitionDone = partitionDone;
    }

    public GetNextValueResponse withPartitionDone(final boolean partitionDone) {
        setPartitionDone(partitionDone);
        return this;
    }

    public int getPartitionIndex() {
        return fPartitionIndex;
    }

    public void setPartitionIndex(final int partitionIndex) {
        fPartitionIndex = partitionIndex;
    }

    public GetNextValueResponse withPartitionIndex(final int partitionIndex) {
        setPartitionIndex(partitionIndex);
        return this;
    }

    public long getId() {
        return fId;
    }

    public void setId(final long id) {
        fId = id;
    }

    public GetNextValueResponse withId(final long id) {
        setId(id);
        return this;
    }

    /**
     * Hands the payload to the caller and clears the field, so a second call returns null.
     */
    public ByteBufferHandle releaseNextValue() {
        final ByteBufferHandle byteBufferHandle = fNextValue;
        fNextValue = null;
        return byteBufferHandle;
    }

    public void attachNextValue(final ByteBufferHandle nextValue) {
        // When assertions are enabled, any earlier payload must have been released first; with
        // assertions off, an earlier buffer is simply overwritten.
        assert fNextValue == null;
        fNextValue = nextValue;
    }

    public GetNextValueResponse withNextValue(final ByteBufferHandle nextValue) {
        attachNextValue(nextValue);
        return this;
    }

    public GetNextValueResponse withNextValue(final byte[] nextValue) {
        // Wraps a byte array in a handle; a null array attaches null.
        return withNextValue(nextValue != null ? ByteBufferHandle.wrap(nextValue) : null);
    }

    public double getProgress() {
        return fProgress;
    }

    public void setProgress(final double progress) {
        fProgress = progress;
    }

    public GetNextValueResponse withProgress(final double progress) {
        setProgress(progress);
        return this;
    }

    public List<WorkerInfo> getNewWorkerInfos() {
        return fNewWorkerInfos;
    }

    public void setNewWorkerInfos(final List<WorkerInfo> newWorkerInfos) {
        // Copies the given list so later changes by the caller do not affect this response; a null
        // list makes the ArrayList constructor throw NullPointerException.
        fNewWorkerInfos = new ArrayList<WorkerInfo>(newWorkerInfos);
    }

    public GetNextValueResponse withNewWorkerInfos(final List<WorkerInfo> newWorkerInfos) {
        setNewWorkerInfos(newWorkerInfos);
        return this;
    }

    @Override
    public String toString() {
        return "GetNextValueResponse{" +
                "fIsDone=" + fIsDone +
                ", fIsPartitionDone=" + fIsPartitionDone +
                ", fId=" + fId +
                ", fPartitionIndex=" + fPartitionIndex +
                ", fNextValue=" + fNextValue +
                ", fProgress=" + fProgress +
                ", fNewWorkerInfos=" + fNewWorkerInfos +
                '}';
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        // Returns an empty array when there is no payload, otherwise a one-element array. The
        // field is cleared so this response no longer refers to the buffer it handed out.
        if (fNextValue == null) {
            return new ByteBufferHandle[0];
        } else {
            final ByteBufferHandle[] buffers = {fNextValue};
            fNextValue = null;
            return buffers;
        }
    }

    public void setByteBuffers(final ByteBufferHandle[] byteBuffers) {
        // byteBuffers must not be null. Length zero clears the payload and length one sets it;
        // with assertions off, entries beyond the first are ignored.
        if (byteBuffers.length == 0) {
            fNextValue = null;
        } else {
            assert byteBuffers.length == 1;
            fNextValue = byteBuffers[0];
        }
    }
}
