package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The concrete class that implements the SPMD execution functionality.
 */
public class SpmdExecutorImpl implements SpmdExecutor {

    /** State machine to ensure we only allow legal transitions. */
    static enum ExecutorState {
        /**
         * The states run in this order: IDLE, EXECUTING_PRELUDE, EXECUTING_BODY,
         * WAITING_FOR_INTERRUPT_COMPLETION, EXECUTING_CLEANUP, then back to IDLE. Each moveTo*
         * method asserts the state it leaves, so no step can be skipped.
         */
        IDLE,
        EXECUTING_PRELUDE,
        EXECUTING_BODY,
        WAITING_FOR_INTERRUPT_COMPLETION,
        EXECUTING_CLEANUP
    }

    /** Reference to the group for returning messages to execution completion. */
    private CommunicationGroup fCommGroup;

    /** Reference to the mcr. */
    private MatlabMCR fMCR;

    /** Used to ensure that we don't do things after destroy is called. */
    private AtomicBoolean fIsAlive;

    /** Used to signal when the interrupt has been completed. */
    private Semaphore fInterruptProgress;

    /** The properties for the most recently started block. */
    private BlockProperties fBlockProperties;

    /** The internal state handler to ensure consistency. */
    private ExecutorState fState;

    /**
     * Construct an empty executor ready to run blocks.
     * @param commGroup
     */
    public SpmdExecutorImpl(final CommunicationGroup commGroup) {
        // Capture references to things we'll need later.
        fCommGroup = commGroup;
        fMCR = MatlabRefStore.getMatlabRef();
        fIsAlive = new AtomicBoolean(true);
        // Starts with no permits. Each MATLAB interrupt that completes releases one permit. The
        // cleanup thread takes one only when its block was interrupted.
        fInterruptProgress = new Semaphore(0);
        fBlockProperties = null;
        fState = ExecutorState.IDLE;
    }

    /**
     * {@inheritDoc}
     */
    public void dispatch(final SpmdExecutorCommand command, final ProcessInstance source) {
        // Commands of any other type are silently ignored.
        if(command instanceof SpmdBlock) {
            execute((SpmdBlock) command);
        } else if (command instanceof SpmdInterrupt) {
            interrupt((SpmdInterrupt) command);
        }
    }

    /**
     * Helper to update {@link SpmdExecutorImpl#fState} to the new state provided.
     *
     * @param newState the state to move to.
     * @return the prior state.
     */
    private synchronized ExecutorState moveToState(final ExecutorState newState){
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SPMD Starting move to state: " + newState + " from " + fState);
        final ExecutorState oldState = fState;
        fState = newState;
        return oldState;
    }

