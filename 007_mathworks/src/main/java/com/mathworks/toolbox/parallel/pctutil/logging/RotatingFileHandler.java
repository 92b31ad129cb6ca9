package com.mathworks.toolbox.parallel.pctutil.logging;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.PredicateCondition;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A {@link FileHandler} that rotates the log file above a threshold, queuing
 * incoming records while the rotation happens on a separate thread.
 */
public final class RotatingFileHandler extends FileHandler {

    /**
     * Create a new {@link RotatingFileHandler}
     * @param pattern See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param limit See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param count See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param append See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @return A new {@link RotatingFileHandler}
     * @throws IOException if there is a problem creating the logging file.
     */
    public static RotatingFileHandler create(final String pattern, final int limit, final int count, final boolean append) throws IOException {
    	// A null level keeps whatever level the FileHandler set up.
    	return create( pattern, limit, count, append, null );
    }
    
    /**
     * Create a new {@link RotatingFileHandler}
     * @param pattern See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param limit See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param count See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param append See {@link FileHandler#FileHandler(String, int, int, boolean)}.
     * @param level optional level to set the handler
     * @return A new {@link RotatingFileHandler}
     * @throws IOException if there is a problem creating the logging file.
     */
    public static RotatingFileHandler create(final String pattern, final int limit, final int count, final boolean append, final Level level) throws IOException {
        final RotatingFileHandler handler = new RotatingFileHandler(pattern, limit, count, append);

        // Switch the encoding with the handler temporarily turned off, then restore its level.
        final Level oldLevel = handler.getLevel();
        handler.setLevel(Level.OFF);
        handler.setEncoding("UTF-8");
        handler.setLevel(oldLevel);
        // An explicit level overrides the level restored just above.
        if( level != null ) {
        	handler.setLevel( level );
        }
        
        // Log flush on shutdown.
        Runtime.getRuntime().addShutdownHook( new Thread( () -> {
            handler.logInline( Level.INFO, "RotatingFileHandler ShutdownHook: flushing" );
            handler.flush();
            handler.logInline( Level.INFO, "RotatingFileHandler ShutdownHook: complete" );
        }));
        
        return handler;
    }
    
    private RotatingFileHandler(final String pattern, final int limit, final int count, final boolean append) throws IOException {
        super(pattern, limit, count, append);
        // FileHandler keeps the limit too, but publish is overridden to write to the writer
        // directly, so this copy drives the rotation check.
        fLimit = limit;
    }
    
    /**
     * When creating a new log file by default StreamHandler#setOutputStream
     * repeats the file header. We only want this the first time around so this
     * disables that feature when the first log file isn't empty.
     */
    public void disableMultipleHeadersPerFile() {
        // The private files array of FileHandler is read here. Index 0 is the current log file. If
        // that file already has content, the header is marked as done.
        final File[] files = (File[])getFieldValue( this, FILES_FIELD );
        setDoneHeader( files[ 0 ].length() > 0 );
    }

    /**
     * The state of the logger. All access to this field must be protected by
     * {@link #fLock}.
     */
    private Behavior fBehavior = Behavior.PUBLISHING;
    /**
     * fLock guards fBehavior. The object monitor (synchronized) guards the writer and the
     * FileHandler state. Code paths take fLock before the monitor, never the reverse, so
     * publishing and rotation cannot deadlock.
     */
    private final ReentrantLock fLock = new ReentrantLock();

    /**
     * True when the state of this logger becomes {@link Behavior#PUBLISHING}.
     */
    private final class PublishingStarted implements Predicate {
        @Override
        public boolean test() {
            return Behavior.PUBLISHING == getBehavior();
        }
    }
    /**
     * await re-tests PublishingStarted under fLock, so it returns only once the behavior is
     * PUBLISHING.
     */
    private final PredicateCondition fChangedToPublishing = fLock.newPredicateCondition( new PublishingStarted() );

    /**
     * Thread-safe queue for incoming log records. This queue is always empty
     * when fBehavior is {@link Behavior#PUBLISHING}.
     * 
     * Invariant:
     * <dl>
     * <dt>t0:</dt>  <dd><i>fQueue is empty</i></dd>
     * <br/>
     * <dt>t1:</dt>  <dd><i>Thread.currentThread() changes fBehavior to QUEUING</i></dd>
     * <br/>
     * <dt>t2:</dt>  <dd><i>One or more threads add Log records to be flushed and rotated into fQueue.</i></dd>
     * <br/>
     * <dt>t3:</dt>  <dd><i>Thread.currentThread() publishes fQueue to the file log
     *                   then changes fBehavior to PUBLISHING</i></dd>
     * <br/>
     * <dt>t4:</dt>  <dd><i>One more threads publish Log records directly to the
     *                   file.</i></dd>
     * </dl>
     * 
     * <dt>t5></dt>  <dd>Go to <b>t0</b></dd>
     */
    private final BlockingDeque<LogRecord> fQueue = new LinkedBlockingDeque<LogRecord>();
    
