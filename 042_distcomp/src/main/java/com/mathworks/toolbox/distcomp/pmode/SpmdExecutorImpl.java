package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class used to execute a single block of SPMD code. This class provides
 * functionality for correctly resetting state etc. between each block of
 * code. It can safely interrupt preludes, skipping them entirely, and it can
 * also interrupt the main body of an SPMD block, running the cleanup of that
 * block.
 *
 */
public class SpmdExecutorImpl implements SpmdExecutor {
    /**
     * Execution state of the executor. This is used to record the current
     * phase of execution, and to warn if we're leaving a block when in an
     * unexpected phase. The state may move in the following order:
     * 
     * <ul>
     * <li>{@value ExecutorState#IDLE}</li>
     * <li>{@value ExecutorState#EXECUTING_PRELUDE}</li>
     * <li>{@value ExecutorState#EXECUTING_BODY}</li>
     * <li>{@value ExecutorState#WAITING_FOR_INTERRUPT_COMPLETION}</li>
     * <li>{@value ExecutorState#EXECUTING_CLEANUP}</li>
     * <li>{@value ExecutorState#IDLE}
     * </ul>
     */
    private static enum ExecutorState {
        IDLE,
        EXECUTING_PRELUDE,
        EXECUTING_BODY,
        WAITING_FOR_INTERRUPT_COMPLETION,
        EXECUTING_CLEANUP;
    }

    /** Used to record future given to us */
    private FutureResult fBlockFuture = null;
    
    // Reference to MVM running locally.
    private MVM fMVM;
    
    // Has this object been destroyed? Used to assert that this object is used correctly.
    private AtomicBoolean fIsAlive;
    
    //Used to wait for interrupt completion
    private Semaphore fInterruptProgress;
    
    private CommunicationGroup fCommGroup;
    
    /**
     * Properties associated with the current block of execution.
     * If no execution is taking place then this field is
     * <code>null</code>. Synchronization of the interrupt flag
     * is handled by {@link BlockProperties} internals, allowing
     * other threads to read the state at any time.
     */
    private BlockProperties fBlockProperties;
    
    // Used to manage writing of data to client
    private SendingWriterManager fWriter;
    
    private FutureWaiter fFutureWaiter;
    
    /** State of the current execution of this executor. This should only be modified in synchronized-methods
     * for this class. */
    private ExecutorState fState;
    
    /*
     * Extra state properties while we execute. Since fBlockProperties is set to null when the block completes
     * we can't guarantee access to them in later code - this provides a permanent storage area.
     */
    private static final class BlockProperties {
        private final SpmdBlock fSpmdBlock;
        /**
         * Flag which records the state of whether or not an interrupt command
         * was received during the execution of this block. Access is
         * synchronized so that {@link SpmdExecutorImpl} can read the correct
         * value in any thread.
         */
        private boolean fInterruptReceived;
        
        private BlockProperties(final SpmdBlock block) {
            fSpmdBlock = block;
            fInterruptReceived = false;
        }
        
        public SpmdBlock getBlock() {
            return fSpmdBlock;
        }
        
        /**
         * @return <code>true</code> if an interrupt was received during
         * this block of execution
         */
        public synchronized boolean isInterruptReceived() {
            return fInterruptReceived;
        }
        
        /**
         * Sets the "interrupt received" flag to the specified value.
         * 
         * @param interruptReceived new value of the interrupt received flag
         * @return previous value of the interrupt received flag
         */
        public synchronized boolean setInterruptReceived(
                final boolean interruptReceived) {
            boolean previous = fInterruptReceived;
            fInterruptReceived = interruptReceived;
            return previous;
        }

        public long getSequenceNumber() {
            return fSpmdBlock.getSequenceNumber();
        }
    }
    