    /**
     * Enter the prelude execution state from the idle state.
     *
     * @param block
     * @return A ref to the block properties. Note that while the state of this object is thread
     * 			safe, any other use of it will mess up our locking, so doesn't leave here until
     * 			idle comes back again.
     */
    private synchronized BlockProperties moveToPrelude(final SpmdBlock block) {
        // moveToState locks the same monitor, and the lock is reentrant. The new properties are
        // published under that lock, so interrupt() sees either null or this block's properties,
        // never a stale mix.
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_PRELUDE);
        assert oldState == ExecutorState.IDLE : "Bad IDLE->PRELUDE state progression";
        fBlockProperties = new BlockProperties(block);
        return fBlockProperties;
    }

    /**
     * Enter the body execution state from the prelude state. The properties object must be
     * obtained during {@link SpmdExecutorImpl#moveToPrelude(SpmdBlock)}, so we only ask for
     * its state here.
     *
     * @param blockProperties the block properties for the one we are moving to the body state
     * 		  from.
     * @return True if the block was interrupted, false otherwise.
     */
    private synchronized boolean moveToBody(final BlockProperties blockProperties) {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_BODY);
        assert oldState == ExecutorState.EXECUTING_PRELUDE : "Bad PRELUDE->BODY state progression";
        // The flag is read under the executor lock, and interrupt() sets it under that lock too.
        // An interrupt that arrives during the prelude is therefore either seen here or arrives in
        // BODY and triggers a real MATLAB interrupt. It is never lost.
        return blockProperties.isInterruptReceived();
    }

    /**
     * Move to the interrupt waiting state. We can only enter this state if we are currently
     * executing the body.
     *
     * @param properties the properties of the current block/interrupt we were waiting for.
     * @return If the block was interrupted.
     */
    private synchronized boolean moveToWaiting(final BlockProperties properties) {
        final ExecutorState oldState = moveToState(ExecutorState.WAITING_FOR_INTERRUPT_COMPLETION);
        assert oldState == ExecutorState.EXECUTING_BODY : "Bad BODY->WAITING_FOR_INTERRUPT state progression";
        // A true result means interrupt() saw EXECUTING_BODY and issued a MATLAB interrupt, so
        // cleanup must wait for its permit. Interrupts arriving after this move find the WAITING
        // state and are ignored.
        return properties.isInterruptReceived();
    }

    /**
     * Enter the cleanup execution state from the interrupt waiting state.
     */
    private synchronized void moveToCleanup() {
        final ExecutorState oldState = moveToState(ExecutorState.EXECUTING_CLEANUP);
        assert oldState == ExecutorState.WAITING_FOR_INTERRUPT_COMPLETION : "Bad BODY->CLEANUP state progression";
    }

    /**
     * Move to the idle state.
     */
    private synchronized void moveToIdle() {
        final ExecutorState oldState = moveToState(ExecutorState.IDLE);
        assert oldState == ExecutorState.EXECUTING_CLEANUP : "Bad CLEANUP->IDLE state progression";
        // No one will care about these properties anymore.
        fBlockProperties = null;
    }

    /**
     * This executes in the dispatcher thread and should do the actual work of executing the block.
     * It is non-blocking: it starts asynchronous evaluation of the prelude and returns
     * immediately. {@inheritDoc}
     */
    public void execute(final SpmdBlock block) {
        assert fIsAlive.get() : "Received block to execute after destroy()";
        // A leftover permit would let a later interrupted block start cleanup before its own
        // interrupt had finished.
        assert fInterruptProgress.availablePermits() == 0 : "Invalid number of interrupt permits";

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor executing: " + block.getSequenceNumber());
        // The state moves before the prelude starts, so an interrupt that arrives while the
        // prelude runs is recorded on these properties.
        triggerPrelude(moveToPrelude(block));
    }

    /**
     * Kick off the prelude for the SpmdBlock to set up the execution environment.
     *
     * @param props the properties used during this block.
     */
    private void triggerPrelude(final BlockProperties props) {
        final CompletionObserver preludeObserver = new CompletionObserver() {
            public void completed(final int nargout, final Object result) {
                triggerBody(props);
            }
        };
        // Start the flow to return command output.
        props.getWriters().start();
        // This call is asynchronous. The prelude's result is ignored, and only its completion
        // triggers the body.
        fMCR.fevalConsoleOutput(SessionConstants.sSPMD_BLOCK_EXECUTION,
                                props.getBlock().getPreludeArgs(SessionConstants.sSPMD_BLOCK_PRELUDE_ARG),
                                SessionConstants.sSPMD_BLOCK_BODY_NARGOUT, preludeObserver);
    }

    /**
     * Trigger the body execution for the given block properties, or skip straight to cleanup
     * if the block was interrupted during the prelude.
     *
     * @param props the block properties, which will be passed into the {@link CompletionObserver}
     *      watching the given feval call.
     */
    private void triggerBody(final BlockProperties props) {
        // The completion observer will receive matlab's output and you can send it to the client
        // using the ProcessInstance
        final CompletionObserver bodyObserver = new CompletionObserver() {
            public void completed(final int execStatus, final Object result) {
                // This runs first so that any interrupt arriving from now on is ignored, rather
                // than interrupting MATLAB after the body has ended.
                final boolean blockWasInterrupted = moveToWaiting(props);
                final SpmdBlockResult blockResults =
                    buildBlockResult(props.getSequenceNumber(), execStatus, result, blockWasInterrupted);

                // Writers are stopped here only on the error path. Otherwise they are stopped when
                // cleanup completes. stop() does nothing on a second call.
                if(blockResults.isError()) {
                    // We only ever return if there is a significant result to deliver.
                    fCommGroup.returnTo(props.getBlock().getSourceProcess(), blockResults);
                    props.getWriters().stop();
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD skipping return of SpmdBlockResult - " +
                        "nothing interesting - interrupted? " + blockWasInterrupted);
                }

                // Actually starting the cleanup could block on the interrupt completion,
                // so it is done in a separate thread rather than in this callback.
                final Thread cleanupThread = new Thread() {
                    @Override
                    public void run() {
                        if(blockWasInterrupted) {
                            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD waiting for interrupt completion...");
                            try {
                                // If the wait is interrupted, cleanup still runs without taking
                                // the permit.
                                fInterruptProgress.acquire();
                            } catch (final InterruptedException e) {
                                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD interrupted while waiting", e);
                            }
                        }

                        triggerCleanup(props);
                    }
                };
                cleanupThread.start();
            }
        };

        // No MATLAB interrupt was issued during the prelude, so nothing will release a permit and
        // cleanup runs directly. moveToWaiting is still needed because moveToCleanup asserts the
        // WAITING state.
        if(moveToBody(props)) {
            // The block was interrupted during the prelude, so we don't want to do anything
            // except stop command writers and trigger cleanup.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD already interrupted, skipping body");
            props.getWriters().stop();
            moveToWaiting(props);
            triggerCleanup(props);
        } else {
            fMCR.fevalConsoleOutput(SessionConstants.sSPMD_BLOCK_EXECUTION,
                                    new Object[] {SessionConstants.sSPMD_BLOCK_EXECUTION_ARG},
                                    SessionConstants.sSPMD_BLOCK_BODY_NARGOUT, bodyObserver);
        }
    }

    /**
     * Build the result of the block body execution.
     * @param sequence
     * @param execStatus
     * @param result
     * @param wasInterrupted
     */
    private SpmdBlockResult buildBlockResult(final long sequence, final int execStatus, final Object result,
                                             final boolean wasInterrupted) {
        // If we were interrupted, don't send a result as we'll send a success status during cleanup
        if(wasInterrupted) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD Block was interrupted - building 'no error' result");
            return SpmdBlockResult.NO_ERROR_RESULT;
        } else if(execStatus != 0) {
            // A non-zero status is reported as an error with a null payload, and the output is not
            // inspected.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Non-zero execution status - definitely a problem: " + execStatus);
            return new SpmdBlockResult(sequence, true, null);
        }

        // A null result, a wrong type or an empty array throws and is reported as an error. For
        // example, {[true], x} gives hasError false with payload x.
        try {
            // Result must be a cell of {true_if_no_error [a boolean array]; errormsg_or_result []}
            final Object[] resultArray = (Object[])result;
            // The first element is a "no error" flag, so it is negated.
            final boolean hasError = !((boolean[])resultArray[0])[0];
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD build block result - Got error? "+hasError);
            return new SpmdBlockResult(sequence, hasError, resultArray[1]);
        }
        catch (final Exception ex) {
            // if anything went wrong extracting the error message, it is an error!
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "An error occurred extracting error info", ex);
            return new SpmdBlockResult(sequence, true, null);
        }
    }

    /**
     * Kick off the cleanup phase of block running by executing the given cleanup command on the
     * user's behalf.
     *
     * @param props the properties of the block to be cleaned up.
     */
    private void triggerCleanup(final BlockProperties props) {
        assert fIsAlive.get() : "Attempt to cleanup after destroy()";
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup: " + props.getSequenceNumber());
        // This runs either on the cleanup thread or directly from triggerBody when the body was
        // skipped.
        moveToCleanup();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup, state changed");

        // On completion, return the cleanup result to the source process.
        final CompletionObserver cleanupObserver = new CompletionObserver() {
            public void completed(final int execStatus, final Object output) {
                // Remaining output is flushed to the client before the cleanup result is sent.
                props.getWriters().stop();
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup completed with status: " + execStatus);
                final FevalLargeDataResult result = new FevalLargeDataResult(execStatus,
                                                                       output,
                                                                       SessionConstants.sSPMD_BLOCK_BODY_NARGOUT,
                                                                       props.getSequenceNumber());
                // Becoming IDLE before the result is returned means the next block, which the
                // client may send on receipt, finds the executor already IDLE as moveToPrelude
                // asserts.
                moveToIdle();
                fCommGroup.returnTo(props.getBlock().getSourceProcess(), result);
            }
        };

        fMCR.fevalConsoleOutput(SessionConstants.sSPMD_BLOCK_EXECUTION,
                                new Object[] {SessionConstants.sSPMD_BLOCK_CLEANUP_ARG},
                                SessionConstants.sSPMD_BLOCK_BODY_NARGOUT, cleanupObserver);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor cleanup, feval sent");
    }

    // ///////////////////////////
    // ///////////////////////////
    // Interrupt logic
    // ///////////////////////////
    // ///////////////////////////

    /**
     * Interrupt the current block if its body is executing.
     * @param interrupt the interrupt request.
     */
    public void interrupt(final SpmdInterrupt interrupt) {
        assert fIsAlive.get() : "Received interrupt after destroy()";
        boolean doInterrupt = false;
        boolean alreadyInterrupted = false;

        // The decision is made under the lock, and the MATLAB interrupt is issued outside it.
        synchronized(this) {
            if(fBlockProperties != null) {
                // The flag is set whatever the state, so a prelude-time interrupt is picked up by
                // moveToBody.
                alreadyInterrupted = fBlockProperties.setInterruptReceived(true);
            }
            switch (fState) {
            case IDLE:
                // This means the interrupt came in after the block was completed.
                // Do nothing - we've already cleaned up.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor ignoring received interrupt after block completion");
                break;
            case EXECUTING_PRELUDE:
                // Do nothing - the body will be skipped when we move into the BODY phase as
                // the flag is already set above.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor received interrupt during prelude, no action taken," +
                                       " block should be skipped");
                break;
            case EXECUTING_BODY:
                // This means we actually have something to interrupt!
                // Assert we have a block as the only way to get to this state is via a block.
                assert fBlockProperties != null : "Should have valid fBlockProperties";
                // The interrupt must target the block that is currently running, matched by
                // sequence number.
                assert fBlockProperties.getSequenceNumber() == interrupt.getBlockSequence(): "Wrong interrupt sequence";
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor received interrupt during block, will interrupt");
                doInterrupt = !alreadyInterrupted;
                break;
            case WAITING_FOR_INTERRUPT_COMPLETION:
            // In WAITING the body has already finished, so there is nothing left to interrupt.
            case EXECUTING_CLEANUP:
                // Do nothing - no action to take once cleanup is in progress.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD executor ignoring received during cleanup");
                break;
            default:
                // Use assert here to avoid killing the thread.
                assert false : "Unexpectedly fell through state selection";
            }
        }
        // The interrupt request to MATLAB is sent outside of the synchronized block; its
        // completion releases the cleanup thread waiting on fInterruptProgress.
        if(doInterrupt) {
            final CompletionObserver obs = new CompletionObserver() {
                          public void completed(final int nargout, final Object res) {
                              PackageInfo.LOGGER.log(DistcompLevel.TWO, "SpmdInterrupt successfully completed, returning to: " +
                                               interrupt.getSourceProcess());
                              // This permit unblocks the cleanup thread for the interrupted block.
                              fInterruptProgress.release();
                          }
            };

            synchronized(this) {
                // Output is flushed and the listener removed before MATLAB is interrupted.
                fBlockProperties.getWriters().stop();
            }
            DebugUtils.interruptMatlabClearDebugStateUseMwmpi(obs);
        }
    }

