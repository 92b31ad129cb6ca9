package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * Returns the next key/value pair in the current partition, together with an
 * indication of overall progress through the task.
 */
public final class GetNextValueResponse extends SparkIntegDriverResponse
		implements BufferTransferrable {

	public GetNextValueResponse() {
	}

	/**
	 * @return true if all values from the store have been read, i.e. there are
	 *         no more key/value pairs left.
	 */
	public boolean isDone() {
		return fIsDone;
	}

	/**
	 * @param isDone true if all values from the store have been read, i.e. there
	 *               are no more key/value pairs left; otherwise false.
	 */
	public void setDone(boolean isDone) {
		fIsDone = isDone;
	}

	/**
	 * @param isDone true if all values from the store have been read, i.e. there
	 *               are no more key/value pairs left; otherwise false.
	 * @return this
	 */
	public GetNextValueResponse withDone(boolean isDone) {
		setDone(isDone);
		return this;
	}

	/**
	 * @return true if all values from the current partition have been read.
	 */
	public boolean isPartitionDone() {
		return fIsPartitionDone;
	}

	/**
	 * @param isPartitionDone true if all values from the current partition have
	 *                        been read; otherwise false.
	 */
	public void setPartitionDone(boolean isPartitionDone) {
		fIsPartitionDone = isPartitionDone;
	}

	/**
	 * @param isPartitionDone true if all values from the current partition have
	 *                        been read; otherwise false.
	 * @return this
	 */
	public GetNextValueResponse withPartitionDone(boolean isPartitionDone) {
		setPartitionDone(isPartitionDone);
		return this;
	}

	/**
	 * @return the index of the partition the next value belongs to.
	 */
	public int getPartitionIndex() {
		return fPartitionIndex;
	}

	/**
	 * @param partitionIndex the index of the partition the value belongs to.
	 */
	public void setPartitionIndex(int partitionIndex) {
		fPartitionIndex = partitionIndex;
	}

	/**
	 * @param partitionIndex the index of the partition the value belongs to.
	 * @return this
	 */
	public GetNextValueResponse withPartitionIndex(int partitionIndex) {
		setPartitionIndex(partitionIndex);
		return this;
	}
	
	/**
	 * @return the id of the value.
	 */
	public long getId() {
		return fId;
	}

	/**
	 * @param id id of the value.
	 */
	public void setId(long id) {
		fId = id;
	}

	/**
	 * @param id id of the value.
	 * @return this
	 */
	public GetNextValueResponse withId(long id) {
		setId(id);
		return this;
	}
	
	/**
	 * @return the next key/value pair to be consumed by iterator.
	 */
	public ByteBufferHandle releaseNextValue() {
		ByteBufferHandle tmp = fNextValue;
		// Clearing the field moves ownership to the caller, so a second call returns null.
		fNextValue = null;
		return tmp;
	}
	
	public void attachNextValue(ByteBufferHandle value) {
		// The slot must be empty. Attaching twice without a release trips this only when
		// assertions are enabled; otherwise the earlier handle is silently overwritten.
		assert fNextValue == null;
		fNextValue = value;
	}

	/**
	 * @param nextValue the next key/value pair to be consumed by iterator.
	 * @return this
	 */
	public GetNextValueResponse withNextValue(ByteBufferHandle nextValue) {
		attachNextValue(nextValue);
		return this;
	}

	/**
	 * @param value the next value to be consumed by iterator.
	 * @return this
	 */
	public GetNextValueResponse withNextValue(byte[] value) {
		// A null array yields no handle, so getByteBuffers then sends zero buffers.
		return withNextValue(value != null ? ByteBufferHandle.wrap(value) : null);
	}

	/**
	 * @return the amount of progress made during task.
	 */
	public double getProgress() {
		return fProgress;
	}

	/**
	 * @param progress the amount of progress made during task.
	 */
	public void setProgress(double progress) {
		fProgress = progress;
	}

	/**
	 * @param progress the amount of progress made during task.
	 * @return this
	 */
	public GetNextValueResponse withProgress(double progress) {
		setProgress(progress);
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
				'}';
	}
	
	
	/**
	 * Returns the ByteBuffers to be sent as part of this message. For a
	 * GetNextValueResponse, there is either zero or one of these buffers, but
	 * the superinterface dictates the return type must be an array.
	 * These must be in the order required by the receiver's implementation of
	 * {@link #setByteBuffers(ByteBufferHandle[])}
	 */
	@Override
	public ByteBufferHandle[] getByteBuffers() {
		if (fNextValue == null) {
			return new ByteBufferHandle[0];
		} else {
			ByteBufferHandle[] ret = {fNextValue};
			// Clearing the field hands ownership of the buffer to the transport, so a second call
			// returns an empty array and toString afterwards shows null.
			fNextValue = null;
			return ret;
		}
	}

	/**
	 * Receives the ByteBuffers returned by {@link #getByteBuffers()} in the other
	 * JVM. For a GetNextValueResponse, there is either zero or one of these
	 * buffers. These buffers will be in the order they were written by the
	 * sender's implementation of {@link #getByteBuffers()}.
	 */
	public void setByteBuffers(ByteBufferHandle[] handles) {
		// handles must not be null. An empty array means the sender had no value attached.
		if (handles.length == 0) {
			fNextValue = null;
		} else {
			// With assertions disabled, any buffers after the first are ignored.
			assert handles.length == 1;
			fNextValue = handles[0];
		}
	}

	// Serializable
	private static final long serialVersionUID = 3L;
	
	private boolean fIsDone = false;
	private boolean fIsPartitionDone = false;
    /**
     * The partition index and id both stay at -1 until set.
     */
    private int fPartitionIndex = -1;
	private long fId = -1;
	/**
	 * Java serialization does not carry the payload; it travels separately through getByteBuffers
	 * and setByteBuffers, so a deserialized instance has it null until setByteBuffers runs.
	 */
	private transient ByteBufferHandle fNextValue = null;
	private double fProgress = 0.0;
}
