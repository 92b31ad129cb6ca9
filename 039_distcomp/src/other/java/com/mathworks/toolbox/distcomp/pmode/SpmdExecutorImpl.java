package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An executor for SpmdBlocks.
 */
public class SpmdExecutorImpl implements SpmdExecutor {

    /**
     * Class to contain information relating to the block currently being
     * executed/cleaned-up.
     */
    private static final class BlockProperties {
        /**
         * Fixed for the life of this object; only the interrupt flag changes.
         */
        private final SpmdBlock fSpmdBlock;
        /**
         * Guarded by this object's monitor, not the executor's. It is set by interrupt() and read
         * at the prelude-to-body and body-to-waiting transitions.
         */
        private boolean fInterruptReceived;

        private BlockProperties(SpmdBlock spmdBlock) {
            fSpmdBlock = spmdBlock;
            fInterruptReceived = false;
        }

        public SpmdBlock getBlock() {
            return fSpmdBlock;
        }

        /**
         * @return True if an interrupt was received for this block, false otherwise
         */
        public synchronized boolean isInterruptReceived() {
            return fInterruptReceived;
        }

        /**
         * Returns the previous value, so a caller can tell whether this call was the first to set
         * the flag.
         */
        public synchronized boolean setInterruptReceived(boolean interrupted) {
            boolean old = fInterruptReceived;
            fInterruptReceived = interrupted;
            return old;
        }

        public long getSequenceNumber() {
            return fSpmdBlock.getSequenceNumber();
        }
    }

    /**
     * Legal progression, enforced by the moveTo* asserts: IDLE, PRELUDE, BODY,
     * WAITING_FOR_INTERRUPT_COMPLETION, CLEANUP, then IDLE. A skipped body still passes through
     * WAITING before CLEANUP.
     */
    private enum ExecutorState {
        IDLE, EXECUTING_PRELUDE, EXECUTING_BODY, WAITING_FOR_INTERRUPT_COMPLETION, EXECUTING_CLEANUP
    }

    /*
     * The group of workers to talk to.
     */
    private final CommunicationGroup  fCommGroup;

    private final FutureWaiter        fFutureWaiter;

    /**
     * The Future for the current block's body execution, or null if none is
     * executing
     */
    private FutureResult              fBlockFuture = null;

    /** Set this when the destroy method is invoked */
    private final AtomicBoolean       fIsAlive;

    /**
     * Semaphore to wait on during an interrupt of block execution. This is
     * initialized at 0, which causes any attempt to acquire to block. If we
     * don't have to wait for an interrupt, we need to release the semaphore
     * ourselves. If we do have to wait for an interrupt, we should release it
     * in the completion of the interrupt.
     */
    private final Semaphore           fInterruptProgress;

    /**
     * The properties of the SPMD block this executor is currently executing.
     * Null if there is no current block.
     */
    private BlockProperties           fBlockProperties;

    /**
     * Writer to be passed to the SPMD executing function so that we
     * can safely disable printing when returning a result
     */
    private SendingWriterManager fWriter;

    /**
     * Read and written only while holding this executor's monitor.
     */
    private ExecutorState             fState;

    public SpmdExecutorImpl(final CommunicationGroup commGroup, final FutureWaiter futureWaiter) {

        fCommGroup = commGroup;
        fIsAlive = new AtomicBoolean(true);
        // Invariant: zero permits between blocks, as asserted in execute(). Each interrupted body
        // gives exactly one release, either from the interrupt listener or directly when the body
        // has already finished. That permit is consumed by the thread started in bodyCompleted.
        fInterruptProgress = new Semaphore(0);
        fBlockProperties = null;
        fState = ExecutorState.IDLE;
        fFutureWaiter = futureWaiter;
        fWriter = new SendingWriterManager(commGroup);
    }

    /**
     * {@inheritDoc}
     * 
     * @return The root message class this object can accept.
     */
    public Class<SpmdExecutorCommand> getRootMessageClass() {
        return SpmdExecutorCommand.class;
    }

    /**
     * Dispatches messages to the correct methods. Blocks should be sent to the
     * execute() method, interrupts to the interrupt() method.
     * {@inheritDoc}
     */
    public void dispatch(final SpmdExecutorCommand command, final Instance instance) {

        // Commands that are neither an SpmdBlock nor an SpmdInterrupt are dropped without logging.
        if (command instanceof SpmdBlock) {
            execute((SpmdBlock) command);
        } else if (command instanceof SpmdInterrupt) {
            interrupt((SpmdInterrupt) command);
        }
    }

