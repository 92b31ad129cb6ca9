/*
 * Queues tasks and dispatches each one on a single background thread, sending a plain task to one
 * worker and a broadcast task to every worker in a pool. The pool is obtained from the session's
 * resource manager. submitCommon records each task by ID in fIncompleteRequests with an adaptor
 * over its remote future, then submits a dispatcher. The dispatcher acquires the pool, polls
 * WorkerQueueLengthTracker for free slots, sends the evaluation request, and registers cancel
 * callbacks. Replies arrive through MessageObserver callbacks and are routed to result, diary or
 * rejection handling. When a result completes the future, the entry is removed, listeners fire,
 * the wrapper is disposed, and the pool is released once no tasks remain. fSubmissionLock guards
 * the task map; fWorkerListsLock guards the worker list and notification state.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import static com.mathworks.toolbox.distcomp.pmode.taskqueue.Log.LOGGER;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * As a CommunicationObserver it drops a lost worker from the acquired pool and lowers the worker
 * count reported to the session; newly connected workers are ignored until the pool is next
 * acquired.
 */
public final class TaskQueueImpl implements TaskQueue, CommunicationObserver {

    private static final String CLASS = TaskQueueImpl.class.getSimpleName();

    /**
     * Guards fIncompleteRequests. It must be reentrant: handleCancellation calls
     * handleTaskCleanup, doDispatch calls workIsStillQueued, and a cancel task may run inside
     * submitCommon, each retaking the lock on the same thread.
     */
    private final ReentrantLock fSubmissionLock = new ReentrantLock();
    
    /** Mapping from task ID to (task, local future adaptor). */
    private final Map<Long, Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>> fIncompleteRequests
        = new HashMap<>();

    /**
     * Guards fAcquiredWorkers, fNumWorkersNotified and fHoldsCurrentHolder.
     */
    private final ReentrantLock fWorkerListsLock = new ReentrantLock();
    /**
     * A non-empty list makes acquireWorkers return at once without asking the resource manager
     * again; it is emptied only by releaseWorkers or, one worker at a time, by communicationLost.
     */
    private final List<Instance> fAcquiredWorkers = new LinkedList<>();
    /**
     * Built from the constructor's queue-length argument. Dispatchers poll it for workers with a
     * free slot, completions and cancellations decrement it, and removeLostWorkers prunes workers
     * that are no longer in fAcquiredWorkers.
     */
    private final WorkerQueueLengthTracker fQueueLengthOnWorkers;
    /**
     * Kept so that a release reports exactly the count that was last announced, and so that
     * notifyReleaseWorkers reports nothing when the count is zero.
     */
    private int fNumWorkersNotified = 0; // Number of workers the session was last notified of as acquired.
    /**
     * Set when setCurrentHolder succeeds and cleared in releaseWorkers, so releaseCurrentHolder
     * runs at most once for each successful setCurrentHolder.
     */
    private boolean fHoldsCurrentHolder = false; // Whether this queue is set as the current resource holder.
    
    /** The executor which runs queued tasks. */
    private final ExecutorService fQueueExecutor = Executors.newSingleThreadExecutor(
        NamedThreadFactory.createDaemonThreadFactory(CLASS + " fQueueExecutor-", Log.LOGGER));

    /**
     * Callers may add or remove listeners from any thread; fireTaskCompletedAndDispose iterates
     * over a copy so that the callbacks do not iterate the live set.
     */
    private final Set<TaskCompletionListener> fTaskCompletionListeners = 
        Collections.synchronizedSet(new HashSet<TaskCompletionListener>());

    /**
     * Supplies the connected instances that form the pool and carries evaluation and cancellation
     * requests to workers.
     */
    private final CommunicationGroup fCommGroup;
    /**
     * Supplies the resource manager that hands out the pool, the notifier told about pool size
     * changes, and the running state checked by isValid.
     */
    private final SessionService fSession;
    
    /** The default acquisition timeout. */
    private static final long DEFAULT_WORKER_ACQUISITION_TIMEOUT_MILLIS = 30 * 1000; // 30 seconds
    
    /** How frequently (in milliseconds) tasks poll to get workers for running on. */
    private static final long WORKER_POLL_TIMEOUT_MILLISECONDS = 1 * 1000; // 1 seconds
    
    /** Max time to wait to acquire workers for a single tasks before failing the task. */
    private long fWorkerAcquisitionTimeoutMillis = DEFAULT_WORKER_ACQUISITION_TIMEOUT_MILLIS; 
    
    /** ID generator for the sessions requesting resources. */
    private final AtomicLong fSessionIdGen = new AtomicLong(0);
    
    /**
     * Construction neither contacts workers nor acquires resources; acquisition is deferred until
     * the first dispatcher runs on fQueueExecutor.
     */
    public TaskQueueImpl(SessionService session, CommunicationGroup commGroup, int localXTaskQueueLength) {
        fSession = session;
        fCommGroup = commGroup;
        fQueueLengthOnWorkers = new WorkerQueueLengthTracker(localXTaskQueueLength);
    }
    
