package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Purpose is to expose JNI functionality to allocate DirectByteBuffers used by native methods that support allocating
 * from the C-heap AND a corresponding free() call to free the same memory.
 */
public final class FreeableDirectByteBuffer
{

    /*
     *  min amount of bytes above which we do the special allocation above
     */
    private static final int sMIN_ACCEPTABLE_BUFFER_SIZE = 8;

    /**
     * Maps each native allocation key to the references that track its buffer. The entry keeps the
     * phantom reference reachable so it can be enqueued, without keeping the wrapper alive.
     */
    private static ConcurrentHashMap<Long, WeakAndPhantomRefs> sBufAndKeyMap;

    /*
     * Periodically check the reference queue for GC'ed entries in sBufAndKeyMap, so we can free the corresponding
     * allocations.
     */
    private static PhantomReferenceReaper fRefReaper;

    static {
        // The native library is loaded before any allocation, and the reaper thread starts here,
        // at class initialisation.
        System.loadLibrary("dctprocess");
        sBufAndKeyMap = new ConcurrentHashMap<Long, WeakAndPhantomRefs>();
        fRefReaper = PhantomReferenceReaper.build();
    }

    private FreeableDirectByteBuffer()
    {
        // private CTOR to prevent instantiation outside of this utility class, since we provide only static methods
    }

    public static ByteBuffAndKey allocateFreeableDirect(int numBytes)
    {
        // Requests of 8 bytes or fewer get an ordinary direct buffer with key -1, which is never
        // put in the map.
        if(numBytes > sMIN_ACCEPTABLE_BUFFER_SIZE)
        {
            ByteBuffer buf = nativeAllocateDirect(numBytes);
            if (buf == null) {
                throw new OutOfMemoryError("Failed to allocate a direct ByteBuffer of size: " + numBytes);
            }
            // The first 8 bytes of the native buffer hold its allocation key
            buf.position(0);
            // The key is read in the buffer's current byte order. clear() then resets position to
            // 0 and limit to capacity.
            long key = buf.getLong();
            buf.clear();
            ByteBuffAndKey res = new ByteBuffAndKey(buf, key, true);
            // A second allocation that reports the same key replaces the earlier map entry.
            sBufAndKeyMap.put(key, new WeakAndPhantomRefs(res, fRefReaper.getRefQueue()));
            return res;
        } else {
            ByteBuffer buf = ByteBuffer.allocateDirect(numBytes);
            return new ByteBuffAndKey(buf, -1, false);
        }
    }

    // Invoked by our reference reaper to clean up any matching outstanding allocations
    static void freeByKey(long allocationKey)
    {
        WeakAndPhantomRefs wap = sBufAndKeyMap.remove(allocationKey);
        if (wap != null) {
            ByteBuffAndKey res = wap.pWeak.get();
            // Non-null only on an explicit free while the wrapper is still reachable. After
            // collection the weak reference is already cleared.
            if (res != null) {
                // Make the buffer empty so that it no longer exposes the freed memory
                res.getBuffer().position(0).limit(0);
            }
        }
        // We always try to free at the C level, in case we get double free() calls and to free the allocation in question.
        free(allocationKey);
    }

    public static void freeByBuffAndKey(ByteBuffAndKey tuple) {
        // For an unkeyed buffer this passes -1 to freeByKey.
        freeByKey(tuple.getKey());
    }

    static native boolean free(long key);

    private static native ByteBuffer nativeAllocateDirect(int numBytes);

    private static native long memstats();

    public static native long bytesAllocated();
    
    // Debug method
    public static void dumpStats() {
        for(Long key : sBufAndKeyMap.keySet()) {
            // The entry may be removed concurrently between keySet and get, hence the null check.
            WeakAndPhantomRefs wap = sBufAndKeyMap.get(key);
            System.out.println("Key: " + key + ", value: "  + (wap == null ? "null" : wap.pWeak.get()));
        }
        memstats();
    }

}
