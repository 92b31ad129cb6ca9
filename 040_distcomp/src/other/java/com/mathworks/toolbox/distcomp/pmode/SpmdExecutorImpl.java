package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs SPMD blocks on a worker as three fevals of spmdlang.remoteBlockExecution (prelude, body,
 * postlude). Each feval is started from the completion callback of the one before. State moves
 * only IDLE -> PRELUDE -> BODY -> CLEANUP -> IDLE, and an interrupt acts only while in BODY.
 */
class SpmdExecutorImpl implements SpmdExecutor {

    private static enum ExecutorState {
        IDLE, EXECUTING_PRELUDE, EXECUTING_BODY, EXECUTING_CLEANUP
    };

    /**
     * Non-null only while the body feval is outstanding. It is set in triggerBody and cleared in
     * moveToCleanup, both under the instance lock that interrupt also takes.
     */
    private FutureResult<Object> fBlockFuture = null;

    private AtomicBoolean fIsAlive;

    /** The active (or most recent) block/interrupt properties, may be null */
    private BlockProperties fBlockProperties;

    private final FutureWaiter fFutureWaiter;

    private final CommunicationGroup fCommGroup;

    private final SendingWriterManager fWriter;

    private ExecutorState fState;

    private final SessionProfilingListener fProfileListener;
    
    SpmdExecutorImpl( final CommunicationGroup commGroup,
            final FutureWaiter futureWaiter, final SessionProfilingListener profileListener ) {
        fCommGroup = commGroup;

        fIsAlive = new AtomicBoolean(true);
        fBlockProperties = null;
        fState = ExecutorState.IDLE;

        fFutureWaiter = futureWaiter;

        fWriter = new SendingWriterManager( commGroup );
        
        fProfileListener = profileListener;
    }

    @Override
    public Class<SpmdExecutorCommand> getRootMessageClass() {
        return SpmdExecutorCommand.class;
    }

    @Override
    public void dispatch(final SpmdExecutorCommand command, final Instance returnAddress) {
        // Any other command type is ignored.
        if ( command instanceof SpmdBlock ) {
            execute( (SpmdBlock) command );
        } else if ( command instanceof SpmdInterrupt ) {
            interrupt( (SpmdInterrupt) command );
        }
    }

    /** Move to the given state. */
    private synchronized ExecutorState moveToState(
            final ExecutorState newState) {
        PackageInfo.LOGGER.log( DistcompLevel.FIVE,
                "SPMD Starting move to state: " + newState + " from "
                        + fState);
        // The previous state is returned so each transition can assert it came from the expected
        // state.
        final ExecutorState oldState = fState;
        fState = newState;
        return oldState;
    }

    /**
     * Move from IDLE to PRELUDE state: installs new BlockProperties.
     * 
     * @param block The new block to execute - corresponding to the BlockProperties.
     * @return the new BlockProperties
     *
     * Postcondition - fBlockProperties will be a new BlockProperties containing interruptReceived = false
     */
    private synchronized BlockProperties moveToPrelude(
            final SpmdBlock block) {
        final ExecutorState oldState = moveToState( ExecutorState.EXECUTING_PRELUDE );
        assert oldState == ExecutorState.IDLE : "Bad IDLE->PRELUDE state progression";
        // A fresh object per block, so an interrupt flag left set on an earlier block never
        // carries over.
        fBlockProperties = new BlockProperties(block);
        return fBlockProperties;
    }

    /**
     * Move from PRELUDE to BODY state.
     * @param properties the associated BlockProperties
     * @return whether to skip the body and trigger the cleanup - which is true if the block was interrupted
     * during the prelude.
     *
     * Postcondition - fBlockFuture will be null
     */
    private synchronized boolean moveToBody(
            final BlockProperties properties) {
        final ExecutorState oldState = moveToState( ExecutorState.EXECUTING_BODY );
        assert oldState == ExecutorState.EXECUTING_PRELUDE : "Bad PRELUDE->BODY state progression";
        assert fBlockFuture == null : "fBlockFuture should be null";
        // True when interrupt arrived during the prelude. Interrupt only sets the flag then, so
        // the decision to skip the body is made here.
        return properties.isInterruptReceived();
    }

