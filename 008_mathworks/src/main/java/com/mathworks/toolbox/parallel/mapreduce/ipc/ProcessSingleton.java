package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;

import java.nio.ByteBuffer;
import java.util.logging.Level;

/**
 * Restricts the number of processes that can open instances of pairs. Creates a
 * system lock on the global namespace for pairs using a string identifier.
 */
public final class ProcessSingleton
    implements AutoCloseable
{
    /** Shared memory between all processes using this singleton. */
    private final SharedMemory fSharedMemory;
    /** Process manipulation utilities. */
    private final ProcessManipulation fProcessManipulation =
        new ProcessManipulation();
    /** Flag to determine if this process holds the singleton. */
    private boolean fIsSingleton = false;

    /**
     * Creates a new singleton. The first process to hold the singleton will stay active
     * until {@link #close()} is called.
     * Only one process can be controlling the pair on one machine, which is ensured by
     * this class.
     * @param name The unique name of the system resource shared by all instances.
     * @throws InterprocessException If the state cannot be accessed.
     */
    public ProcessSingleton(final String name)
        throws InterprocessException
    {
        // The shared memory has to exist before doInitialize, because doInitialize swaps bytes in
        // it. Its size is one int, 4 bytes.
        fSharedMemory = new SharedMemory(name, SharedState.SIZE);
        doInitialize();
    }

    /**
     * @return True if this process can control the pair, otherwise false.
     */
    public synchronized boolean isSingleton()
    {
        return fIsSingleton;
    }

    /**
     * Closes this process singleton. The creator may destroy the underlying shared memory,
     * preventing other ProcessSingletons from using the same.
     */
    @Override
    public synchronized void close()
    {
        // Closing logs whether this process held the singleton before it releases anything.
        PackageLogger.LOGGER.log(Level.INFO,
                                 "ProcessSingleton: Closing process singleton, " +
                                 "fIsSingleton=" +
                                 fIsSingleton);

        // Only the holder removes the shared state from the system. Other processes only release
        // their own mapping.
        if (fIsSingleton) {
            try {
                // A failure to destroy is logged, not thrown, so the flag is still cleared and the
                // mapping is still closed.
                fSharedMemory.destroy();
            } catch (InterprocessException ex) {
                PackageLogger.LOGGER.log(Level.SEVERE,
                                         "Error while attempting to cleanup shared memory",
                                         ex);
            }
            // Clearing the flag means a second close skips destroy, which would throw once the
            // memory is closed.
            fIsSingleton = false;
        }
        // This runs for holders and non-holders alike. SharedMemory.close ignores repeated calls.
        fSharedMemory.close();
    }

    /**
     * Determines whether the calling process requests sole control of a shared
     * state. If the shared state does not currently store the ID of a live
     * process, then the calling process becomes the new sole controller of the
     * state, and stores its own process ID in the state.
     * @throws InterprocessException If the state cannot be accessed.
     */
    private void doInitialize()
        throws InterprocessException
    {
        // The state holding the PID of the calling Java process.
        final SharedState ownState =
            new SharedState().withPID(fProcessManipulation.getPID());

        // The expected current contents of the shared state. The swap is
        // retried as long as the process whose PID is held here is no longer
        // alive.
        final SharedState currentState = new SharedState();
        do {
            // The swap succeeds only when the shared bytes equal currentState's bytes; success
            // makes this process the holder. Both arrays are the live backing arrays, not copies.
            if (fSharedMemory.compareAndSwap(currentState.get(), ownState.get())) {
                // We successfully wrote our PID into the SharedState.
                fIsSingleton = true;
                break;
            }
        } while (!fProcessManipulation.isPIDAlive(currentState.getPID()));

        // If the loop ended because the PID read from currentState was alive, fIsSingleton stays
        // false and the process is not the holder.
        PackageLogger.LOGGER.log(Level.INFO,
                                 "ProcessSingleton: Opening process singleton, fIsSingleton=" +
                                 fIsSingleton);
    }

    /**
     * Representation of the state in the shared memory. The size depends directly
     * on the required values that are stored in the shared memory and cannot be
     * changed without also updating the native code. This class will handle the
     * conversion.
     */
    private static class SharedState
    {
        /** Size in bytes that can be stored. */
        public static final int SIZE = Integer.SIZE / Byte.SIZE;
        /** Where all the data is stored. */
        private final ByteBuffer fByteBuffer = ByteBuffer.allocate(SIZE);

        /**
         * Create the shared state.
         */
        SharedState()
        {
            // get and the PID accessors depend on a heap buffer with an accessible backing array.
            // ByteBuffer.allocate always provides one.
            assert fByteBuffer.hasArray();
        }

        /**
         * @return The bytes to send to the native shared memory.
         */
        public byte[] get()
        {
            // This is the backing array itself, so anything written to it by native code is
            // visible to getPID.
            return fByteBuffer.array();
        }

        /**
         * @return The process ID.
         */
        public int getPID()
        {
            // duplicate leaves this buffer's position at 0, so repeated reads always decode the
            // first 4 bytes, in ByteBuffer's default big-endian order.
            return fByteBuffer.duplicate().getInt();
        }

        /**
         * Set the process ID.
         * @param pid
         */
        public void setPID(final int pid)
        {
            // The write goes through the shared backing array, and this buffer's position stays at
            // 0 for later reads and writes.
            fByteBuffer.duplicate().putInt(pid);
        }

        /**
         * Set the process ID and return itself for a fluent interface. Example:
         * {@code new SharedState().withPID(pid);}
         * @param pid
         * @return This same shared state so that this method can be chained
         * with the constructor.
         */
        public SharedState withPID(final int pid)
        {
            setPID(pid);

            return this;
        }
    }
}
