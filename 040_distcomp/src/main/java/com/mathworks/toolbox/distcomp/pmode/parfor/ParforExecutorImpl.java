package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.SendingWriterManager;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs parfor work for one communication group as a state machine: IDLE, then optionally
 * RECEIVING_BROADCAST, then EXECUTING_INTERVALS, then back to IDLE. Loop IDs only move forward:
 * once a loop ID is accepted or interrupted, every lower ID is rejected.
 */
public class ParforExecutorImpl implements ParforExecutor {
    
    private static final String CLASS = ParforExecutorImpl.class.getSimpleName();

    /**
     * Logs before asserting, so a broken expectation is still recorded when assertions are
     * disabled and execution carries on.
     */
    private static void logAndAssert(final boolean condition, final String message) {
        if (!condition) {
            Log.LOGGER.warning(CLASS + "assertion about to fail: " + message);
            assert false : message; // i.e. an AssertionError.
        }
    }

    
    /**
     * Setter designed to help in testing, by allowing the threshold for making
     * a separate 'result complete' message to be temporarily changed.
     * @param v the number of bytes that need to be in a message before we make a 'result complete' message  
     * @return the previous value of this threshold  
     */
    public static long setSeparateCompletedMessageThreshold(final long v) {
        // The field is static, so a change affects every executor in this JVM until it is set back
        // to the returned value.
        final long before = sSeparateCompletedMessageThreshold;
        sSeparateCompletedMessageThreshold = v;
        return before;
    }
    
    /**
     * Message result size in bytes over which we create a separate 'completed'.
     */
    private static long sSeparateCompletedMessageThreshold = 256 * 1024 * 1024 / 256;

    /**
     * IDLE moves to RECEIVING_BROADCAST on the first broadcast message of a new loop. IDLE moves
     * straight to EXECUTING_INTERVALS on an interval for a new loop that had no broadcast data.
     */
    private enum State {
        IDLE,               // no broadcast data received, no intervals received;
        RECEIVING_BROADCAST,// waiting and collecting more broadcast data
        EXECUTING_INTERVALS // have all the context data, we're running intervals;
    }
    
    /**
     * The current state;
     */
    private State fState = State.IDLE;
    
    /**
     * Starts off with an invalid value, i.e. not valid;
     */
    private static final long INVALID_LOOP_ID = -1L;

    
    /** The ID of the parfor for which we're currently receiving broadcast data, or
     * for which we're currently executing parfor intervals; 
     */
    private long fLoopId = INVALID_LOOP_ID;
    
    /**
     * The lowest parforId that we will accept broadcast data and intervals for.
     * This is set based on any interrupts received.
     */
    private long fNextValidLoopId = INVALID_LOOP_ID;
    
    /**
     * ParforIntervalMessages are stored in here until the queue can be processed.
     */
    private final BlockingQueue<ParforInterval> fOutstandingIntervals = new LinkedBlockingQueue<ParforInterval>();
    
    /**
     * Broadcast data messages are collected in here until the queue can be processed.
     * These messages contain the data for MATLAB in ByteBufferHandles;
     */
    private final Queue<ParforBroadcastDataMessage> fBroadcastData = new ArrayDeque<ParforBroadcastDataMessage>();
    
    /**
     * Coarse-grained lock to protect the broadcast data, the intervals, and the state variables;
     */
    private final ReentrantLock fLock = new ReentrantLock();

