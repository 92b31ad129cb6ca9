package com.mathworks.toolbox.parallel.mapreduce.ipc;

/**
 * The shared memory that is accessible by the machine's process namespace.
 */
public final class SharedMemory
{
    /** If the native library for using the shared memory has been initialized. */
    private static boolean sInitialized = false;

    /**
     * Initialize the native library for using the shared memory.
     */
    public static synchronized void initializeNativeLibrary()
    {
        // Both socket and shared-memory classes load the same library, each guarded by its own
        // flag. The class lock makes the check and the load happen once per class.
        if (!sInitialized) {
            System.loadLibrary("nativepairsocket");
        }
        sInitialized = true;
    }

    /** The native pointer. */
    private long fSharedMemoryReference;

    /**
     * Creates a shared state with the unique name. The state will be allocated
     * and opened and ready for use when this constructor completes.
     * @param name The unique name of the system resource shared by all instances.
     * @param size The number of bytes that are allowed to be stored by this state.
     * @throws InterprocessException If the shared state cannot be
     * accessed.
     */
    public SharedMemory(final String name, final int size)
        throws InterprocessException
    {
        initializeNativeLibrary();
        // A reference of 0 is treated as closed by every method below, so the native call must
        // return a nonzero value for an open mapping.
        fSharedMemoryReference = initializeReference(name, size);
    }

    /**
     * Compares and swaps the bytes in the shared state. If the current value of the
     * shared state is the same as {@code compare}, then the state value is set
     * to {@code value}.
     * @param compare The data to compare the contents of the shared state to.
     * @param value The data to store in the state if the compare data and the contents
     * of the shared state are equal.
     * @return True if the swap was successful, otherwise false.
     * @throws InterprocessException If there is a problem accessing the shared
     * memory.
     * @throws IllegalStateException If the shared memory has already been closed.
     */
    public synchronized boolean compareAndSwap(final byte[] compare,
                                               final byte[] value)
        throws InterprocessException
    {
        // The closed check and the native call happen under the same lock, so close cannot release
        // the reference between them.
        if (fSharedMemoryReference == 0) {
            throw new IllegalStateException();
        }
        return compareAndSwapSharedMemory(fSharedMemoryReference, compare, value);
    }

    /**
     * Removes the shared state from the system.
     * @throws InterprocessException If the shared state cannot be
     * accessed.
     * @throws IllegalStateException If the shared memory has already been closed.
     */
    public synchronized void destroy()
        throws InterprocessException
    {
        if (fSharedMemoryReference == 0) {
            throw new IllegalStateException();
        }
        // destroy does not clear the reference, so close is still needed afterwards to release it.
        removeSharedMemory(fSharedMemoryReference);
    }

    /**
     * Closes the shared memory.
     */
    public synchronized void close()
    {
        // Reset to 0 after release, so repeated close calls and the finalizer do nothing.
        if (fSharedMemoryReference != 0) {
            uninitializeReference(fSharedMemoryReference);
            fSharedMemoryReference = 0;
        }
    }

    /**
     * Ensures resources are cleaned up on finalization.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        // If close throws, the superclass finalizer is skipped; there is no try/finally here.
        close();
        super.finalize();
    }

    /**
     * Creates the reference to the native shared memory.
     * @param name
     * @param size
     * @return Reference to the native pointer. Must be stored and passed to all
     * native functions.
     */
    private static native long initializeReference(final String name, final int size)
        throws InterprocessException;

    /**
     * Removes the native reference to the shared memory.
     * @param sharedMemoryReference
     */
    private static native void uninitializeReference(final long sharedMemoryReference);

    /**
     * Make the native compare and swap calls for the shared memory.
     * @param mapPointer Pointer to the native memory.
     * @param compare The data to compare to what is in the shared memory.
     * @param value The data the replace the shared memory content if the compare
     * is true.
     * @return True if the swap was successful.
     */
    private static native boolean compareAndSwapSharedMemory(final long mapPointer,
                                                             final byte[] compare,
                                                             final byte[] value)
        throws InterprocessException;

    /**
     * Make the native calls to remove the shared memory.
     * @param mapPointer Pointer to the native memory.
     */
    private static native void removeSharedMemory(final long mapPointer);
}
