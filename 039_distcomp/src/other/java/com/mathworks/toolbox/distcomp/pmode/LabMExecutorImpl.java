package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs MATLAB commands on a lab. After a command whose code block status is 0, it runs deadlock
 * detection through an feval. Interrupts that arrive during that detection are held until it
 * finishes. All mutable state is read and written under the instance lock.
 */
class LabMExecutorImpl extends MExecutorImpl {
    
    /**
     * The (empty) arguments passed to the function fevaled to run the command cleanup
     * and deadlock detection.
     */
	private static final Object[] INTER_PROMPT_FCN_ARGS = new Object[] {};
	
    /**
     * The ReturnGroup to which we are to place all of our results.
     */
    private final ReturnGroup fOutputGroup;
    
    /**
     * This object buffers up all the results we get from the single thread
     * carrying out the eval.  
     */
    private final MResultsHandler fResultsHandler;
    
    /**
     * Determines whether we are currently running some part of the command cleanup process.
     * <b>This must always be protected by the instance lock!</b>
     */
    private boolean fCommandCleanupInProgress;
    
    /**
     * The set of interrupts processed when an eval completes.  Only accessed when 
     * the object lock is held.
     */
    private final List<MInteractiveInterrupt> fPendingInterrupts;
    
    /**
     * Indicates whether the executor is alive.  Once destroyed, this class
     * is marked as "not alive" to ensure that this class doesn't perform any action after
     * the session is terminated.
     */
    private boolean fIsAlive;
    
    
    /**
     * Constructor.
     * @param outputGroup
     *  the ReturnGroup to which this executor is to return its results.
     */
    LabMExecutorImpl( ReturnGroup outputGroup ) {
        // Command results go through this handler, while interrupt results bypass it and go
        // straight to fOutputGroup.
        fResultsHandler = new MResultsHandler( outputGroup );
        fCommandCleanupInProgress = false;
        fPendingInterrupts = new ArrayList<MInteractiveInterrupt>();
        fIsAlive = true;
        fOutputGroup = outputGroup;
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void eval( MEvalCommand command ) {
        assert fIsAlive : "Received a command to evaluate after destroy.";
        assert command != null && command.fCommand != null : "Command and command string must not be null.";
        assert !fCommandCleanupInProgress : "Cannot evaluate MATLAB code while deadlock detection is in progress.";
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Evaluating command " + command.getSequenceNumber() ); //$NON-NLS-1$
        PackageInfo.LOGGER.log( DistcompLevel.FIVE, "Command " + command.getSequenceNumber() + " is '" + command.fCommand + "'" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Copied into a final local so the anonymous observer can capture it.
        final long sequenceNumber = command.getSequenceNumber();
        
        // This must come before the eval is issued, so the handler already knows the sequence
        // number and source when onCommandCompleted reports it.
        fResultsHandler.commandAboutToStart( sequenceNumber, command.getSourceProcess() );
        
        // Get the MATLAB reference and eval the command.
        MatlabRefStore.getMatlabRef().evalStreamOutput( command.fCommand, new CompletionObserver() {
            @Override
            public void completed( int commandStatus, Object commandOutput ) {
                // This runs later. onCommandCompleted takes the instance lock, so it never
                // overlaps eval, interrupt or destroy.
                onCommandCompleted( sequenceNumber, commandStatus, commandOutput );
            }
        });
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void interrupt( MInteractiveInterrupt interrupt ) {
        assert this.fIsAlive : "Received an interrupt request after destroy.";
        // Every interrupt is queued first. If no cleanup is running, the call below issues it at
        // once, together with anything else still queued.
        fPendingInterrupts.add( interrupt );
        
        // The deadlock detection must not be interrupted, and executePendingInterrupts asserts
        // this. Interrupts queued here are issued by onDeadlockDetectionCompleted.
        if ( this.fCommandCleanupInProgress ) {
            PackageInfo.LOGGER.log( DistcompLevel.FIVE, "Delaying interrupt " + interrupt.getSequenceNumber() + " due to deadlock detection." ); //$NON-NLS-1$ //$NON-NLS-2$
        } else  {
            executePendingInterrupts();
        }
    }
    
    /** {@inheritDoc} */
    public synchronized void destroy() {
        assert fIsAlive : "Destroy method called more than once.";
        // This only clears the flag. An eval or cleanup already running still calls back, and
        // those callbacks then skip sending results.
        fIsAlive = false;
    }
    
    /**
     * <i>This method <b>MUST</b> run on the MATLAB main thread!</i>
     * <p/>
     * 
     * When a command finishes, its results are sent and, unless an interactive prompt
     * was requested, the command cleanup (deadlock detection) is started.
     * @param sequenceNumber
     *  the sequence number of the command that just completed.
     * @param rawCommandStatus
     *  the status reported by MATLAB about the command execution.
     * @param commandOutput
     *  the output of the command, as provided by MATLAB.
     */
    private synchronized void onCommandCompleted( final long sequenceNumber, final int rawCommandStatus, Object commandOutput ) {
        // This is only logged and asserted. With assertions disabled, the method carries on off
        // the MATLAB thread.
        if ( !NativeMatlab.nativeIsMatlabThread() ) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "onCommandCompleted invoked outside MATLAB main thread."); //$NON-NLS-1$
            assert false : "onCommandCompleted must run on the MATLAB main thread."; //$NON-NLS-1$
        }
        
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "Command " + sequenceNumber + " finished." ); //$NON-NLS-1$ //$NON-NLS-2$
        PackageInfo.LOGGER.log( DistcompLevel.FIVE, "Execution status " + Matlab.getExecutionStatus( rawCommandStatus ) ); //$NON-NLS-1$
        PackageInfo.LOGGER.log( DistcompLevel.FIVE, "Code block status " + Matlab.getCodeBlockStatus( rawCommandStatus ) ); //$NON-NLS-1$
        PackageInfo.LOGGER.log( DistcompLevel.FIVE, "fCommandCleanupInProgress: " + fCommandCleanupInProgress ); //$NON-NLS-1$
        
        assert fCommandCleanupInProgress != true : 
            "Command completed while deadlock detection was in progress.";
        
        // Returning before commandCompleted means a destroyed executor sends neither results nor a
        // cleanup notification for this command.
        if (!fIsAlive) {
            // We're not alive anymore.  Don't try to continue by doing cleanup.
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Not performing command cleanup due to object destruction." ); //$NON-NLS-1$
            return;
        }
        
        // Send the results returned from the command before running the deadlock detection.
        fResultsHandler.commandCompleted( sequenceNumber, (( String )commandOutput) );
        
        // Status 0 starts the detection feval. Any other status reports cleanup done at once, with
        // null prompt output.
        if ( Matlab.getCodeBlockStatus( rawCommandStatus ) == 0 ) {
            // The detection shall now begin!
            this.fCommandCleanupInProgress = true; // ... and don't forget to reset this.
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Running command cleanup for command " + sequenceNumber + "." ); //$NON-NLS-1$ //$NON-NLS-2$ 
            CompletionObserver observer = new CompletionObserver() {
                public void completed( int promptStatus, Object promptOutput ) {
                    onDeadlockDetectionCompleted( sequenceNumber, rawCommandStatus, promptStatus, promptOutput );
                }
            };
            // The shared empty argument array is passed, and zero outputs are requested.
            MatlabRefStore.getMatlabRef().fevalConsoleOutput(
                    "parallel.internal.pool.interPPromptFcn", INTER_PROMPT_FCN_ARGS, 0, observer ); //$NON-NLS-1$
        } else {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Not performing command cleanup." ); //$NON-NLS-1$
            // Send the client a notification that this cleanup is done.
            fResultsHandler.deadlockDetectionCompleted( sequenceNumber, rawCommandStatus, null );
        }
    }
    
