package com.mathworks.toolbox.distcomp.nativedmatlab;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Direct buffers from the dctprocess library, each identified by an allocation key read from its
 * first 8 bytes. The memory is freed either by freeByBuffAndKey or by the reaper thread after the
 * ByteBuffAndKey is collected. Native calls are skipped once the shutdown event has fired.
 */
public final class FreeableDirectByteBuffer
{
    /**
     * allowNative checks this before every native call. The shown code only sets it back to false,
     * on shutdown.
     */
    private static AtomicBoolean sAllowAccessToNativeLibrary;
    
    /**
     * getLong needs 8 bytes for the key. Requests of 8 bytes or fewer get a plain JVM direct
     * buffer with key -1, which is not tracked.
     */
    private static final int MIN_ACCEPTABLE_BUFFER_SIZE = 8;
    /**
     * When true, each tracked allocation records its stack, which is logged at FINER when it is
     * reaped.
     */
    private static final AtomicBoolean DEBUG_ALLOCATIONS = new AtomicBoolean( false );
    
    // Stores the allocation key as the key to the map and weak and phantom references to the ByteBuffAndKey as the value 
    private static Map<Long, WeakAndPhantomRefs> sBufAndKeyMap;
    
    static
    {
        // Loaded first so the native methods below can be resolved.
        System.loadLibrary( "dctprocess" );
        
        GlobalEventManager.addListener( "shutdown", new GlobalEventListener()
        {
            // Enforce no native allocate/free after shutdown
            public void actionPerformed( String event )
            {
                // So that allocateDirect() and free() won't ever be allowed to call 
                // into the shutting down native library
                FreeableDirectByteBuffer.sAllowAccessToNativeLibrary.set( false );
                PackageInfo.LOGGER.warning( "Shutdown initiated. FreeableDirectByteBuffer will now ignore native calls." );
            }
        } );
        sAllowAccessToNativeLibrary = new AtomicBoolean( true );

        // Map entries hold the PhantomReference strongly. A phantom reference that is itself
        // unreachable would never be enqueued, so its memory would never be freed.
        sBufAndKeyMap = new ConcurrentHashMap<Long, WeakAndPhantomRefs>();
        sRefReaper = PhantomReferenceReaper.build();
    }
    
    /**
     * Provides a PhantomReference to a ByteBuffAndKey. It provides a getter
     * to the allocation key embedded in the direct buffer, which the base
     * class (PhantomReference) does not normally allow.
     */
    private final static class PhantomRefToBBAK extends PhantomReference<ByteBuffAndKey>
    {
        private final long fAllocationKey;
        
        // Optionally store the stack trace of the original allocation.
        private final StackTraceElement[] fStackTraceElements;
        
        PhantomRefToBBAK( ByteBuffAndKey referent, ReferenceQueue<? super ByteBuffAndKey> q, final StackTraceElement[] stackTraceElements )
        {
            // Copy the allocation key from the ByteBuffAndKey for future access
            super( referent, q );
            // The key is copied now because a phantom reference's get() always returns null, so
            // the referent cannot be read later.
            fAllocationKey = referent.getKey();
            
            if ( stackTraceElements != null )
            {
                // Copy the array
                fStackTraceElements = Arrays.copyOf( stackTraceElements, stackTraceElements.length );
            }
            else
            {
                fStackTraceElements = null;
            }
        }

        long getAllocationKey()
        {
            return fAllocationKey;
        }
        
        void maybeLogAllocationStack()
        {
            if ( fStackTraceElements != null && PackageInfo.LOGGER.isLoggable( Level.FINER ) )
            {
                StringBuilder sb = new StringBuilder();
                sb.append( "Allocation stack for allocation key: " ).append( fAllocationKey ).append( "\n" );
                for ( int i = 0; i < fStackTraceElements.length; i++ )
                {
                    sb.append( "[" ).append( i ).append( "]: " ).append( fStackTraceElements[i] ).append( "\n" );
                }
                PackageInfo.LOGGER.finer( sb.toString() );
            }
        }
    }
    
    /**
     * The weak reference lets lookups reach a live buffer. The phantom reference is enqueued after
     * collection and drives the native free.
     */
    private static class WeakAndPhantomRefs
    {
        private final WeakReference<ByteBuffAndKey> fWeak;
        private final PhantomRefToBBAK fPhantom;
        
        private WeakAndPhantomRefs( ByteBuffAndKey o, ReferenceQueue<? super ByteBuffAndKey> q, StackTraceElement[] stackTraceEls )
        {
            fWeak = new WeakReference<ByteBuffAndKey>( o );
            fPhantom = new PhantomRefToBBAK( o, q, stackTraceEls );
        }
    }
        
