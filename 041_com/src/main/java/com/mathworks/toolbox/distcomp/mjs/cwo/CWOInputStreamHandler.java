/*
 * Moves bytes from registered task input streams to the WriteRequestor, tagged with each task's
 * UUID. A producer calls notifyBytesAvailable, which records the stream identifier in a
 * lock-guarded pending set and marks a repeating runner. The runner drains that set and submits
 * one bounded read per identifier to the sequential executor, which forwards any bytes read. The
 * streams map is shared between registering threads and executor threads. Instances must come from
 * createAndStart, because notifications use the runner that init creates.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.core.util.RepeatingRunner;
import com.mathworks.toolbox.distcomp.util.concurrent.SequentialExecutor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The CWOInputStreamHandler class reads data from registered task input streams and writes it
 * through a WriteRequestor.
 */
public class CWOInputStreamHandler implements TaskInputStreamHandler {

    /** Idle timeout for the executor threads */
    private static final long THREAD_TIMEOUT_MILLIS = 10000L;

    /**
     * Receives every non-empty chunk read, keyed by the task UUID from the stream identifier.
     */
    private final WriteRequestor fWriteRequestor;
    /**
     * Size of each read buffer, so it caps the bytes sent per write call; a read that fills it
     * triggers another read.
     */
    private final int fMaxBytesToTransferPerThread;

    /**
     * Runs the per-stream reads with up to maxThreads threads and a 10 second idle timeout; each
     * job is submitted with its stream identifier as key.
     */
    private final SequentialExecutor fSequentialExecutor;

    /** Concurrent because it is accessed from multiple threads */
    private final Map<TaskCWOStreamIdentifier, InputStream> fStreams = new ConcurrentHashMap<>();

    /** Used to lock access to the streams we need to process next */
    private final Object fLock = new Object();

    /** Guarded by fLock */
    private final Set<TaskCWOStreamIdentifier> fStreamsToRead = new HashSet<>();

    /**
     * Volatile because init assigns it after construction while notifying threads read it.
     */
    private volatile RepeatingRunner fReadAvailableBytesFromStreams;

    public static CWOInputStreamHandler createAndStart(WriteRequestor writeRequestor, int maxBytesToTransferPerThread, int maxThreads) {
        CWOInputStreamHandler cwoInputStreamHandler = new CWOInputStreamHandler(writeRequestor, maxBytesToTransferPerThread, maxThreads);
        cwoInputStreamHandler.init();
        return cwoInputStreamHandler;
    }

    private CWOInputStreamHandler(WriteRequestor writeRequestor, int maxBytesToTransferPerThread, int maxThreads) {
        fWriteRequestor = writeRequestor;
        fMaxBytesToTransferPerThread = maxBytesToTransferPerThread;

        fSequentialExecutor = new SequentialExecutor(
             CWOInputStreamHandler.class.getSimpleName() + " executor -", maxThreads, THREAD_TIMEOUT_MILLIS);
    }

    private void init() {
        // notifyBytesAvailable calls markForRun on this field, so the handler cannot take
        // notifications until this has run.
        fReadAvailableBytesFromStreams = RepeatingRunner.createAndPrepareToRun(this::readAvailableBytesFromStreams);
    }

    private void readAvailableBytesFromStreams() {
        Collection<TaskCWOStreamIdentifier> streamsToReadClone;
        synchronized (fLock) {
            // We clone the list so we don't hold onto the lock while reading
            streamsToReadClone = new ArrayList<>(fStreamsToRead);
            // Clearing inside the lock lets a notification that arrives during the reads add the
            // identifier again and request a new run.
            fStreamsToRead.clear();
        }
        for (TaskCWOStreamIdentifier cwoStreamIdentifier : streamsToReadClone) {
            fSequentialExecutor.execute(() -> readAvailableBytesFromStream(cwoStreamIdentifier), cwoStreamIdentifier);
        }
    }
    private void readAvailableBytesFromStream(TaskCWOStreamIdentifier cwoStreamIdentifier) {
        // Null once the stream has been unregistered, including after an earlier read failed with
        // an IOException.
        InputStream inputStream = fStreams.get(cwoStreamIdentifier);
        if (inputStream == null) {
            //Stream has been closed and removed
            return;
        }

        byte[] bytesRead = new byte[fMaxBytesToTransferPerThread];
        int numBytesRead;
        try {
            // Returns -1 at end of stream; then nothing is written, no new read is scheduled, and
            // the stream stays in the map until it is unregistered.
            numBytesRead = inputStream.read(bytesRead);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "IOException reading from " + cwoStreamIdentifier, e);
            unregisterStreamForTask(cwoStreamIdentifier);
            return;
        }

