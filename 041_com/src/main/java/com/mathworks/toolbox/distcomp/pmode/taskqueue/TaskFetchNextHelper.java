package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for waiting for a task completion that is one of a set.
 */
public final class TaskFetchNextHelper {

    /**
     * fTaskIDs and fRawTasks are parallel to the caller's task array, index for index.
     */
    private final List<Long> fTaskIDs;
    private final List<PlainTask> fRawTasks;
    private final TaskCompletionWaiter fWaiter;
    private static final int NOTHING_AVAILABLE = -1;

    /**
     * Factory method which uses an array of Tasks.
     * 
     * @param aWaiter the TaskCompletionWaiter to use
     * @param aTasks the Tasks to consider
     * 
     * @return a new TaskFetchNextHelper
     */
    public static TaskFetchNextHelper build(final TaskCompletionWaiter aWaiter,
                                            final DisposableObjectWrapper<PlainTask>[] aTasks) {
        return new TaskFetchNextHelper(aWaiter, Arrays.asList(aTasks));
    }

    public static TaskFetchNextHelper build(final TaskCompletionWaiter aWaiter,
                                            final DisposableObjectWrapper<PlainTask> aTask) {
        return new TaskFetchNextHelper(aWaiter, Collections.singletonList(aTask));
    }
    
    private TaskFetchNextHelper(final TaskCompletionWaiter aWaiter,
                                final List<DisposableObjectWrapper<PlainTask>> aTasks) {
        fWaiter = aWaiter;
        fTaskIDs = new ArrayList<Long>(aTasks.size());
        fRawTasks  = new ArrayList<PlainTask>(aTasks.size());
        for (final DisposableObjectWrapper<PlainTask> taskWrapper : aTasks) {
            final PlainTask rawTask = taskWrapper.getIfNotDisposed();
            if (rawTask == null) {
                // A disposed task keeps its slot with ID -1 and a null task, so returned indices
                // still match the caller's array. For example, [disposed, task 9] gives IDs [-1,
                // 9], and a completion of 9 maps to index 1.
                fTaskIDs.add(-1L);
                fRawTasks.add(null);
            } else {
                fTaskIDs.add(rawTask.getID());
                fRawTasks.add(rawTask);
            }
        }
    }
    
    /**
     * Gauge whether there are any Tasks whose completion we could use.
     * 
     * @return true iff there are any non-PENDING Tasks whose values haven't been read
     */
    public boolean anyCandidatesToAwait() {
        for (final PlainTask rawTask : fRawTasks) {
            // Accepts any non-PENDING state, while getIndexIfPossible accepts only FINISHED.
            if (rawTask != null && rawTask.getState() != Task.State.PENDING && !rawTask.getReadFlag().get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowest index of a finished task that has not been read, or -1.
     */
    private int getIndexIfPossible() {
        for (int i = 0; i < fRawTasks.size(); i++) {
            final PlainTask rawTask = fRawTasks.get(i);
            if (rawTask != null && rawTask.getState() == Task.State.FINISHED && !rawTask.getReadFlag().get()) {
                return i;
            }
        }
        return NOTHING_AVAILABLE;
    }

    /**
     * Wait until at least one of the Tasks has completed (and hasn't been read before). <p>
     * @param timeoutMillis timeout spec, in milliseconds
     * 
     * @return index of the Task which completed, or -1 if we timed out
     * 
     * @throws InterruptedException if the calling {@link Thread} is interrupted
     */
    public int awaitNextCompletion(long timeoutMillis) throws InterruptedException {
        // The waiter is reset before this check, so a task that completes after the check, even
        // before the wait begins, is still reported.
        fWaiter.reset();
        final int available = getIndexIfPossible();
        if (available != -1) {
            return available;
        } 
        // Zero means poll. Passed on, 0 ms would make the waiter wait with no time limit.
        if (timeoutMillis == 0) {
            return -1;
        }
        final long completedID = fWaiter.awaitTaskCompletion(timeoutMillis, TimeUnit.MILLISECONDS);
        if (completedID == -1) {
            return -1;
        }
        // The waiter hears completions from the whole queue, so the ID may not be in this set. The
        // fallback scan can then return -1 before the timeout has passed. indexOf takes the first
        // matching slot.
        final int i = fTaskIDs.indexOf(completedID);
        if (i != -1) {
            final PlainTask rawTask = fRawTasks.get(i);
            final AtomicBoolean readFlag = rawTask.getReadFlag();
            // The read flag is never set here. The caller must set it, or the same index is
            // returned again.
            if (readFlag.get() == false) {
                return i;
            }
        }
        return getIndexIfPossible();
    }

}