    /**
     * Executed after the deadlock detection has finished.
     * 
     * @param sequenceNumber
     *  the sequence number of the command that finished running this cleanup.
     * @param rawCommandStatus
     *  the status returned by MATLAB about the command.
     * @param promptStatus
     *  the status returned by MATLAB about the prompt.
     * @param promptOutput
     *  the output returned by MATLAB about the prompt.
     */
    private synchronized void onDeadlockDetectionCompleted( final long sequenceNumber, final int rawCommandStatus, int promptStatus, Object promptOutput ) {
        assert fCommandCleanupInProgress : "Deadlock detection completed while deadlock detection status was set to false.";

        if ( !NativeMatlab.nativeIsMatlabThread() ) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "onDeadlockDetectionCompleted invoked outside MATLAB main thread."); //$NON-NLS-1$
            assert false : "onDeadlockDetectionCompleted must run on the MATLAB main thread."; //$NON-NLS-1$
        }
        
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "Command cleanup for sequence number " + sequenceNumber + " finished with execution status " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                Matlab.getExecutionStatus( promptStatus ) + " prompt status " + //$NON-NLS-1$ 
                Matlab.getInputRequester( promptStatus ) + ", and code block status " + //$NON-NLS-1$ 
                Matlab.getCodeBlockStatus( promptStatus ) + "." ); //$NON-NLS-1$
        
        // Cleared before the alive check, so a destroyed executor is never left marked as in
        // cleanup.
        this.fCommandCleanupInProgress = false;
        
        if (!fIsAlive) {
            // We're not alive anymore.  Don't send the result to anyone.
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Not sending command cleanup results due to object destruction." ); //$NON-NLS-1$
            return;
        }
        
        // Send the client a notification that this cleanup is done.
        fResultsHandler.deadlockDetectionCompleted( sequenceNumber, rawCommandStatus, (( String) promptOutput) );
        
        // However many are queued, they are issued as one MATLAB interrupt.
        if ( !fPendingInterrupts.isEmpty() ) {
            PackageInfo.LOGGER.log( DistcompLevel.FIVE, "A total of " + fPendingInterrupts.size() + " interrupts left to process.  " +
                    "Only issuing one." ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            executePendingInterrupts();
        }
    }
    
    /**
     * <i>
     * This method must be invoked after the deadlock detection code has stopped running!
     * </i>
     * <p/>
     * 
     * This method issues a single MATLAB interrupt for all the pending interrupts and
     * returns a result to each of their sources once it completes.
     * 
     */
    private synchronized void executePendingInterrupts() {
        assert !fCommandCleanupInProgress : "Must not interrupt the deadlock detection.";
        if ( fPendingInterrupts.isEmpty() ) {
            return;
        }
        
        // A snapshot is taken so the list can be cleared straight away; the callback only ever
        // sees this array.
        final MInteractiveInterrupt[] interrupts = fPendingInterrupts.toArray( 
                new MInteractiveInterrupt[ fPendingInterrupts.size() ] );
        
        final CompletionObserver interruptCompleteCallback = new CompletionObserver() {
            public void completed( int interruptReturnValue, Object result ) {
                synchronized ( LabMExecutorImpl.this ) {
                    if ( !fIsAlive ) {
                        return;
                    }
                    for ( MInteractiveInterrupt interrupt : interrupts ) {
                        // Every queued source gets the same return value, tagged with its own sequence
                        // number. For example, three queued interrupts produce one MATLAB interrupt
                        // and three MInterruptResults.
                        MInterruptResult interruptResult = new MInterruptResult( interruptReturnValue, interrupt.getSequenceNumber() );
                        fOutputGroup.returnTo( interrupt.getSourceProcess(), interruptResult );
                    }
                }
            }
        };
        
        DebugUtils.interruptMatlabClearDebugState( interruptCompleteCallback );
        
        // Cleared after issuing. The callback may run later and does not touch the list.
        fPendingInterrupts.clear();
    }

}
