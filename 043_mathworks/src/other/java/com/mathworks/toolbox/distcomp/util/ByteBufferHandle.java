package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.nativedmatlab.ByteBuffAndKey;
import com.mathworks.toolbox.distcomp.nativedmatlab.FreeableDirectByteBuffer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/** Handle that wraps a ByteBuffer allowing it to be freed when it is no longer 
 * needed. The buffer can only be freed once all the handles to it have been
 * freed as well. Note that the underlying ByteBuffer may also be non-direct.
 * Hence even if this method has to delete the buffer, it might not be all that
 * useful if the users manipulates it via duplicate's and slice's after that. 
 */
public final class ByteBufferHandle  {
    private ReferenceCounter<ByteBuffAndKey,ByteBufferHandle> fRefCounter;
    
    // Has this handle been freed? 
    private AtomicBoolean fHandleFreed;
    
    // TODO make sure that all access is thread safe. 
    private ByteBuffer fMyDupe;
    
    /**
     * Allocate a new freeable direct byte buffer
     * @param size the capacity of the buffer in bytes
     * @return the direct byte buffer handle
     */
    public static ByteBufferHandle allocateDirect(final int size) {
        ByteBuffAndKey buffAndKey = FreeableDirectByteBuffer.allocateFreeableDirect(size);
        
        ReferenceCounter<ByteBuffAndKey,ByteBufferHandle> refCounter
            = new ReferenceCounter<ByteBuffAndKey,ByteBufferHandle>(buffAndKey, 
                                                                new FreeFreeableBufferFctor());    
        return new ByteBufferHandle(refCounter,buffAndKey.getBuffer());
    }

    /** Create a new buffer non-freeable byte buffer handle wrapping around the 
     * byte buffer of the given size. 
     * @param size the specified length
     * @return the new byte buffer handle
     */
    public static ByteBufferHandle allocate(final int size) {        
        ByteBuffer buff = ByteBuffer.allocate(size);
        return new ByteBufferHandle(null,buff);
    }
    
    
    /** Wrap the given byte-array in bytebuffer and return it as a handle. The
     * handle can be freed, but the bytebuffer cannot be free.
     * @param buff the byte array to wrap
     * @return a byte buffer handle wrapping the specified byte array
     */
    public static ByteBufferHandle wrap(final byte[] buff) {        
        ByteBuffer buffer = ByteBuffer.wrap(buff);
        return new ByteBufferHandle(null, buffer);        
    }
 
    
    
    /** Wrap the given bytebuffer buffer and return it as a handle. The
     * handle can be freed, but the bytebuffer data cannot be free. 
     * @param buff the bytebuffer to wrap
     * @return a byte buffer handle wrapping the specified bytebuffer
     */
    public static ByteBufferHandle wrap(final ByteBuffer buff) {
        return new ByteBufferHandle(null, buff);        
    }
    
    
    /** Private constructor 
     * @param refCounter refCounter
     * @param buff buff 
     */
    private ByteBufferHandle(final ReferenceCounter<ByteBuffAndKey,ByteBufferHandle> refCounter, 
                             final ByteBuffer buff) {
        fRefCounter = refCounter;
        
        // Initialize "fHandleFreed" to "false"
        fHandleFreed = new AtomicBoolean(false);
        
        fMyDupe = buff.duplicate();
        if (fRefCounter != null) {
            fRefCounter.addHandle(this);
        }
    }
    
    /**
     * Gets the underlying {@code ByteBuffer}-like object.
     * 
     * @return the specific wrapped {@code ByteBuffer}-like object
     */
    public ByteBuffer get() {   
        assert !fHandleFreed.get() : "Attempt to get buffer of a freed ByteBufferHandle";
        return (fHandleFreed.get()) ? null : fMyDupe;
    }
    
    /** Removes this handle. Once all the handles to a freeable buffer have been
     * freed, the buffer will be explicitly freed. 
     */
    public void free() {
        // Atomic test and set:  If fHandleFreed is already true, 
        // just do nothing.  The mere act of "test and set" ensures that no 
        // more than one thread will ever  trigger fRefCounter.freeHandle()
        if (fHandleFreed.getAndSet(true)) {
            assert false : "ByteBufferHandle already freed!";
        } else {
            if (fRefCounter != null) {
                fRefCounter.freeHandle(this);
            }
        }
    }
    
    /** Returns a new ByteBuffer handle that wraps the same bytes (not a copy)
     * @return the new handle, or null if this handle has been freed
     */
    public ByteBufferHandle duplicate() {
        assert !fHandleFreed.get() : "Attempt to duplicate a freed handle";
        return (fHandleFreed.get()) ? null : new ByteBufferHandle(fRefCounter, fMyDupe);
    }
    
}