    /**
     * One worker thread, so intervals run strictly one at a time in queue order, and a new loop's
     * task waits behind any earlier task that is still running. Daemon threads do not keep the JVM
     * alive.
     */
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(ParforExecutorImpl.CLASS + " fExecutor-", Log.LOGGER));
    
    /** Used to return messages to their sources. */
    private final CommunicationGroup fCommGroup;
    
    /** The actual Future result of processIntervals(); */
    private Future<?> fIntervalProcessing;
    
    /**
     * The SessionProfilingListener, if any.
     */
    private final SessionProfilingListener fProfileListener;
    
    /**
     * Wraps our output and input streams when processing interval messages.
     */
    private final SendingWriterManager fSendingWriterManager;

    /**
     * @param commGroup The communication group that we are receiving messages for;
     * @param profileListener listener if session profiling is on, or null.
     */
    public ParforExecutorImpl(final CommunicationGroup commGroup, final SessionProfilingListener profileListener) {
        fCommGroup = commGroup;
        fProfileListener = profileListener;
        fSendingWriterManager = new SendingWriterManager(fCommGroup);
    }
    
    @Override
    public void dispatch(final ParforMessage mpiMessage, final Instance source) {
        // fState and fLoopId are read here without the lock, only for logging.
        Log.LOGGER.fine(CLASS + " dispatching: " + mpiMessage + " from state: " + fState + " for loop ID: " + fLoopId);
        // Any other message type is logged and dropped without a reply.
        if (mpiMessage instanceof ParforBroadcastDataMessage) {
            handleBroadcastData((ParforBroadcastDataMessage)mpiMessage, source);
        } else if (mpiMessage instanceof ParforIntervalMessage) {
            handleInterval((ParforIntervalMessage)mpiMessage, source);
        } else if (mpiMessage instanceof ParforInterruptMessage) {
            handleInterrupt((ParforInterruptMessage)mpiMessage, source);
        } else {
            Log.LOGGER.warning(CLASS + " failed to dispatch.");
        }
    }
    
    /**
     * Called by handleInterrupt() when we receive a new message to interrupt the parfor being executed.
     * Cancels the future and clears the queues.
     * @return the ParforIntervalMessages that need to be returned to the client as they were cancelled because of the interrupt.
     */
    private List<ParforInterval> interruptAndCleanup() {
        
        // Caller must hold fLock. Queued intervals are handed back to the caller so that their
        // replies are sent after the lock is released.
        assert fLock.isHeldByCurrentThread();
        
        final ArrayList<ParforInterval> cancelledIntervals = new ArrayList<ParforInterval>();
        
        if (fState == State.EXECUTING_INTERVALS
            || fState == State.RECEIVING_BROADCAST) {
            
            Log.LOGGER.info(CLASS + " actually processing interrupt for loop ID " + fLoopId);
            
            fBroadcastData.clear();
            fOutstandingIntervals.drainTo(cancelledIntervals);
            // nothing has been scheduled yet if we're still receiving the first broadcast data
            if (fIntervalProcessing != null) {
                // Interrupts the worker thread, which makes the blocking poll or MATLAB wait in
                // the running task end with an interruption.
                fIntervalProcessing.cancel(true);
            }
            
        } else {
            Log.LOGGER.info(CLASS + " no action required for interrupt for loop ID " + fLoopId + " because executor in state " + fState);
        }
        
        return cancelledIntervals;
        
    }

    /**
     * Notifies ourselves that we must handle the interrupt.
     * @param mpiMessage the ParforInterruptMessage that we've received.
     * @param source the source of the communication;
     */
    private void handleInterrupt(final ParforInterruptMessage mpiMessage, final Instance source) {
        
        // Every interrupt is acknowledged, including ones that match no active loop.
        final long interruptedLoopId = mpiMessage.getParforID();
        
        // the messages we're going to cancel
        List<ParforInterval> outstanding = new ArrayList<ParforInterval>();
        
        // make sure that all our state changes are done under a lock
        fLock.lock();
        try {
            
            // only interrupt if it's the right loop ID.
            if (fLoopId != interruptedLoopId) {
                // Nothing running is cancelled here, but the ID check below can still reset the
                // state.
                Log.LOGGER.fine(CLASS + ".handleInterrupt() ignoring interrupt for loop ID: " + interruptedLoopId);
            } else {
                Log.LOGGER.fine(CLASS + ".handleInterrupt() actually interrupting loop ID: " + interruptedLoopId);
                outstanding.addAll(interruptAndCleanup());
            }
            
            // also always reset our state if we're being told to bump up the next valid loop ID
            if (interruptedLoopId >= fNextValidLoopId) {
                // Runs whether or not the loop was cleaned up above. Example: with
                // fNextValidLoopId 5, an interrupt for 7 resets to IDLE and sets it to 8, so late
                // messages for 7 are ignored. An interrupt for 3 changes nothing.
                Log.LOGGER.fine(CLASS + ".handleInterrupt() about to reset state after loop ID: " + interruptedLoopId);
                fState = State.IDLE;
                fLoopId = INVALID_LOOP_ID;
                fNextValidLoopId = Math.max(1 + interruptedLoopId, fNextValidLoopId);
            }
        } finally {
            fLock.unlock();
        }
        
        // return cancelled messages back to the client.
        // Doing this outside the lock because it involves some writing.
        for (ParforInterval interval : outstanding) {
            // Each cancelled interval still gets a reply so that the source is not left waiting
            // for it.
            returnResultOrProblem(interval, null, new ParforExecutionCancelledException());
        }
        
        // always send the ack.
        fCommGroup.returnTo(source, new ParforInterruptAcknowledgement(mpiMessage.getSequenceNumber(), interruptedLoopId));
        
    }
    /**
     * If we're going to be receiving messages for newLoopId, move to the given
     * state, and update the bookkeeping.
     * @param newState
     * @param newLoopId
     */
    private void moveToActiveStateFromIdle(final State newState, final long newLoopId) {
        
        // Caller must hold fLock and the state must be IDLE. If another loop is active, the
        // assertion fails.
        assert fLock.isHeldByCurrentThread();
        
        logAndAssert(fState == State.IDLE, "Expected state to be idle when moving to active state");
        
        // Note that if we receive an interval for loop ID 100 then all messages
        // with a lower loop ID afterwards are ignored.
        logAndAssert(newLoopId >= fNextValidLoopId, "loopId " + newLoopId + " expected to be >= " + fNextValidLoopId + " when moving to active state");
        
        fState = newState;
        fLoopId = newLoopId;
        // Setting this equal to, not one past, the new ID keeps messages for the current loop
        // valid while rejecting all lower IDs.
        fNextValidLoopId = newLoopId;
        
    }

    /**
     * Notifies ourselves that we must handle the interval.
     * If the interval is not for fLoopId:
     * <ul>
     * <li>we ignore it;
     * <li>we reply with an 'error' ParforIntervalResultMessage.
     * </ul>
     * @param mpiMessage the ParforIntervalMessage that we've received.
     * @param source the source of the communication;
     */
    private void handleInterval(final ParforIntervalMessage mpiMessage, final Instance source) {
        // Intervals for the current loop may arrive while broadcast data is still being received.
        // They are queued and run after the broadcast data has been sent to MATLAB.
        final long loopId = mpiMessage.getParforID();
        
        fLock.lock();
        try {
            
            // An interval for a new valid loop with no preceding broadcast data starts execution
            // without sending broadcast data to MATLAB.
            if (loopId != fLoopId && loopId >= fNextValidLoopId) {
                moveToActiveStateFromIdle(State.EXECUTING_INTERVALS, loopId);
                // start processing intervals for this new loopId
                scheduleIntervalProcessing(fLoopId, IntervalProcessingInitialAction.TAKE_NO_ACTION);
            }
            
            // The queue is consumed by the worker thread in processIntervals().
            final ParforInterval interval = new ParforInterval(mpiMessage, source);
            
            if (loopId == fLoopId) {
                fOutstandingIntervals.add(interval);
            } else {
                Log.LOGGER.warning(CLASS + " ignoring interval and sending dummy response for loop ID: " + loopId + " because executing loop ID: " + fLoopId);
                // A stale interval still gets a reply, carrying an exception and no result. Unlike
                // the interrupt path, this reply is sent while fLock is held.
                returnResultOrProblem(interval, null, new Exception("Ignoring interval for loop ID: " + loopId + " because executing loop ID: " + fLoopId));
            }
            
        } finally {
            fLock.unlock();
        }
        
    }
    
    /**
     * Describes the action to be taken (broadcast data to be sent to MATLAB,
     * or nothing) on beginning interval execution.
     */
    private enum IntervalProcessingInitialAction {
        SEND_BROADCAST_DATA_TO_MATLAB,
        TAKE_NO_ACTION;
    }
    
    /**
     * Caller must hold fLock. The broadcast data is taken now, under the lock, so a later
     * interrupt that clears fBroadcastData cannot change what this task sends.
     */
    private void scheduleIntervalProcessing(final long loopId, final IntervalProcessingInitialAction action) {
        
        assert fLock.isHeldByCurrentThread();
        
        // getBroadcastDataArg() locks fLock again; this works only because the lock is reentrant.
        final Object initData = (action == IntervalProcessingInitialAction.SEND_BROADCAST_DATA_TO_MATLAB) ? getBroadcastDataArg() : null;
        Log.LOGGER.info(CLASS + " scheduling interval processing for loop ID: " + loopId);
        fIntervalProcessing = fExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Log.LOGGER.fine(CLASS + " About to process intervals for loop ID: " + loopId);
                boolean moveToIdleState = false;
                try {
                    
                    if (action == IntervalProcessingInitialAction.SEND_BROADCAST_DATA_TO_MATLAB) {
                        Log.LOGGER.fine(CLASS + " About to send broadcast data into MATLAB for loop ID: " + loopId);
                        // If sending fails without an interruption, the intervals are still
                        // processed. If it is interrupted, the task ends without processing them
                        // and without moving to IDLE.
                        final FutureWaiter.WaitResult result = sendInitDataToMatlab(initData);
                        if (!result.isSuccessful()) {
                            Log.LOGGER.log(DistcompLevel.ONE, CLASS + " Failed to send broadcast data into MATLAB for loop ID: " + loopId, result.getCaughtException());
                            if (result.isInterrupted()) {
                                return;
                            }
                        }
                    }
                    
                    // Only a run that reaches the FINAL interval with every interval succeeding
                    // returns the state to IDLE. Otherwise the loop stays active until an
                    // interrupt resets it.
                    moveToIdleState = processIntervals(loopId);
                    Log.LOGGER.fine(CLASS + " finished processIntervals(" + loopId + ") with result allOK: " + moveToIdleState);
                    
                } catch (InterruptedException caught) {
                    Log.LOGGER.log(DistcompLevel.ONE, CLASS + " caught InterruptedException while processing for loop ID: " + loopId, caught);
                    // Restores the interrupt flag cleared by the caught exception.
                    Thread.currentThread().interrupt();
                } catch (Throwable caught) {
                    Log.LOGGER.log(DistcompLevel.ONE, CLASS + " caught exception while processing for loop ID: " + loopId, caught);
                } finally {
                    Log.LOGGER.info(CLASS + " Finished processing intervals for loop ID: " + loopId + ". Move to idle? " + moveToIdleState);
                    // Runs on the worker thread and takes fLock itself.
                    if (moveToIdleState) {
                        moveToIdleState();
                    }
                }
            }
        });
        
    }
    
    /**
     * After we're initialized with the broadcast data, we then execute all the intervals
     * that are part of this loopId.
     * 
     * <b>You are not holding the lock when you call this method.</b>
     * 
     * @return false if we exit because something went wrong, true if we process the final
     * interval message.
     * @throws InterruptedException
     */
    private boolean processIntervals(final long loopId) throws InterruptedException {
        
        // Waits indefinitely in 5-second polls until the FINAL interval is run, an interval fails,
        // or the thread is interrupted, in which case poll throws InterruptedException.
        boolean finished = false;
        boolean allOk = true;
        
        while (!finished) {
            
            final ParforInterval interval = fOutstandingIntervals.poll(5, TimeUnit.SECONDS);
            
            if (interval == null) {
                Log.LOGGER.finest(CLASS + " no interval received for loop ID: " + loopId);
                continue;
            }
            
            logAndAssert(interval.getParforID() == loopId, "Incorrect loop ID! Got: " + interval.getParforID() + ", expecting: " + loopId);

            // The FINAL interval is still executed. The loop ends after it.
            finished = interval.getIntervalType() == IntervalType.FINAL;
            Log.LOGGER.finer(CLASS + " processing interval for loop ID: " + loopId + ". FINAL? " + finished);
            
            // On failure, any intervals still queued stay in fOutstandingIntervals and get no
            // reply here.
            if (!executeIntervalSynchronously(interval)) {
                Log.LOGGER.info(CLASS + ".executeIntervalSynchronously() returned false , so aborting processIntervals() loop for loop ID: " + loopId);
                finished = true;
                allOk = false;
            }
        }
        
        return allOk;
        
    }

    
    
    /**
     * Go from whatever state into the idle state.
     * Clears loopID and bumps up the next valid loop ID.
     * Called after we receive the last interval.
     */
    private void moveToIdleState() {
        // Lock is required because this runs on the worker thread while messages are dispatched on
        // another thread.
        fLock.lock();
        try {
            
            Log.LOGGER.fine(CLASS + ".moveToIdleState() from state: " + fState);
            
            logAndAssert(fState != State.IDLE, "moveToIdleState() called when already IDLE");
            
            fState = State.IDLE;
            
            // if we've received an interrupt, we will have bumped up
            // the next valid loop ID.
            fNextValidLoopId = Math.max(fNextValidLoopId, 1 + fLoopId);
            // Must come after the line above, which needs the finished loop ID.
            fLoopId = INVALID_LOOP_ID;
            
            Log.LOGGER.fine(CLASS + ".moveToIdleState() set fNextValidLoopId to: " + fNextValidLoopId);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * @return an array of ByteBufferHandles to be used as arguments in the call to remoteParallelFunction(),
     * or null if there is no broadcast data.
     */
    private Object getBroadcastDataArg() {
        
        // Messages are copied out under the lock. The handles are then collected after the lock is
        // released.
        final List<ParforBroadcastDataMessage> emptyList = new ArrayList<ParforBroadcastDataMessage>();
        
        fLock.lock();
        try { 
            emptyList.addAll(fBroadcastData);
            fBroadcastData.clear();
        } finally {
            fLock.unlock();
        }
        
        // A null return is passed to MATLAB as the first argument of the init call.
        if (emptyList.isEmpty()) {
            Log.LOGGER.fine(CLASS + " getBroadcastDataArg - no broadcast data.");
            return null;
        }
        
        final List<ByteBufferHandle> data = new ArrayList<ByteBufferHandle>();
        
        for (final ParforBroadcastDataMessage message : emptyList) {
            final Object[] objects = message.getAllData(); 
            for (final Object object : objects) {
                assert object instanceof ByteBufferHandle;
                data.add((ByteBufferHandle)object);
            }
        }
        
        Log.LOGGER.fine(CLASS + " getBroadcastDataArg - " + data.size() + " buffers");
        
        // All handles from all messages are flattened in arrival order. Example: messages with 2
        // and 3 handles give one array of 5.
        return data.toArray(new ByteBufferHandle[data.size()]);
        
    }
    
    /**
     * The ID pairs the started and completed profiling events. It is taken even when no listener
     * is present.
     */
    private long notifyFevalStarting(final String functionName) {
        
        final long id = MatlabRefStore.getNextMatlabInvocationId();
        if (fProfileListener != null) {
            fProfileListener.matlabEvent(SessionProfilingListener.MatlabEventType.FEVAL_STARTED, id, functionName);
        }

        return id;
        
    }
    
    private void notifyFevalCompleted(final String functionName, final long matlabInvocationId) {

        if (fProfileListener != null) {
            fProfileListener.matlabEvent(SessionProfilingListener.MatlabEventType.FEVAL_COMPLETED, matlabInvocationId, functionName);
        }
        
    }

    
    /**
     * Takes broadcast data and calls remoteParallelFunction in MATLAB.
     * @param initData an array of ByteBufferHandles, wrapping the data to be sent to MATLAB;
     * @return the WaitResult, and test for {@code isSuccessful()} and {@code isInterrupted()}.
     */
    private FutureWaiter.WaitResult<Object> sendInitDataToMatlab(final Object initData) {
        Log.LOGGER.fine(CLASS + " about to send init data to MATLAB for loop ID: " + fLoopId);
        final long id = notifyFevalStarting("remoteParallelFunction");
        // Requests 2 outputs. The arguments are the broadcast array (or null), null, and FALSE, in
        // the same three-slot shape that ParforInterval.getArgsForMATLAB() uses for intervals.
        final FutureFevalResult futureRESULT = MatlabRefStore.getMVMRef().getExecutor().submit(new MatlabFevalRequest("remoteParallelFunction", 2,
                                                   fSendingWriterManager.getSendingWriter(),
                                                   fSendingWriterManager.getSendingWriter(),
                                                   new Object[] { initData, null, Boolean.FALSE } ));
        FutureWaiter.WaitResult waitResult = null;
        try {
            waitResult = FutureWaiter.waitForFuture(futureRESULT);
            Log.LOGGER.fine(CLASS + " finished sending init data to MATLAB: " + waitResult);
            if (waitResult.isInterrupted()) {
                Log.LOGGER.fine(CLASS + " sending init data to MATLAB was interrupted, so cancelling the underlying MATLAB future.");
                // Cancels the MATLAB request as well, since only the wait for it was interrupted.
                futureRESULT.cancel(true);
            }
            return waitResult;
        } finally {
            // Runs on every exit path, so the completed event is always paired with the started
            // one.
            fSendingWriterManager.disable();
            notifyFevalCompleted("remoteParallelFunction", id);
        }
    }

    /**
     * Executes a single Interval message, blocking until MATLAB returns from the feval and either returns data or an exception.
     * @param interval the interval to execute;
     * @return true if the interval executed successfully false otherwise;
     */
    private boolean executeIntervalSynchronously(final ParforInterval interval) {
        Log.LOGGER.fine(CLASS + " about to execute interval " + interval);
        // Output that MATLAB writes during this feval is tied to this interval's sequence number
        // and source.
        fSendingWriterManager.enable(interval.getMessageSequenceNumber(), interval.getSource());
        final long idKey = notifyFevalStarting("remoteParallelFunction");
        final FutureFevalResult futureRESULT = MatlabRefStore.getMVMRef().getExecutor().submit(
                new MatlabFevalRequest("remoteParallelFunction", 2,
                        fSendingWriterManager.getSendingWriter(),
                        fSendingWriterManager.getSendingWriter(), interval.getArgsForMATLAB()));
        FutureWaiter.WaitResult waitResult = null;
        Exception ex = null;
        Object result = null;
        boolean allOk = false;
        try {
            waitResult = FutureWaiter.waitForFuture(futureRESULT);
            fSendingWriterManager.disable();
            Log.LOGGER.fine(CLASS + " completed execution with result: " + waitResult);
            if (waitResult.isSuccessful()) {
                result = waitResult.getResult();
                allOk = true;
            } else {
                ex = waitResult.getCaughtException();
                if (waitResult.isInterrupted()) {
                    Log.LOGGER.fine(CLASS + " execution was interrupted, so cancelling the underlying MATLAB future.");
                    futureRESULT.cancel(true);
                }
            }
        } catch (Exception caught) {
            ex = caught;
        } finally {
            fSendingWriterManager.disable();
            notifyFevalCompleted("remoteParallelFunction", idKey);
        }
        
        // Sent for every interval, successful or not, after the writer has been disabled.
        returnResultOrProblem(interval, result, ex);
        
        return allOk;
    }
    
    /**
     * Returns how many bytes are being sent back.
     * This allows us to create and return a ParforIntervalCompleteMessage before we
     * create and return the ParforIntervalResultMessage.
     * @param result
     * @return the estimated number of bytes in the result (do not need exact conversion to mpi.Dataype, just needs to be an estimate).
     *         Works by looking for the byte buffer handles that are in the result.
     */
    private long estimateResultMessageSize(final Object result) {
        
        // -1 means the result shape was not recognised. Only null, or an Object[] with a
        // ByteBufferHandle[] at index 1, can be estimated.
        long estimated = -1;
        
        if (result instanceof Object[]) {
            final Object[] resultsAndRand = (Object[])result;
            if (resultsAndRand.length >= 2 && resultsAndRand[1] instanceof ByteBufferHandle[]) {
                
                estimated = 0;
                final ByteBufferHandle[] lastElement = (ByteBufferHandle[])resultsAndRand[1];

                for (final ByteBufferHandle handle : lastElement) {
                    final ByteBuffer bb = handle.get();
                    if (bb != null) {
                        // Capacity is summed, not remaining bytes. Example: buffers of 614,400 and
                        // 512,000 bytes give 1,126,400.
                        estimated += bb.capacity();
                    }
                }
                
            }
        } else if (result == null) {
            estimated = 0;
        }
        
        // With assertions disabled, -1 is returned. That is below any non-negative threshold, so
        // no separate completed message is sent.
        assert estimated != -1 : "Couldn't calculate message size for result";
        
        return estimated;
    }
    
    /**
     * Returns a {@link ParforIntervalResultMessage}, preceded by a {@link ParforIntervalCompleteMessage}
     * if the result is large, and disposes the messages once returned.
     * Constructed with an exception if an exception occured when blocking for the feval.
     *
     * @param interval the interval we're processing;
     * @param result the result to return. Can be null is problem is not null;
     * @param problem the problem to return. Can be null result is not null;
     */
    private void returnResultOrProblem(final ParforInterval interval,
                                       final Object result,
                                       final Exception problem) {

        // if the reply is going to be very long, then we send
        // a short reply first, and then the main reply.
        final long estimatedNumBytesToSend = estimateResultMessageSize(result);
        // The default threshold is 256*1024*1024/256 = 1,048,576 bytes. The 1,126,400-byte example
        // above reaches it, so a completed message goes first.
        final boolean sendFirstCompletedMessage = estimatedNumBytesToSend >= sSeparateCompletedMessageThreshold;
        
        Log.LOGGER.finer(CLASS + ".returnResultOrProblem estimated return bytes as: " + 
                         estimatedNumBytesToSend + " sending separate 'complete' message? " + sendFirstCompletedMessage);

        if (sendFirstCompletedMessage) {
            // The completed message carries the problem but no result, so it stays small and lets
            // the source learn of completion before the large reply arrives.
            ParforIntervalCompleteMessage completedMsg = new ParforIntervalCompleteMessage(interval.getParforID(), interval.getMessageSequenceNumber(), problem);
            fCommGroup.returnTo(interval.getSource(), completedMsg);
            // Disposed right after sending. The message must not be reused once returned.
            completedMsg.dispose();
        }
        
        // The boolean tells the receiver whether a completed message preceded this one. 2 matches
        // the nargout of the feval.
        final ParforIntervalResultMessage resultMessage = new ParforIntervalResultMessage(interval.getParforID(),
                                                                                          interval.getTag(),
                                                                                          sendFirstCompletedMessage,
                                                                                          2, // number of outputs
                                                                                          result,
                                                                                          problem,
                                                                                          interval.getMessageSequenceNumber());
        
        fCommGroup.returnTo(interval.getSource(), resultMessage);
        resultMessage.dispose();
        
    }
    
    private void handleBroadcastData(final ParforBroadcastDataMessage broadcastDataMessage, final Instance source) {
        // The acknowledgement below is sent for every broadcast message, including ignored ones,
        // while fLock is held.
        final long parforId = broadcastDataMessage.getParforID();
        fLock.lock();
        try {
            
            // start receiving broadcast data for a new, valid loop ID
            if (parforId != fLoopId
                && parforId >= fNextValidLoopId) {
                
                // The first broadcast message of a new valid loop opens that loop for receiving
                // broadcast data.
                moveToActiveStateFromIdle(State.RECEIVING_BROADCAST, parforId);
            }
            
            if (parforId == fLoopId) {
                
                // Broadcast data for a loop that is already executing intervals fails this
                // assertion.
                logAndAssert(fState == State.RECEIVING_BROADCAST, "handleBroadcastData() expected to be in state RECEIVING_BROADCAST, not " + fState);
               
                fBroadcastData.add(broadcastDataMessage);
                
                if (broadcastDataMessage.isFinalBroadcastMessage()) {
                    Log.LOGGER.fine(CLASS + " got final broadcast message for loop ID: " + parforId);
                    // The state changes before scheduling, so intervals arriving for this loop
                    // from now on are simply queued.
                    fState = State.EXECUTING_INTERVALS;
                    scheduleIntervalProcessing(fLoopId, IntervalProcessingInitialAction.SEND_BROADCAST_DATA_TO_MATLAB);
                } else {
                    Log.LOGGER.fine(CLASS + " got non-final broadcast message for loop ID: " + parforId);
                }
                
            } else {
                // Stale broadcast data is dropped but still acknowledged below.
                Log.LOGGER.warning(CLASS + " ignoring broadcast message for loop ID: " + parforId + " because expecting messages for loop ID: " + fLoopId);
            }
            
            // Must send the ACK regardless.
            fCommGroup.returnTo(source, new ParforBroadcastResultMessage(parforId, broadcastDataMessage.getSequenceNumber()));
            
        } finally {
            fLock.unlock();
        }
        
    }
    
    @Override
    public Class<ParforMessage> getRootMessageClass() {
        return ParforMessage.class;
    }
  
    /**
     * Wraps the ParforIntervalMessage's data into an object that we can send
     * straight to MATLAB.
     */ 
    private static final class ParforInterval {

        /**
         * Keeps the source with the message so that the reply goes back to the sender of this
         * interval.
         */
        private final Instance fSrc;
        private final ParforIntervalMessage fMessage;
        
        private ParforInterval(final ParforIntervalMessage message,
                               final Instance source) {
            fSrc = source;
            fMessage = message;
        }
        
        Instance getSource() {
            return fSrc;
        }
        
        long getMessageSequenceNumber() {
            return fMessage.getSequenceNumber();
        }
        
        long getParforID() {
            return fMessage.getParforID();
        }
        
        int getTag() {
            return fMessage.getTag();
        }
        
        Object[] getArgsForMATLAB() {
            final Object[] allData = fMessage.getAllData();
            // Three arguments: the message's two handle arrays in order, then whether this is the
            // FINAL interval.
            return new Object[] { allData[0], allData[1], getIntervalType() == IntervalType.FINAL };
        }
        
        @Override
        public String toString() {
            return "ParforInterval[parforID=" + fMessage.getParforID() + ", tag=" + fMessage.getTag() + ", sequence=" + fMessage.getSequenceNumber() + "]";
        }
        
        IntervalType getIntervalType() {
            return fMessage.getIntervalType();
        }

    }
    
    /**
     * Reply problem for intervals dropped by an interrupt. It carries no message text.
     */
    private static final class ParforExecutionCancelledException extends Exception {
        private static final long serialVersionUID = 2654406696298487909L;
    }
    
}