        if (numBytesRead > 0) {
            Log.LOGGER.log(DistcompLevel.FIVE, numBytesRead + " bytes read from " + cwoStreamIdentifier);
            // Trims the chunk to the bytes actually read, e.g. 100 bytes read into a 4096 buffer
            // gives a 100-byte array.
            byte[] usedBytes = Arrays.copyOfRange(bytesRead, 0, numBytesRead);
            try {
                // A failed write is only logged: the chunk is dropped and the stream stays
                // registered.
                fWriteRequestor.write(cwoStreamIdentifier.getTaskUuid(), usedBytes);
            } catch (WriteFailedException writeFailedException) {
                Log.LOGGER.log(DistcompLevel.ONE, "Failed to write bytes for: " + cwoStreamIdentifier, writeFailedException);
            }
        }
        // Rinse and repeat if we read all the bytes
        if (numBytesRead >= fMaxBytesToTransferPerThread) {
            // A full buffer means more bytes may be waiting. With a limit of 4096, reading 4096
            // bytes schedules another read; reading 100 bytes waits for the producer's next
            // notification.
            Log.LOGGER.log(DistcompLevel.SIX, "More bytes to read from " + cwoStreamIdentifier);
            notifyBytesAvailable(cwoStreamIdentifier);
        }
    }

    @Override
    public void registerStreamForTask(TaskCWOStreamIdentifier cwoStreamIdentifier, InputStream inputStream) {
        Log.LOGGER.log(DistcompLevel.FOUR, "Registering input stream with CWOInputStreamHandler for task: " + cwoStreamIdentifier);
        // put replaces any earlier stream for this identifier, and that earlier stream is not
        // closed here.
        InputStream previousStream = fStreams.put(cwoStreamIdentifier, inputStream);
        if (previousStream != null) {
            // The new stream replaces the previously registered one
            assert false : "Should not register a stream with the same ID twice!";
            Log.LOGGER.log(DistcompLevel.ONE, "Stream " + cwoStreamIdentifier + " has already been registered");
        }
    }

    @Override
    public void notifyBytesAvailable(TaskCWOStreamIdentifier cwoStreamIdentifier) {
        Log.LOGGER.log(DistcompLevel.SIX, "Received a notification for " + cwoStreamIdentifier);
        synchronized (fLock) {
            // add returns false while the identifier is still pending and not yet drained, so one
            // entry covers many notifications.
            if (!fStreamsToRead.add(cwoStreamIdentifier)) {
                // The cwoId still being processed don't request a new run
                return;
            }
        }
        fReadAvailableBytesFromStreams.markForRun();
    }

    @Override
    public void unregisterStreamForTask(TaskCWOStreamIdentifier cwoStreamIdentifier) {
        Log.LOGGER.log(DistcompLevel.FOUR, "Unregistering input stream with CWOInputStreamHandler for task: " + cwoStreamIdentifier);
        // Removing before closing makes reads that start later find null and return early.
        InputStream inputStream = fStreams.remove(cwoStreamIdentifier);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // Ignored: the stream is being discarded
            }
        }
    }

    @Override
    public void shutdown(final long timeoutMillis) throws InterruptedException {
        // Only the repeating runner is stopped and awaited, for up to timeoutMillis.
        fReadAvailableBytesFromStreams.shutdown();
        fReadAvailableBytesFromStreams.awaitShutdown(timeoutMillis);
    }
}
