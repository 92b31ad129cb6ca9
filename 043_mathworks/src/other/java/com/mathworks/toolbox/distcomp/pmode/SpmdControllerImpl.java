package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Controls an "SPMD session" - a block of commands
 * executed in a resource associated with the labs in
 * a parallel.job that have enclosed in an spmd
 * {}-block". This is different from a "normal" pmode session,
 * where the labs sit completely idle, 
 * waiting for the next command to be typed at the MATLAB prompt.
 * 
 * This class handles all returns messages from all labs,
 * and handles all coordination required to guarantee that
 * the messages are handed back correctly.
 * 
 */
public final class SpmdControllerImpl implements SpmdController {

    /** Next unique tag ID */
    private static final AtomicInteger sTAG_GEN = new AtomicInteger( 0 );

    /**
     * Unique per controller, taken from sTAG_GEN; here it is used only in log messages.
     */
    private final int fTag;
    private final ResourceManager fResourceManager;
    private final OutputGroup fOutGroup;
    private final SessionService fSession;
    private final RemoteCompositeAssistant fRemoteCompositeAssistant;

    /**
     * Maps each lab to its position in the array given to acquireLabs. As a TreeMap, it iterates
     * in ProcessInstance order.
     */
    private Map<ProcessInstance,Integer> fLabs;
    private int fNumlabs;

    /** Queues up output from the labs that will eventually be grabbed when requested. */
    private DrainableOutput fDrainableOutput;
    
    /**
     * Sequence number of the SpmdBlock sent to each lab, so an interrupt can name the execution it
     * targets.
     */
    private Map<ProcessInstance,Long> fBlockSequences;
    
    private MessageTracker fBlockExecutionTracker;
    private MessageTracker fCleanupTracker;
    private MessageTracker fKeyFlushTracker;
    // Set once the holder taken for the key flush has been released, so it is released only once.
    private final AtomicBoolean fKeyFlushReleased = new AtomicBoolean(false);

    private AtomicBoolean fInterruptsSent;

    /**
     * Starts with no permits. initiateRemoteSpmdBlock releases one, and the interrupt thread waits
     * for it before reading fBlockSequences.
     */
    private Semaphore fBlockSendCompleted;

    /** Storage for the process instance whose error caused an interrupt, if any. */
    private ProcessInstance fProcessCausingInterrupt = null;
    /** Storage for the return message whose error caused an interrupt, if any. */
    private ReturnMessage fMessageCausingInterrupt = null;
    
    public synchronized ProcessInstance getProcessCausingInterrupt() {
        return fProcessCausingInterrupt;
    }

    public synchronized ReturnMessage getMessageCausingInterrupt() {
        return fMessageCausingInterrupt;
    }

