/*
 * Moves bytes from registered local input streams to a WriteRequestor, one bounded chunk per
 * stream per pass. Every stream is held in one of three maps: pending, inactive or active. A new
 * registration starts out inactive. A notification makes it active, and a short read sends it back
 * to inactive. An unregistered stream, or one whose read failed, is marked finished and is closed
 * and dropped once it is inactive. All queues and maps change under fLock, and
 * readAvailableBytesFromStreams applies the queued changes at the start of each pass. A reading
 * thread is expected to loop on waitForBytes then readAvailableBytesFromStreams; the single shared
 * fReadBuffer means passes must not overlap.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handles communicating how many bytes are available for a task and reading that many bytes. Gets
 * notifications about the number of bytes are available for which tasks and reads at most a certain
 * number of bytes from those tasks. It will mark a stream as in-active if fewer bytes than
 * requested were made available to it. If it had more bytes than requested it will read again
 * immediately next time it is told to read bytes.
 */
public class CWOInputStreamHandler implements TaskInputStreamHandler {

    // Streams that are currently being read from
    // Mapping of Task-Stream Identifier to InputStream
    private final Map<TaskCWOStreamIdentifier, InputStream> fActiveStreams =
        new HashMap<TaskCWOStreamIdentifier, InputStream>();

    /**
     * Registered streams that are not read in a pass until a notification for them moves them back
     * to fActiveStreams; a finished stream is closed only from here.
     */
    private final Map<TaskCWOStreamIdentifier, InputStream> fInactiveStreams =
        new HashMap<TaskCWOStreamIdentifier, InputStream>();

    /**
     * Identifiers to be closed; an entry stays here while its stream is still active and is
     * removed only when removeInactiveFinishedStreams finds the stream inactive.
     */
    private final Collection<TaskCWOStreamIdentifier> fFinishedStreams =
        new HashSet<TaskCWOStreamIdentifier>();

    // Pending registrations and unregistrations are handled separately so that we can apply them
    // atomically
    private final Map<TaskCWOStreamIdentifier, InputStream> fPendingRegistrations =
        new HashMap<TaskCWOStreamIdentifier, InputStream>();

    /**
     * Filled by unregisterStreamForTask and drained into fFinishedStreams at the start of the next
     * read pass.
     */
    private final Collection<TaskCWOStreamIdentifier> fPendingUnregistrations =
        new HashSet<TaskCWOStreamIdentifier>();

    // This list contains all the identifiers which have been reported as having bytes available for
    // reading by remote tasks
    private final Collection<TaskCWOStreamIdentifier> fPendingNotifications =
        new HashSet<TaskCWOStreamIdentifier>();

    /**
     * Both the read buffer length and the threshold for staying active: a read that fills the
     * whole buffer may have left more bytes, so the stream is kept active.
     */
    private final int fMaxBytesToTransfer;
    /**
     * Reused for every read, so each chunk is copied before it is handed to writeBytes.
     */
    private final byte[] fReadBuffer;
    private final WriteRequestor fWriteRequestor;

    // Locking strategy
    private final Lock fLock = new ReentrantLock();
    /**
     * Signalled by notifications and unregistrations to wake a thread blocked in waitForBytes so
     * it re-checks its loop condition.
     */
    private final Condition fHasPendingNotifications = fLock.newCondition();
    /**
     * Signalled each time a finished stream is closed and removed, which lets
     * waitForStreamsToFinish progress.
     */
    private final Condition fStreamRemoved = fLock.newCondition();


    /**
     * maxBytesToTransfer sizes the shared read buffer, so a negative value fails here with
     * NegativeArraySizeException.
     */
    public CWOInputStreamHandler(final WriteRequestor writeRequestor,
                                 final int maxBytesToTransfer) {
        fWriteRequestor = writeRequestor;
        fMaxBytesToTransfer = maxBytesToTransfer;
        fReadBuffer = new byte[fMaxBytesToTransfer];
    }

