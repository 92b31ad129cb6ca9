package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.Predicate;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Condition;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A {@link FileHandler} that logs to a sequence of files that rotate.
 * <p>
 * Records are written through the {@link StreamHandler} internals of this
 * handler. When the number of bytes in the current file reaches the limit, a
 * background thread flushes and rotates the files. While this background
 * thread is running, {@link LogRecord}s are placed on an internal
 * {@link #fQueue}. During this time {@link RotatingFileHandler} is in the
 * {@link Behavior#QUEUING QUEUING} state. {@link LogRecord}s are again written
 * directly once {@link RotatingFileHandler} is back in the
 * {@link Behavior#PUBLISHING PUBLISHING} state. Any methods that use
 * {@code fBehavior} hold {@link #fLock}.
 * </p>
 */
public final class RotatingFileHandler extends FileHandler {

    /**
     * {@inheritDoc}
     */
    public RotatingFileHandler(String pattern, int limit, int count, boolean append) throws IOException {
        super(pattern, limit, count, append);
        fLimit = limit; // super is missing getLimit()
    }

    /**
     * How published log records are handled: either written directly, or
     * queued while a background thread rotates the files.
     */
    private enum Behavior {
        /** Directly publish to the underlying {@link RotatingFileHandler}. */
        PUBLISHING {
            /**
             * {@inheritDoc}
             */
            @Override
            void publish(RotatingFileHandler rotatingFileHandler, LogRecord record) {
                rotatingFileHandler.streamHandlerPublish(record);
                // checkRotateAndQueue() is not called by QUEUING#publish().
                rotatingFileHandler.checkRotateAndQueue();
            }
        },
        /**
         * Queue up log records until rotation has finished and the queue
         * has been drained.
         */
        QUEUING {
            /**
             * {@inheritDoc}
             */
            @Override
            void publish(RotatingFileHandler rotatingFileHandler, LogRecord record) {
                rotatingFileHandler.enqueueLogRecord(record);
            }
        };

        /**
         * Publish the {@link LogRecord} to the supplied {@link RotatingFileHandler}.
         *
         * @param rotatingFileHandler to which to publish.
         * @param record to publish.
         * @see Handler#publish(LogRecord)
         */
        abstract void publish(RotatingFileHandler rotatingFileHandler, LogRecord record);
    }

    /**
     * The number of bytes at which to rotate the file.
     */
    private final int fLimit;

    /**
     * The current {@link Behavior}; guarded by {@link #fLock}.
     */
    private Behavior fBehavior = Behavior.PUBLISHING;

    /**
     * A {@link Lock} to ensure exclusive access to {@link #fBehavior}. This
     * lock must be held while both examining and replacing {@link #fBehavior}.
     */
    private final ReentrantLock fLock = new ReentrantLock();

    /**
     * Private class for the {@link Predicate} condition.
     *
     */
    private final class PublishingStarted implements Predicate {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean test() {
            return Behavior.PUBLISHING == getBehavior();
        }
    }

    /**
     * A {@link Condition} that becomes true when
     * {@link RotatingFileHandler#fBehavior} becomes
     * {@link Behavior#PUBLISHING PUBLISHING}. We can use this in both
     * {@link #close()} and {@link #flush()} to defer the actual close/flush
     * until a normal log policy is in place.
     */
    private final Condition fChangedToPublishing = fLock.newPredicateCondition(new PublishingStarted());

    /**
     * When normal log records can't be sent to the underlying
     * {@link FileHandler} place them on a non-blocking fQueue to be
     * logged later to the {@link FileHandler}.
     */
    private final BlockingDeque<LogRecord> fQueue = new LinkedBlockingDeque<LogRecord>();

    /**
     * @return the current {@link #fBehavior}.
     */
    private Behavior getBehavior() {
        assert fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        return fBehavior;
    }

    /**
     * Atomically set {@link #fBehavior} and return its previous value.
     *
     * @param behavior to set {@link #fBehavior} to.
     * @return the old {@link Behavior}.
     */
    private Behavior getAndSetBehavior(Behavior behavior) {
        assert fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        final Behavior oldBehavior = fBehavior;
        fBehavior = behavior;
        return oldBehavior;
    }

    /**
     * @see StreamHandler#publish(LogRecord) for the base class behavior.
     * {@inheritDoc}
     */
    @Override
    public void publish(LogRecord record) {

        // Always synchronize on fLock when checking for publishing 
        fLock.lock();
        try {
            getBehavior().publish(this, record);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Puts the supplied {@link LogRecord} onto a fQueue so it is sure to not
     * block indefinitely.
     *
     * @see #fQueue
     * @param record
     */
    private void enqueueLogRecord(LogRecord record) {
        assert fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        final boolean offerSucceeded = fQueue.offer(record);
        assert offerSucceeded : "offer() should always succeed on an unbounded queue, but failed";
    }

    /**
     * Publish the {@link LogRecord}.
     *
     * @see StreamHandler#publish(LogRecord) for the base class behavior.
     * @param record to publish.
     */
    private synchronized void streamHandlerPublish(LogRecord record) {
        
        // Check whether this record should be logged
        if (!isLoggable(record)) {
            return;
        }

        final Formatter formatter = getFormatter();
        final Writer writer = getWriter();
        
        if (null == writer) {
            return;
        }

        // Format the record
        String msg;
        try {
            msg = formatter.format(record);
        } catch (Exception ex) {
            // We don't want to throw an exception here... but we report the exception to any registered ErrorManager.
            reportError("Could not format " + record, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }

        // Write the record
        try {
            if (!getDoneHeader()) {
                writer.write(formatter.getHead(this));
                setDoneHeader(true);
            }
            writer.write(msg);
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError("Could not write " + msg, ex, ErrorManager.WRITE_FAILURE);
        }

        // Try to flush
        try {
            writer.flush();
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError("Could not flush writer.", ex, ErrorManager.FLUSH_FAILURE);
        }
    }

    /**
     * If the current number of bytes is more than the limit
     * {@link #stopPublishingStartQueueing()}.
     */
    private void checkRotateAndQueue() {
        assert fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";

        if (shouldRotateAndQueue()) {
            stopPublishingStartQueueing();
        }
    }

    /**
     * @return {@code true} if the file should be rotated and records queued
     * meanwhile.
     */
    private boolean shouldRotateAndQueue() {
        assert fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        assert Behavior.PUBLISHING == getBehavior() : "shouldRotateAndQueue() should only be called if the current behavior is PUBLISHING not " + getBehavior();
        final boolean isOverLimit;
        synchronized (this) {
            final int written = getFileHandlerWritten();
            // A limit of zero or less means the file is never rotated.
            isOverLimit = fLimit > 0 && written >= fLimit;
        }
        return isOverLimit;
    }

    /**
     * Change the {@link Behavior} of this logging from
     * {@link Behavior#PUBLISHING PUBLISHING} to
     * {@link Behavior#QUEUING QUEUING} and start the background
     * {@link Thread}.
     */
    private void stopPublishingStartQueueing() {
        assert fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        changeBehaviorFromPublishingToQueuing();
        startRotatorThread();
    }

    /**
     * Change {@link #fBehavior} from {@link Behavior#PUBLISHING PUBLISHING}
     * to {@link Behavior#QUEUING QUEUING}.
     */
    private void changeBehaviorFromPublishingToQueuing() {
        fLock.lock();
        try {
            final Behavior oldBehavior = getAndSetBehavior(Behavior.QUEUING);
            assert oldBehavior == Behavior.PUBLISHING : "Old behavior was " + oldBehavior + " not " + Behavior.PUBLISHING;
            logInline(Level.INFO, "Changed this logger to QUEUING.");
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Uses the {@link #fThreadFactory} to create and start a new daemon thread running a {@link Rotator}.
     */
    private void startRotatorThread() {
        final Thread thread = fThreadFactory.newThread(new Rotator(this));
        logInline(Level.INFO, "Starting " + thread);
        thread.start();
    }

    /**
     * Wait until {@link #fBehavior} is {@link Behavior#PUBLISHING PUBLISHING}.
     *
     * @see #stopQueueingStartPublishing
     * @throws InterruptedException if interrupted while waiting.
     */
    private void awaitChangedToPublishing() throws InterruptedException {
        fLock.lock();
        try {
            fChangedToPublishing.await();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Stop queuing calls and begin normal logging again. The queue is first
     * drained without holding {@link #fLock}, then drained again while
     * holding it before switching back to publishing and signalling waiters.
     */
    private void stopQueueingStartPublishing() {
        publishQueue();

        // We need both checks, to avoid the race condition that someone might have added an element to fQueue just
        // before we locked. See enqueueLogRecord
        fLock.lock();
        try {
            publishQueue();

            final Behavior oldBehavior = getAndSetBehavior(Behavior.PUBLISHING);
            assert oldBehavior == Behavior.QUEUING : "Old state was " + oldBehavior + " not " + Behavior.QUEUING;

            assert fQueue.isEmpty() : "fQueue should be empty but still contains " + fQueue;
            logInline(Level.INFO, "fQueue is empty. Changed this logger to PUBLISHING.");

            fChangedToPublishing.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Publish {@link LogRecord}s in {@link #fQueue} until it is empty.
     */
    private void publishQueue() {
        logInline(Level.INFO, "fQueue accumulated " + fQueue.size() + " LogRecords while rotating logs.");

        // This loop might not terminate if elements keep being added
        // at the same rate they are removed
        while (!fQueue.isEmpty()) {
            final LogRecord takeNow = fQueue.poll();
            if (null == takeNow) {
                assert false : "null record in publishQueue(). Two threads may be draining the queue concurrently.";
            } else {
                streamHandlerPublish(takeNow);
            }
        }
    }

    /**
     * Task that autonomously rotates the log files. Designed to be run on its
     * own thread.
     *
     */
    private static final class Rotator implements Runnable {

        /**
         * The {@link FileHandler} to close and rotate.
         */
        private final RotatingFileHandler fRotatingFileHandler;

        /**
         * Construct a {@link Rotator} with the supplied {@link FileHandler} to
         * rotate.
         *
         * @param rotatingFileHandler file handler to rotate.
         */
        Rotator(RotatingFileHandler rotatingFileHandler) {
            fRotatingFileHandler = rotatingFileHandler;
        }

        /**
         * {@inheritDoc}
         *
         * Flushes and rotates while synchronized on fRotatingFileHandler, then
         * resumes publishing.
         */
        @Override
        public void run() {
            try {
                synchronized (fRotatingFileHandler) {
                    // Last message before flush
                    fRotatingFileHandler.logInline(Level.INFO, "About to rotate this log. This is the last message.");
                    fRotatingFileHandler.fileHandlerFlush();
                    fRotatingFileHandler.fileHandlerRotate();
                    // First message after rotate
                    fRotatingFileHandler.logInline(Level.INFO, "Finished rotating this log. This is the first message.");
                }
            } finally {
                fRotatingFileHandler.stopQueueingStartPublishing();
            }
        }
    }

    /**
     * The {@link NamedThreadFactory} for all {@link Thread}s started.
     */
    private final NamedThreadFactory fThreadFactory = NamedThreadFactory.createDaemonThreadFactory("Log Rotator", PackageInfo.LOGGER);

    /**
     * Cache the {@link Field}s used in this class on initialization.
     */
    private static final Method ROTATE_METHOD;
    private static final Field WRITER_FIELD;
    private static final Field DONE_HEADER_FIELD;
    private static final Field METER_FIELD;
    private static final Field WRITTEN_FIELD;

    static {
        try {
            ROTATE_METHOD = FileHandler.class.getDeclaredMethod("rotate");
            ROTATE_METHOD.setAccessible(true);
        } catch (NoSuchMethodException nsme) {
            // This should never happen unless Oracle changes their implementation of the FileHandler
            throw new RotatingFileHandlerException("Oracle changed the implementation of " + FileHandler.class + "'s rotate method.", nsme);
        }
        WRITER_FIELD = getField(StreamHandler.class, "writer");
        DONE_HEADER_FIELD = getField(StreamHandler.class, "doneHeader");
        METER_FIELD = getField(FileHandler.class, "meter");
        WRITTEN_FIELD = getField(METER_FIELD.getType(), "written");
    }

    /**
     * When closing the {@link RotatingFileHandler} we must await the completion
     * of any rotation in progress before doing the close.
     */
    @Override
    public void close() {

        publish(new LogRecord(Level.INFO, "RotatingFileHandler.close() called"));

        fLock.lock();
        try {
            awaitChangedToPublishing();
            super.close();
        } catch (InterruptedException ie) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError("Interrupted while closing " + this, ie, ErrorManager.CLOSE_FAILURE);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Like {@link #close()}, {@link #flush()} waits for any rotation in
     * progress to finish before flushing.
     */
    @Override
    public void flush() {

        publish(new LogRecord(Level.INFO, "RotatingFileHandler.flush() called"));

        fLock.lock();
        try {
            awaitChangedToPublishing();
            super.flush();
        } catch (InterruptedException ie) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError("Interrupted while closing " + this, ie, ErrorManager.FLUSH_FAILURE);
        } finally {
            fLock.unlock();
        }

        publish(new LogRecord(Level.INFO, "RotatingFileHandler.flush() complete"));
    }

    /**
     * Flush the underlying {@link FileHandler} while synchronized on {@code this}.
     */
    private synchronized void fileHandlerFlush() {
        super.flush();
    }

    /**
     * Rotate the files using {@link FileHandler}'s rotate method.
     */
    private synchronized void fileHandlerRotate() {
        invokeMethod(this, ROTATE_METHOD);
    }

    /**
     * @return the value of meter.written
     */
    private synchronized int getFileHandlerWritten() {
        return ((Number) getFieldValue(getFieldValue(this, METER_FIELD), WRITTEN_FIELD)).intValue();
    }

    /**
     * @return the value of the {@code doneHeader} field.
     */
    private synchronized boolean getDoneHeader() {
        return (Boolean) getFieldValue(this, DONE_HEADER_FIELD);
    }

    /**
     * Set the value of the {@code doneHeader} field.
     * @param doneHeader to set.
     */
    private synchronized void setDoneHeader(boolean doneHeader) {
        setFieldValue(this, DONE_HEADER_FIELD, doneHeader);
    }

    /**
     * @return the value of the {@code writer} field.
     */
    private synchronized Writer getWriter() {
        return (Writer) getFieldValue(this, WRITER_FIELD);
    }

    /**
     * @return the string representation of the object.
     */
    @Override
    public String toString() {
        return "RotatingFileHandler{" +
            super.toString() +
            ", fBehavior=" + fBehavior +
            '}';
    }

    /**
     * Call {@link #streamHandlerPublish(LogRecord)} with a record constructed
     * from the supplied {@link Level} and {@link String}.
     *
     * @param level to log the supplied {@link String} at.
     * @param message to log at the supplied {@link Level}.
     */
    private void logInline(Level level, String message) {
        streamHandlerPublish(new LogRecord(level, message));
    }

    /**
     * Invoke the supplied {@link Method} on the supplied target with the
     * supplied args, wrapping any checked exception in a
     * {@link RotatingFileHandlerException}.
     *
     * @param target to invoke the {@link Method} on.
     * @param method to invoke.
     * @param args for the {@link Method}.
     */
    private void invokeMethod(Object target, Method method, Object... args) {
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException iae) {
            throw new RotatingFileHandlerException("Someone installed a security manager preventing a call to " + method, iae);
        } catch (InvocationTargetException ite) {
            throw new RotatingFileHandlerException("Exception while invoking " + method, ite);
        }
    }

    /**
     * Obtain the value of the supplied {@link Field} on the supplied target.
     *
     * @param target whose field value to obtain.
     * @param field to obtain the value of.
     * @return value of the supplied field on the supplied target.
     */
    private Object getFieldValue(Object target, Field field) {
        try {
            return field.get(target);
        } catch (IllegalAccessException iae) {
            throw new RotatingFileHandlerException("Someone installed a security manager preventing getting the field " + field, iae);
        }
    }

    /**
     * Set the value of the supplied {@link Field} on the supplied target.
     *
     * @param target whose field to set.
     * @param field to set.
     * @param value to set the field to.
     */
    private void setFieldValue(Object target, Field field, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException iae) {
            throw new RotatingFileHandlerException("Someone installed a security manager preventing setting the field " + field, iae);
        }
    }

    /**
     * Returns a {@link Field} on the supplied {@link Class} with the
     * supplied {@link String} name. This method will already catch checked
     * exceptions and volunteer the class and field name in the
     * {@link Exception}.
     *
     * @param clazz on which to look for the {@link Field}.
     * @param fieldName to look for on the supplied {@link Class}.
     * @return the {@link Field} on the supplied {@link Class} with the
     * supplied name.
     */
    private static Field getField(Class<?> clazz, String fieldName) {
        try {
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException nsfe) {
            // This should never happen unless Oracle changes their implementation of the FileHandler
            throw new RotatingFileHandlerException("Oracle changed the implementation of " + clazz + "'s " + fieldName + " field.", nsfe);
        }
    }

    /**
     * Volunteering unchecked exception for the {@link #RotatingFileHandler}
     * class.
     *
     */
    private static final class RotatingFileHandlerException extends RuntimeException {

        /**
         * Construct a {@link RotatingFileHandlerException} with the supplied
         * message and {@link Exception}.
         *
         * @param message to throw.
         * @param exception to set as the cause of the {@link RotatingFileHandlerException}.
         */
        RotatingFileHandlerException(String message, Exception exception) {
            super(message, exception);
        }
    }
}