    /**
     * Creates a new executor for SPMD statements
     * 
     * @param commGroup The communication group that will be used for returning
     *                  results and sending data to the client
     * @param futureWaiter Used to trigger actions when MVM futures complete
     */
    public SpmdExecutorImpl( final CommunicationGroup commGroup, 
                             final FutureWaiter futureWaiter ) {

        fCommGroup = commGroup;
        fMVM = MatlabRefStore.getMVMRef();
        fIsAlive = new AtomicBoolean(true);
        // This starts with zero permits. Only an interrupt handled during EXECUTING_BODY releases
        // one, and the waiting thread in bodyCompleted consumes it.
        fInterruptProgress = new Semaphore(0);
        fBlockProperties = null;
        fState = ExecutorState.IDLE;
        fFutureWaiter = futureWaiter;
        
        // A single writer serves all blocks. It is enabled per block in triggerPrelude and
        // disabled on error, skip, interrupt or cleanup completion.
        fWriter = new SendingWriterManager(commGroup);
    }
    
    public Class<SpmdExecutorCommand> getRootMessageClass() {
        return SpmdExecutorCommand.class;
    }

    public void dispatch(final SpmdExecutorCommand command,
                         final Instance client) {

        // Any other command type is ignored, and client is not used.
        if (command instanceof SpmdBlock) {
            execute((SpmdBlock)command);
            
        } else if (command instanceof SpmdInterrupt) {
            interrupt((SpmdInterrupt)command);
        }
    }
    