    public Collection<Integer> getWorkerQueueLengths() {
        // The tracker is empty between releaseWorkers and the next successful acquisition.
        return fQueueLengthOnWorkers.getQueueLengths();
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#getNumWorkers()
     */
    @Override
    public int getNumWorkers() {
        // The list is changed from other threads by communicationLost and releaseWorkers, so the
        // size is read under the lock.
        fWorkerListsLock.lock();
        try {
            return fAcquiredWorkers.size();
        } finally {
            fWorkerListsLock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#submit(DisposableObjectWrapper)
     */
    @Override
    public void submit(DisposableObjectWrapper<PlainTask> task) throws CancellationException {
        // The queue keeps its own duplicate, which it later disposes in
        // fireTaskCompletedAndDispose or shutdown, so the caller remains responsible only for the
        // wrapper it passed in.
        addTaskToQueue(task.duplicate());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#broadcast
     * (DisposableObjectWrapper)
     */
    @Override
    public void broadcast(
        DisposableObjectWrapper<BroadcastTask> request) throws CancellationException {
        // Same ownership rule as submit: the queue owns and later disposes the duplicate it queues
        // here.
        addBroadcastTaskToQueue(request.duplicate());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#getOutstandingTasks
     * ()
     */
    @Override
    public List<DisposableObjectWrapper<? extends Task>> getOutstandingTasks() {
        fSubmissionLock.lock();
        try {
            // Iterates the live map under the lock; the order follows the HashMap, not submission,
            // and the result is an empty list when nothing is outstanding.
            Collection<Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>> pairs = fIncompleteRequests.values();
            List<DisposableObjectWrapper<? extends Task>> taskWrappers = new ArrayList<>();
            for (Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> pair : pairs) {
                // Each returned wrapper is a fresh duplicate that the caller must dispose;
                // disposing it leaves the queue's own wrapper intact.
                taskWrappers.add(pair.getFirst().duplicate());
            }
            return taskWrappers;
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#getOutstandingTask
     * (long)
     */
    @Override
    public DisposableObjectWrapper<? extends Task> getOutstandingTask(long taskID) {
        fSubmissionLock.lock();
        try {
            if (fIncompleteRequests.containsKey(taskID)) {
                // A duplicate, as in getOutstandingTasks; null means the ID was never submitted,
                // has already completed, was cancelled, or was cleared by shutdown.
                return fIncompleteRequests.get(taskID).getFirst().duplicate();
            } else {
                return null;
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#isValid()
     */
    @Override
    public boolean isValid() {
        // Once shutdown has run, the executor cannot be restarted, so the queue stays invalid even
        // if the session keeps running; handleTaskReturn drops every reply while invalid.
        return !(fQueueExecutor.isShutdown()) && fSession.isSessionRunning();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#addTaskCompletionListener
     * (com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskCompletionListener)
     */
    @Override
    public void addTaskCompletionListener(TaskCompletionListener listener) {
        // Adding a listener that is already registered has no effect because the backing
        // collection is a set.
        fTaskCompletionListeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#removeTaskCompletionListener
     * (com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskCompletionListener)
     */
    @Override
    public void removeTaskCompletionListener(TaskCompletionListener listener) {
        fTaskCompletionListeners.remove(listener);
    }
    
    /**
     * Sets the worker acquisition timeout and returns the previous one.
     */
    public long setWorkerAcquisitionTimeout(long newTimeoutMillis) {
        // The field is read only inside acquireWorkers, so a new value applies to the next
        // acquisition; it has no effect while a pool is already held.
        long oldTimeoutMillis = fWorkerAcquisitionTimeoutMillis; 
        fWorkerAcquisitionTimeoutMillis = newTimeoutMillis; 
        return oldTimeoutMillis;
    }

    /**
     * Fires the task completion listeners and disposes of the specified task.
     * May be called outside fSubmissionLock.
     * 
     * @param task - the task to dispose of; may be null, in which case the
     * method returns immediately and no other actions are undertaken.
     */
    private void fireTaskCompletedAndDispose(
        DisposableObjectWrapper<? extends Task> task) {
        // Null reaches here when handleTaskCleanup found no entry, or when handleTaskResult saw a
        // result that did not complete the task.
        if (task == null) {
            return;
        }
        
        Set<TaskCompletionListener> fTaskCompletionListeners2 = 
            new HashSet<>(this.fTaskCompletionListeners);
        LOGGER.log(DistcompLevel.FOUR, CLASS + "Firing " + fTaskCompletionListeners2.size() +  
            " taskCompletionListeners for task ID: " + task.getResource().getID());
        for (TaskCompletionListener taskCompletionListener : fTaskCompletionListeners2) {
            // Listeners run on the calling thread, outside fSubmissionLock in the shown callers,
            // and before dispose so they can still read the task.
            taskCompletionListener.completed(task.getResource());
        }

        LOGGER.log(DistcompLevel.THREE, CLASS + ".handleTaskCleanup disposing task: " + task);
        // Disposes the queue's own duplicate that was taken in submit or broadcast.
        task.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue#shutdown()
     */
    @Override
    public void shutdown() {
        LOGGER.log(DistcompLevel.TWO, CLASS + ".shutdown()");
        
        // Done first: queued dispatchers never start, and a running dispatcher is interrupted.
        fQueueExecutor.shutdownNow();
        
        fSubmissionLock.lock();
        try {
            // Cancelling a task can trigger its cancel callbacks, which remove entries through
            // handleCancellation; the loop below then disposes, without firing listeners, whatever
            // wrappers are still left.
            failAllOutstandingTasks();
            for (Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> wrapperAndFuture : fIncompleteRequests
                .values()) {
                final DisposableObjectWrapper<? extends Task> wrapper = wrapperAndFuture.getFirst();
                wrapper.dispose();
            }
            // After this, getOutstandingTasks returns an empty list and late replies are dropped
            // by handleTaskReturn.
            fIncompleteRequests.clear();
        } finally {
            fSubmissionLock.unlock();
        }
    }
    
    /**
     * Sends a CancellationRequest for the specified task to the specified worker,
     * unless the instance is null - in which case does nothing.
     */
    private void sendCancellationIfNecessary(
        long requestID, long taskID, Instance worker) {
        // The send gives no guarantee of delivery; the worker may already have finished, or may
        // never see the request.
        if (worker != null) {
            fCommGroup.sendTo(worker, new CancellationRequest(requestID, taskID));
            // May not have been received even if sendTo returned normally. Likewise,
            // cancellation of the request may have already occurred locally. Hence
            // worker may not ever complete the side-effects of the request.              
        }
    }

    /**
     * May be called outside fSubmissionLock.
     */
    private void handleCancellation(long taskID) {
        // Frees the task's slot on every worker, because it may have been queued on one or all of
        // them. It then removes the entry and, if no tasks remain, releases the pool.
        LOGGER.log(DistcompLevel.THREE, CLASS + " cancellation of task ID " + taskID);
        
        DisposableObjectWrapper<? extends Task> task = null;
        fSubmissionLock.lock();
        try {
            // The task may be queued for retry or may be cancelled on all instances. 
            makeAllWorkersAvailable(taskID);

            // Passing true means cancelling the last outstanding task also releases the pool.
            task = handleTaskCleanup(taskID, true);
            
        } finally {
            fSubmissionLock.unlock();
        }
        
        // Runs after the lock is released, so listener callbacks never execute while
        // fSubmissionLock is held here.
        fireTaskCompletedAndDispose(task);
    }
    
    /**
     * May be called outside fSubmissionLock.
     */
    private void handleTaskReturn(long taskID, ReturnMessage message, Instance instance) {
        LOGGER.log(DistcompLevel.FIVE, CLASS + ".handleTaskReturn(" + taskID + ", "
            + message.getClass() + ", " + instance + ")");
        
        // Disposable messages are disposed rather than leaked, because nothing will consume them
        // after shutdown or after the session stops.
        if(!isValid()) {
            if (message instanceof Disposable) {
                ((Disposable)message).dispose();
            }
            return;
        }
        
        fSubmissionLock.lock();
        try {
            // A late reply for a task that is already cleaned up is disposed and ignored; the
            // assertion checks that the tracker no longer holds any slot for it.
            if (!fIncompleteRequests.containsKey(taskID)) {
                // The task has already returned, or been cancelled, so the
                // message is dropped.
                assert !(fQueueLengthOnWorkers.hasWorkersForTask(taskID));

                LOGGER.log(DistcompLevel.TWO, CLASS + ".handleTaskReturn() ignoring message to dropped task.");
                if (message instanceof Disposable) {
                    LOGGER.log(DistcompLevel.FOUR, CLASS + ".handleTaskReturn() disposing of dropped task message.");
                    ((Disposable)message).dispose();
                }
                return;
            }

            // Completion only frees the worker's slot; the task itself finishes when an
            // EvaluationResult makes setResult return true.
            if (message instanceof EvaluationCompleteMessage) {
                makeWorkerAvailable(taskID, instance);

                // There should be a diary message and a result message coming in, don't make
                // any judgements until we have all of them.
            } else if (message instanceof EvaluationResult) {
                // Might have been a broadcast request, so we should still expect messages.
                handleTaskResult(taskID, (EvaluationResult)message, instance);
            } else if (message instanceof TaskDiaryMessage) {
                // Diary output is forwarded to the future without changing slot counts or
                // completion state.
                handleTaskDiary(taskID, (TaskDiaryMessage)message, instance);
            } else {
                // Any other message type is logged at the highest level and fails the assertion
                // when assertions are enabled.
                LOGGER.log(DistcompLevel.ONE, CLASS + ".handleTaskReturn() got unexpected type of message!");
                assert (false);
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }
    
    /**
     * The unchecked cast below is reached only after the instanceof PlainTask check.
     */
    @SuppressWarnings("unchecked")
    private void handleWorkerRejectedTask(long taskID) {
        LOGGER.log(DistcompLevel.FOUR, CLASS + ".handleWorkerRejectedTask(" + taskID + ")");

        // Resubmission goes through submitCommon with the same wrapper, so the map entry is
        // replaced by a new adaptor over the same remote future, and a new dispatcher runs later
        // on the queue thread.
        fSubmissionLock.lock();
        try {
            // A task that is no longer outstanding is ignored.
            if (!fIncompleteRequests.containsKey(taskID)) {
                return;
            }

            DisposableObjectWrapper<? extends Task> taskWrapper = 
                fIncompleteRequests.get(taskID).getFirst();

            // Only plain tasks are requeued; a broadcast rejection is turned into a per-worker
            // result by handleWorkerRejectedBroadcastTask.
            if (taskWrapper.getResource() instanceof PlainTask) {
                // Just resubmit to the queue; another worker will hopefully be able to run.
                addTaskToQueue((DisposableObjectWrapper<PlainTask>) taskWrapper);
            } else {
                assert(false) : "Unexpectedly entered handleWorkerRejectedTask for non-PlainTask.";
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /**
     * A broadcast that cannot reach one worker is not retried. Instead that worker gets an error
     * result, so the broadcast future receives an entry for it and does not wait for a reply that
     * will never come.
     */
    private void handleWorkerRejectedBroadcastTask(long requestID, long taskID, Instance instance) {
        LOGGER.log(DistcompLevel.ONE, CLASS + ".handleWorkerRejectedBroadcastTask noticed rejection of ID " + taskID + " by " + instance);
        // Null output paired with BroadcastRequestNotSentException forms the error result; the
        // request ID is the sequence number passed to the observer.
        final EvaluationResult evaluationResult = new DefaultTaskEvaluationResult(requestID, taskID, null,
            new BroadcastRequestNotSentException());
        // Goes through the normal result path: the worker's slot is freed and cleanup runs if this
        // was the last missing result.
        handleTaskResult(taskID, evaluationResult, instance);
    }

    /**
     * Result error for a worker that a broadcast request was not sent to.
     */
    private static final class BroadcastRequestNotSentException extends NoSuchDestinationException {
        private static final long serialVersionUID = 527985338284881693L;

        /**
         * Both the plain and the localized message return this same message ID.
         */
        private final BaseMsgID fMessageID = new peermessaging.BroadcastRequestNotSent();

        @Override
        public BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        public BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    /*
     * Append the diary message to the relevant RemotePlainFuture.
     * May be called outside fSubmissionLock.
     */
    private void handleTaskDiary(long taskID, TaskDiaryMessage message,
        Instance instance) {
        // Logged at level three with the worker and task ID.
        LOGGER.log(DistcompLevel.THREE, CLASS + " got task diary output from " + 
            instance + " for task " + taskID);

        fSubmissionLock.lock();
        try {
            // Assumes the entry exists; handleTaskReturn checks this before routing the diary
            // here.
            RemoteFutureAdaptor remoteFutureAdaptor = fIncompleteRequests.get(taskID).getSecond();

            // Diary messages are only routed here while the task is still
            // in fIncompleteRequests.
            assert (remoteFutureAdaptor != null);

            // The plain adaptor only asserts the instance, while the broadcast adaptor records the
            // diary per worker.
            remoteFutureAdaptor.appendDiary(message.getString(), instance);
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /**
     * Shared by real replies and by synthetic broadcast rejections. The slot is freed for every
     * result, but cleanup happens only once the future reports that the task is complete.
     */
    private void handleTaskResult(long taskID, EvaluationResult result,
            Instance instance) {
        LOGGER.log(DistcompLevel.THREE, CLASS + " got task result for ID "
            + taskID + ", " + result);

        DisposableObjectWrapper<? extends Task> task = null;

        fSubmissionLock.lock();
        try {
            assert (fIncompleteRequests.containsKey(taskID));

            // For a broadcast sent to three workers, the first two results return false and the
            // entry stays; the third returns true and triggers cleanup, as the adaptor contract
            // describes.
            boolean success = fIncompleteRequests.get(taskID).getSecond().setResult(result, instance);
            // The slot is freed even when the task is not yet complete, because this worker has
            // finished its part.
            makeWorkerAvailable(taskID, instance);

            // Task should be removed and its resources released.
            if (success) {
                task = handleTaskCleanup(taskID, true);
            }

        } finally {
            fSubmissionLock.unlock();
        }
        
        // Fired outside the lock, as in handleCancellation.
        fireTaskCompletedAndDispose(task);
    }

    /**
     * May be called outside fSubmissionLock.
     * 
     * @param releaseWorkersIfIdle whether to release the workers when no tasks remain
     */
    private DisposableObjectWrapper<? extends Task> handleTaskCleanup(long taskID, boolean releaseWorkersIfIdle) {
        // Removes the entry and returns its wrapper for the caller to fire listeners and dispose;
        // it returns null when the ID is already gone, for example when a cancellation races a
        // final result.
        LOGGER.log(DistcompLevel.THREE, CLASS + " Dropping references to " + taskID);

        DisposableObjectWrapper<? extends Task> task = null;

        fSubmissionLock.lock();
        try {
            Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> taskAndFuture = fIncompleteRequests
                .remove(taskID);
            if (taskAndFuture == null) {
                LOGGER.log(DistcompLevel.TWO, CLASS + ".handleTaskCleanup for unknown task ID: " + taskID);
            } else {
                task = taskAndFuture.getFirst();
            }

            int size = fIncompleteRequests.size();
            LOGGER.log(DistcompLevel.THREE, CLASS + " fIncompleteRequests now contains: " + size);
            if (size > 0) {
                // The ID is simply whichever key the HashMap iterator yields first, not
                // necessarily the next to be dispatched.
                LOGGER.log(DistcompLevel.THREE, CLASS + " next to run is ID: "
                    + fIncompleteRequests.keySet().iterator().next());
            }

            // With two tasks outstanding, the first result leaves a size of 1 and the pool is
            // kept; the second leaves 0 and the pool is released, so the next submission must
            // acquire again.
            if (releaseWorkersIfIdle && size == 0) {
                LOGGER.log(DistcompLevel.THREE, CLASS + " about to release workers.");
                releaseWorkers();
            }

        } finally {
            fSubmissionLock.unlock();
        }

        return task;
    }
    
    /**
     * Acquires the set of Instances that this pmode session can run on.
     * 
     * @return the number of instances acquired.
     * @throws InterruptedException
     *             if interrupted while acquiring workers.
     * @throws ResourcesUnavailableException
     *             if resources are unavailable.
     */
    private int acquireWorkers() throws InterruptedException, ResourcesUnavailableException {
        // The lock is held while waiting up to fWorkerAcquisitionTimeoutMillis for the token, so
        // getNumWorkers and communicationLost wait for acquisition to finish.
        fWorkerListsLock.lock();
        try {
            int numWorkers;
            numWorkers = fAcquiredWorkers.size();
            if (numWorkers > 0) {
                // An existing pool is reused whatever its size, so acquisition happens only after
                // a release or after communicationLost has emptied the list.
                return numWorkers; // already have some resources
            }
            
            // A null token means no token was obtained within the timeout, which is reported as
            // ResourcesUnavailableException below.
            Object requestToken = fSession.getResourceManager().acquireCurrentHolderToken(fWorkerAcquisitionTimeoutMillis);
            if (null != requestToken) {
                // Each acquisition registers under a new ID from the counter (1, 2, 3, ...) with
                // the PARFEVAL usage type.
                fSession.getResourceManager().setCurrentHolder(this, requestToken, ResourceManager.UsageType.PARFEVAL,
                    fSessionIdGen.incrementAndGet());
                fHoldsCurrentHolder = true;
                // Every instance connected at this moment joins the pool; later connections are
                // not added while the pool is held.
                Collection<Instance> connectedInstances = fCommGroup.getConnectedInstances();
                if (! connectedInstances.isEmpty()) {
                    fAcquiredWorkers.addAll(connectedInstances);
                    fQueueLengthOnWorkers.initialize(connectedInstances);
                    LOGGER.info(CLASS + " acquired: " + fAcquiredWorkers.size() + " workers");
                    numWorkers = fAcquiredWorkers.size();
                    // Called while fWorkerListsLock is still held; the reentrant lock lets
                    // notifyAcquiredWorkers take it again.
                    notifyAcquiredWorkers(numWorkers);
                } else {
                    LOGGER.log(DistcompLevel.ONE, CLASS + " got the token, but there were no workers.");
                    // Holding the token but having no connected workers is treated the same as
                    // failing to get the token.
                    throw new ResourcesUnavailableException();
                }
            } else {
                LOGGER.log(DistcompLevel.ONE, CLASS + " failed to acquire the token.");
                throw new ResourcesUnavailableException();
            }
            return numWorkers;
        } catch (InterruptedException e) {
            LOGGER.log(DistcompLevel.ONE, CLASS + " interrupted during acquireWorkers", e);
            // Rethrown after logging; callAcquireWorkers swallows it and retries while the task is
            // still queued.
            throw e;
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    /**
     * Clears the acquired workers and, if it is held, releases the
     * resource holder.
     */
    private void releaseWorkers() {
        boolean releaseInstances = false;
        fWorkerListsLock.lock();
        try {
            // Logged before the list is cleared so that the message shows the number being
            // released.
            LOGGER.info(CLASS + "releasing " + fAcquiredWorkers.size() + " workers.");
            
            // The holder is released only if it is held, so a second call with nothing
            // held releases nothing.
            releaseInstances = fHoldsCurrentHolder;
            fHoldsCurrentHolder = false;
            fAcquiredWorkers.clear();
            // Clears every tracked queue so that the next acquisition starts from freshly
            // initialized lengths.
            fQueueLengthOnWorkers.clear();

        } finally {
            fWorkerListsLock.unlock();
        }
        // Called after unlocking; notifyReleaseWorkers takes the lock itself and reports only a
        // nonzero count.
        notifyReleaseWorkers();
        
        if (releaseInstances) {
            // The resource manager is called outside fWorkerListsLock.
            fSession.getResourceManager().releaseCurrentHolder(this);
        }
    }
    
    /**
     * Brings the tracker in line with fAcquiredWorkers, which communicationLost shrinks without
     * updating the tracker.
     */
    private void removeLostWorkers() {
        fWorkerListsLock.lock();
        List<Instance> connectedInstances;
        try {
            // A snapshot is taken under the lock so that the tracker call below works on a stable
            // list without holding fWorkerListsLock.
            connectedInstances = new ArrayList<>(fAcquiredWorkers);
        } finally {
            fWorkerListsLock.unlock();
        }
        
        fQueueLengthOnWorkers.removeLostWorkers(connectedInstances);
    }

    /**
     * May be called outside fSubmissionLock.
     */
    private void makeAllWorkersAvailable(long taskID) {
        removeLostWorkers();
        // Runs on cancellation, and also when a dispatcher finds its task gone after reserving
        // slots; it frees this task's slot on whichever workers hold one.
        fQueueLengthOnWorkers.decrementQueueForAllWorkers(taskID);
    }
    
    /**
     * May be called outside fSubmissionLock.
     */
    private void makeWorkerAvailable(long taskID, Instance instance) {
        removeLostWorkers();
        // Runs for each completion or result reply, freeing only the replying worker's slot for
        // this task.
        fQueueLengthOnWorkers.decrementQueueForWorker(taskID, instance);
    }

    /**
     * Notifies the session worker notifier that we're holding
     * the specified number of workers - but if the number given is zero
     * and we had notified the session worker notifier that we were
     * holding >0, triggers {@link #notifyReleaseWorkers} instead.
     */
    private void notifyAcquiredWorkers(int numWorkers) {
        fWorkerListsLock.lock();
        try {
            // For example, with 1 worker announced, losing it calls this with 0, which reports a
            // release of 1 and resets the count. With 4 announced, losing one sets the count to 3
            // and reports 3.
            if (0 == numWorkers && fNumWorkersNotified > 0) {
                notifyReleaseWorkers();
            } else {
                fNumWorkersNotified = numWorkers;
                // The notifier is called while fWorkerListsLock is held.
                fSession.getSessionWorkerNotifier().notifyAcquiredWorkers(numWorkers);
            }
        } finally {
            fWorkerListsLock.unlock();
        }
    }

    /**
     * If >0 workers have been notified as acquired, notifies their release
     * and resets the notified number of workers to zero.
     */
    private void notifyReleaseWorkers() {
        fWorkerListsLock.lock();
        try {
            // Calling this twice reports the release only once, because the count is reset to
            // zero.
            if (fNumWorkersNotified > 0) {
                fSession.getSessionWorkerNotifier().notifyReleasedWorkers(fNumWorkersNotified);
                fNumWorkersNotified = 0;
            }
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    @Override
    public void communicationLost(Instance remoteInstance, Throwable e) {
        fWorkerListsLock.lock();
        try {
            // If we lose a worker communication, we say it's lost:
            fAcquiredWorkers.remove(remoteInstance);
            // Skipped when nothing was announced, so losing a worker before the first announcement
            // sends no notification.
            if (fNumWorkersNotified > 0) {
                // Notify the session worker count has reduced by 1
                notifyAcquiredWorkers(fNumWorkersNotified - 1);
            }
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    /**
     * A reconnected or new worker is used only after the pool is released and acquired again.
     */
    @Override
    public void communicationEstablished(Instance remoteInstance) {
        // Take no action if a worker comes alive
    }

    /**
     * Fails every outstanding task, not just the one being dispatched. It is called when
     * acquisition fails and during shutdown.
     */
    private void failAllOutstandingTasks() {
        fSubmissionLock.lock();
        try {
            // Copy to avoid CME - cancellation can remove entries from fIncompleteRequests
            for (Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> wrapperAndFuture : new ArrayList<>(
                fIncompleteRequests.values())) {
                final DisposableObjectWrapper<? extends Task> wrapper = wrapperAndFuture.getFirst();
                final Task task = wrapper.getResource();
                // Each task is failed with ResourcesUnavailableException; the resulting
                // cancellation may remove its entry from the map.
                task.cancel(new ResourcesUnavailableException());
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }
    
    /**
     * Enumeration of possible return values of
     * {@link DispatchTaskToWorker#call}.
     */
    private enum TaskDispatchCompletionResult {
        NORMAL_COMPLETION,
        INTERRUPTED,
        RESOURCES_UNAVAILABLE,
        /**
         * Returned by call when the task disappeared while callAcquireWorkers was looping.
         */
        CANCELLED_WHILE_ACQUIRING_WORKERS,
        /**
         * Returned by doDispatch when the task disappeared while it was polling the tracker for
         * slots.
         */
        CANCELLED_WHILE_GETTING_WORKERS,
        /**
         * Returned by doDispatch when slots were reserved but the task disappeared before the
         * request could be sent; the reserved slots are freed first.
         */
        CANCELLED_AFTER_GETTING_WORKERS,
        OTHER_PROBLEM
    }
    
    /**
     * Queues a task with a specific worker, waiting for a worker if 
     * none become available quickly.
     */
    private abstract class DispatchTaskToWorker implements Callable<TaskDispatchCompletionResult> {
        /**
         * This ID is also the key in fIncompleteRequests; every queued check and every lookup uses
         * it.
         */
        protected final long fID;
        
        private DispatchTaskToWorker(long taskID) {
            fID = taskID;
        }
        
        /**
         * Called when workers need to be acquired. Returns null if no workers
         * became available within the poll timeout.
         */
        protected abstract List<Instance> getWorkers();
        
        /**
         * Called only after the pool has been acquired; it reserves slots, sends the request and
         * registers cancellation, all under fSubmissionLock.
         */
        protected abstract TaskDispatchCompletionResult doDispatch();
        
        /**
         * Makes multiple calls to {@link TaskQueueImpl#acquireWorkers} if necessary, or exits
         * if the task is found to be no longer queued. 
         * @return the number of resources acquired, or -1 if the task is no longer queued.
         * @throws ResourcesUnavailableException thrown by acquireWorkers
         */
        private int callAcquireWorkers() throws ResourcesUnavailableException {
            // -1 means not yet acquired. The loop ends either on success or when the task is no
            // longer queued, in which case -1 is returned and call reports a cancellation.
            int numAcquired = -1;
            while (-1 == numAcquired && workIsStillQueued()) {
                try {
                    // Any ResourcesUnavailableException escapes the loop at once; only
                    // interruption is retried.
                    numAcquired = acquireWorkers();
                } catch (InterruptedException e) {
                    // Ignored; retried while the task is still queued.
                }
            }
            return numAcquired;
        }

        @Override
        public final TaskDispatchCompletionResult call() {
            LOGGER.log(DistcompLevel.THREE, "DispatchTaskToWorker entering for task ID: " + fID);
            
            try {

                int numAcquired = callAcquireWorkers();
                // Checked again because the loop can end by cancellation as well as by success.
                if ( ! workIsStillQueued() ) {
                    return TaskDispatchCompletionResult.CANCELLED_WHILE_ACQUIRING_WORKERS;
                } else {
                    assert (numAcquired > 0) : "Expect to acquire >0 workers, else throw.";
                    LOGGER.log(DistcompLevel.FOUR, "DispatchTaskToWorker proceeding for task ID: " + fID);
                    return doDispatch();
                }
            } catch (ResourcesUnavailableException e) {
                // One failed acquisition fails every outstanding task, since none of them can get
                // workers.
                LOGGER.log(DistcompLevel.ONE, "DispatchTaskToWorker failed to acquire workers for task ID: " + fID);

                // failAllOutstandingTasks takes fSubmissionLock itself.
                failAllOutstandingTasks();
                return TaskDispatchCompletionResult.RESOURCES_UNAVAILABLE;
            }
        }
        
        /**
         * Becomes false once the entry is removed by cancellation, completion, failure or
         * shutdown.
         */
        final boolean workIsStillQueued() {
            fSubmissionLock.lock();
            try {
                return fIncompleteRequests.containsKey(fID);
            } finally {
                fSubmissionLock.unlock();
            }
        }
        
        /**
         * Uses {@link #getWorkers} to potentially retrieve workers for the task
         * represented by this request. Polls while this is unsuccessful and the
         * task is still queued.
         * @return a non-null list of workers, or null if the task is cancelled.
         */
        List<Instance> getWorkersOrNullIfCancelled() {
            // Each getWorkers call waits up to WORKER_POLL_TIMEOUT_MILLISECONDS, so a cancellation
            // is noticed within about one poll. fWorkerAcquisitionTimeoutMillis does not bound
            // this loop; it keeps polling while the task is queued.
            List<Instance> workers = null;
            while (null == workers && workIsStillQueued()) {
                workers = getWorkers();
            }
            return workers;
        }
    }
    
    private final class DispatchBroadcastTaskToWorkers extends DispatchTaskToWorker {

        private DispatchBroadcastTaskToWorkers(long taskID) {
            super(taskID);
        }

        @Override
        protected List<Instance> getWorkers() {
            // Returns null when the tracker cannot supply workers within the poll timeout, which
            // makes the caller poll again.
            return fQueueLengthOnWorkers.pollForAllWorkers(fID, WORKER_POLL_TIMEOUT_MILLISECONDS);
        }

        @Override
        protected TaskDispatchCompletionResult doDispatch() {
            LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask.doDispatch() entering for ID: " + fID);

            final List<Instance> acquiredForBroadcast = getWorkersOrNullIfCancelled();
            if (null == acquiredForBroadcast) {
                return TaskDispatchCompletionResult.CANCELLED_WHILE_GETTING_WORKERS;
            }
            LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask acquired " + acquiredForBroadcast.size()
                + " workers for ID: " + fID);

            // The lock is held from the re-check until the cancel task is registered, so a
            // cancellation cannot remove the entry in between.
            fSubmissionLock.lock();
            try {
                // workIsStillQueued takes the reentrant lock a second time.
                if (workIsStillQueued()) {
                    final Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> taskAndFuture = fIncompleteRequests.get(fID);
                    final DisposableObjectWrapper<? extends Task> disposableTask = taskAndFuture.getFirst();
                    final EvaluationRequest evaluationRequest = disposableTask.getResource().getEvaluationRequest();

                    final RemoteFutureAdaptor remoteFutureAdaptor = taskAndFuture.getSecond();
                    // The future is told which workers run the task before the request goes out,
                    // so replies can be matched to them.
                    remoteFutureAdaptor.startedRunning(acquiredForBroadcast);
                    
                    LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask sending to workers for ID: " + fID);
                    // Replies go to handleTaskReturn. A worker that aborts, or that is left out of
                    // the set expected to reply, gets a synthetic error result instead.
                    fCommGroup.sendTo(acquiredForBroadcast, evaluationRequest, new MessageObserver() {

                        @Override
                        public void completed(ReturnMessage message, Instance instance) {
                            handleTaskReturn(fID, message, instance);
                        }

                        @Override
                        public void aborted(long sequenceNumber, Instance instance) {
                            handleWorkerRejectedBroadcastTask(sequenceNumber, fID, instance);
                        }

                        @Override
                        public void expectReturnsFrom(long sequenceNumber, List<Instance> instances) {
                            LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask expecting returns from  " + instances.size()
                                + " workers");
                            // For example, if A, B and C were acquired but replies are expected
                            // only from A and C, B gets a BroadcastRequestNotSentException result,
                            // so the future still hears from all three.
                            for (Instance instance : acquiredForBroadcast) {
                                if (!instances.contains(instance)) {
                                    handleWorkerRejectedBroadcastTask(sequenceNumber, fID, instance);
                                }
                            }
                        }
                        
                    });
                    
                    // On cancellation, every acquired worker is sent a CancellationRequest
                    // carrying the request's sequence number.
                    remoteFutureAdaptor.addCancelTask(() -> {
                        for (Instance instance : acquiredForBroadcast) {
                            LOGGER.log(DistcompLevel.THREE,
                                "DispatchBroadcastTask cancel task executing for ID: " + fID);
                            sendCancellationIfNecessary(evaluationRequest.getSequenceNumber(), fID, instance);
                        }
                    });               
                } else {
                    // The slots reserved for this task are freed on every worker, since no request
                    // was sent.
                    makeAllWorkersAvailable(fID);
                    return TaskDispatchCompletionResult.CANCELLED_AFTER_GETTING_WORKERS;
                }
            } finally {
                fSubmissionLock.unlock();
            }

            return TaskDispatchCompletionResult.NORMAL_COMPLETION;
        }
    }

    private final class DispatchPlainTaskToWorker extends DispatchTaskToWorker {

        private DispatchPlainTaskToWorker(long taskID) {
            super(taskID);
        }

        @Override
        protected List<Instance> getWorkers() {
            // Null when no worker has a free slot within the poll timeout.
            Instance worker = fQueueLengthOnWorkers.pollForWorker(fID, WORKER_POLL_TIMEOUT_MILLISECONDS);
            if (null == worker) {
                return null;
            }
            return Collections.singletonList(worker);
        }

        @Override
        protected TaskDispatchCompletionResult doDispatch() {
            LOGGER.log(DistcompLevel.FIVE, "DispatchOneTaskToIdleWorker.doDispatch() about to chooseWorker for ID: " + fID);
            
            final List<Instance> acquiredWorkers = getWorkersOrNullIfCancelled();
            if (null == acquiredWorkers) {
                return TaskDispatchCompletionResult.CANCELLED_WHILE_GETTING_WORKERS;
            }
            // The plain dispatcher asks the tracker for exactly one worker.
            assert acquiredWorkers.size() == 1;
            final Instance worker = acquiredWorkers.get(0);
            
            LOGGER.log(DistcompLevel.FIVE, "DispatchOneTaskToIdleWorker.doDispatch() chose worker: " + worker + " for task ID: " + fID);

            fSubmissionLock.lock();
            try {
                // Re-checked under the lock for the same reason as in the broadcast dispatcher.
                if (workIsStillQueued()) {
                    final Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> taskAndFuture = fIncompleteRequests.get(fID);
                    final DisposableObjectWrapper<? extends Task> disposableTask = taskAndFuture.getFirst();
                    final EvaluationRequest evaluationRequest = disposableTask.getResource().getEvaluationRequest();

                    final RemoteFutureAdaptor remoteFutureAdaptor = taskAndFuture.getSecond();
                    // Records the single chosen worker; PlainFutureAdaptor asserts exactly one.
                    remoteFutureAdaptor.startedRunning(Collections.singletonList(worker));
                    
                    LOGGER.log(DistcompLevel.FIVE, "DispatchPlainTask sending to workers for ID: " + fID);
                    // May be cancelled before message send.
                    fCommGroup.sendTo(worker, evaluationRequest, new MessageObserver() {

                        @Override
                        public void completed(ReturnMessage message, Instance instance) {
                            handleTaskReturn(fID, message, instance);
                        }

                        // An aborted send puts the task back on the queue so that another dispatch
                        // can choose a worker.
                        @Override
                        public void aborted(long sequenceNumber, Instance instance) {
                            handleWorkerRejectedTask(fID);
                        }

                        // Exactly one expected reply must come from the chosen worker; any other
                        // count means the request will not be answered, and the task is requeued.
                        @Override
                        public void expectReturnsFrom(long sequenceNumber, List<Instance> instances) {
                            if (instances.size() == 1) {
                                assert instances.get(0).equals(worker);
                            } else {
                                handleWorkerRejectedTask(fID);
                            }
                        }

                    });

                    // Cancellation reaches only the one worker that was sent the request.
                    remoteFutureAdaptor.addCancelTask(() -> {
                        LOGGER.log(DistcompLevel.THREE, "DispatchOneTaskToIdleWorker cancel task executing for ID: "
                                    + fID);
                        sendCancellationIfNecessary(evaluationRequest.getSequenceNumber(), fID, worker);
                    });
                } else {
                    // No request was sent, so the slot reserved for this task is freed on every
                    // worker.
                    makeAllWorkersAvailable(fID);
                    return TaskDispatchCompletionResult.CANCELLED_AFTER_GETTING_WORKERS;
                }
            } finally {
                    fSubmissionLock.unlock();
            }
            LOGGER.log(DistcompLevel.FIVE, "DispatchOneTaskToIdleWorker.doDispatch() complete");
            return TaskDispatchCompletionResult.NORMAL_COMPLETION;
        }
    }

    /**
     * The steps run in order under the lock: record the entry, mark it queued, submit the
     * dispatcher, register cancellation. A dispatcher that starts early blocks in
     * workIsStillQueued until the lock is released, so it always sees its entry.
     */
    private void submitCommon(DisposableObjectWrapper<? extends Task> task,
            RemoteFutureAdaptor remoteFuture,
            Callable<TaskDispatchCompletionResult> dispatcher) {

        fSubmissionLock.lock();
        try {
            final long taskID = task.getResource().getID();
            // An existing entry with the same ID is replaced; handleWorkerRejectedTask relies on
            // this when it resubmits.
            fIncompleteRequests.put(taskID, new Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>(
                task, remoteFuture));
            
            LOGGER.log(DistcompLevel.TWO, CLASS + ".submitCommon added task with ID: " + taskID
                + ", size now: " + fIncompleteRequests.size());
            
            remoteFuture.setQueued();
            final Future<TaskDispatchCompletionResult> dispatchResult =
                fQueueExecutor.submit(dispatcher);

            // Note that the cancel listener may be run immediately, which could
            // be during this submit method. The task is already in
            // fIncompleteRequests by then, and fSubmissionLock is reentrant.
            remoteFuture.addCancelTask(() -> {
                LOGGER.log(DistcompLevel.THREE, CLASS + ".submitCommon cancel task executing for ID: "+taskID);

                // Interrupts the dispatcher if it is running, then frees the task's slots, removes
                // its entry and fires listeners through handleCancellation.
                dispatchResult.cancel(true);                    
                handleCancellation(taskID);
            });
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /**
     * Plain tasks are dispatched to a single worker chosen by the tracker.
     */
    private void addTaskToQueue(DisposableObjectWrapper<PlainTask> task) {
        final DispatchPlainTaskToWorker dispatcher = new DispatchPlainTaskToWorker(
            task.getResource().getID());
        
        submitCommon(task, new PlainFutureAdaptor(task.getResource().getRemoteFuture()),
            dispatcher);
    }    
    
    /**
     * Broadcast tasks are dispatched to all workers returned by the tracker.
     */
    private void addBroadcastTaskToQueue(DisposableObjectWrapper<BroadcastTask> task) {
        final DispatchBroadcastTaskToWorkers dispatcher = new DispatchBroadcastTaskToWorkers(
            task.getResource().getID());
        
        submitCommon(task, new BroadcastFutureAdaptor(task.getResource().getRemoteFuture()),
            dispatcher);
    }
    
    /**
     * Common view of {@link RemotePlainFuture} and {@link RemoteBroadcastFuture}
     * for the task queue.
     */
    private interface RemoteFutureAdaptor {
        /**
         * The instance lets the broadcast adaptor keep a separate diary per worker.
         */
        public void appendDiary(String diary, Instance instance);

        /** Returns true if the task is complete and can be cleaned up. */
        public boolean setResult(EvaluationResult result, Instance instance);
        
        /**
         * The plain adaptor returns one worker; the broadcast adaptor returns all of them.
         */
        public Collection<Instance> getWorkers();
        
        public void startedRunning(List<Instance> workers);
        
        public void addCancelTask(Runnable task);
        
        /**
         * Called by submitCommon before the dispatcher is queued, including again on resubmission.
         */
        public void setQueued();
    }
    
    /**
     * Beyond assertions, the instance arguments are ignored because a plain task runs on exactly
     * one worker.
     */
    private static class PlainFutureAdaptor implements RemoteFutureAdaptor {
        private final RemotePlainFuture fUnderlying;

        private PlainFutureAdaptor(RemotePlainFuture underlying) {
            super();
            fUnderlying = underlying;
        }

        @Override
        public void appendDiary(String diary, Instance instance) {
            // Checks that the diary comes from the worker recorded by startedRunning.
            assert (instance.equals(fUnderlying.getWorker()));
            fUnderlying.appendDiary(diary);
        }

        @Override
        public boolean setResult(EvaluationResult result, Instance instance) {
            assert (instance.equals(fUnderlying.getWorker()));
            // The underlying future decides whether this result completes the task.
            return fUnderlying.setResult(result);
        }

        @Override
        public Collection<Instance> getWorkers() {
            // Wraps the single recorded worker in a one-element list.
            return Collections.singletonList(fUnderlying.getWorker());
        }

        @Override
        public void startedRunning(List<Instance> workers) {
            assert (workers.size() == 1);
            // Records the only worker in the list.
            fUnderlying.startedRunning(workers.get(0));
        }

        @Override
        public void addCancelTask(Runnable task) {
            fUnderlying.addCancelTask(task);
        }

        @Override
        public void setQueued() {
            fUnderlying.setQueued();
        }
    }

    /**
     * Passes each call straight through, keeping the instance so that results and diaries stay per
     * worker.
     */
    private static class BroadcastFutureAdaptor implements RemoteFutureAdaptor {
        private final RemoteBroadcastFuture fUnderlying;

        private BroadcastFutureAdaptor(RemoteBroadcastFuture underlying) {
            super();
            fUnderlying = underlying;
        }

        @Override
        public void appendDiary(String diary, Instance instance) {
            fUnderlying.appendDiary(diary, instance);
        }

        @Override
        public boolean setResult(EvaluationResult result, Instance instance) {
            // The underlying broadcast future decides when every worker's result has arrived and
            // the task is complete.
            return fUnderlying.setResult(result, instance);
        }

        @Override
        public Collection<Instance> getWorkers() {
            return fUnderlying.getWorkers();
        }

        @Override
        public void startedRunning(List<Instance> workers) {
            fUnderlying.startedRunning(workers);
        }

        @Override
        public void addCancelTask(Runnable task) {
            fUnderlying.addCancelTask(task);
        }

        @Override
        public void setQueued() {
            fUnderlying.setQueued();
        }
    }
}