// -----------------------------------------------------------------------
//  Shutdown Logic
// -----------------------------------------------------------------------
    /** {@inheritDoc} */
    public void destroy() {
        // destroy only clears the flag. execute, interrupt and triggerCleanup assert it is still
        // set.
        final boolean old = fIsAlive.getAndSet(false);
        assert old : "2nd call to destroy";
    }

    /**
     * Property holding class for the last/current SpmdBlock we received.
     */
    private final class BlockProperties {
        /** The block this is the properties for. */
        private final SpmdBlock fSpmdBlock;
        /** The writers set up to handle communication for this block */
        private final BlockWriters fWriters;
        /** Flag used to denote whether this block has been interrupted.  */
        private boolean fInterruptReceived;

        /** Ready-to-use object. */
        private BlockProperties(final SpmdBlock spmdBlock) {
            fSpmdBlock = spmdBlock;
            // The sequence number and client are fixed here, so all output is tagged with this
            // block.
            fWriters = new BlockWriters(spmdBlock.getSequenceNumber(), spmdBlock.getSourceProcess());
            fInterruptReceived = false;
        }

        /** Access to the block directly. */
        public SpmdBlock getBlock() {
            return fSpmdBlock;
        }

        /**
         * This locks the properties object, which is separate from the executor's lock.
         */
        public synchronized boolean isInterruptReceived() {
            return fInterruptReceived;
        }

        /**
         * Set the flag and return the previous value.
         * @param interruptReceived the new value.
         * @return The old value.
         */
        public synchronized boolean setInterruptReceived(final boolean interruptReceived) {
            final boolean old = fInterruptReceived;
            fInterruptReceived = interruptReceived;
            return old;
        }

        public BlockWriters getWriters() {
            return fWriters;
        }

        /** Access to the sequence number directly */
        public long getSequenceNumber() {
            return fSpmdBlock.getSequenceNumber();
        }
    }

    /**
     * Class for handling listening to Matlab system output for a single block. This allows us
     * to explicitly send pending output back to the client if a block is interrupted, amongst other
     * things.
     */
    private final class BlockWriters implements MatlabOutputWriters.MatlabOutputListener {
        /** The sequence number of the block generating this output. */
        private long fSequence;
        /** The client for which we're generating this output. */
        private ProcessInstance fProcess;
        /** We guard against stopping twice. */
        private boolean fStopped = false;

        /** Ready to use object representing the listener interface for the given block's client */
        private BlockWriters(final long sequence, final ProcessInstance process)
        {
            fSequence = sequence;
            fProcess = process;
        }

        /**
         * Start listeners running.
         */
        public void start() {
            // Capture the output - all from after this we care about.
            MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
            // The flush runs before registering, so output pending from earlier work is not
            // attributed to this block.
            MatlabOutputWriters.getInstance().addOutputListener(this);
        }

        /**
         * Stop writers and flush any outstanding output.
         */
        public void stop() {
            // Guard against stopping twice
            if(!fStopped) {
                 // Empty the buffers
                MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
                // And stop listening.
                MatlabOutputWriters.getInstance().removeOutputListener(this);
                // Once set, later stop() calls neither flush nor remove again.
                fStopped = true;
            }
        }

        /**
         * Handler used to send any stdout output immediately back to the client.
         * {@inheritDoc}
         */
        public void stdout(final String output) {
            sendCommandOutput(output);
        }

        /**
         * Handler used to send any stderr output immediately back to the client.
         * {@inheritDoc}
         */
        public void stderr(final String output) {
            // stderr and stdout take the same path and are not distinguished when returned.
            sendCommandOutput(output);
        }

        /** Helper to use the static result method to avoid code duplication. */
        private void sendCommandOutput(final String output) {
            assert fCommGroup != null: "Unable to return command output if the return group is null";
            MatlabOutputWriters.returnCommandOutput(output, fCommGroup, fSequence, fProcess);
        }
    }
}
