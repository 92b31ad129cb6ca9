package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.parallel.util.collections.CircularStringBuilder;
import com.mathworks.toolbox.parallel.util.concurrent.EasyFuture;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base-class implementation for RemoteFutures, providing useful shared
 * functionality.
 *
 * RemoteFutures might be depended upon by RemoteServices, so we want to make
 * them as lightweight as possible.  In particular, we don't want them to hold
 * onto the details of task computations etc.
 */
abstract class AbstractRemoteFuture<T> extends EasyFuture<T> implements
                                                           RemoteTaskFuture {
    /** Latch used for await implementation). */
    private final CountDownLatch fAwaitHelper = new CountDownLatch( 1 );

    /** The task state. */
    private Task.State fState = Task.State.PENDING;

    /** The task's running time. */
    private long fStartedRunningAt = -1;
    /**
     * Like the start time, this stays -1 until set. It is overwritten each time the state becomes
     * FINISHED.
     */
    private long fStoppedRunningAt = -1;

    /** Length of diary to keep around for each worker. */
    private final int fMaxDiaryOutput;
    
    /**
     * Creates an <code>AbstractRemoteFuture</code>.
     *
     * @param maxDiaryOutput
     *            The maximum diary size in characters
     */
    AbstractRemoteFuture( int maxDiaryOutput ) {
        fMaxDiaryOutput = maxDiaryOutput;
    }
    
    /** {@inheritDoc} */
    public synchronized long getStartTime() {
        // This is -1 until the state first becomes RUNNING. A re-run overwrites it.
        return fStartedRunningAt;
    }
    
    /** {@inheritDoc} */
    public synchronized long getFinishTime() {
        // This is -1 until the state becomes FINISHED, whether by result or by cancel.
        return fStoppedRunningAt;
    }
    
    /**
     * Because we expect tasks to be cancelled relatively infrequently. We just
     * want a vector that is big enough for the common case.
     */
    private static final int EXPECTED_NUM_CANCEL_TASKS = 2;

    /**
     * List of tasks to perform to quickly exit a cancelled task.
     */
    @SuppressWarnings( "fb-contrib:GPMU_GUAVA_PREFER_IMMUTABLE_COLLECTION" )
    private List<Runnable> fCancelTasks =
              new ArrayList<Runnable>( EXPECTED_NUM_CANCEL_TASKS );

    /** Whether or not the task has been cancelled. */
    private boolean fIsCancelled = false;

    /**
     * Error that caused the task to be cancelled.
     * 
     */
    private Exception fCancellationCause = null;

    //
    // State / Life-cycle
    //
    
    // See docs in interface.
    public final synchronized Task.State getState() {
        return fState;
    }
    
    /**
     * @return Previous state.
     */
    protected final synchronized Task.State setState( Task.State state ) {
        final Task.State prevState = fState;
        fState = state;
        if (fState == Task.State.FINISHED) {
            // The latch starts at 1, so only the first FINISHED releases waiters. Later FINISHED
            // calls change nothing for await but still overwrite the stop time.
            fAwaitHelper.countDown(); // Allow anything waiting on us to continue.
            fStoppedRunningAt = System.currentTimeMillis();
        } else if (fState == Task.State.RUNNING) {
            fStartedRunningAt = System.currentTimeMillis();
        }
        return prevState;
    }

    /**
     * Each call returns a new, empty diary capped at fMaxDiaryOutput characters.
     */
    RemoteFutureDiary getRemoteFutureDiary() {
        return new RemoteFutureDiary(fMaxDiaryOutput);
    }

    // Set up to be cancelled, we don't really cancel until performCancellation()
    // is invoked (below). A cause can be specified that explains why
    // the task is being cancelled.
    private synchronized void setupForCancellation(Exception cause) {
        // Only the first cancel records a cause. Later causes are dropped.
        if (!fIsCancelled) {
            fIsCancelled = true;
            fCancellationCause = cause;
        }
    }
    
    public final boolean cancel(boolean mayInterruptIfRunning, Exception cause) {
        // The cancelled flag is set first. Any addCancelTask call from here on runs its task at
        // once instead of queuing it where nothing would run it.
        setupForCancellation(cause);
        final boolean retVal = super.cancel(mayInterruptIfRunning);
        // FINISHED is set even though no result arrived, so await callers are released on cancel
        // too.
        setState(Task.State.FINISHED);
        return retVal;
    }

    public final void setQueued() {
        setState(Task.State.QUEUED);
    }
    
    /**
     * Returns the exception that caused the task to be cancelled.
     */
    private synchronized Exception getCancellationCause() {
        return fCancellationCause;
    }

    /**
     * Gets the tasks (atomically) that we perform when cancelling this future.
     * The list will be reset by this operation so that resources referred to
     * earlier will be freed earlier.
     * 
     * @return The tasks to perform.
     */
    private synchronized Collection<Runnable> getCancellationTasks() {
        // Copying and clearing under one lock means each queued task is handed out at most once. A
        // second performCancellation gets an empty list.
        Collection<Runnable> retValue = new ArrayList<Runnable>(fCancelTasks);
        fCancelTasks.clear();
        return retValue;
    }
    
    /**
     * Runs all the cancel tasks that were added with
     * {@link #addCancelTask(Runnable)} and returns the cancellation cause.
     */
    protected final Exception performCancellation(boolean mayInterruptIfRunning) {
        // Tasks run outside this object's monitor, so a task may call back into the future without
        // holding its lock.
        Collection<Runnable> tasks = getCancellationTasks();
        final Exception retVal = getCancellationCause();
        for (final Runnable task : tasks) {
            task.run();
        }
        return retVal;
    }
    
    /**
     * Adds a task to be performed when we cancel this future. We don't actually
     * cancel eagerly, but during the performCancellation() method call (above).
     * 
     * @param task The task to run.
     * @return false iff we are already cancelled in which case <code>task</code>
     *         has not been added.
     */
    private synchronized boolean addCancelTaskImpl(Runnable task) {
        // This check shares the monitor with setupForCancellation. A task is therefore either
        // queued before the flag is set or rejected after, never lost.
        if (fIsCancelled) {
            return false;
        } else {
            fCancelTasks.add(task);
            return true;
        }
    }
    
    /**
     * Adds a task to be performed when we cancel this future. If we are already
     * cancelled then the task will be run immediately (on the current thread).
     *
     * @param task
     *            The task to run on cancellation.
     */
    public final void addCancelTask(Runnable task) {
        // This runs on the caller's thread and outside the lock.
        if (!addCancelTaskImpl(task)) {
            task.run();
        }
    }
    
    // See docs in interface.
    public final boolean await(long t, TimeUnit tu) throws InterruptedException {
        // Returns false on timeout and true once the state has reached FINISHED.
        return fAwaitHelper.await(t, tu);
    }
    
    // See docs in interface.
    public final void await() throws InterruptedException {
        fAwaitHelper.await();
    }
    
    /**
     * A diary implementation for remote futures that can be truncated to a
     * fixed length.
     */
    static final class RemoteFutureDiary {

        /** StringBuilder used to store diary output. */
        private final CircularStringBuilder fStringBuilder;

        /**
         * Creates a <code>RemoteFutureDiary</code> of the specified maximum
         * diary length.
         * 
         * @param maxOutput
         *            The maximum length of the diary in characters.
         */
        private RemoteFutureDiary(final int maxOutput) {
            fStringBuilder = new CircularStringBuilder(maxOutput);
        }

        /**
         * Appends the specified text to the diary.
         * 
         * @param text
         *            Text to append.
         */
        void append(final String text) {
            fStringBuilder.append(text);
        }

        /**
         * Clears the underlying StringBuilder, getting it ready to be reused.
         */
        void clear() {
            fStringBuilder.clear();
        }

        /**
         * Return the diary for this remote future.
         */
        String getDiary() {
            final CircularStringBuilder.TruncatableString ts = fStringBuilder.getString();
            final String diary;
            // When output was dropped, a localized notice goes on its own line ahead of the kept
            // text.
            if (ts.isOutputTruncated()) {
                DiaryTruncatedMessage message = new DiaryTruncatedMessage();
                diary = message.getLocalizedMessage() + "\n" + ts.getOutput();
            } else {
                diary = ts.getOutput();
            }
            return diary;
        }
    }
    
    /**
     * Produces a localized message to be displayed when the diary output has
     * been truncated.
     */
    private static final class DiaryTruncatedMessage {
        private final I18nMessageCreator fMessageCreator;
        private final BaseMsgID fBaseMsgID;
        
        DiaryTruncatedMessage() {
            fMessageCreator = new XMLMessageCreator();
            fBaseMsgID = new pool.DiaryTruncated();
        }

        private String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fBaseMsgID);
        }
    }
}
