package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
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
 * To avoid any deadlocking situations all calls to this class
 * should come from a single thread.
 */
public final class SpmdControllerImpl implements SpmdController {
    /**
     * Shared by all controllers. Tags are only used in log lines, and the first controller gets 1.
     */
    private final static AtomicInteger sTAG_GEN = new AtomicInteger(0);

    private final int fTag;
    private final ResourceManager fResourceManager;
    private final RoleOutputGroup fOutGroup;
    private final SessionService fSession;
    private final RemoteCompositeAssistant fRemoteCompositeAssistant;

    private Map<ProcessInstance, Integer> fLabs;
    private int fNumlabs;
    private DrainableOutput fDrainableOutput;

    /**
     * Sequence number of the block sent to each lab, so an interrupt targets that block. It is
     * written during the send loop and read by the interrupt thread only after fBlockSendCompleted
     * is released.
     */
    private Map<ProcessInstance, Long> fBlockSequences;

    private MessageTracker fBlockExecutionTracker;
    private MessageTracker fCleanupTracker;
    private MessageTracker fKeyFlushTracker;
    /**
     * Set once the holder taken for the key flush has been released, so it is released only once.
     */
    private final AtomicBoolean fKeyFlushReleased = new AtomicBoolean(false);

    /**
     * Set once by sendInterrupt, so at most one interrupt thread runs per controller.
     */
    private AtomicBoolean fInterruptsSent;
    /**
     * Ensures only the first caller of waitForInterruptsToCompleteSending takes the single
     * fInterruptSendCompleted permit. Later callers return at once.
     */
    private AtomicBoolean fInterruptsWaited;

    /**
     * Both start with no permits. This one is released exactly once, in the finally of
     * initiateRemoteSpmdBlock, even if sending throws. The interrupt thread takes that permit, so
     * the interrupt cannot run ahead of the block send.
     */
    private Semaphore fBlockSendCompleted;
    private Semaphore fInterruptSendCompleted;
    
    /**
     * Written under this object's lock in handleBlockReturn and read through the synchronized
     * getters, so the process and message are seen as a pair.
     */
    private ProcessInstance fProcessCausingInterrupt = null;
    private ReturnMessage fMessageCausingInterrupt = null;

    public synchronized ProcessInstance getProcessCausingInterrupt() {
        return fProcessCausingInterrupt;
    }
    
    public synchronized ReturnMessage getMessageCausingInterrupt() {
        return fMessageCausingInterrupt;
    }