    private static PhantomReferenceReaper sRefReaper; 
    
    /**
     * One daemon thread, built in the static initializer. It polls instead of blocking and sleeps
     * 100 ms when the queue is empty, so it never keeps the JVM alive.
     */
    private static final class PhantomReferenceReaper implements Runnable
    {
        private Thread fThread;
        private ReferenceQueue<ByteBuffAndKey> fRefQueue = new ReferenceQueue<ByteBuffAndKey>();
        
        private static final long THREAD_SLEEP_AMOUNT = 100; // Amount of time to sleep when the ref queue is empty
        
        private PhantomReferenceReaper() { }
        
        // Start the worker thread
        private void init()
        {
            fThread = new Thread( this, "FreeableDirectByteBuffer reference reaper" );
            fThread.setDaemon( true );
            fThread.start();
        }
        
        static PhantomReferenceReaper build()
        {
            PhantomReferenceReaper ret = new PhantomReferenceReaper();
            ret.init();
            return ret;
        }
        
        ReferenceQueue<ByteBuffAndKey> getRefQueue()
        {
            return fRefQueue;
        }

        public void run()
        {
            // We can't rethrow anything up, so we just swallow all
            for ( ;; )
            {
                try
                {
                    // A polled reference has already left the queue. If freeing it throws, the
                    // catch below logs the error and that key is not retried.
                    Reference<? extends ByteBuffAndKey> polledRef = fRefQueue.poll();
                    if ( polledRef instanceof PhantomRefToBBAK )
                    {
                        PhantomRefToBBAK phantomRef = (PhantomRefToBBAK) polledRef;
                        
                        // Grab the key, which is our only link to the native memory
                        long thisKey = phantomRef.getAllocationKey();
                        
                        PackageInfo.LOGGER.finer( "PhantomReferenceReaper freeing allocation with key: " + thisKey );
                        
                        // Output debug info, only if enabled
                        phantomRef.maybeLogAllocationStack();
                        
                        // Tell the native code to free the memory
                        freeByKey( thisKey );
                    }
                    else
                    {
                        // We should never be polling anything other than PhantomRefToBBAK's -- fail if so (during tests only)
                        assert (polledRef == null) : "Reference queue unexpectedly got: " + polledRef;
                    }
                    
                    // Sleeps only when the queue was empty, so a backlog drains without pauses.
                    if ( polledRef == null )
                    {
                        // Sleep only if there is nothing to do
                        Thread.sleep( THREAD_SLEEP_AMOUNT );
                    }
                }
                catch ( Throwable t )
                {
                    // If we get an unexpected throwable, log it for debugging, but don't stop polling since it is important
                    PackageInfo.LOGGER.log( DistcompLevel.ZERO, "Unexpected throwable in PhantomReferenceReaper", t );
                }
            }
        }
    }
    
    private FreeableDirectByteBuffer()
    {
    }

    public static boolean setDebugAllocations( boolean val )
    {
        return DEBUG_ALLOCATIONS.getAndSet(val);
    }
    
    /**
     * Returns null when the key is unknown or the buffer has been collected. The whole capacity is
     * copied whatever the caller's position and limit are, and the duplicate leaves the original
     * untouched. After put, the copy's position equals its capacity (64 for a 64-byte buffer), so
     * rewind or flip it before reading.
     */
    public static ByteBuffer qeGetByKey( long allocationKey )
    {
        WeakAndPhantomRefs m = sBufAndKeyMap.get( allocationKey );
        if ( m == null )
        {
            return null;
        }
        ByteBuffAndKey realBuf = m.fWeak.get();
        if ( realBuf == null )
        {
            return null;
        }
        ByteBuffer b = realBuf.getBuffer().duplicate();
        b.position( 0 ).limit( b.capacity() );
        ByteBuffer copy = ByteBuffer.allocate( b.capacity() );
        // Returns a heap copy of the whole buffer
        return copy.put( b );
    }
    