    /**
     * Order: check the session is running, wait for the previous holder to release the token, then
     * construct the controller and publish it as the new holder.
     */
    static SpmdControllerImpl create( Session aSession,
                                      OutputGroup aOutputGroup )
        throws SessionDestroyedException, CannotAcquireLabsException {
        final int tag = sTAG_GEN.incrementAndGet();

        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Creating a new SpmdControllerImpl " + tag );
        final ResourceManager resourceManager = aSession.getResourceManager();
        final RemoteCompositeAssistant 
            compositeAssistant = aSession.getCompositeAssistant();

        if( !aSession.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        
        // We need to wait here until the previous holder of the lab is completely done
        // with the resources.
        
        Object pmodeToken = null;
        
        // Grab a pmode token and record the fact that a pmode is in use.
        try {
            // An InterruptedException leaves the token null, so it is reported as the timeout
            // below.
            pmodeToken = 
                resourceManager.acquireCurrentHolderToken( SessionConstants.sPARFOR_CREATION_TIMEOUT );
        }
        catch ( InterruptedException e ) {}

        if ( pmodeToken == null ) {
            throw new CannotAcquireLabsException( 
                "Failed to create a SpmdController - timeout reached waiting for the previous one to have all messages returned" );
        }

        // Construct the controller with the new tag.
        SpmdControllerImpl controller = new SpmdControllerImpl( compositeAssistant, resourceManager, 
                                                                aSession, aOutputGroup, tag );

        // Publish it into the resource manager & return
        resourceManager.setCurrentHolder( controller, pmodeToken );
        return controller;
    }

    private SpmdControllerImpl( RemoteCompositeAssistant aCompositeAssistant, 
                                ResourceManager aResourceManager,
                                SessionService aSession,
                                OutputGroup aOutputGroup,
                                int aTag ) {
        fTag = aTag;
        fResourceManager = aResourceManager;
        fOutGroup = aOutputGroup;
        fSession = aSession;
        fRemoteCompositeAssistant = aCompositeAssistant;

        // The trackers, output buffer and semaphore stay null until acquireLabs runs, so it must
        // be called before any send, await or getter.
        fLabs = new TreeMap<ProcessInstance,Integer>();
        fBlockSequences = new TreeMap<ProcessInstance,Long>();

        fNumlabs = 0;
    }

    public ReturnMessage getCleanupResult( ProcessInstance aProc ) {
        return fCleanupTracker.getResult( aProc );
    }

    public ReturnMessage getBlockResult( ProcessInstance aProc ) {
        return fBlockExecutionTracker.getResult( aProc );
    }
    
    public ReturnMessage getKeyFlushResult(ProcessInstance procInst) {
        return fKeyFlushTracker.getResult( procInst );
    }

    public boolean acquireLabs( ProcessInstance aNode ) throws SessionDestroyedException {
        return acquireLabs( new ProcessInstance[] { aNode } );
    }

    public boolean acquireLabs( ProcessInstance[] aNodes ) throws SessionDestroyedException {

        if( !fSession.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        
        
        synchronized( fLabs ) {
            for( int i = 0; i < aNodes.length; i++ ) {
                // Positions run from 0 to aNodes.length - 1.
                fLabs.put( aNodes[i], i );
            }
        }

        fNumlabs = aNodes.length;

        fDrainableOutput = new DrainableOutputImpl( ProcessInstance.getAllLabs(fNumlabs),
                                                    true,   // maintainPrintSequence 
                                                    SessionConstants.sMAX_STORED_STR_LENGTH_PER_LAB );

        fBlockExecutionTracker = new MessageTracker( fNumlabs );
        fCleanupTracker = new MessageTracker( fNumlabs );
        fKeyFlushTracker = new MessageTracker( fNumlabs );

        fInterruptsSent = new AtomicBoolean( false );

        fBlockSendCompleted = new Semaphore( 0 );
        
        // Always true; the only failure path is the exception above.
        return true;
    }
    
    public void initiateRemoteSpmdBlock( ByteBufferHandle aCommsHandle, 
                                         ByteBufferHandle aFcnsHandle ) {
        // Check that it wasn't sent before.
        final boolean alreadySent = fBlockExecutionTracker.markSent();
        // A second send is caught only when assertions are enabled.
        assert !alreadySent : "Attempt to send block twice";
        try {
            // One observer is shared by all labs; the lab is identified by the callback argument.
            final MessageObserver observer = new MessageObserver() {
                    public void completed( ReturnMessage aMessage, ProcessInstance aLab ) {
                        handleBlockReturn( aMessage, aLab );
                    }
                };
        
            // Send the block, with the keys to clear for that lab, to all labs.
            for( ProcessInstance lab : fLabs.keySet() ) {
                // Each lab gets its own pending clear keys, carried along with the block.
                Object keys = fRemoteCompositeAssistant.returnRemoteClearKeys( lab );
                
                final SpmdBlock block = new SpmdBlock( aCommsHandle, aFcnsHandle, keys );
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD " + fTag + "sending execution with sequence " + block.getSequenceNumber() );

                fOutGroup.sendTo( lab, block, observer );
                fBlockSequences.put( lab, block.getSequenceNumber() );
            }
            // Cleanup is marked sent only after every lab has been sent the block.
            fCleanupTracker.markSent();
        }
        finally {
            PackageInfo.LOGGER.log( DistcompLevel.SIX, 
                                    "SPMD " + fTag + " release fBlockSendCompleted semaphore" );
            // Released in finally, so a waiting interrupt thread is not blocked forever if a send
            // throws.
            fBlockSendCompleted.release();
        }
    }

    /**
     * Sends the pending remote clear keys of each lab to that lab to be cleared.
     * Labs with nothing to clear are marked as returned straight away.
     * The request is non-blocking; use awaitKeyFlush to wait for it.
     */
    public void initiateKeyFlush() {
        // Acquire control of the current holder of the pmode
        
        Object pmodeToken = null;

        // Grab a pmode token and record the fact that a pmode is being updated.
        try {
            // An InterruptedException leaves the token null and is treated as a timeout.
            pmodeToken = fResourceManager.acquireCurrentHolderToken( SessionConstants.sPARFOR_CREATION_TIMEOUT );
        } catch ( InterruptedException e ) {}

        // Timed out waiting for current pmode slot - just return.
        if ( pmodeToken == null ) {
            // Skipped so that awaitKeyFlush does not wait for a flush that was never sent.
            this.fKeyFlushTracker.skip();
            return;
        }

        // The holder slot is kept while the flush is outstanding. It is released once every lab
        // has returned, by handleKeyFlushReturn or the finally block, whichever sees it first.
        fResourceManager.setCurrentHolder( this, pmodeToken );
        boolean error = false;
        try {
            // Mark that the key flush has been sent.
            boolean alreadySent = fKeyFlushTracker.markSent();
            assert !alreadySent : "Attempt to send block twice";
            
            final MessageObserver keyFlushObserver = new MessageObserver() {
                public void completed( ReturnMessage aMessage, ProcessInstance aLab ) {
                    handleKeyFlushReturn( aMessage, aLab );
                }
            };
            
            for( ProcessInstance lab : fLabs.keySet() ) {
            	Object clearKeys = fRemoteCompositeAssistant.returnRemoteClearKeys( lab );
            	if ( clearKeys != null ) {
            		final MFevalCommand command = new MFevalCommand( SessionConstants.sSPMD_REMOTE_CLEAR,
            				new Object[] { clearKeys },
            				SessionConstants.sSPMD_REMOTE_CLEAR_NARGOUT );

            		fOutGroup.sendTo( lab, command, keyFlushObserver );
            		// Once any command is sent, the finally block releases the holder only if
            		// every lab has already returned.
            		error = true;
            	} else {
            		// Nothing to clear, pretend we've returned...
            		fKeyFlushTracker.messageReturned( lab, null );
            	}
            }
        } finally {
            // Also reached if an exception escapes before any command was sent.
            if ( ( !error || fKeyFlushTracker.isComplete() ) && !fKeyFlushReleased.getAndSet( true ) ) {
                // Release token - nothing was sent, or every lab has already returned.
                fResourceManager.releaseCurrentHolder( this );
            }
        }
    }

    /**
     * Block until all labs have completed their key flush.
     */
    public boolean awaitKeyFlush(long timeout, TimeUnit unit) {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Awaiting " + fTag + " key flush..." );
        
        // Wait for the tracker to be complete
        boolean retval = fKeyFlushTracker.await( timeout, unit );

        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + retval );
        return retval;
    }
    
    /** Interrupt the currently running interactive request */
    public void interrupt() {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Executing " + fTag + " block interrupt" );

        // Before initiateRemoteSpmdBlock no lab is running the block, so there is nothing to
        // interrupt.
        if ( !fBlockExecutionTracker.alreadySent() ) {
            // The block was never sent, so the lab isn't doing anything anyway.
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, 
                                    "Interrupt for SPMD " + fTag + " but block was never sent - simply dispose" );
        }
        else {
            sendInterrupt();
        }
    }

