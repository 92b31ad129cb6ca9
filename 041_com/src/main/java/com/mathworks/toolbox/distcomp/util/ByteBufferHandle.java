package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.nativedmatlab.ByteBuffAndKey;
import com.mathworks.toolbox.distcomp.nativedmatlab.FreeableDirectByteBuffer;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.nio.ByteBuffer;
import java.util.logging.Level;

/**
 * An object which provides access to an underlying ByteBuffer, but also
 * imposes additional semantics upon the creation, passing, and freeing
 * of ByteBuffer instances. In particular, a ByteBufferHandle owns a ByteBuffer
 * until the ByteBufferHandle is passed to another piece of code / component, and is
 * then responsible for freeing the underlying ByteBuffer.
 * 
 * All access to ByteBuffers for the distributed MATLAB shared libs
 * should be thru ByteBufferHandle, to enforce ownership of ByteBuffers
 * and avoid memory leaks.
 * 
 * Freeing to bufferHandle must only take place once.
 * 
 * ByteBufferHandle instances are thread safe.
 * 
 * Important use cases for ByteBufferHandle:
 * 1. Alloc / use / free ByteBuffer (e.g. in msg of JSI). Use ByteBufferHandle directly
 * 2. Alloc on A, pass thru JSI to B, use on B, free on B. Pass ByteBufferHandle as is.
 * 3. Alloc on A, pass thru JSI to B, use on B, free on A. Pass ByteBufferHandle.duplicate() to B.
 * 4. Alloc on A, pass to B for processing, then from B to C for further processing, free on C. 
 * 	  Pass ByteBufferHandle as is from A to B, and use duplicate() from B to C.
 * 5. Alloc on A, B and C work on it in parallel, free on A
 *    Allocate a duplicate for B and a duplicate for C.
 */
public final class ByteBufferHandle {

	/**
	 * Shared by every empty result of allocateMultipleBuffers; a zero-length array has no slot to
	 * alter.
	 */
	static final ByteBufferHandle[] sEMPTY_BYTE_BUFFER_HANDLES = new ByteBufferHandle[0];

	/**
	 * Creates a handle for the given buffer and, if a reference counter
	 * is given, registers the handle with it.
	 */
	private static ByteBufferHandle build(final ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> refCounter, final ByteBuffer bb) {
		// Only direct buffers get a counter; each handle, duplicates included, registers with it
		// when created.
		final ByteBufferHandle result = new ByteBufferHandle(refCounter, bb);
		if (refCounter != null) {
			refCounter.addHandle(result);
		}
		return result;
	}

	/**
	 * Build a direct buffer of the given size.
	 */
	public static ByteBufferHandle allocateDirect(final int capacity) {

		final ByteBuffAndKey byteBuffAndKey = FreeableDirectByteBuffer.allocateFreeableDirect(capacity);

		// Every handle for this buffer, including those made through duplicate(), shares this one
		// counter.
		final ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> refCounter
		= new ReferenceCounter<ByteBuffAndKey, ByteBufferHandle>(byteBuffAndKey, new FreeFreeableBufferFctor());

		return build(refCounter, byteBuffAndKey.getBuffer());
	}
	
	/**
	 * Build a non-direct buffer of the given size.
	 * 
	 */
	public static ByteBufferHandle allocate(final int capacity) {
		final ByteBuffer bb = ByteBuffer.allocate(capacity);
		// With no counter, free() on this handle, or on the wrap handles below, only marks the
		// handle freed.
		return build(null, bb);
	}
	
	/**
	 * Build a non-direct buffer from the given array, such that
	 * the ByteBuffer returned wraps the array.
	 */
	public static ByteBufferHandle wrap(byte[] array) {
		final ByteBuffer bb = ByteBuffer.wrap(array);
		return build(null, bb);
	}
	
	/**
	 * Wrap the ByteBuffer in a ByteBufferHandle. Note that freeing the
	 * returned handle will NOT free the underlying byte buffer.
	 */
	public static ByteBufferHandle wrap(ByteBuffer bb) {
		return build(null, bb);
	}

	/**
	 * Given an array a ByteBufferHandles, free them all.
	 */
	public static void freeBuffers(ByteBufferHandle[] handles) {
		try {
			if (handles != null) {
				// A null element or any failure ends the loop, so later handles stay unfreed; the
				// error is logged, not rethrown.
				for (final ByteBufferHandle bufferHandle : handles) {
					bufferHandle.free();
				}
			}
		} catch (Throwable t) {
			final String message = "Caught exception while freeing ByteBuffers. " +
					"This may cause memory leaks";
			PackageInfo.LOGGER.log(DistcompLevel.ONE, message, t);
		}
	}