    public static ByteBuffAndKey allocateFreeableDirect( int size )
    {
        // If really small, allocate normally through the JVM... 
        if ( size > MIN_ACCEPTABLE_BUFFER_SIZE ) 
        {
            ByteBuffer bb = allocateDirect(size);
            if ( bb == null )
            {
                // A null result from the native allocation is reported as an OutOfMemoryError, not
                // returned.
                throw new OutOfMemoryError( "Failed to allocate a direct ByteBuffer of size: " + size );
            }
            
            // Read the key embedded in the direct buffer...
            bb.position( 0 );
            long key = bb.getLong();
            // Position 0 and limit capacity, so the caller gets the whole buffer with the key
            // bytes unchanged.
            bb.clear(); // Calls position( 0 )
            
            ByteBuffAndKey toRet = new ByteBuffAndKey( bb, key, true );
            
            StackTraceElement[] stackTraceElements = null;
            if ( DEBUG_ALLOCATIONS.get() )
            {
                // Only collect / save raw stack data if we are to output it later
                stackTraceElements = new Throwable( "Allocation stack for key: " + key ).getStackTrace();
            }
            
            // Registered before returning, so qeGetByKey and freeByKey can find it at once. An
            // existing entry with the same key would be replaced.
            sBufAndKeyMap.put( key, new WeakAndPhantomRefs( toRet, sRefReaper.getRefQueue(), stackTraceElements ) );
            
            PackageInfo.LOGGER.finer( "FreeableDirectByteBuffer allocated new key: " + key + " with capacity: " + size );
            
            return toRet;
        }
        else
        {
            return new ByteBuffAndKey( ByteBuffer.allocateDirect( size ), -1L, false );
        }
    }

    private static boolean freeByKey( long allocationKey )
    {
        // The entry is removed first, so lookups stop seeing the buffer before its memory is
        // released.
        WeakAndPhantomRefs m = sBufAndKeyMap.remove( allocationKey );
        if ( m != null )
        {
            ByteBuffAndKey real = m.fWeak.get();
            if ( real != null )
            {
                // Set position and limit to zero so that if anyone tries to use the buffer (OR'd when the WeakReferenced is 
                // still live) it will be empty.
                real.getBuffer().position( 0 ).limit( 0 );   
            }
        }
        
        // Called even when the key was not in the map. Returns false after shutdown.
        boolean toRet = free( allocationKey );
        PackageInfo.LOGGER.finer( "FreeableDirectByteBuffer freed key: " + allocationKey + " with result: " + toRet );
        
        return toRet;
    }

    public static boolean freeByBuffAndKey( ByteBuffAndKey bb )
    {
        if ( bb == null)
        {
            PackageInfo.LOGGER.severe("freeByBuffAndKey called with null ByteBuffAndKey.");
            return false;
        }

        long key = bb.getKey();

        return freeByKey( key );
    }
    
    private static boolean allowNative()
    {
        boolean allow = sAllowAccessToNativeLibrary.get();
        if ( !allow )
        {
            // Logged on every refused call, not only the first.
            PackageInfo.LOGGER.warning( "Shutdown initiated. FreeableDirectByteBuffer ignoring a native call." );
        }
        return allow;
    }
    
    private static boolean free( long allocationKey )
    {
        if (allowNative())
        {
            return nativeFree( allocationKey );
        }
        return false;
    }
    
    private static native boolean nativeFree( long allocationKey );

    private static ByteBuffer allocateDirect( int size )
    {
        if (allowNative())
        {
            return nativeAllocateDirect( size );
        }
        // After shutdown this falls back to a JVM direct buffer.
        return ByteBuffer.allocateDirect( size );
    }
    private static native ByteBuffer nativeAllocateDirect( int size );
    
    private static long memstats()
    {
        if ( allowNative() )
        {
            return nativeMemstats();
        }
        return 0;
    }
    private static native long nativeMemstats();
    
    public static long bytesAllocated()
    {
        if ( allowNative() )
        {
            return nativeBytesAllocated();
        }
        return 0;
    }
    private static native long nativeBytesAllocated();
    
    public static void dumpStats()
    {
        // Entries can disappear between keySet and get, hence the null check. The output goes to
        // standard output.
        for ( Long lng : sBufAndKeyMap.keySet() )
        {
            WeakAndPhantomRefs m = sBufAndKeyMap.get( lng );
            System.out.println( "Key: " + lng + ", value: " + (m == null ? "null" : m.fWeak.get()) );
        }
        memstats();
    }
    
    public static Map<Long, Integer> getBufferCapacities()
    {
        Map<Long, Integer> allocationsToCapacities = new HashMap<Long, Integer>();
        
        // Iteration over the map is weakly consistent, and entries whose buffer has been collected
        // are skipped.
        for ( Long allocationKey : sBufAndKeyMap.keySet() )
        {
            WeakAndPhantomRefs m = sBufAndKeyMap.get( allocationKey );
            if ( m != null )
            {
                ByteBuffAndKey refersTo = m.fWeak.get();
                if ( refersTo != null )
                {
                    Long actualKey = refersTo.getKey();
                    ByteBuffer actualBB = refersTo.getBuffer();
                    allocationsToCapacities.put( actualKey, actualBB.capacity() );
                }       
            }
        }
        return allocationsToCapacities;
    }
}