    /**
     * Only queues the stream; it joins fInactiveStreams on the next read pass and is not read
     * until a notification arrives. Registering the same identifier again before then replaces the
     * queued stream. No condition is signalled.
     */
    public void registerStreamForTask(final TaskCWOStreamIdentifier taskStreamIdentifier,
                                      final InputStream inputStream) {
        Log.LOGGER.fine("Registering input stream with CWOInputStreamHandler for task: " +
                        taskStreamIdentifier);

        fLock.lock();
        try {
            fPendingRegistrations.put(taskStreamIdentifier, inputStream);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Only queues the identifier; the stream is marked finished on the next read pass and closed
     * once it is inactive.
     */
    public void unregisterStreamForTask(final TaskCWOStreamIdentifier taskStreamIdentifier) {
        Log.LOGGER.fine("Unregistering input stream with CWOInputStreamHandler for task: " +
                        taskStreamIdentifier);

        fLock.lock();
        try {
            fPendingUnregistrations.add(taskStreamIdentifier);
            fHasPendingNotifications.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * This call blocks indefinitely until notifications have been received for one or more remote
     * tasks, or until there are active or finished streams to handle.
     *
     * @throws InterruptedException if the calling thread was interrupted while waiting for
     * notifications indicating bytes were available on remote tasks.
     */
    public void waitForBytes() throws InterruptedException {
        fLock.lock();
        try {
            // Returns when a pass has work to do. While any stream stays active after a full read,
            // or any finished stream still awaits closing, it returns at once without waiting.
            while (fPendingNotifications.isEmpty() && fFinishedStreams.isEmpty() &&
                fActiveStreams.isEmpty()) {
                Log.LOGGER.log(DistcompLevel.FOUR, "Waiting for notifications of new bytes");
                fHasPendingNotifications.await();
                Log.LOGGER.log(DistcompLevel.FOUR, "Notified of new bytes");
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Does not stop reading; it only waits, so another thread must keep running read passes for
     * streams to drain and be removed.
     */
    public boolean shutdown(final long timeout) throws InterruptedException {
        return waitForStreamsToFinish(timeout);
    }

    private boolean waitForStreamsToFinish(final long timeout) throws InterruptedException {
        fLock.lock();
        try {
            boolean isFinished = false;
            while (!fFinishedStreams.isEmpty() || !fActiveStreams.isEmpty() ||
                !fInactiveStreams.isEmpty()) {
                Log.LOGGER.log(DistcompLevel.FIVE,
                               "Waiting for streams to finish." + " Current finished: " +
                                   fFinishedStreams.size() + ", current active: " +
                                   fActiveStreams.size() + ", current inactive: " +
                                   fInactiveStreams.size());
                // await releases fLock while waiting. The timeout applies to each wait separately:
                // with 1000 ms and three streams removed about 900 ms apart, the call can take
                // about 2700 ms in total and still return true.
                isFinished = fStreamRemoved.await(timeout, TimeUnit.MILLISECONDS);
                // Give up once a wait times out without a stream being removed
                if (!isFinished) {
                    break;
                }
            }
            return isFinished;
        } finally {
            fLock.unlock();
        }
    }

    public void readAvailableBytesFromStreams() throws IOException {
        // Queued registrations, unregistrations and notifications take effect before this pass
        // reads, so a stream notified just now is read in this same pass.
        applyPendingStateChanges();

        // Can't modify fActiveStreams whilst we are iterating over it
        final Collection<TaskCWOStreamIdentifier> finishedStreams =
            new HashSet<TaskCWOStreamIdentifier>();
        final Collection<TaskCWOStreamIdentifier> inactiveStreams =
            new ArrayList<TaskCWOStreamIdentifier>();
        for (Map.Entry<TaskCWOStreamIdentifier, InputStream> activeStream : fActiveStreams
            .entrySet()) {
            final InputStream stream = activeStream.getValue();
            final TaskCWOStreamIdentifier taskIdentifier = activeStream.getKey();
            final int bytesRead;
            try {
                // Reads at most fMaxBytesToTransfer bytes. With a maximum of 1024, a result of 300
                // forwards 300 bytes and marks the stream inactive; a result of 1024 keeps it
                // active for the next pass. End of stream returns -1, which marks it inactive but
                // not finished.
                bytesRead = stream.read(fReadBuffer);
            } catch (final IOException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "IOException reading from remote stream", e);
                // A failing stream is both demoted and marked finished so it can be closed in this
                // same pass; if a notification is pending it stays active and finished until a
                // later short read.
                inactiveStreams.add(taskIdentifier);
                finishedStreams.add(taskIdentifier);
                continue;
            }

            if (bytesRead > 0) {
                Log.LOGGER.finer(bytesRead + " bytes read from " + activeStream);
                // Both branches copy exactly bytesRead bytes, so the array passed on is never
                // overwritten by the next read into fReadBuffer.
                if (bytesRead < fMaxBytesToTransfer) {
                    writeBytes(taskIdentifier, Arrays.copyOfRange(fReadBuffer, 0, bytesRead));
                } else {
                    writeBytes(taskIdentifier, Arrays.copyOf(fReadBuffer, bytesRead));
                }
            }
            // Covers zero bytes and end of stream as well as a partial read.
            if (bytesRead < fMaxBytesToTransfer) {
                Log.LOGGER.log(DistcompLevel.SIX, "Read fewer bytes than requested setting task " +
                                                  taskIdentifier + " inactive");
                inactiveStreams.add(taskIdentifier);
            }
        }

        // The active map is updated only after iteration ends, and under the lock, because
        // removing entries while iterating its entry set would break the loop.
        handleFinishedAndInactiveStreams(inactiveStreams, finishedStreams);
    }

    public void notifyBytesAvailable(final TaskCWOStreamIdentifier identifier) {
        fLock.lock();
        try {
            Log.LOGGER.log(DistcompLevel.SIX, "Received a notification for " + identifier);
            // A set, so several notifications for one stream before the next pass collapse into
            // one.
            fPendingNotifications.add(identifier);
            fHasPendingNotifications.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    private void handleFinishedAndInactiveStreams(final Iterable<TaskCWOStreamIdentifier> inactiveStreams,
                                                  final Collection<TaskCWOStreamIdentifier> finishedStreams) {
        fLock.lock();
        try {
            // Streams are demoted before finished ones are removed, so a stream that both read
            // short and was unregistered is closed in the same call.
            makeStreamsInactive(inactiveStreams);
            makeStreamsFinished(finishedStreams);
            removeInactiveFinishedStreams();
        } finally {
            fLock.unlock();
        }
    }

    private void makeStreamsInactive(final Iterable<TaskCWOStreamIdentifier> inactiveStreams) {
        for (TaskCWOStreamIdentifier inactiveStream : inactiveStreams) {
            // When assertions are disabled this case is only logged, and the put below then
            // overwrites the inactive entry.
            assert !fInactiveStreams
                .containsKey(inactiveStream) : "Read from an already inactive stream";
            if (fInactiveStreams.containsKey(inactiveStream)) {
                Log.LOGGER.log(DistcompLevel.ONE,
                               "Read from an already inactive stream: " + inactiveStream);
            }

            // A notification that arrived during the read means more bytes may be waiting, so the
            // stream stays active to be read again instead of waiting for a notification that was
            // already consumed.
            if (!fPendingNotifications.contains(inactiveStream)) {
                Log.LOGGER.log(DistcompLevel.SIX, "No pending notifications for task " +
                                                  inactiveStream + " -- marking inactive");
                // remove returns the stream, which is moved across unchanged.
                fInactiveStreams.put(inactiveStream, fActiveStreams.remove(inactiveStream));
            } else {
                Log.LOGGER.log(DistcompLevel.SIX, "Had pending notification for task " +
                                                  inactiveStream + " -- not marking inactive");
            }
        }
    }

    private void makeStreamsFinished(final Collection<TaskCWOStreamIdentifier> finishedStreams) {
        fFinishedStreams.addAll(finishedStreams);
    }

    /**
     * For any finished streams removes them from the pool and closes them.
     */
    private void removeInactiveFinishedStreams() {
        // Iterates over a copy because entries are removed from fFinishedStreams inside the loop.
        // Finished streams that are still active are left for a later pass.
        for (TaskCWOStreamIdentifier identifier : new HashSet<TaskCWOStreamIdentifier>(
            fFinishedStreams)) {
            final InputStream inputStream = fInactiveStreams.remove(identifier);

            if (inputStream != null) {
                try {
                    // A failed close is logged, but the stream is still dropped and waiters are
                    // signalled.
                    inputStream.close();
                } catch (final IOException e) {
                    Log.LOGGER.log(DistcompLevel.FOUR, "Failed to close stream due to an IOException: ", e);
                }
                Log.LOGGER.log(DistcompLevel.FOUR, "Removing finished stream for: " + identifier);
                fFinishedStreams.remove(identifier);
                fStreamRemoved.signalAll();
            }
        }
    }

    private void writeBytes(final TaskCWOStreamIdentifier taskIdentifier, final byte[] data) {
        try {
            // A failed write is logged and that chunk is dropped; the stream's state is not
            // changed.
            fWriteRequestor.write(taskIdentifier.getTaskUuid(), data);
        } catch (final WriteFailedException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write bytes for: " + taskIdentifier, e);
        }
    }

    private void applyPendingStateChanges() {
        fLock.lock();
        try {
            // Registrations are applied before notifications, so a notification that arrives with
            // a new registration finds the stream in fInactiveStreams and activates it.
            processRegistrations();
            handleNotifications();
        } finally {
            fLock.unlock();
        }
    }

    private void handleNotifications() {
        for (TaskCWOStreamIdentifier activeStream : fPendingNotifications) {
            Log.LOGGER
                .log(DistcompLevel.SIX, "Processing notification for " + activeStream);
            if (fInactiveStreams.containsKey(activeStream)) {
                Log.LOGGER
                    .log(DistcompLevel.SIX, activeStream + " was inactive -- making active");
                fActiveStreams.put(activeStream, fInactiveStreams.remove(activeStream));
            } else if (fActiveStreams.containsKey(activeStream)) {
                // No state update necessary
                Log.LOGGER.log(DistcompLevel.SIX, activeStream + " was already active");
            } else {
                // A notification for a stream that is neither inactive nor active, for example one
                // already closed and removed, is only logged and dropped.
                Log.LOGGER.log(DistcompLevel.ONE,
                               "Inconsistent state in CWOInputStreamHandler, " + "lost reference to: " +
                               activeStream);
            }
        }
        fPendingNotifications.clear();
    }

    private void processRegistrations() {
        for (Map.Entry<TaskCWOStreamIdentifier, InputStream> newStream : fPendingRegistrations
            .entrySet()) {
            // An identifier both registered and unregistered since the last pass lands in
            // fInactiveStreams and fFinishedStreams together, so it is closed later in this same
            // pass without being read.
            fInactiveStreams.put(newStream.getKey(), newStream.getValue());
        }
        fPendingRegistrations.clear();

        for (final TaskCWOStreamIdentifier identifier : fPendingUnregistrations) {
            fFinishedStreams.add(identifier);
        }
        fPendingUnregistrations.clear();
    }
}