	/**
	 * This static helper method can be used to split one large buffer into a number of 
	 * smaller buffers. To reconstruct the message 
	 * from the individual buffers, create a new copy buffer of size bufferCapacity, then 
	 * iterate over the ByteBufferHandle array, appending the bytes copied out of each 
	 * of its buffers to the copy buffer. The result will be the original combined buffer.
	 * <br/><br/>
	 * For example, with a call to this method passing the arguments:
	 * 	bufferCapacity    = 100
	 * 	singleBufferSize = 40
	 * an array of ByteBuffers of length 3 will be returned where the the first two buffers have a
	 * capacity of 40 bytes per buffer, and the last buffer will have a capacity of 20 bytes.
	 * 
	 * @param bufferCapacity     The capacity (in bytes) of the original, combined buffer
	 * @param singleBufferSize   The maximum allowed size (in bytes) of each smaller, individual buffer
	 * @return A ByteBufferHandle array of buffers that, when combined, make up the original, combined buffer.
	 */
	public static ByteBufferHandle[] allocateMultipleBuffers(final long bufferCapacity, final int singleBufferSize) {
		// Check arguments
		assert bufferCapacity >= 0 : "bufferCapacity cannot be negative";
		// These checks run only when assertions are enabled.
		assert singleBufferSize > 0 : "singleBufferSize must be positive";

		if (bufferCapacity == 0) {
			return sEMPTY_BYTE_BUFFER_HANDLES;
		}

		// Calculate the number of buffers required assuming that singleBufferSize was used as the size of each.
		int numBuffers = (int)(bufferCapacity / singleBufferSize);
		// Example: 100 and 40 give 2 full buffers plus a remainder of 20, so 3 buffers; 80 and 40
		// give exactly 2 buffers of 40.
		final int lastSize = (int)(bufferCapacity % singleBufferSize);

		final int actualNumBuffers;
		final int sizeOfLastBuffer;
		if (lastSize == 0) {
			actualNumBuffers = numBuffers;
			sizeOfLastBuffer = singleBufferSize;
		} else {
			actualNumBuffers = numBuffers+1;
			sizeOfLastBuffer = lastSize;
		}

		final ByteBufferHandle[] byteBufferHandleArray = new ByteBufferHandle[actualNumBuffers];
		// Every buffer but the last gets the full size.
		for (int i = 0; i < actualNumBuffers-1 ; i++) {
			byteBufferHandleArray[i] = ByteBufferHandle.allocateDirect(singleBufferSize);
		}
		// At this point the last entry on the array corresponds to the last chunk (of size lastSize)
		byteBufferHandleArray[actualNumBuffers -1] = ByteBufferHandle.allocateDirect(sizeOfLastBuffer);

		return byteBufferHandleArray;
	}
	
	
	// Called when data alloc'ed
	private ByteBufferHandle(ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> refCounter, ByteBuffer bb) {
		fRefCounter = refCounter;
		fHandleFreed = false;
		// ByteBuffer.duplicate shares the content but gives this handle its own position, limit
		// and mark.
		fMyDupe = bb.duplicate();
	}

	/**
	 * Every call returns the same view, so all users of one handle share its position and limit.
	 */
	public synchronized ByteBuffer get() {
		if (fHandleFreed) {
			throw new IllegalStateException("ByteBufferHandle cannot get() because it is already freed.");
		}

		return fMyDupe;
	}

	/**
	 * Synchronized with get and duplicate; a second free is only logged with the caller's stack,
	 * never thrown.
	 */
	public synchronized void free() {
		if (! fHandleFreed) {
			if (fRefCounter != null) {
				fRefCounter.freeHandle(this);
			}
			fHandleFreed = true;
		} else {
			// The exception is never thrown; it only records the second caller's stack for the
			// log.
			Exception ex = new Exception("Dummy exception");
			ex.fillInStackTrace();

			final String message = "Double-free of ByteBufferHandle detected.";
			PackageInfo.LOGGER.log(Level.WARNING, message, ex);
		}
	}

	public synchronized ByteBufferHandle duplicate() {

		if (fHandleFreed) {
			throw new IllegalStateException("ByteBufferHandle cannot duplicate because it is already freed.");
		}

		// The new handle joins the same counter and starts from this view's current position and
		// limit; it must be freed on its own.
		final ByteBufferHandle result = build(fRefCounter, fMyDupe);
		return result;
	}

	/**
	 * Guarded by this; goes from false to true once and never back.
	 */
	private boolean fHandleFreed;

	// Reference to the ReferenceCounter that's creating the ByteBufferHandle (and its duplicates)
	private final ReferenceCounter<ByteBuffAndKey, ByteBufferHandle> fRefCounter;

	// My dupe of the ByteBuffer that was passed to me when I was created.
	// A ByteBufferHandle is used to pass "pieces" of a greater message around
	// without copying the ByteBuffer's contents, or requiring that the underlying
	// ByteBuffer be managed.
	// Freeing of the ByteBuffer is handled outside ByteBufferHandle depending
	// on whether or not refCounter is null.
	private final ByteBuffer fMyDupe;

}