    /**
     * @return The current behavior.
     */
    private Behavior getBehavior() {
        assert this.fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        return this.fBehavior;
    }

    /**
     * Sets the current behavior to the specified behavior.
     * @return The previous behavior.
     */
    private Behavior getAndSetBehavior(final Behavior newBehavior) {
        assert this.fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        final Behavior oldBehavior = this.fBehavior;
        this.fBehavior = newBehavior;
        return oldBehavior;
    }

    @Override
    public void publish(final LogRecord logRecord) {
        // fLock is held across the write and the rotation check, so only one publisher can decide
        // to rotate, and no record is written after that decision.
        this.fLock.lock();
        try {
            getBehavior().publish(this, logRecord);
        } finally {
            this.fLock.unlock();
        }
    }

    private enum Behavior {
        PUBLISHING {
            /**
             * Publishes this LogRecord directly to the underlying file and
             * checks if log rotation should happen and does so when needed.
             */
            @Override void publish(final RotatingFileHandler rotatingFileHandler, final LogRecord logRecord)
            {
                // The flag is read on every record, so a change applies from the next record on.
                if( rotatingFileHandler.fFlushImmediatelyOnPublish.get() ) {
                    rotatingFileHandler.streamHandlerPublishAndFlush( logRecord );
                } else {
                    rotatingFileHandler.streamHandlerPublish( logRecord );
                }
                // The check runs after the write, so the record that reaches the limit stays in
                // the old file.
                rotatingFileHandler.checkRotateAndQueue();
            }
        },
        QUEUING {
            /**
             * Queues this LogRecord so that it can be published to the
             * underlying file after rotation is complete.
             */
            @Override void publish(final RotatingFileHandler rotatingFileHandler, final LogRecord logRecord) {
                // While QUEUING, records are kept in arrival order and written only after the
                // rotation.
                rotatingFileHandler.enqueueLogRecord(logRecord);
            }
        };
        
        abstract void publish(RotatingFileHandler rotatingFileHandler, LogRecord logRecord);
    }

    private void enqueueLogRecord(final LogRecord logRecord) {
        assert this.fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        // The deque has no capacity bound, so offer fails only when it already holds
        // Integer.MAX_VALUE records.
        final boolean offerSucceeded = this.fQueue.offer(logRecord);
        assert offerSucceeded :
                    "offer() should always succeed on an unbounded queue, but failed";
    }

    /**
     * Holding the monitor keeps this write and flush from interleaving with a rotation.
     */
    private synchronized void streamHandlerPublishAndFlush(final LogRecord logRecord) {
        streamHandlerPublish( logRecord );
        streamHandlerFlush();
    }
    