    /**
     * Moves the executor into a new state.
     * 
     * @param newState
     *            The state to move to.
     * @return The previous state.
     */
    private synchronized ExecutorState moveToState(final ExecutorState newState) {
        // Callers are synchronized on this executor, so the log line and the swap describe one
        // atomic transition.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SPMD Starting move to state: " + newState + " from " + fState);
        final ExecutorState oldState = fState;
        fState = newState;
        return oldState;
    }

    private synchronized BlockProperties moveToPrelude(final SpmdBlock block) {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_PRELUDE);
        assert oldState == ExecutorState.IDLE : "Bad IDLE->PRELUDE state progression";

        // A fresh properties object per block, so an interrupt flag from the previous block cannot
        // carry over.
        fBlockProperties = new BlockProperties(block);
        return fBlockProperties;
    }

    /**
     * The flag is read under the executor lock. Because interrupt() sets it under the same lock,
     * an interrupt either lands before this check or sees EXECUTING_BODY.
     */
    private synchronized boolean moveToBody(final BlockProperties props) {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_BODY);
        assert oldState == ExecutorState.EXECUTING_PRELUDE : "Bad PRELUDE->BODY state progression";
        assert fBlockFuture == null : "fBlockFuture should be null";

        // Return whether we should be in the process of interrupting.
        return props.isInterruptReceived();
    }

    /**
     * The returned flag decides whether cleanup must wait for the interrupt permit. It is
     * consistent with interrupt() because both hold the same lock.
     */
    private synchronized boolean moveToWaiting(final BlockProperties props) {
        final ExecutorState oldState = moveToState(ExecutorState.WAITING_FOR_INTERRUPT_COMPLETION);
        assert oldState == ExecutorState.EXECUTING_BODY : "Bad BODY->WAITING_FOR_INTERRUPT state progression";
        // Cleared under the lock. A concurrent interrupt() then sees null in its second
        // synchronized block and releases the permit itself instead of cancelling a finished
        // future.
        fBlockFuture = null;

        return props.isInterruptReceived();
    }

    private synchronized void moveToCleanup() {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_CLEANUP);
        // Cleanup is only entered from WAITING_FOR_INTERRUPT_COMPLETION, including on the
        // skipped-body path.
        assert oldState == ExecutorState.WAITING_FOR_INTERRUPT_COMPLETION : "Bad BODY->CLEANUP state progression";
    }

    private synchronized void moveToIdle() {
        final ExecutorState oldState = moveToState(ExecutorState.IDLE);
        assert oldState == ExecutorState.EXECUTING_CLEANUP : "Bad CLEANUP->IDLE state progression";

        // Cleared so that an interrupt arriving while IDLE does not touch the finished block's
        // flag.
        fBlockProperties = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @param spmdBlock
     *            The SpmdBlock to execute.
     */
    public void execute(final SpmdBlock spmdBlock) {

        assert fIsAlive.get() : "Received block to execute after destroy()";
        // A leftover permit here would let a later interrupted block start cleanup before its
        // interrupt completed.
        assert fInterruptProgress.availablePermits() == 0 : "Invalid number of interrupt permits";

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor executing: " + spmdBlock.getSequenceNumber());

        final BlockProperties props = moveToPrelude(spmdBlock);

        // Not calling waitingOn, just managing with our own sync and Futures.
        triggerPrelude(spmdBlock, props);
    }

    /**
     * Start the prelude stage of block execution, after preparing state.
     */
    private void triggerPrelude(final SpmdBlock block, final BlockProperties props) {
        
        final FutureWaiter.OnFutureCompletion onCompletion = new FutureWaiter.OnFutureCompletion() {
            public void run(final Object result, final Exception exception) {
                // Runs whether the prelude succeeded or failed; the result and exception are
                // ignored and the body stage always follows.
                triggerBody(props);
            }
            public String toString() {
                return "[SpmdExecutorImpl/triggerPrelude/OnFutureCompletion for SPMD block: " + block + "]";
            }
        };

        // Enable the writer for this particular block
        fWriter.enable(block.getSequenceNumber(), block.getSourceProcess());
        
        // Push the user code out on which the SPMD block was formed, in as an
        // anonymous function.
        final MVM mvm = MatlabRefStore.getMVMRef();
        // The same feval function serves every stage. Its first argument selects the stage:
        // "prelude", "interruptibleExecution" or "postlude".
        final Object[] userCode = props.getBlock().getPreludeArgs("prelude");

        final FutureResult preludeFuture = mvm.getExecutor().submit(
                                                                 new MatlabFevalRequest("spmdlang.remoteBlockExecution",
                                                                                 Integer.valueOf(2),
                                                                                 fWriter.getSendingWriter(),
                                                                                 fWriter.getSendingWriter(),
                                                                                 userCode));
        fFutureWaiter.waitAndTrigger(preludeFuture, onCompletion);
    }

    /**
     * Completion of the body of the SPMD block. Called by the anonymous inner
     * class used to wait for the body future.
     */
    private void bodyCompleted(final BlockProperties props, final Exception exception, final Object result) {
        
        // Move into the correct state before sending out result
        final boolean weAreInterrupting = moveToWaiting(props);

        // If an exception occurred and/or there was some result information,
        // return it to the client.
        final SpmdBlockResult result_info = buildBlockResult(props.getSequenceNumber(),
                                                             exception,
                                                             result,
                                                             weAreInterrupting);
        // Only errors are sent here. A non-error block gets its single reply from cleanup, so the
        // client never sees two results for one block.
        if (result_info.isError()) {
            fCommGroup.returnTo(props.getBlock().getSourceProcess(), result_info);
            // Output stops once the error has been returned.
            fWriter.disable();
        } else {
            PackageInfo.LOGGER
                .log(DistcompLevel.FOUR,
                     "SPMD skipping return of SpmdBlockResult - nothing interesting - interrupted? "
                             + weAreInterrupting);
        }
        
        // Trigger the cleanup, but first, wait for the interrupt to complete, if
        // we are interrupting.
        if (weAreInterrupting) {
            /*
             * We don't want to block this thread, or we end up with no
             * FutureThread with which to complete the interrupt! So, go across
             * to a new thread to start the cleanup.
             */
            final Thread waitingThread = new Thread(new Runnable() {
                // Runs off the future-completion thread, because blocking that thread would stop
                // the interrupt from completing and the permit would never be released.
                public void run() {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD waiting for interrupt completion...");
                    try {
                        fInterruptProgress.acquire();
                    } catch (final InterruptedException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD interrupted while waiting", e);
                    }
                    // Reached even if the wait was interrupted, so the block is never left stuck
                    // in WAITING.
                    triggerCleanup(props);
                }
            });
            // Daemon, so a wait that never ends cannot keep the JVM alive.
            waitingThread.setDaemon(true);
            waitingThread.start();
        } else {
            triggerCleanup(props);
        }
    }

    /**
     * Start the body stage of block execution, as a result of prelude
     * completion.
     */
    private synchronized void triggerBody(final BlockProperties props) {
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD in triggerBody");
        // True when an interrupt arrived during the prelude. The body is then never submitted and
        // fBlockFuture stays null.
        if (moveToBody(props)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD already interrupted, skipping body");

            // Disable the writer because we won't return a result, and there can
            // be no output.
            fWriter.disable();

            // Double transfer to make sure all states covered.
            moveToWaiting(props);
            
            // Called while still holding the executor lock. No semaphore wait is needed because no
            // body future was ever cancelled.
            triggerCleanup(props);
        } else {
            // This whole method holds the lock, so interrupt() can never see EXECUTING_BODY before
            // fBlockFuture is assigned.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD about to invoke BODY");
            // Store a reference to the Future for the execution of the block's
            // body.
            fBlockFuture = MatlabRefStore
                    .getMVMRef()
                    .getExecutor()
                    .submit(new MatlabFevalRequest("spmdlang.remoteBlockExecution",
                                             Integer.valueOf(2),
                                             fWriter.getSendingWriter(),
                                             fWriter.getSendingWriter(),
                                             new Object[] { "interruptibleExecution"}));
            
            // Handle completion in an inner class.
            final FutureWaiter.OnFutureCompletion onCompletion = new FutureWaiter.OnFutureCompletion() {
                public void run(final Object result, final Exception exception) {
                    bodyCompleted(props, exception, result);
                }
                public String toString() {
                    return "[SpmdExecutorImpl/triggerBody/OnFutureCompletion for SPMD block: " + props.getBlock() + "]";
                }
            };
            // bodyCompleted runs on the waiter's completion thread, not under this lock.
            fFutureWaiter.waitAndTrigger(fBlockFuture, onCompletion);
        }
    }

    /**
     * Build a SpmdBlock result to return as the result of body execution.
     * 
     * @param exception
     *            The exception resulting from body execution (could be null if
     *            not an exception).
     * @param result
     *            The result of body execution if no error, NULL if error. Could
     *            be anything, or in the case of the interrupt result, null.
     * @param wasInterrupted
     *            Flag to state whether we were interrupted during body execution
     *            or not.
     * @return Non-null result.
     */
    private static SpmdBlockResult buildBlockResult(final long sequence, final Exception exception,
                                             final Object result, final boolean wasInterrupted) {
        
        // An interrupted block always reports success with the shared NO_ERROR_RESULT. The
        // sequence, exception and any partial result are discarded.
        if (wasInterrupted) {
            // If it was interrupted then build the result here from scratch, so
            // that it's not an error.
            final SpmdBlockResult interruptResult = SpmdBlockResult.NO_ERROR_RESULT;
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD Block was interrupted - building 'no error' result");
            return interruptResult;
        } else if (exception != null) {
            // If there was an exception, flag the result as an error with no
            // results.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD Block execution caught exception.");
            // An exception from the future becomes an error result with no payload.
            return new SpmdBlockResult(sequence, true, null);
        } else {
            
            // Otherwise, the result is another cell array containing the full
            // results to send back the user. Extract the error info here.
            try {
                // Extract the objects and bools from the input arguments.
                // The first object is: true if there was no error, false otherwise.
                final Object[] resultObj = (Object[]) result;
                // Expected shape: element 0 is a boolean array whose first entry is true when
                // there was no error, and element 1 is the payload. For example, {[true], x} gives
                // a non-error result carrying x.
                final boolean[] noError = (boolean[]) resultObj[0];
                final boolean error = !noError[0];
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD build block result - Got error? " + error);
                return new SpmdBlockResult(sequence, error, resultObj[1]);
            } catch (final Exception e) {
                // Any cast or index failure from an unexpected shape is reported as an error
                // result rather than thrown.
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "An error occurred extracting error info", e);
                return new SpmdBlockResult(sequence, true, null);
            }
        }
    }

    /**
     * Execute cleanup of a block.
     */
    private void triggerCleanup(final BlockProperties props) {
        
        assert fIsAlive.get() : "Attempt to cleanup after destroy()";
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup: " + props.getSequenceNumber());
        
        // Asserts that the previous state was WAITING_FOR_INTERRUPT_COMPLETION.
        moveToCleanup();
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup, state changed");

        // If running cleanup triggers a subsequent FevalLargeDataResult, this
        // will need to be passed to the future request through onCompletion to
        // send back to front-end
        FutureWaiter.OnFutureCompletion c = new FutureWaiter.OnFutureCompletion() {
            // Runs for every block, including interrupted and skipped ones, so the client always
            // gets exactly one FevalLargeDataResult per block.
            public void run(final Object result, final Exception e) {
                // Disable the writer since we will definitely be returning a
                // result at this stage, and the next command cannot be
                // processed until this one is finished
                fWriter.disable();
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup completed with exception: "
                                                           + e);
                // Return result to original caller, wait for FevalDataResult
                final FevalLargeDataResult result_future = new FevalLargeDataResult(e,
                                                                                    result,
                                                                                    2,
                                                                                    props.getSequenceNumber());
                // Move back to the Idle state before returning the results.
                moveToIdle();
                // Sent only after moveToIdle. A client that issues the next block on receipt of
                // this reply therefore finds the executor IDLE, which execute() requires.
                fCommGroup.returnTo(props.getBlock().getSourceProcess(), result_future);
            }
            public String toString() {
                return "[SpmdExecutorImpl/triggerCleanup/OnFutureCompletion for block " + props.getBlock() + "]";
            }            
        };
        
        final MVM mvm = MatlabRefStore.getMVMRef();
        final FutureResult cleanupFuture = mvm.getExecutor()
            .submit(new MatlabFevalRequest("spmdlang.remoteBlockExecution",
                                           Integer.valueOf(2),
                                           fWriter.getSendingWriter(),
                                           fWriter.getSendingWriter(),
                                           new Object[] { "postlude"}));
        
        fFutureWaiter.waitAndTrigger(cleanupFuture, c);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup, feval sent");
    }

    /**
     * {@inheritDoc}
     * 
     * @param spmdInterrupt
     *            The interrupt to handle.
     */
    public void interrupt(final SpmdInterrupt spmdInterrupt) {
        
        assert fIsAlive.get() : "Received interrupt after destroy()";

        // Lock around changes in state.
        boolean interruptRequired = false;
        boolean alreadyInterrupted = false;
        // Flag and state are handled under one lock so the decision matches what moveToBody and
        // moveToWaiting will read.
        synchronized (this) {
            
            // Treat all states, so that we don't miss any.
            if (fBlockProperties != null) {
                // Set in every state with a current block. During the prelude this alone causes
                // the body to be skipped.
                alreadyInterrupted = fBlockProperties.setInterruptReceived(true);
            }
            
            switch (fState) {
                case IDLE:
                    // Can't interrupt a block that isn't running, so ignore.
                    // Maybe the interrupt arrived too late to stop the block.
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                    "SPMD executor ignoring received interrupt after block completion");
                    break;
                case EXECUTING_PRELUDE:
                    // The interrupt flag has been set on the block properties, so
                    // the body will be skipped once the prelude completes.
                    PackageInfo.LOGGER
                        .log(DistcompLevel.FOUR,
                             "SPMD executor received interrupt during prelude, no action taken, block should be skipped");
                    break;
                // interruptRequired alone is set here; the cancel happens after leaving this block
                // so that the listener is built outside the state decision.
                case EXECUTING_BODY:
                    // We are in the process of executing the body, so the body
                    // future has to be cancelled; the body-completion method
                    // sees the interrupt flag and returns a blank result.
                    assert fBlockProperties != null : "Should have valid fBlockProperties";
                    assert fBlockProperties.getSequenceNumber() == spmdInterrupt.getBlockSequence() : "Wrong interrupt sequence: received "
                                                                                                      + spmdInterrupt
                                                                                                          .getBlockSequence()
                                                                                                      + " while executing "
                                                                                                      + fBlockProperties
                                                                                                          .getSequenceNumber();
                    assert fBlockFuture != null : "Should have fBlockFuture";
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                           "SPMD executor received interrupt during block, will interrupt");
                    interruptRequired = !alreadyInterrupted;
                    break;
                // The body has already finished and its interrupt flag has already been read, so
                // setting it now has no effect on this block.
                case WAITING_FOR_INTERRUPT_COMPLETION:
                case EXECUTING_CLEANUP:
                    // We are just cleaning up, so no action is necessary.
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor ignoring received during cleanup");
                    break;
                default:
                    break;
            }
        }

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor received interrupt during block, will interrupt: "
                                                   + interruptRequired);
        
        // Between the two synchronized blocks the body may have finished. In that case
        // moveToWaiting saw the flag, and a thread is already waiting for a permit.
        if (interruptRequired) {
            final CompletionObserver interruptListener = new CompletionObserver() {
                @Override
                public void completed(int index, Object messageType) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "SpmdInterrupt successfully completed, returning to: "
                                                              + spmdInterrupt.getSourceProcess());
                    // Lets the waiting cleanup thread proceed once the interrupt has fully
                    // completed.
                    fInterruptProgress.release();
                }

            };

            // The body may have completed since the state was checked above; in
            // that case fBlockFuture has been cleared and there is nothing to
            // cancel, so release the waiting cleanup directly.
            synchronized (this) {
                if (fBlockFuture == null) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                                    "SPMD fBlockFuture already null so no need to interrupt.");
                    // Exactly one release here, matching the one acquire made by the thread from
                    // bodyCompleted.
                    fInterruptProgress.release();
                }else{
                    //disable the writer in case the cancellation triggers a large
                    //data feval-result
                    fWriter.disable();

                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD: About to cancel fBlockFuture");
                    // Cancelling makes the body future complete, which runs bodyCompleted. It sees
                    // the interrupt flag and then waits for the listener's permit.
                    final boolean result = fBlockFuture.cancel(true);
                    final boolean isDone = fBlockFuture.isDone();
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD: fBlockFuture cancelled, result: "
                                                               + result + ", isDone: " + isDone);
                    // The listener passed here is what releases the permit in this branch.
                    DebugUtils.clearDebugStateUseMwmpi(interruptListener);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() {
        // Only marks the executor dead; a running block is not cancelled. Later calls to execute,
        // interrupt or cleanup trip their asserts.
        final boolean oldIsAlive = fIsAlive.getAndSet(false);
        assert oldIsAlive : "2nd call to destroy";
    }
}
