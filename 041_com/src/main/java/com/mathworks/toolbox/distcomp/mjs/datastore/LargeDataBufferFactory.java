package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * A factory for buffers of bytes. Returning a buffer gives its bytes
 * back to the factory's accounting.
 */
public abstract class LargeDataBufferFactory {
    
    /**
     * This counts the bytes of leased buffers that are neither returned nor yet found collected.
     * It is guarded by this object's monitor.
     */
    private long fTotalBytesUsed;
    
    /**
     * Tracks all buffers provided to users. Since the user is responsible for
     * returning them, we track maybe dead references and clean out any stale
     * references before computing statistics. The references are stored in
     * a hashmap with the buffer ID as the key so we can easily match it
     * to a buffer being returned.
     */
    private final Map<Uuid, BufferReference> fBufferReferenceMap = 
                            new HashMap<Uuid, BufferReference>();
    
    /**
     * @param numBytesNeeded the number of bytes the caller needs.
     * @return a buffer of the size given by {@linkplain #getBufferSize(long)}.
     * The raw bytes are accessed by {@linkplain ReferencedLargeDataBuffer#getBuffer()} and 
     * the number of bytes can be fetched by 
     * {@linkplain ReferencedLargeDataBuffer#getLength()}. The buffer should be 
     * returned to this factory (via
     * {@linkplain #returnBuffer(ReferencedLargeDataBuffer)} when the caller no longer 
     * needs it.
     */
    public synchronized ReferencedLargeDataBuffer leaseBuffer(final long numBytesNeeded) {
        // First clean up any references that have been GCed
        updateStaleBufferReferences();
        
        // Now allocate the buffer:
        return createBuffer(getBufferSize(numBytesNeeded));
    }
    
    /**
     * Creates a buffer of the given size and registers it with this factory.
     * @param bufferSize the size of the byte array backing buffer to create
     * @return the new buffer
     */
    private synchronized ReferencedLargeDataBuffer createBuffer(final int bufferSize) {
        // The lock is reentrant, so calling this from leaseBuffer while holding the monitor is
        // fine.
        final ReferencedLargeDataBuffer buffer = new ReferencedLargeDataBuffer(bufferSize);

        // Add the reference so that a later call to returnBuffer(buffer) can find it.
        fBufferReferenceMap.put(buffer.getID(), new BufferReference(buffer));
        
        // Also update our total byte count:
        fTotalBytesUsed += buffer.getLength();
        
        return buffer;
    }
    
    /**
     * Returns a buffer to this factory.
     * <P>
     * If the buffer was previously returned, it is not accounted for again.
     * If the buffer was not created by this factory, it is ignored.
     * 
     * @param buffer the buffer that is no longer needed by the caller.
     */
    public synchronized void returnBuffer(final ReferencedLargeDataBuffer buffer) {
        // Don't do anything if the buffer wasn't created by this object.
        if(fBufferReferenceMap.containsKey(buffer.getID())) {
            // The containsKey check above keeps a second return of the same buffer from
            // subtracting its bytes twice.
            fTotalBytesUsed -= buffer.getLength();
            fBufferReferenceMap.remove(buffer.getID());
        }
    }

    /** Empties the fBufferReferenceMap of entries with collected references */
    private void updateStaleBufferReferences() {
         // This runs only under the monitor, from leaseBuffer. Collected buffers therefore stay
         // counted until the next lease.
         final Iterator<Map.Entry<Uuid, BufferReference>> refIter = 
                            fBufferReferenceMap.entrySet().iterator();
         
         while(refIter.hasNext()) {
             final Map.Entry<Uuid, BufferReference> entry = refIter.next();
             if(!entry.getValue().isValid()) {
                 // The size comes from the stored BufferReference, since the collected buffer can
                 // no longer be asked.
                 fTotalBytesUsed -= entry.getValue().getBufferSize();
                 refIter.remove();
             }
         }
    }
    
    /**
     * @param numBytesNeeded the number of bytes the caller needs.
     * @return the suggested size of the next buffer to lease
     */
    protected abstract int getBufferSize(long numBytesNeeded);
    
    /**
     * Subclasses call this from getBufferSize inside leaseBuffer, so the value matches the lease
     * being sized.
     */
    protected synchronized long getTotalBytesUsed() { return fTotalBytesUsed; }
    
    /**
     * A reference to a buffer. We want to keep track of how many bytes are 
     * currently in use to help with the leaseBuffer(..) calls but we don't 
     * want to block the GC if the user forgets to call returnBuffer(..).
     */
    private static final class BufferReference {
        /**
         * A weak reference lets a buffer that is never returned still be garbage collected. Its
         * bytes are reclaimed at the next lease.
         */
        private final WeakReference<ReferencedLargeDataBuffer> fReference;
        private final int                                      fBufferSize;
        
        BufferReference(final ReferencedLargeDataBuffer buffer) {
            fReference = new WeakReference<ReferencedLargeDataBuffer>(buffer);
            // The size is captured now because it cannot be read once the buffer is collected.
            fBufferSize = buffer.getBuffer().length;
        }
        
        /**
         * @return true iff the underlying buffer has not been collected yet.
         */
        private boolean isValid() {
            return fReference.get() != null;
        }
        
        /**
         * @return the length of the backing array of the buffer
         */
        private int getBufferSize() {
            return fBufferSize;
        }
    }
}