    /**
     * @param session
     * @param outgroup
     * @return a new SpmdControllerImpl
     * @throws SessionDestroyedException 
     * @throws CannotAcquireLabsException 
     */
    static SpmdControllerImpl create(Session session, RoleOutputGroup outgroup)
            throws SessionDestroyedException, CannotAcquireLabsException {
        // Checked after fetching the manager and assistant but before waiting for the token, so a
        // stopped session fails fast instead of waiting up to 60 s.
        int localtag = sTAG_GEN.incrementAndGet();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating a new SpmdControllerImpl " + localtag);
        
        ResourceManager manager = session.getResourceManager();
        RemoteCompositeAssistant assistant = session.getCompositeAssistant();
        
        if (!session.isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        
        Object token;
        try {
            // Blocks until the previous holder is released or 60 s pass. An interrupt while
            // waiting is treated the same as a timeout.
            token = manager.acquireCurrentHolderToken(60000L);
        } catch (InterruptedException ignore) {
            token = null;
        }
        
        if (token == null) {
            throw new CannotAcquireLabsException("Failed to create a SpmdController - timeout reached waiting for the previous one to have all messages returned");  
        }
        
        SpmdControllerImpl newInstance = new SpmdControllerImpl(assistant, manager, session, outgroup, localtag);
        // This controller stays the current holder until the cleanup results, or dispose, release
        // it.
        manager.setCurrentHolder(newInstance, token);
        
        return newInstance;
    }

    private SpmdControllerImpl(RemoteCompositeAssistant assistant,
            ResourceManager manager, SessionService service,
            RoleOutputGroup outgroup, int localtag) {
        fTag = localtag;
        fResourceManager = manager;
        fOutGroup = outgroup;
        fSession = service;
        fRemoteCompositeAssistant = assistant;
        
        fLabs = new TreeMap<ProcessInstance, Integer>();
        fBlockSequences = new TreeMap<ProcessInstance, Long>();
        // Stays -1 until acquireLabs is called.
        fNumlabs = -1;
    }

    /**
     * @param target
     * @return a ReturnMessage object containing the cleanup result
     */
    public ReturnMessage getCleanupResult(ProcessInstance target) {
        return fCleanupTracker.getResult(target);
    }

    /**
     * @param target
     * @return a ReturnMessage object containing the block result
     */
    public ReturnMessage getBlockResult(ProcessInstance target) {
        return fBlockExecutionTracker.getResult(target);
    }

    /**
     * @param target
     * @return a ReturnMessage object containing the key flush result
     */
    public ReturnMessage getKeyFlushResult(ProcessInstance target) {
        return fKeyFlushTracker.getResult(target);
    }

    /**
     * Acquires a single lab.
     * @throws SessionDestroyedException
     */
    public boolean acquireLabs(ProcessInstance target) throws SessionDestroyedException {
        return acquireLabs(new ProcessInstance[] { target });
    }

    /**
     * Acquires labs corresponding to the process instances,
     * @param procs
     */
    public boolean acquireLabs(ProcessInstance[] procs) throws SessionDestroyedException {
        // Every tracker, semaphore and flag used by the other methods is created below.
        // acquireLabs must run before any of them.
        if (!fSession.isSessionRunning()) {
            throw new SessionDestroyedException();
        }

        synchronized (fLabs) {
            for (int i = 0; i < procs.length; i++) {
                // The value is the lab's position in procs. TreeMap orders labs by
                // ProcessInstance, so iteration order is that ordering, not array order.
                fLabs.put(procs[i], Integer.valueOf(i));
            }
        }
        fNumlabs = procs.length;

        fDrainableOutput = new DrainableOutputImpl(ProcessInstance.getAllLabs(fNumlabs), true, 1000000);
        fBlockExecutionTracker = new MessageTracker(fNumlabs);
        fCleanupTracker = new MessageTracker(fNumlabs);
        fKeyFlushTracker = new MessageTracker(fNumlabs);

        fInterruptsSent = new AtomicBoolean(false);
        fInterruptsWaited = new AtomicBoolean(false);
        
        fBlockSendCompleted = new Semaphore(0);
        fInterruptSendCompleted = new Semaphore(0);

        return true;
    }

    /**
     * Sends the SPMD block to every lab and frees the given handles afterwards.
     */
    public void initiateRemoteSpmdBlock(final ByteBufferHandle[] spmdSrc, final ByteBufferHandle[] srcFiles) {
        // markSent returns whether the block was already marked sent, so a second call trips the
        // assert.
        boolean alreadySent = fBlockExecutionTracker.markSent();
        assert !alreadySent : "Attempt to send block twice";

        // We attack each lab sequentially
        try {
            // One observer serves every lab. Each return is routed by the sender passed to
            // completed().
            RoleMessageObserver observer = new RoleMessageObserver() {
                public void completed(ReturnMessage resultMessage, ProcessInstance returnProcess) {
                    handleBlockReturn(resultMessage, returnProcess);
                }
            };
            for (ProcessInstance process : fLabs.keySet()) {
                final Object remoteClearKeys;
                remoteClearKeys = fRemoteCompositeAssistant.returnRemoteClearKeys(process);
                SpmdBlock spmdblock = new SpmdBlock(spmdSrc, srcFiles, remoteClearKeys);
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag +
                    "sending execution with sequence " + spmdblock.getSequenceNumber());
                fOutGroup.sendTo(process, spmdblock, observer);
                // Recorded only after sendTo, so the interrupt thread reads it only once
                // fBlockSendCompleted is released.
                fBlockSequences.put(process, spmdblock.getSequenceNumber());
            }

            /*
             * The cleanup messages were implied by the creation of the
             * block message, so only the sending of the cleanup needs to be
             * registered here.
             */
            fCleanupTracker.markSent();
        } finally {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD " + fTag +
                " release fBlockSendCompleted semaphore");

            /*
             * Marker used to say that sending the block is done and completed.
             */
            fBlockSendCompleted.release();
            
            // Every lab's SpmdBlock is built from the same handles, so they are freed only after
            // the loop over all labs. They are freed even if a send throws.
            for (int i = 0; i < spmdSrc.length; i++) {
                spmdSrc[i].free();
            }
            for (int i = 0; i < srcFiles.length; i++) {
                srcFiles[i].free();
            }
        }
    }

    /**
     * Sends the pending remote clear keys to each lab.
     */
    public void initiateKeyFlush() {
        /*
         * Key flush has its own identity, enforced through a token.
         */
        Object token = null;
        try {
            // An interrupt leaves token null and is handled as a timeout.
            token = fResourceManager.acquireCurrentHolderToken(60000L);
        } catch (InterruptedException ignore) {}
        
        if (token == null) {
            // Skipping the tracker keeps awaitKeyFlush from blocking when the flush never starts.
            fKeyFlushTracker.skip();
            return;
        }
        
        fResourceManager.setCurrentHolder(this, token);
        
        // Once any lab is sent a flush, the holder is released when every lab has reported, by
        // handleKeyFlushReturn or here, whichever sees it first. Otherwise it is released here.
        boolean usedToken = false;
        try {
            boolean alreadySent = fKeyFlushTracker.markSent();
            assert !alreadySent : "Attempt to send block twice";
            
            RoleMessageObserver observer = new RoleMessageObserver() {
                public void completed(ReturnMessage resultMessage, ProcessInstance returnProcess) {
                    handleKeyFlushReturn(resultMessage, returnProcess);
                }
            };
            for (ProcessInstance process : fLabs.keySet()) {
                final Object remoteClearKeys;
                remoteClearKeys = fRemoteCompositeAssistant.returnRemoteClearKeys(process);
                if (remoteClearKeys != null) {
                    MFevalCommand fevalmessage = new MFevalCommand("spmdlang.remoteClear",
                        new Object[] { remoteClearKeys }, 2);
                    fOutGroup.sendTo(process, fevalmessage, observer);
                    /*
                     * The holder is released once all flush results have
                     * returned.
                     */
                    usedToken = true;
                } else {
                    /*
                     * Must use real completion notice otherwise there's a
                     * deadlocking race condition whereby release will either
                     * occur before or after acquireKeyFlush completes - but we
                     * need it to be exactly once.
                     */
                    fKeyFlushTracker.messageReturned(process, null);
                }
            }
        } finally {
            // Also covers the case where every lab had no keys: all were marked returned with null
            // and nothing is outstanding.
            if ((!usedToken || fKeyFlushTracker.isComplete()) && !fKeyFlushReleased.getAndSet(true)) {
                fResourceManager.releaseCurrentHolder(this);
            }
        }
    }

    /**
     * Waits until keyFlush is complete. Will return immediately there is no
     * need to flush keys.
     * 
     * @return returns true if awaiting has completed
     */
    public boolean awaitKeyFlush(long time, TimeUnit unit) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " key flush...");

        boolean advance = fKeyFlushTracker.await(time, unit);

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + advance);
        return advance;
    }

    /**
     * Interrupts the entire running block provided that the block was actually
     * sent.
     */
    public void interrupt() {

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Executing " + fTag + " block interrupt");

        // If the block was never sent there are no lab sequences to interrupt.
        if (!fBlockExecutionTracker.alreadySent()) {
            /*
             * If the spmdblock hasn't been sent the people blocked on it have
             * already been freed - just dispose.
             */
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt for SPMD " + fTag +
                " but block was never sent - simply dispose");
            return;
        }

        /*
         * Interrupts are sent in a separate thread so that initiateSpmdBlock
         * can complete before this is sent.
         */
        sendInterrupt();
    }

    /**
     * If the block is currently being sent, this should save until the block is actually sent.
     */
    private void sendInterrupt() {
        
        // getAndSet makes this test-and-set atomic between dispose and an error arriving in
        // handleBlockReturn.
        final boolean interruptAlreadySent = fInterruptsSent.getAndSet(true);
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - interrupts already sent? "
            + interruptAlreadySent);
        
        if (!interruptAlreadySent) {
            
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - actually sending interrupt for tag " +
                fTag);
            
            // interrupts are only sent once per controller
            
            Runnable interruptSender = new Runnable() {
                public void run() {
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD " +
                        "sendInterrupt() - acquiring semaphore");
                    
                    try {
                        // This permit is never given back. That is correct only because the
                        // test-and-set above lets at most one interrupt thread exist.
                        fBlockSendCompleted.acquire();
                    } catch (InterruptedException ie) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() " +
                            "- caught InterruptedException", ie);
                    }
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD " +
                        "sendInterrupt() - acquired semaphore");

                    try {

                        for (ProcessInstance process : fLabs.keySet()) {
                            SpmdInterrupt interrupt = new SpmdInterrupt(fBlockSequences.get(process).longValue());
                            fOutGroup.sendTo(process, interrupt);
                        }

                        PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD " +
                            "sendInterrupt() - finished sending interrupts for " + fTag);
                    } finally {
                        // Released even if sending fails, so a waiter in
                        // waitForInterruptsToCompleteSending is not stuck.
                        fInterruptSendCompleted.release();
                        PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD " +
                            "sendInterrupt() - released fInterruptSendCompleted " + fTag);
                        
                    }
                }
            };
            
            // A separate thread lets handleBlockReturn call interrupt() from a result callback
            // without blocking that callback while the block is still being sent.
            new Thread(interruptSender).start();
        }
    }

    /**
     * A convenience function that enforces that the interrupt must complete sending
     * before execution may progress.
     */
    private void waitForInterruptsToCompleteSending() {
        // If interrupts were never started, this returns at once. Only the first call after they
        // start waits.
        if (fInterruptsSent.get() && !fInterruptsWaited.getAndSet(true)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag +
                " interrupts were sent but not yet waited, waiting for them to complete");

            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag +
                " wait - fInterruptSendCompleted.availablePermits(): " +
                        fInterruptSendCompleted.availablePermits());
            
            try {
                fInterruptSendCompleted.acquire();
            } catch (InterruptedException ie) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " +
                    "waitForInterruptsToCompleteSending() - caught InterruptedException", ie);
            }

            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag +
                " interrupts were completely sent");
        }
    }

    /**
     * Disposes this object, preventing communications with the session.
     * 
     * The SpmdController will not interrupt the execution if the SPMD block is
     * complete or because the session is no longer active. However if
     * interrupts are being sent then the dispose method will not progress
     * until they have finished sending.
     */
    public void dispose() {
        // With no block in flight, or a dead session, no cleanup result will come back. All
        // trackers are skipped so waiters wake, and the holder is released here.
        if (!fBlockExecutionTracker.alreadySent() || !fSession.isSessionRunning()) {
            fBlockExecutionTracker.skip();
            fCleanupTracker.skip();
            fKeyFlushTracker.skip();
            fResourceManager.releaseCurrentHolder(this);
        } else {
            // The session is checked again because it may stop between the two checks.
            if(fSession.isSessionRunning()) {
                if (!fBlockExecutionTracker.isComplete()) {
                    interrupt();
                }
                // Returning from dispose must not happen while interrupts are still going out. The
                // holder itself is released later by handleBlockReturn.
                waitForInterruptsToCompleteSending();
            }
        }
    }

    /**
     * Handles the result of a keyflush
     * 
     * @param message
     * @param sender
     */
    private void handleKeyFlushReturn(ReturnMessage message, ProcessInstance sender) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag +
            " dealing with key flush return " + message.getOriginalSequenceNumber() + " from " + sender);

        /*
         * Key flushes are special-cases, sent as a single FevalCommand so only
         * interested in the result.
         */
        if (message instanceof FevalResult) {
            // Other message kinds are ignored, but completion is still checked below.
            fKeyFlushTracker.messageReturned(sender, message);
        }

        // Holder release for a key flush that sent at least one message.
        if (fKeyFlushTracker.isComplete() && !fKeyFlushReleased.getAndSet(true)) {
            fResourceManager.releaseCurrentHolder(this);
        }
    }

    /**
     * Handles a returned block such that if an error is thrown it will interrupt
     * all of the labs ASAP and not continue to block.
     * 
     * @param message
     * @param sender
     */
    private void handleBlockReturn(ReturnMessage message, ProcessInstance sender) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag +
            " dealing with block return sequence " + message.getOriginalSequenceNumber() + " from " + sender);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " +
            "handleBlockReturn( " + message.getClass() + " )");
        if (message instanceof FevalResult) {
            // A FevalResult here is the lab's cleanup result.
            fCleanupTracker.messageReturned(sender, message);

            /*
             * SPMDBlock will always return its result no matter what. Do this
             * for convenience.
             */
            if (!fBlockExecutionTracker.hasReturnFrom(sender)) {
                fBlockExecutionTracker.messageReturned(sender, SpmdBlockResult.NO_ERROR_RESULT);
            }

            /*
             * Once every lab has returned its cleanup result the resource
             * manager is freed.
             */
            if (fCleanupTracker.isComplete()) {
                fResourceManager.releaseCurrentHolder(this);
            }
        } else if (message instanceof SpmdBlockResult) {
            // An SpmdBlockResult is expected only for an error.
            fBlockExecutionTracker.messageReturned(sender, message);
            if (((SpmdBlockResult) message).isError()) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD - spotted an error, interrupting");
                // The cause is recorded before interrupt(), and only the most recent erroring lab
                // is kept.
                synchronized (this) {
                    fProcessCausingInterrupt = sender;
                    fMessageCausingInterrupt = message;
                }
                interrupt();
            } else {
                assert false : "An SpmdBlockResult was returned when an error did not occur";
            }
        } else if (message instanceof CmdWinOutput) {
            // Command window text is buffered per lab until drainIO is called.
            fDrainableOutput.addOutput(sender, ((CmdWinOutput) message).getStrings());
        }
    }

    /**
     * Waits until the block is complete
     * 
     * @return true if advance has completed
     */
    public boolean awaitBlock(long time, TimeUnit unit) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block...");

        boolean advance = fBlockExecutionTracker.await(time, unit);

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + advance);
        return advance;
    }

    /**
     * Waits until the cleanup is complete
     * 
     * @return true if advance has completed
     */
    public boolean awaitCleanup(long time, TimeUnit unit) {
        /*
         * If the application doesn't wait for the block to be complete then
         * it's possible that the interrupt has not completely sent. This must
         * be waited for first before the cleanup is complete.
         */
        
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " interrupt send completion if necessary");

        // When the caller skips awaitBlock, the interrupt may still be sending. That send must
        // finish before cleanup can be treated as done.
        waitForInterruptsToCompleteSending();

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup...");

        boolean advance = fCleanupTracker.await(time, unit);

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag +
            " cleanup: " + advance);
        
        return advance;
    }

    /**
     * Prints the drainable output to standard output, skipping empty lines.
     * 
     * @param showPids
     *            if true, drains all of the buffered output; otherwise
     *            drains it through drainOutput()
     */
    public void drainIO(boolean showPids) {
        String[] lines;
        if (showPids) {
            lines = fDrainableOutput.drainAllOutput();
        } else {
            lines = fDrainableOutput.drainOutput();
        }

        for (String s : lines) {
            // Empty strings are dropped, not printed as blank lines.
            if (s.length() > 0) {
                System.out.println(s);
            }
        }
    }

    public String toString() {
        return getClass().getName() + "[fTag = " + fTag + ", fNumlabs = "
                + fNumlabs + "]";
    }
}