    /**
     * Move from BODY to CLEANUP state. Clears fBlockFuture.
     *
     * Postcondition - fBlockFuture will be null
     */
    private synchronized void moveToCleanup() {
        final ExecutorState oldState = moveToState( ExecutorState.EXECUTING_CLEANUP );
        assert oldState == ExecutorState.EXECUTING_BODY : "Bad BODY->CLEANUP state progression";
        fBlockFuture = null;
    }

    /**
     * Move from CLEANUP to IDLE state.
     */
    private synchronized void moveToIdle() {
        final ExecutorState oldState = moveToState( ExecutorState.IDLE );
        assert oldState == ExecutorState.EXECUTING_CLEANUP : "Bad CLEANUP->IDLE state progression";
    }

    /**
     * Execute a block.
     */
    @Override
    public void execute(
            final SpmdBlock block) {
        assert fIsAlive.get() : "Received block to execute after destroy()";

        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                "SPMD executor executing: " + block.getSequenceNumber());

        final BlockProperties blockProps = moveToPrelude( block );
        triggerPrelude( block, blockProps );
    }
    
    private long notifyFevalStarting(String matlabFunction ) {
        // The id is taken even with no listener, so start and completion events always share the
        // same id.
        long index = MatlabRefStore.getNextMatlabInvocationId();
        if (fProfileListener != null) {
            fProfileListener.matlabEvent(
                    SessionProfilingListener.MatlabEventType.FEVAL_STARTED, index, matlabFunction);
        }
        return index;
    }
    
    private void notifyFevalCompleted(String matlabFunction, long invocationID) {
        if (fProfileListener != null) {
            fProfileListener.matlabEvent(
                    SessionProfilingListener.MatlabEventType.FEVAL_COMPLETED, invocationID, matlabFunction);
        }
    }
    

    /**
     * Triggers execution of the prelude. Fires prelude feval on the MVM.
     * 
     * @param props Properties related to the block to execute
     */
    private void triggerPrelude(
            final SpmdBlock block,
            final BlockProperties props ) {

        // Output of all three fevals goes through this writer. It stays enabled until an error, an
        // interrupt or cleanup completion disables it.
        fWriter.enable( block.getSequenceNumber(), block.getSourceProcess() );
        
        final MVM localEngine = MatlabRefStore.getMVMRef();

        final long feval1InvocationID = notifyFevalStarting( "spmdlang.remoteBlockExecution" ); 
        final FutureWaiter.OnFutureCompletion eventHandler = 
            new FutureWaiter.OnFutureCompletion<Object>() {
                @Override
                public void run(final Object futureResult, final Exception e) {
                    // The prelude result and exception are not inspected. The body step always
                    // follows, and moveToBody decides whether to skip it.
                    notifyFevalCompleted("spmdlang.remoteBlockExecution", feval1InvocationID);
                    
                    // Kick off execution of the body.
                    triggerBody( props );   
                }

                @Override
                public String toString() {
                    return "[SpmdExecutorImpl/triggerPrelude/OnFutureCompletion for SPMD block: "
                            + block + "]";
                }
            };


        // Queue up the execution of the prelude.
        final FutureResult<Object> future = localEngine.getExecutor().submit(
                new MatlabFevalRequest("spmdlang.remoteBlockExecution", Integer.valueOf(2), fWriter
                        .getSendingWriter(), fWriter.getSendingWriter(), props
                        .getBlock().getPreludeArgs("prelude")));

        fFutureWaiter.waitAndTrigger( future, eventHandler );
    }

    /** Run when body completed. Returns the error back to the command process, if required
     *  and triggers cleanup on completion. 
     * @param props - block that has completed
     * @param e - exception, if any. result and e should not both be set.
     * @param result - result of block execution. Expecting of form Object[] { fixed_error, result }
     */
    private void bodyCompleted(final BlockProperties props, final Exception e, final Object result) {
        // An interrupted block is reported as no error, because stopping it was the requested
        // outcome.
        boolean interrupted = props.isInterruptReceived();
        final SpmdBlockResult spmdResult = buildBlockResult(props.getSequenceNumber(), e, result, interrupted);
        // Only error results are sent back here. A successful or interrupted block reaches the
        // source only through the cleanup result.
        if (spmdResult.isError()) {
            fCommGroup.returnTo(props.getBlock().getSourceProcess(), spmdResult);
            fWriter.disable();
        } else {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD skipping return of SpmdBlockResult - nothing interesting - interrupted? " + interrupted);
        }

        triggerCleanup( props );
    }

    /**
     * Triggers execution of the block body. Fires body feval on the MVM executor.
     * @param props the block to execute
     */
    private synchronized void triggerBody(
            final BlockProperties props ) {
        // Holding the instance lock while moving to BODY and storing fBlockFuture means interrupt
        // never sees EXECUTING_BODY with fBlockFuture still null.
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD in triggerBody");
        final boolean doCleanup = moveToBody( props );

        if (doCleanup) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD already interrupted, skipping body");
            // The body is never submitted, so cleanup follows at once with the writer already off.
            fWriter.disable();
            triggerCleanup(props);
        } else {
            
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD about to invoke BODY");

            // Queue up the execution of the Block.
            final long feval2InvocationID = notifyFevalStarting( "spmdlang.remoteBlockExecution" );            
            // Two outputs are requested, matching the Object[]{fixed_error, result} shape that
            // buildBlockResult reads. The last argument selects the phase, here the interruptible
            // body.
            fBlockFuture = MatlabRefStore.getMVMRef().getExecutor().submit(
                    new MatlabFevalRequest("spmdlang.remoteBlockExecution", Integer.valueOf(2), fWriter
                            .getSendingWriter(), fWriter.getSendingWriter(), new Object[] {
                            "interruptibleExecution" }));

            final FutureWaiter.OnFutureCompletion<Object> completionHandler = 
                new FutureWaiter.OnFutureCompletion<Object>() {
                    @Override
                    public void run(final Object futureResult, final Exception e) {
                        notifyFevalCompleted("spmdlang.remoteBlockExecution", feval2InvocationID);
                        bodyCompleted( props, e, futureResult );
                    }

                    @Override
                    public String toString() {
                        return "[SpmdExecutorImpl/triggerBody/OnFutureCompletion for SPMD block: "
                            + props.getBlock() + "]";
                    }
                };
            fFutureWaiter.waitAndTrigger( fBlockFuture, completionHandler );    
        
        }

    }

    /** Build a block result for the body execution
     * @param sequenceNumber the sequence number of the result to build
     * @param e execution exception, or null if no exception
     * @param o result of feval
     * @param wasInterrupted true if an interrupt was received whilst running the feval
     * @return new block result object
     */
    private static SpmdBlockResult buildBlockResult(
            final long sequenceNumber,
            final Exception e,
            final Object o,
            final boolean wasInterrupted ) {
        if ( wasInterrupted ) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD Block was interrupted - building 'no error' result");
            // If we were interrupted, we wanted to stop the execution so
            // clearly there can't be an error.
            return SpmdBlockResult.NO_ERROR_RESULT;
        } else if ( e != null ) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD Block execution caught exception.", e);
            return new SpmdBlockResult( sequenceNumber, true, e );
        } else {
            try {
                // 'o' is of form Object[]{fixed_error, result}
                final Object[] arr = (Object[]) o;
                // arr[0] is a boolean[] whose first element says the block ran cleanly, and the
                // error flag is its negation. For example, {new boolean[]{false}, x} gives an
                // error result carrying x.
                final boolean fixed_error = ((boolean []) arr[0])[0];
                PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                        "SPMD build block result - Got error? " + !fixed_error);
                return new SpmdBlockResult( sequenceNumber, !fixed_error, arr[1] );
            } catch ( Exception ex ) {
                PackageInfo.LOGGER.log( DistcompLevel.TWO, "An error occurred extracting error info", ex );
                return new SpmdBlockResult( sequenceNumber, true, null );
            }
        }
    }

    /** Trigger the cleanup of the block properties. 
     * @param props - block properties to clean up */
    private void triggerCleanup( final BlockProperties props ) {
        assert fIsAlive.get() : "Attempt to cleanup after destroy()";

        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                "SPMD executor cleanup: " + props.getSequenceNumber());
        
        // moveToCleanup asserts BODY, so the skipped-body path must pass through moveToBody first,
        // which triggerBody does.
        moveToCleanup();
        
        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                "SPMD executor cleanup, state changed");

        final long feval3InvocationID = notifyFevalStarting( "spmdlang.remoteBlockExecution" );
        
        final FutureWaiter.OnFutureCompletion eventHandler = new FutureWaiter.OnFutureCompletion<Object>() {
            @Override
            public void run(final Object futureResult, final Exception e) {
                notifyFevalCompleted("spmdlang.remoteBlockExecution", feval3InvocationID);
                
                fWriter.disable();
                PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                        "SPMD executor cleanup completed with exception: " + e);
                // Send BODY (cleanup) result back to the source process
                final FevalLargeDataResult cleanupResult = new FevalLargeDataResult( e,
                        futureResult, 2, props.getSequenceNumber());


                // IDLE is set before the result is sent, so a next block the source dispatches in
                // response finds the executor IDLE, as moveToPrelude asserts.
                moveToIdle();
                fCommGroup.returnTo(props.getBlock().getSourceProcess(), cleanupResult);
            }

            @Override
            public String toString() {
                return "[SpmdExecutorImpl/triggerCleanup/OnFutureCompletion for block " + props.getBlock() + "]";
            }
        };

        // Queue up the execution of the cleanup method.
        final MVM localEngine = MatlabRefStore.getMVMRef();
        final FutureResult<Object> future = localEngine.getExecutor().submit(
                new MatlabFevalRequest("spmdlang.remoteBlockExecution", Integer.valueOf(2), fWriter.getSendingWriter(), fWriter.getSendingWriter(), new Object[] { "postlude" }));
                
        fFutureWaiter.waitAndTrigger(future, eventHandler);
        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                "SPMD executor cleanup, feval sent");
    }

    /** Interrupt currently executing block
     * @param interrupt the received interrupt command
     *  */
    @Override
    public synchronized void interrupt(final SpmdInterrupt interrupt) {
        assert fIsAlive.get() : "Received interrupt after destroy()";

        // The flag is set in every state. In IDLE it lands on the finished block's properties and
        // has no effect. In PRELUDE it makes moveToBody skip the body.
        if (fBlockProperties != null) {
            fBlockProperties.setInterruptReceived(true);
        }

        switch (fState) {
        case IDLE:
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD executor ignoring received interrupt after block completion");
            break;
        case EXECUTING_PRELUDE:
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD executor received interrupt during prelude, no action taken, block should be skipped");
            break;
        case EXECUTING_BODY:
            assert fBlockProperties != null : "Should have valid fBlockProperties";
            assert fBlockProperties.getSequenceNumber() == interrupt
                    .getBlockSequence() : "Wrong interrupt sequence: received "
                    + interrupt.getBlockSequence() + " while executing "
                    + fBlockProperties.getSequenceNumber();
            assert fBlockFuture != null : "Should have fBlockFuture";
            
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD executor received interrupt during block, will interrupt");
            // The writer is turned off before cancelling so output from the cancelled body is not
            // sent. When the body completion handler runs, the flag set above makes bodyCompleted
            // report no error.
            fWriter.disable();
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD: About to cancel fBlockFuture");
            final boolean interrupted = fBlockFuture.cancel(true);
            final boolean isDone = fBlockFuture.isDone();
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD: fBlockFuture cancelled, result: "
                            + interrupted + ", isDone: " + isDone);            
            break;
        case EXECUTING_CLEANUP:
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                    "SPMD executor ignoring received during cleanup");
            break;
        }
    }

    @Override
    public void destroy() {
        // getAndSet lets a second call be detected. destroy only clears the flag, so a later
        // execute, interrupt or cleanup trips its assertion.
        final boolean alive = fIsAlive.getAndSet(false);
        assert alive : "2nd call to destroy";
    }

    /**
     * Container for properties of a running SPMD block.
     */
    private static final class BlockProperties {

        private final SpmdBlock fSpmdBlock;

        private boolean fInterruptReceived;

        /**
         * @param block the SPMD block these properties belong to
         */
        private BlockProperties(final SpmdBlock block) {
            fSpmdBlock = block;
            fInterruptReceived = false;
        }

        public SpmdBlock getBlock() {
            return fSpmdBlock;
        }

        /**
         * Synchronized because the flag is written by interrupt and read from feval completion
         * callbacks, which may run on other threads.
         */
        synchronized boolean isInterruptReceived() {
            return fInterruptReceived;
        }

        synchronized boolean setInterruptReceived(final boolean interruptReceived) {
            final boolean oldReceived = fInterruptReceived;
            fInterruptReceived = interruptReceived;
            return oldReceived;
        }

        /**
         * @return The sequence number of the SPMD block represented by this object
         */
        public long getSequenceNumber() {
            return fSpmdBlock.getSequenceNumber();
        }

    }
}