    /** Internal method to send an interrupt - but only if the send sequence has actually completed */
    private void sendInterrupt() {
        // Before waiting for the block send to get completed, let's check that no interrupts have
        // already been sent - if we have successfully been able to CAS false -> true for interruptsSent, we
        // are the thread in charge of sending interrupts.

        boolean interruptsAlreadySent = fInterruptsSent.getAndSet( true );
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD sendInterrupt() - interrupts already sent? " + interruptsAlreadySent );
        if( !interruptsAlreadySent ) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD sendInterrupt() - actually sending interrupt for tag " + fTag );
            // It wasn't already sent, so we get to do it!
            // Before we can send an interrupt, we need to wait for the execution to get sent.
            
            // Waiting and sending happen on a separate thread so the caller is not blocked.
            Runnable interruptSender = new Runnable() {
                    public void run() {
                        PackageInfo.LOGGER.log( DistcompLevel.SIX, 
                                                "SPMD sendInterrupt() - acquiring semaphore" );
                        try {
                            // Waits until every block send has finished, so each lab has a
                            // recorded sequence number. If interrupted, it goes on to send anyway.
                            fBlockSendCompleted.acquire();
                        }
                        catch( InterruptedException ie ) {
                            // Don't interrupt recursively.
                            PackageInfo.LOGGER.log( DistcompLevel.FOUR, 
                                                    "SPMD sendInterrupt() - caught InterruptedException", ie );
                        }
                        PackageInfo.LOGGER.log( DistcompLevel.SIX, 
                                                "SPMD sendInterrupt() - acquired semaphore" );
                        for( ProcessInstance lab : fLabs.keySet() ) {
                            // Carries the block's sequence number so the lab can match the
                            // interrupt to that execution.
                            SpmdInterrupt interrupt = new SpmdInterrupt( fBlockSequences.get( lab ) );
                            fOutGroup.sendTo( lab, interrupt );
                        }
                    }
                };
            // A separate thread keeps the caller, which may be a message callback, from blocking
            // on the semaphore.
            new Thread( interruptSender ).start();
        }
    }

    /**
     * Dispose the controller, interrupting the running command if necessary
     */
    public void dispose() {
        // Cleanup the current command if there is anything in progress.
        if ( !fBlockExecutionTracker.alreadySent() ) {
            // None of the trackers have done anything
            fBlockExecutionTracker.skip();
            fCleanupTracker.skip();
            fKeyFlushTracker.skip();
            // No return message will arrive for a block that was never sent, so the holder must be
            // released here, or the next create would wait until its timeout.
            fResourceManager.releaseCurrentHolder( this );     
        } else if ( !fBlockExecutionTracker.isComplete() ) {
            // Once sent, the holder is released by handleBlockReturn when cleanup completes, not
            // here.
            interrupt();
        }
    }

    /**
     * Handle the return from the key flush
     */
    private void handleKeyFlushReturn( ReturnMessage aMessage, ProcessInstance aLab ) {
        // Log the return
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD " + fTag +
                                " dealing with key flush return " + aMessage.getOriginalSequenceNumber() +
                                " from " + aLab );
        // Add the result message for this lab.
        if ( aMessage instanceof FevalResult ) {
            // Other message types are logged but not counted toward completion.
            fKeyFlushTracker.messageReturned( aLab, (FevalResult)aMessage );
        }
        
        // Check whether the key flush has completed.
        if ( fKeyFlushTracker.isComplete() && !fKeyFlushReleased.getAndSet( true ) ) {
            // Everything we need is done and the return has been received
            fResourceManager.releaseCurrentHolder( this );
        }
    }
    
    /**
     * Handle the return of a particular message from a particular lab.
     * Could be Output, an error, or proof of execution completion.
     */
    private void handleBlockReturn( ReturnMessage aMessage, ProcessInstance aLab ) {
    
        // Log the return
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD " + fTag +
                                " dealing with block return sequence " + aMessage.getOriginalSequenceNumber() +
                                " from " + aLab );
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD handleBlockReturn( " + 
                                aMessage.getClass() + " )" );
        
        if( aMessage instanceof FevalResult ) {
            // This is the message that indicates the execution has completed.
            fCleanupTracker.messageReturned( aLab, aMessage );
            // If no error result came back from this lab, record a no-error result for it.
            if ( !fBlockExecutionTracker.hasReturnFrom( aLab ) ) {
                // An error result already recorded for this lab is kept; otherwise the shared
                // no-error result fills its slot.
                fBlockExecutionTracker.messageReturned( aLab, SpmdBlockResult.NO_ERROR_RESULT );
            }
            
            // Check whether the full cleanup has completed.
            if ( fCleanupTracker.isComplete() ) {
                // Everything we need is done and the return has been received - we can
                // release ourself from being the current holder.
                fResourceManager.releaseCurrentHolder( this );
            }
            
        }
        else if( aMessage instanceof SpmdBlockResult ) {
            // Something went wrong
            fBlockExecutionTracker.messageReturned( aLab, aMessage );
            // A result that is not an error is unexpected; that is checked only when assertions
            // are enabled.
            if( ((SpmdBlockResult)aMessage).isError() ) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "SPMD - spotted an error, interrupting" );
                // Written under the lock that the synchronized getters use. A later error
                // overwrites the earlier one.
                synchronized( this ) {
                    fProcessCausingInterrupt = aLab;
                    fMessageCausingInterrupt = aMessage;
                }
                // Interrupts are sent at most once per controller, however many labs report
                // errors.
                interrupt();
            }
            else {
                // A SpmdBlockResult is only expected when an error occurred.
                assert false : "An SpmdBlockResult was returned when an error did not occur";
            }
        }
        else if( aMessage instanceof CmdWinOutput ) {
            // Buffered until drainIO is called.
            fDrainableOutput.addOutput( aLab, ((CmdWinOutput)aMessage).getStrings() );
        }
    }

    /**
     * Wait until the block finishes executing, then
     * return true.
     */
    public boolean awaitBlock(long timeOutRemaining, TimeUnit unit) {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Awaiting " + fTag + " block..." );
        
        // Wait for the tracker to be complete
        boolean retval = fBlockExecutionTracker.await( timeOutRemaining, unit );

        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + retval );
        return retval;
    }  
    
    /**
     * Wait until everything has been cleaned up, then return.
     */
    public boolean awaitCleanup(long timeOutRemaining, TimeUnit unit) {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup..." );
        
        // Wait for the tracker to be complete
        boolean retval = fCleanupTracker.await( timeOutRemaining, unit );

        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup: " + retval );
        return retval;
    }    
    
 
    /** Lets any outstanding output drain out */
    public void drainIO( boolean aIncludeIncompleteLines ) {

        final String[] output;
        // The flag chooses drainAllOutput, which also includes incomplete lines, over drainOutput.
        if ( aIncludeIncompleteLines ) {
            output = fDrainableOutput.drainAllOutput();
        }
        else {
            output = fDrainableOutput.drainOutput();
        }
        
        for ( String message : output ) {
            // Empty strings are not printed.
            if ( message.length() > 0 ) {
                System.out.println( message );
            }
        }
    }

}