    /**
     * Sets the state of this executor to the correct value. This method also
     * outputs diagnostic information. Callers check the previous state to
     * verify the correct functioning of the state-machine.
     * 
     * @param newState the state to move to
     * @return previous state of the executor.
     */
    private synchronized ExecutorState moveToState(final ExecutorState newState) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                "SPMD Starting move to state: " + newState +
                " from " + fState);
        
        final ExecutorState oldState = fState;
        fState = newState;

        return oldState;
    }

    /**
     * Moves to the prelude state
     * @return BlockProperties for this execution; can be used to terminate
     * execution via an interrupt message
     */
    private synchronized BlockProperties moveToPrelude(SpmdBlock block) {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_PRELUDE);
        assert (oldState == ExecutorState.IDLE) : "Bad IDLE->PRELUDE state progression";
        
        // Record interesting block properties so that we can interrupt or clean up this block.
        fBlockProperties = new BlockProperties(block);
        return fBlockProperties;
    }

    /**
     * Moves to the body state.
     * @return <code>true</code> if an interrupt was already received and the
     * body portion of the block should not actually be executed.
     */
    private synchronized boolean moveToBody(BlockProperties properties) {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_BODY);
        assert (oldState == ExecutorState.EXECUTING_PRELUDE) : "Bad PRELUDE->BODY state progression";
        // moveToWaiting of the previous block cleared this. A non-null value means a body future
        // was never retired.
        assert (fBlockFuture == null) : "fBlockFuture should be null";
        return properties.isInterruptReceived();
    }
    
    /**
     * Moves to the interrupt waiting state.
     * @return <code>true</code> if an interrupt was received with previous
     * block execution
     */
    private synchronized boolean moveToWaiting(BlockProperties properties) {
        final ExecutorState oldState = moveToState(ExecutorState.WAITING_FOR_INTERRUPT_COMPLETION);
        assert (oldState == ExecutorState.EXECUTING_BODY) : "Bad BODY->WAITING_FOR_INTERRUPT state progression";
        fBlockFuture = null;
        return properties.isInterruptReceived();
    }

    /**
     * Moves to the cleanup state.
     */
    private synchronized void moveToCleanup() {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_CLEANUP);
        assert (oldState == ExecutorState.WAITING_FOR_INTERRUPT_COMPLETION) : "Bad BODY->CLEANUP state progression";
    }

    /**
     * Moves to the idle state.
     */
    private synchronized void moveToIdle() {
        final ExecutorState oldState = moveToState(ExecutorState.IDLE);
        assert (oldState == ExecutorState.EXECUTING_CLEANUP) : "Bad CLEANUP->IDLE state progression";
        fBlockProperties = null;
    }

    public void execute( final SpmdBlock block ) {
        assert fIsAlive.get() : "Received block to execute after destroy()";
        // A leftover permit would let the next interrupted block go to cleanup before its
        // interrupt completes. Every release must be matched by one acquire in the same block.
        assert fInterruptProgress.availablePermits() == 0 : "Invalid number of interrupt permits";
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "SPMD executor executing: " + block.getSequenceNumber());
        
        // Move to a new properties block for this execution
        BlockProperties props = moveToPrelude(block);
        triggerPrelude(block, props);
    }
    
    private void triggerPrelude(final SpmdBlock block, final BlockProperties props) {
        // Run the prelude (if present)
        FutureWaiter.OnFutureCompletion futureCompletion = new FutureWaiter.OnFutureCompletion() {
            public void run( final Object output, final Exception ex ) {
                // The prelude's output and exception are ignored. The body step, or its skip on
                // interrupt, always follows.
                triggerBody(props);
            }
            
            public String toString() {
                return "[SpmdExecutorImpl/triggerPrelude/OnFutureCompletion for SPMD block: " + block +"]";
            }
        };
        
        // Enable the writer for this block
        fWriter.enable(block.getSequenceNumber(), block.getSourceProcess());
        
        // fWriter is passed as both writers of the feval request.
        fFutureWaiter.waitAndTrigger(fMVM.getExecutor().submit(new MatlabFevalRequest("spmdlang.remoteBlockExecution",2,
                fWriter.getSendingWriter(), fWriter.getSendingWriter(), props.getBlock().getPreludeArgs("prelude"))), futureCompletion);
    }
    
    private void bodyCompleted(final BlockProperties props,
                               final Exception ex,
                               final Object output) {

        // This reads the interrupt flag and clears fBlockFuture under the same lock that
        // interrupt() uses. An interrupt seen here as received has released, or will release,
        // exactly one permit. An interrupt arriving after this point finds
        // WAITING_FOR_INTERRUPT_COMPLETION and is ignored, so no permit is left over.
        boolean interruptReceived = moveToWaiting(props);
        final SpmdBlockResult blockResult = buildBlockResult(props.getSequenceNumber(), ex, output, interruptReceived);
        // Only error results are returned here. Otherwise the client hears about the block only
        // through the FevalLargeDataResult sent after the postlude.
        if (blockResult.isError()) {
            fCommGroup.returnTo(props.getBlock().getSourceProcess(), blockResult);
            fWriter.disable();
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "SPMD skipping return of SpmdBlockResult - nothing interesting - interrupted? " +  
                    interruptReceived);
        }
        
        // If we were interrupted we should now be waiting for interrupt completion
        if (interruptReceived) {
            // Wait for the fInterruptProgress semaphore on a new thread so that this
            // completion callback can return immediately.
            new Thread(new Runnable() {
               // Blocks until interrupt() releases a permit. That happens either after the debug
               // state is cleared or directly when the future was already gone. The postlude must
               // not start before then.
               public void run() {
                   PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                           "SPMD waiting for interrupt completion...");
                   // We're going to have to wait for interrupt completion
                   try {
                       // don't actually care whether this acquire succeeds or fails
                       fInterruptProgress.acquire();
                   } catch (InterruptedException e) {
                       //Throw away - see above
                       PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                               "SPMD interrupted while waiting", e);
                   }
                   
                   // We're done, onwards to cleanup
                   triggerCleanup(props);
               } 
            }).start();
            
        } else {
            // Not interrupted, so do the cleanup immediately
            triggerCleanup(props);
        }
        
    }
    
    /**
     * Triggers the body portion of the SPMDBlock. This is normally done by the
     * prelude completing, but the interrupt message may arrive before execution
     * of the main block contents starts. For this reason this method checks for
     * an interruption state in the properties and if set it ensures that no
     * inadvertent SPMD statements execute.
     * 
     * @param props properties associated with the current block
     */
    private synchronized void triggerBody(final BlockProperties props) {

        // The whole method holds the executor lock, so fBlockFuture is assigned before interrupt()
        // can observe EXECUTING_BODY. Without this, interrupt() could find the body state with a
        // null future, and its assertion would fail.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
            "SPMD in triggerBody");
        // Check for interruption before entering the body
        if (moveToBody(props)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "SPMD already interrupted, skipping body");
            
            fWriter.disable();
            
            // The return value is ignored. The call is needed so that moveToCleanup sees
            // WAITING_FOR_INTERRUPT_COMPLETION as the previous state.
            moveToWaiting(props);
            triggerCleanup(props);
            
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "SPMD about to invoke BODY");

            // When the interrupt arrives we will cancel this future.
            fBlockFuture = fMVM.getExecutor().submit(new MatlabFevalRequest("spmdlang.remoteBlockExecution",2,
                fWriter.getSendingWriter(), fWriter.getSendingWriter(), new Object[]{"interruptibleExecution"}));
            
            // Wait for completion notification.
            fFutureWaiter.waitAndTrigger(fBlockFuture, new FutureWaiter.OnFutureCompletion() {
                public void run(final Object output, final Exception ex) {
                    bodyCompleted(props, ex, output);
                }
                
                public String toString() {
                    return "[SpmdExecutorImpl/triggerBody/OnFutureCompletion for SPMD block: " +
                            props.getBlock() + "]";
                }
            });
        }
    }

    
    private static SpmdBlockResult buildBlockResult(final long sequenceNumber,
                                                    final Exception ex,
                                                    final Object output,
                                                    final boolean interruptReceived) {
        
        // An interrupt overrides any exception from the body, including the one that cancelling
        // the future may cause. The block is then reported as having no error.
        if (interruptReceived) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "SPMD Block was interrupted - building 'no error' result");
            // We were interrupted, just ship back the no-error result.
            return SpmdBlockResult.NO_ERROR_RESULT;
        } else {
            // Not interrupted, so carry on yo.
            if (ex != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "SPMD Block execution caught exception.");
                // The execution itself failed, send back a general error result.
                return new SpmdBlockResult(sequenceNumber, true, null);
            } else {
                // Everything is sane, pull out success / failure info and build result.  
                try {
                    final Object[] outputArg = (Object[])output;
                    final boolean[] errorArr = (boolean[])outputArg[0];
                    // The first output holds a success flag, so it is inverted. For example,
                    // {true} gives error false, and output[1] is passed through as the payload.
                    final boolean error = !errorArr[0];
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "SPMD build block result - Got error? " + error);
                    return new SpmdBlockResult(sequenceNumber, error, outputArg[1]);
                } catch (Exception ex2) {
                    //An exception occurred detecting error, send back a general error result
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "An error occurred extracting error info", ex2);
                    // Any unexpected output shape is reported as a general error: not an array, a
                    // wrong element type, or too few elements.
                    return new SpmdBlockResult(sequenceNumber, true, null);
                }
            }
        }
    }
    
    /**
     * This can run on a future-completion callback, on the interrupt-waiting thread, or inside
     * triggerBody while holding the lock. The postlude runs whether the body ran, failed, was
     * skipped or was interrupted.
     */
    private void triggerCleanup(final BlockProperties props) {
        assert fIsAlive.get() : "Attempt to cleanup after destroy()";

        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "SPMD executor cleanup: " + props.getSequenceNumber());

        moveToCleanup();

        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
            "SPMD executor cleanup, state changed");
        
        // Run the cleanup of the body for this block.
        FutureWaiter.OnFutureCompletion futureCompletion = new FutureWaiter.OnFutureCompletion() {
            public void run( final Object output, final Exception ex ) {
                // Once the postlude finishes, no further output for this block is sent.
                fWriter.disable();
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "SPMD executor cleanup completed with exception: " + ex);
                FevalLargeDataResult result = new FevalLargeDataResult( ex, output, 2, props.getSequenceNumber() );
                // The executor is back in IDLE before the result is sent. A block sent in reaction
                // to this result therefore passes the IDLE->PRELUDE assertion. props stays usable
                // even though fBlockProperties has just been cleared.
                moveToIdle();
                
                fCommGroup.returnTo(props.getBlock().getSourceProcess(), result);
                
            }
            
            public String toString() {
                return "[SpmdExecutorImpl/triggerCleanup/OnFutureCompletion for block " + props.getBlock() + "]";
            }
        };
        fFutureWaiter.waitAndTrigger(fMVM.getExecutor().submit(new MatlabFevalRequest("spmdlang.remoteBlockExecution",2,
                fWriter.getSendingWriter(), fWriter.getSendingWriter(), new Object[]{"postlude"})), futureCompletion);
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
            "SPMD executor cleanup, feval sent");

    }

    public void interrupt(final SpmdInterrupt interrupt) {
        assert fIsAlive.get() : "Received interrupt after destroy()";
        
        final boolean updateBlockFuture;
        boolean alreadyInterrupted = false;
    
        synchronized(this) {
            // The flag is set whatever the state. In IDLE, fBlockProperties is null, so a late
            // interrupt changes nothing. During the prelude, the flag is what makes triggerBody
            // skip the body.
            if (fBlockProperties != null) {
                alreadyInterrupted = fBlockProperties.setInterruptReceived(true);
            }
            
            switch (fState) {
            case IDLE:
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "SPMD executor ignoring received interrupt after block completion");
                updateBlockFuture = false;
                break;
            case EXECUTING_PRELUDE:
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "SPMD executor received interrupt during prelude, no action taken, block should be skipped");
                updateBlockFuture = false;
                break;
                
            case EXECUTING_BODY:
                assert (fBlockProperties != null) : "Should have valid fBlockProperties";
                // The sequence number is checked only in the body state. Interrupts in other
                // states are ignored without checking which block they target.
                assert (fBlockProperties.getSequenceNumber() == interrupt.getBlockSequence()) 
                                        : "Wrong interrupt sequence: received " + interrupt.getBlockSequence() + " while executing " 
                                                                                + fBlockProperties.getSequenceNumber();
                assert (fBlockFuture != null) : "Should have fBlockFuture";
                updateBlockFuture = !alreadyInterrupted;
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                            "SPMD executor received interrupt during block, will interrupt");
                break;
                
            case WAITING_FOR_INTERRUPT_COMPLETION:
            case EXECUTING_CLEANUP:
                // The body has already finished, nothing to interrupt.
                updateBlockFuture = false;
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                     "SPMD executor ignoring received during cleanup");
                break;
            default:
                // Bad state, should we fail here?
                updateBlockFuture = false;
                break;
            }
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "SPMD executor received interrupt during block, will interrupt: " +
                    updateBlockFuture);
        if (updateBlockFuture) {
            // Signals interrupt completion once the interrupt has been completely handled
            CompletionObserver observer = new CompletionObserver() {
                public void completed( final int id, final Object output ) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO,
                            "SpmdInterrupt successfully completed, returning to: " + interrupt.getSourceProcess());
                    fInterruptProgress.release();
                }
            };
        
            // Get the future for the body of this block of code, if this is null then we should skip any
            // interrupting.
            synchronized(this) {
                // Don't need to interrupt the thread if there's no future.
                if (fBlockFuture == null) {
                    // bodyCompleted moved to waiting between the two synchronized blocks.
                    // Releasing here stands in for the completion observer, so the thread blocked
                    // in bodyCompleted still gets its one permit.
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,"SPMD fBlockFuture already null so no need to interrupt.");
                    fInterruptProgress.release();
                } else {
                    // The writer is disabled before cancelling, so output from the cancelled body
                    // does not reach the client.
                    fWriter.disable();
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                            "SPMD: About to cancel fBlockFuture");
                    // The permit is released only by the observer, once the debug state is
                    // cleared. Cancelling alone does not let cleanup start.
                    boolean cancelled = fBlockFuture.cancel(true);
                    boolean isDone = fBlockFuture.isDone();
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                            "SPMD: fBlockFuture cancelled, result: " +
                            cancelled + ", isDone: " + isDone);
                    // Next step is to clear state that the interrupt may have created - so just pass in our completion observer
                    DebugUtils.clearDebugStateUseMwmpi(observer);
                }          
            }
        }
    }

    public void destroy() {
        // This only marks the executor dead for the assertions. It does not cancel running futures
        // or stop callbacks.
        boolean wasAlive = fIsAlive.getAndSet(false);
        assert wasAlive : "2nd call to destroy";
    }
}
