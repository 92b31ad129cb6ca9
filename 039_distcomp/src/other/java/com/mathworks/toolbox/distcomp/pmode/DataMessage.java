package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataMessage implements Message, BufferTransferrable {
	/** Flag to indicate that this message has been disposed */
	private transient final AtomicBoolean fDisposed = new AtomicBoolean(false);
	
	private static final long serialVersionUID = 1l;

	private final BufferHelper fBufferHelper;

	public ByteBufferHandle[] getByteBuffers() {
		return fBufferHelper.getByteBuffers();
	}

	public void setByteBuffers(ByteBufferHandle[] buffers) {
		fBufferHelper.setByteBuffers(buffers);
	}

	private final UUID fID;

	public DataMessage(UUID id, Object data) {
		fBufferHelper = new BufferHelper(data);
		fID = id;
	}
	
	//Constructor for copying a message
	private DataMessage(DataMessage msg) {
		// The copy shares the buffer helper and ID. Only the disposal flag is new.
		fBufferHelper = msg.fBufferHelper;
		fID = msg.fID;
	}

	public Object[] getData() {
		return fBufferHelper.getAll();
	}

	public UUID getID() {
		return fID;
	}
	
	public final void dispose() {
		// compareAndSet lets only one caller free the buffers, even under concurrent disposal.
		if(fDisposed.compareAndSet(false, true)) { //Avoid double free
			for(ByteBufferHandle handle : getByteBuffers()) {
				handle.free();
			}
		}
	}
	
	//After deserialization, copy the message so that the transient disposal flag is initialised.
	protected Object readResolve() {
		return new DataMessage(this);
	}
}