    /**
     * Equivalent of {@link StreamHandler#publish(LogRecord)} that writes
     * directly to the underlying writer.
     */
    private synchronized void streamHandlerPublish(final LogRecord logRecord) {
        if (!isLoggable(logRecord)) {
            return;
        }
        final Writer writer;
        try {
            // After close the writer is null, and records are dropped without any report.
            writer = getWriter();
        } catch (final WriterIsNullException ex) {
            return;
        }
        final Formatter formatter = getFormatter();
        
        final String formattedRecord;
        try {
            // Formatting errors go to the ErrorManager rather than out of publish, so a bad record
            // never throws into the caller's logging call.
            formattedRecord = formatter.format(logRecord);
        } catch (final Exception ex) {
            // We don't want to throw an exception here, but we
            // report the exception to any registered ErrorManager.
            reportError("Could not format " + logRecord, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }
        
        try {
            // The head is written before the first record of a file. disableMultipleHeadersPerFile
            // sets the flag so the head is not repeated.
            if (!getDoneHeader()) {
                writer.write(formatter.getHead(this));
                setDoneHeader(true);
            }
            writer.write(formattedRecord);
        } catch (final Exception ex) {
            // We don't want to throw an exception here, but we
            // report the exception to any registered ErrorManager.
            reportError("Could not write " + formattedRecord, ex, ErrorManager.WRITE_FAILURE);
        }
    }
    
    /**
     * Equivalent of {@link StreamHandler#flush()} that flushes the underlying
     * writer directly.
     */
    private synchronized void streamHandlerFlush() {
        final Writer writer;
        try {
            writer = getWriter();
        } catch (final WriterIsNullException ex) {
            return;
        }
        try {
            writer.flush();
        } catch (final Exception ex) {
            // We don't want to throw an exception here, but we
            // report the exception to any registered ErrorManager.
            reportError("Could not flush writer.", ex, ErrorManager.FLUSH_FAILURE);
        }
    }
    
    /**
     * Check if log rotation should occur, and if so the current behavior is
     * changed from {@link Behavior#PUBLISHING} to {@link Behavior#QUEUING} and another
     * thread is started to do the log rotation.
     */
    private void checkRotateAndQueue() {
        assert this.fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        if (shouldRotateAndQueue()) {
            stopPublishingStartQueuing();
        }
    }

    /**
     * This method must be called immediately after this logger has published a
     * message. The current behavior must be {@link Behavior#PUBLISHING}.
     * 
     * @return True if the log file should be rotated and the current behavior
     *       changed from {@link Behavior#PUBLISHING} to {@link Behavior#QUEUING}.
     */
    private boolean shouldRotateAndQueue() {
        assert this.fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        assert Behavior.PUBLISHING == getBehavior() :
                "shouldRotateAndQueue() should only be called if the current behavior is PUBLISHING not " + getBehavior();
        synchronized (this) {
            // The byte count comes from FileHandler's private meter, read by reflection under the
            // monitor.
            final int written = getFileHandlerWritten();
            // A limit of zero or less disables rotation. With the default setup, rotation starts
            // once 100000000 bytes have been written to the current file.
            return this.fLimit > 0 && written >= this.fLimit;
        }
    }

    /**
     * Change the current behavior to {@link Behavior#QUEUING}, and start
     * another thread to rotate the log files.
     */
    private void stopPublishingStartQueuing() {
        assert this.fLock.isHeldByCurrentThread() : "fLock is not held by the current thread.";
        // The switch to QUEUING happens before the thread starts, so records that arrive during
        // rotation never reach the file being rotated.
        changeBehaviorFromPublishingToQueuing();
        startRotatorThread();
    }

    private void changeBehaviorFromPublishingToQueuing() {
        // This lock is reentrant: the caller already holds fLock.
        this.fLock.lock();
        try {
            final Behavior oldBehavior = getAndSetBehavior(Behavior.QUEUING);
            assert oldBehavior == Behavior.PUBLISHING : "Old behavior was " +
                    oldBehavior + " not " + Behavior.PUBLISHING;
            // logInline skips the queue, so this line lands in the file that is about to be
            // rotated.
            logInline( Level.INFO, "Changed this logger to QUEUING." );
        } finally {
            this.fLock.unlock();
        }
    }

    private void startRotatorThread() {
        final Thread rotator = this.fThreadFactory.newThread(new Rotator(this));
        logInline( Level.INFO, "Starting " + rotator );
        rotator.start();
    }

    private void awaitChangedToPublishing() throws InterruptedException {
        this.fLock.lock();
        try {
            // This returns at once when the behavior is PUBLISHING. Otherwise it blocks until the
            // rotator switches back.
            this.fChangedToPublishing.await();
        } finally {
            this.fLock.unlock();
        }
    }

    /**
     * Publish all log records in fQueue to the file and change the current
     * behavior so that {@link #shouldRotateAndQueue()} will soon be able to
     * detect when another log rotation is needed.
     * 
     * The queue is first drained without fLock held so that other threads
     * can keep queuing log records meanwhile. Then, with fLock held, it is
     * drained again and the behavior is changed to
     * {@link Behavior#PUBLISHING}.
     */
    private void stopQueuingStartPublishing() {
        publishQueue();
        this.fLock.lock();
        try {
            // The second drain runs under fLock. QUEUING.publish also needs fLock, so nothing can
            // be queued after this drain, and the queue is empty when the behavior flips.
            publishQueue();
            final Behavior oldBehavior = getAndSetBehavior(Behavior.PUBLISHING);
            assert oldBehavior == Behavior.QUEUING : "Old state was " + oldBehavior + " not " + Behavior.QUEUING;
            assert this.fQueue.isEmpty() : "fQueue should be empty but still contains " + this.fQueue;
            logInline( Level.INFO, "fQueue is empty. Changed this logger to PUBLISHING." );
            // This wakes flush and close callers that are waiting for the rotation to end.
            this.fChangedToPublishing.signalAll();
        } finally {
            this.fLock.unlock();
        }
    }

    private void publishQueue() {
        logInline( Level.INFO, "fQueue accumulated " + this.fQueue.size() + " LogRecords while rotating logs." );
        while (!this.fQueue.isEmpty()) {
            // Only the rotator thread drains the queue, so null here means two threads were
            // draining at once.
            final LogRecord logRecord = this.fQueue.poll();
            if(null != logRecord) {
                streamHandlerPublish(logRecord);                
            } else {
                assert false : "null record in publishQueue(). Two threads may be draining the queue concurrently.";
            }
        }
        // A single flush after the whole backlog replaces one flush per record.
        streamHandlerFlush();
    }

    private static final class Rotator implements Runnable {
        private final RotatingFileHandler fRotatingFileHandler;

        Rotator(final RotatingFileHandler rotatingFileHandler) {
            this.fRotatingFileHandler = rotatingFileHandler;
        }

        @Override
        public void run() {
            try {
                // Holding the monitor blocks direct writes, flushes and the reflective accessors
                // while the file is flushed and rotated. The logInline calls re-enter the same
                // monitor.
                synchronized (this.fRotatingFileHandler) {
                    this.fRotatingFileHandler.logInline( Level.INFO, "About to rotate this log. This is the last message." );
                    this.fRotatingFileHandler.fileHandlerFlush();
                    this.fRotatingFileHandler.fileHandlerRotate();
                    this.fRotatingFileHandler.logInline( Level.INFO, "Finished rotating this log. This is the first message." );
                }
            } finally {
                // This runs in finally so the handler always leaves QUEUING, even if the flush or
                // rotate throws. Otherwise records would queue forever, and flush and close would
                // block.
                this.fRotatingFileHandler.stopQueuingStartPublishing();
            }
        }
    }

    /**
     * Whether to flush the output after each published record. Enabled by
     * default on every platform except Macintosh.
     */
    private AtomicBoolean fFlushImmediatelyOnPublish = new AtomicBoolean( ! PlatformInfo.isMacintosh() );
    
    /**
     * Set whether or not to flush the output stream immediately upon publishing
     * a {@link LogRecord}.
     * @param newValue if false, {@link #publish(LogRecord)} will only flush
     *       the output stream when this logger is preparing to rotate the log
     *       file or closing.
     * @return the previous value of {@link #fFlushImmediatelyOnPublish}.
     */
    public boolean setFlushImmediatelyOnPublish( final boolean newValue ) {
        // This may be changed at any time from any thread. The next published record uses the new
        // value.
        return this.fFlushImmediatelyOnPublish.getAndSet( newValue );
    }
    
    /**
     * The maximum number of bytes to write to any one output file.
     */
    private final int fLimit;

    /**
     * When fBehavior is PUBLISHING, publishing uses this ThreadFactory to make
     * a new thread to rotate the file, then changes fBehavior to QUEUING. The
     * new thread publishes the LogRecords accumulated in fQueue and then
     * changes fBehavior back to PUBLISHING once that queue has been drained.
     */
    private final NamedThreadFactory fThreadFactory = NamedThreadFactory.createDaemonThreadFactory( "Log Rotator", Log.LOG );

    // ------------- Reflection stuff ------------------------------------------
    
    private static final Method ROTATE_METHOD;
    private static final Field WRITER_FIELD;
    private static final Field DONE_HEADER_FIELD;
    private static final Field METER_FIELD;
    private static final Field WRITTEN_FIELD;
    private static final Field FILES_FIELD;

    static {
        // Look up the private members of FileHandler and StreamHandler used here.
        try {
            // Failing here fails class initialization, and this handler cannot be created
            // afterwards.
            ROTATE_METHOD = FileHandler.class.getDeclaredMethod("rotate");
            ROTATE_METHOD.setAccessible(true);
        } catch (final NoSuchMethodException ex) {
            throw new RotatingFileHandlerException(
                    "Oracle changed the implementation of " +
                        FileHandler.class + "'s rotate method.", ex);
        }
        
        WRITER_FIELD = getField(StreamHandler.class, "writer");
        DONE_HEADER_FIELD = getField(StreamHandler.class, "doneHeader");
        METER_FIELD = getField(FileHandler.class, "meter");
        // The meter's class is a private JDK type, so it is taken from the declared type of the
        // field.
        WRITTEN_FIELD = getField(METER_FIELD.getType(), "written");
        FILES_FIELD = getField( FileHandler.class, "files" );
    }

    @Override
    public void close() {
        logInline( Level.INFO, getClass().getSimpleName() + ".close() called" ); 
        this.fLock.lock();
        try {
            // close waits for any rotation to finish, so the writer is never closed while the
            // rotator is using the files. If interrupted, the error is reported and super.close is
            // skipped.
            awaitChangedToPublishing();
            super.close();
        } catch (final InterruptedException ex) {
            reportError("Interrupted while closing " + this, ex, ErrorManager.CLOSE_FAILURE);
        } finally {
            this.fLock.unlock();
        }
    }

    @Override
    public void flush() {
        logInline( Level.INFO, getClass().getSimpleName() + ".flush() called" ); 
        this.fLock.lock();
        try {
            // Like close, flush waits for the rotation to end. An interrupted flush skips
            // super.flush.
            awaitChangedToPublishing();
            super.flush();
        } catch (final InterruptedException ex) {
            reportError("Interrupted while closing " + this, ex, ErrorManager.FLUSH_FAILURE);
        } finally {
            this.fLock.unlock();
        }
        logInline( Level.INFO, getClass().getSimpleName() + ".flush() complete" );
    }
    
    private synchronized void fileHandlerFlush() {
        super.flush();
    }
    
    private synchronized void fileHandlerRotate() {
        invokeMethod(this, ROTATE_METHOD);
    }

    private synchronized int getFileHandlerWritten() {
        final Object meter = getFieldValue(this, METER_FIELD);
        // The count is read as a Number and narrowed to int. Counts above Integer.MAX_VALUE would
        // wrap.
        return ((Number) getFieldValue(meter, WRITTEN_FIELD)).intValue();
    }

    private synchronized boolean getDoneHeader() {
        return ((Boolean) getFieldValue(this, DONE_HEADER_FIELD)).booleanValue();
    }

    private synchronized void setDoneHeader( final boolean newValue ) {
        setFieldValue( this, DONE_HEADER_FIELD, newValue );
    }
    
    private synchronized Writer getWriter() throws RotatingFileHandler.WriterIsNullException {
        final Writer writer = (Writer) getFieldValue(this, WRITER_FIELD);
        if (null == writer) {
            // A separate exception lets callers tell "no writer" apart from a write failure and
            // drop the record quietly.
            throw new RotatingFileHandler.WriterIsNullException();
        }
        return writer;
    }
    
    private static final class WriterIsNullException extends Exception {
    }

    // ------------- Utility ----------------
    
    @Override
    public String toString() {
        return "RotatingFileHandler{" + super.toString() + ", fBehavior=" + fBehavior + '}';
    }

    
    /**
     * Logs a message straight to the file, bypassing the queue, via
     * {@link #streamHandlerPublishAndFlush(LogRecord)}.
     * 
     * @param level The log {@link Level}
     * @param message The message to print
     */
    private void logInline( final Level level, final String message ) {
        // Each message is a new record with no source class or method. It still passes isLoggable,
        // so it is dropped when the handler's level is above the message's level.
        streamHandlerPublishAndFlush( new LogRecord( level, message ) );
    }
    
    // ---------------- Reflection Stuff -------------------
    
    @SuppressWarnings("serial")
    private static final class RotatingFileHandlerException extends RuntimeException {
        RotatingFileHandlerException(final String message, final Exception ex) {
            super(message, ex);
        }
    }

    private void invokeMethod(final Object object, final Method method, final Object... parameters) {
        try {
            method.invoke(object, parameters);
        } catch (final IllegalAccessException ex) {
            // A failed reflective access or call becomes an unchecked RotatingFileHandlerException
            // and propagates to the caller.
            throw new RotatingFileHandlerException(
                    "Someone installed a security manager preventing a call to " + method, ex);
        } catch (final InvocationTargetException ex) {
            throw new RotatingFileHandlerException("Exception while invoking " + method,
                    ex);
        }
    }

    private Object getFieldValue(final Object owner, final Field field) {
        try {
            return field.get(owner);
        } catch (final IllegalAccessException ex) {
            throw new RotatingFileHandlerException(
                    "Someone installed a security manager preventing getting the field " +
                            field, ex);
        }
    }

    private void setFieldValue( final Object owner, final Field field, final Object newValue ) {
        try {
            field.set( owner, newValue );
        } catch (final IllegalAccessException ex) {
            throw new RotatingFileHandlerException(
                    "Someone installed a security manager preventing setting the field " +
                            field, ex);
        }
    }
    
    private static Field getField(final Class<?> owner, final String name) {
        try {
            final Field field = owner.getDeclaredField(name);
            // setAccessible is needed because these JDK members are private.
            field.setAccessible(true);
            return field;
        } catch (final NoSuchFieldException ex) {
            throw new RotatingFileHandlerException("Oracle changed the implementation of " + owner + "'s " + name + " field.", ex);
        }
    }
}
