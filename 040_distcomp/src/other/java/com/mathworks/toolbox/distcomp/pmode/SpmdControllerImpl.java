/*
 * Runs one SPMD block on a chosen set of pool workers ("labs") and tracks its results. create
 * takes the session's resource holder token, then acquireProcesses must run before the other
 * methods, because it builds the output buffer, the two MessageTracker latches (block execution
 * and cleanup) and the semaphores they use. initiateRemoteSpmdBlock sends the block with an
 * observer that routes every lab reply to handleBlockReturn, which fills the trackers, gathers
 * command window output and starts an interrupt when a lab reports an error. Interrupts go out on
 * a daemon thread that waits until the block send has finished. The holder and the notified worker
 * count are released either when every lab's cleanup reply has arrived or in dispose when the
 * block was never sent.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.AbstractRoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * Instances come only from create, which registers each new controller as the resource manager's
 * current holder before returning it.
 */
final class SpmdControllerImpl implements SpmdController {

    /** For unique identification */
    private static final AtomicLong TAG_GEN = new AtomicLong(0);

    /** My unique tag. */
    private final long fTag;

    private final ResourceManager fResourceManager;
    private final RoleOutputGroup fOutGroup;
    private final SessionService fSessionService;
    /**
     * Holds per-lab keys; initiateRemoteSpmdBlock removes them from here and ships them with the
     * block.
     */
    private final CompositeKeysMap fCompositeKeysMap;

    /**
     * Maps each acquired lab to its position in the acquireProcesses request; the TreeMap iterates
     * labs in key order, and only its key set is read later.
     */
    private final Map<ProcessInstance, Integer> fLabs;
    /**
     * Stays -1 until acquireProcesses sets it to the number of requested labs; it is also the
     * starting count of both tracker latches.
     */
    private int fNumlabs = -1;
    /**
     * The count last reported as acquired, kept so that the release reports the same number; it is
     * reset to 0 on release, so a second release reports nothing.
     */
    private int fNumLabsNotified;

    /**
     * Collects the command window output returned from the labs.
     */
    private DrainableOutput fDrainableOutput;

    /**
     * Sequence number of the sent block, or -1 before sending; every SpmdInterrupt carries it so
     * labs can match the interrupt to the block.
     */
    private long fBlockSequences = -1;

    private MessageTracker fBlockExecutionTracker;
    private MessageTracker fCleanupTracker;
    /**
     * Set by the first sendInterrupt call so that only one interrupt thread is ever started per
     * controller.
     */
    private AtomicBoolean fInterruptsSent;
    /**
     * Set by the first wait so that the single permit from the interrupt thread is acquired at
     * most once.
     */
    private AtomicBoolean fInterruptsWaited;
    /**
     * Both semaphores start with zero permits, so an acquire blocks until the matching release.
     */
    private Semaphore fBlockSendCompleted;
    private Semaphore fInterruptSendCompleted;

    /**
     * These two fields are read and written only under this object's monitor, through the
     * synchronized getters and setInterruptInfo.
     */
    private ProcessInstance fProcessCausingInterrupt = null;
    private ReturnMessage fMessageCausingInterrupt = null;

    @Override
    public synchronized int getProcessCausingInterrupt() {
        // Returns -1 when no lab has reported an error.
        return fProcessCausingInterrupt != null ? fProcessCausingInterrupt.getLabIndex() : -1;
    }

    @Override
    public synchronized ReturnMessage getMessageCausingInterrupt() {
        return fMessageCausingInterrupt;
    }

    /**
     * Fails with SessionDestroyedException when the session is not running, and with
     * CannotAcquireLabsException when the holder token is not obtained within 60000 ms.
     */
    static SpmdController create(final SessionService sessionService,
                                 final LanguageControllerProvider languageProvider)
        throws SessionDestroyedException, CannotAcquireLabsException {

        // Tags come from a counter shared by all instances, so the first controller gets 1, the
        // next 2, and so on.
        final long tag = TAG_GEN.incrementAndGet();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating a new SpmdControllerImpl " + tag);
        final ResourceManager resourceManager = sessionService.getResourceManager();
        final CompositeKeysMap compositeKeysMap = languageProvider.getCompositeKeysToClearMap();
        final RoleCommunicationGroup outGroup = sessionService.getRoleCommGroup();

        Object myHolderToken;
        if (!sessionService.isSessionRunning()) {
            throw new SessionDestroyedException();
        } else {
            try {
                // An interrupt during this wait restores the thread's interrupt flag and is then
                // reported as a failure to acquire.
                myHolderToken = resourceManager.acquireCurrentHolderToken(60000L);
            } catch (final InterruptedException ignored) {
                myHolderToken = null;
                Thread.currentThread().interrupt();
            }
        }
        if (myHolderToken == null) {
            throw new CannotAcquireLabsException(60000L);
        }

        final SpmdControllerImpl parallelProgram = new SpmdControllerImpl(compositeKeysMap,
                                                                          resourceManager,
                                                                          sessionService,
                                                                          outGroup,
                                                                          tag);
        resourceManager.setCurrentHolder(parallelProgram, myHolderToken, ResourceManager.UsageType.SPMD, tag);
        // Reports the whole pool as acquired; acquireProcesses later swaps this for the requested
        // count, e.g. pool 8 then 3 labs gives acquired 8, released 8, acquired 3.
        parallelProgram.notifyAcquiredWorkers(sessionService.getPoolSize());
        return parallelProgram;
    }

    /** For construction only. Use {@link #create} to get an instance. */
    private SpmdControllerImpl(final CompositeKeysMap compositeKeysMap,
                                final ResourceManager resourceManager,
                                final SessionService sessionService,
                                final RoleOutputGroup outGroup,
                                final long tag) {
        fTag = tag;
        fResourceManager = resourceManager;
        fOutGroup = outGroup;
        fSessionService = sessionService;
        fCompositeKeysMap = compositeKeysMap;
        fLabs = new TreeMap<>();
        fBlockSequences = -1;
        fNumlabs = -1;
    }

    @Override
    public ReturnMessage getCleanupResult(final int clientIndex) {
        // Converts the lab index to its instance; the result is that lab's FevalResult, or null if
        // the tracker was skipped, and it asserts that cleanup is complete.
        return fCleanupTracker.getResult(ProcessInstance.getLabInstance(clientIndex));
    }

    @Override
    public ReturnMessage getBlockResult(final int clientIndex) {
        // Returns the lab's error SpmdBlockResult, NO_ERROR_RESULT if it finished without error,
        // or null after a skip.
        return fBlockExecutionTracker.getResult(ProcessInstance.getLabInstance(clientIndex));
    }

    /**
     * Convenience overload that acquires a single lab.
     */
    public void acquireProcesses(final int client) throws SessionDestroyedException {
        acquireProcesses(new int[] {client});
    }

    @Override
    public void acquireProcesses(final int[] clients) throws SessionDestroyedException {

        /*
         * If the session is dead, we should not try to acquire.
         */
        if (!fSessionService.isSessionRunning()) {
            throw new SessionDestroyedException();
        }

        final ProcessInstance[] labs = Arrays.stream(clients)
                                             .mapToObj(c -> ProcessInstance.getLabInstance(c))
                                             .toArray(size -> new ProcessInstance[size]);
        synchronized(fLabs) {
            for (int i = 0; i < labs.length; ++i) {
                fLabs.put(labs[i], i);
            }
        }

        // One reply per requested lab is expected, so both latches start at this count.
        fNumlabs = labs.length;

        // A fresh output buffer per acquisition, collecting output only from the listed labs.
        fDrainableOutput = new DrainableOutputImpl(Arrays.asList(labs), true, 1000000);
        fBlockExecutionTracker = new MessageTracker(fNumlabs);
        fCleanupTracker = new MessageTracker(fNumlabs);
        fInterruptsSent = new AtomicBoolean(false);
        fInterruptsWaited = new AtomicBoolean(false);
        fBlockSendCompleted = new Semaphore(0);
        fInterruptSendCompleted = new Semaphore(0);

        // With a pool of 8 reported by create, this releases 8 and then reports the requested
        // count, so the notifier is never left counting both.
        notifyReleaseWorkers(); // Ensure any old numbers are no longer around
        notifyAcquiredWorkers(fNumlabs);
    }


    private void notifyAcquiredWorkers(final int workers) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " notifyAcquiredWorkers(" + workers + ")");
        fNumLabsNotified = workers;
        fSessionService.getSessionWorkerNotifier().notifyAcquiredWorkers(workers);
    }

    private void notifyReleaseWorkers() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " notifyReleaseWorkers(" + fNumLabsNotified + ")");
        // Releases only a positive outstanding count, which makes repeated calls from dispose and
        // handleBlockReturn harmless.
        if (fNumLabsNotified > 0) {
            fSessionService.getSessionWorkerNotifier().notifyReleasedWorkers(fNumLabsNotified);
            fNumLabsNotified = 0;
        }
    }

    @Override
    public void initiateRemoteSpmdBlock(final ByteBufferHandle[] functionBundle,
                                        final ByteBufferHandle[] attachedFiles) {

        // Double check that the block is not sent twice from this controller.
        final boolean alreadySent = fBlockExecutionTracker.markSent();
        // markSent returns the previous flag, so true means a second send; with assertions
        // disabled the send proceeds anyway.
        assert !alreadySent : "Attempt to send block twice";

        try {
            // Each reply from each lab arrives here and goes to handleBlockReturn, possibly
            // several times per lab (output, error, final result).
            final AbstractRoleMessageObserver observer = new AbstractRoleMessageObserver() {
                @Override
                public void completed(final ReturnMessage returnMessage, final ProcessInstance lab) {
                    handleBlockReturn(returnMessage, lab);
                }
            };

            // Keyed by lab index; getAndClearKeysForProcess removes the keys, so the next block
            // does not carry them again.
            final Map compositeKeysToClear = new HashMap<>();
            // A snapshot of the acquired labs, used both to collect keys and as the send targets.
            final List<ProcessInstance> labList = new ArrayList<>(fLabs.keySet());
            for (final ProcessInstance lab : labList) {
                compositeKeysToClear.put(lab.getLabIndex(),
                                         fCompositeKeysMap.getAndClearKeysForProcess(lab.getLabIndex()));
            }
            
            // Construct the SpmdBlock from the function bundle, the attached files and
            // the composite keys to clear on each lab.
            final SpmdBlock block = new SpmdBlock(functionBundle, attachedFiles, compositeKeysToClear);

            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + "sending execution with sequence " + block.getSequenceNumber());
            fOutGroup.sendTo(labList, block, observer);
            // Set after the send; the interrupt thread reads it only after acquiring
            // fBlockSendCompleted, which is released later in this method.
            fBlockSequences = block.getSequenceNumber();

            // Cleanup replies are counted from the same send, so this tracker is marked sent at
            // the same time.
            fCleanupTracker.markSent();
        }
        finally {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD " + fTag + " release fBlockSendCompleted semaphore");
            // Released in finally, so a waiting interrupt thread proceeds even when building or
            // sending the block throws; in that case it sends interrupts with sequence -1.
            fBlockSendCompleted.release();
            // The handles are freed whether or not the send succeeded, so callers must not use
            // them after this call.
            for (final ByteBufferHandle h : functionBundle) {
                h.free();
            }
            for (final ByteBufferHandle h : attachedFiles) {
                h.free();
            }
        }
    }

    @Override
    public void interrupt() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Executing " + fTag +" block interrupt");

        // A block never sent leaves the labs with nothing to interrupt, and no interrupt thread is
        // started.
        if (!fBlockExecutionTracker.alreadySent()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Interrupt for SPMD " + fTag + " but block was never sent - simply dispose");
            return;
        }

        sendInterrupt();
    }

    private void sendInterrupt() {
        // getAndSet lets only the first caller start a thread, even when several labs report
        // errors and dispose also interrupts.
        final boolean alreadySent = fInterruptsSent.getAndSet(true);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - interrupts already sent? " + alreadySent);

        if (!alreadySent) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - actually sending interrupt for tag " + fTag);

            // Send the interrupts from a separate daemon thread, which first waits until
            // the block has been sent (fBlockSendCompleted is released in initiateRemoteSpmdBlock).
            final Runnable runnable = () -> {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - acquiring semaphore");
                try {
                    // If interrupted while waiting, the thread logs it and still sends the
                    // interrupts without the permit.
                    fBlockSendCompleted.acquire();
                } catch (final InterruptedException ex) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD sendInterrupt() - caught InterruptedException", ex);
                }
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - acquired semaphore");

                try {
                    for (final ProcessInstance lab : fLabs.keySet()) {
                        final SpmdInterrupt message = new SpmdInterrupt(fBlockSequences);
                        // Sent without an observer, so any replies to the interrupt are not routed
                        // to handleBlockReturn.
                        fOutGroup.sendTo(lab, message); // NOT with callback.
                    }
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - finished sending interrupts for " + fTag);
                }
                finally {
                    // Released in finally so waitForInterruptsToCompleteSending does not block
                    // forever when a send throws.
                    fInterruptSendCompleted.release();
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD sendInterrupt() - released fInterruptSendCompleted " + fTag);
                }
            };

            final Thread interruptThread = new Thread(runnable);
            // A daemon thread does not keep the JVM running if it stays blocked on the semaphore.
            interruptThread.setDaemon(true);
            interruptThread.start();
        }
    }

    private void waitForInterruptsToCompleteSending() {
        // Waits only when an interrupt thread was started, and only once across awaitCleanup and
        // dispose, because that thread releases a single permit and a second acquire would block.
        if (fInterruptsSent.get() && !fInterruptsWaited.getAndSet(true)) {
            // Wait once for the interrupt thread to finish sending
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " interrupts were sent but not yet waited, waiting for them to complete");
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " wait - fInterruptSendCompleted.availablePermits(): " + fInterruptSendCompleted.availablePermits());
            try {
                fInterruptSendCompleted.acquire();
            } catch (final InterruptedException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD waitForInterruptsToCompleteSending() - caught InterruptedException", e);
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " interrupts were completely sent");
        }
    }

    @Override
    public void dispose() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " in dispose()");

        // When the block was sent, holder release is left to handleBlockReturn once all cleanup
        // replies arrive; this branch only interrupts and waits.
        if (fBlockExecutionTracker.alreadySent() && fSessionService.isSessionRunning()) {
            // The session might have died in between checking the boolean and calling the second method.
            if (fSessionService.isSessionRunning()) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " in dispose() - interrupting if necessary.");
                // A finished block needs no interrupt, but interrupts started earlier, for example
                // by a lab error, are still waited for below.
                if (!fBlockExecutionTracker.isComplete()) {
                    interrupt();
                }
                waitForInterruptsToCompleteSending();
            }
        }
        else {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " in dispose() - block never sent.");

            // Workers aren't aware of the block, so there is nothing to clear. We just complete
            // the counters.
            fBlockExecutionTracker.skip();
            fCleanupTracker.skip();

            notifyReleaseWorkers();
            fResourceManager.releaseCurrentHolder(this); // Last thing in this function
        }
    }

    /**
     * Handle a return message from a single lab.
     */
    private void handleBlockReturn(final ReturnMessage message, final ProcessInstance lab) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD " + fTag + " dealing with block return sequence " + message.getOriginalSequenceNumber() + " from " + lab);
        // Possible message types:
        // FevalResult                      - single result back, block is complete
        // CmdWinOutput                     - command window output
        // SpmdBlockResult (but not NO_ERROR_RESULT) - Indication of error without FevalResult.
        //
        // Eventual sequence for errors:
        // SpmdBlockResult(s) -> FevalResult

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD handleBlockReturn(" + message.getClass() + ")");
        // Example with two labs: lab 1 sends an error SpmdBlockResult then a FevalResult, lab 2
        // only a FevalResult; the block latch counts lab 1's error and lab 2's NO_ERROR_RESULT,
        // and the cleanup latch counts both FevalResults.
        if (message instanceof FevalResult) {
            // We received the FevalResult. Either there was an error, or everything completed nicely.
            fCleanupTracker.messageReturned(lab, message);

            // If there is no result object for the block, there was no error, so record
            // a no-error result for this lab so that the block tracker completes.
            if (!fBlockExecutionTracker.hasReturnFrom(lab)) {
                fBlockExecutionTracker.messageReturned(lab, SpmdBlockResult.NO_ERROR_RESULT);
            }

            // True only after the last lab's FevalResult, so release happens once per block.
            if (fCleanupTracker.isComplete()) {
                notifyReleaseWorkers();
                fResourceManager.releaseCurrentHolder(this); // Last thing in this function
            }
        }
        else if (message instanceof SpmdBlockResult) {
            fBlockExecutionTracker.messageReturned(lab, message);

            // Records the failing lab and message (a later error overwrites an earlier one) and
            // interrupts the other labs; sendInterrupt ignores repeated calls.
            if (((SpmdBlockResult) message).isError()) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SPMD - spotted an error, interrupting");
                setInterruptInfo(message, lab);
                interrupt();
            } else {
                assert false : "An SpmdBlockResult was returned when an error did not occur";
            }
        }
        else if (message instanceof CmdWinOutput) {
            // Output is buffered per lab until drainIO prints it.
            fDrainableOutput.addOutput(lab, ((CmdWinOutput) message).getStrings());
        }
    }

    private synchronized void setInterruptInfo(final ReturnMessage message,
                                               final ProcessInstance lab) {
        fProcessCausingInterrupt = lab;
        fMessageCausingInterrupt = message;
    }

    @Override
    public boolean awaitBlock(final long time, final TimeUnit unit) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block...");
        // Returns false if the timeout expires before every lab has returned its block result.
        final boolean completed = fBlockExecutionTracker.await(time, unit);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " block: " + completed);
        return completed;
    }

    @Override
    public boolean awaitCleanup(final long time, final TimeUnit unit) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " interrupt send completion if necessary");
        // Waits for the interrupt thread first so that all interrupts have been sent before
        // cleanup replies are awaited.
        waitForInterruptsToCompleteSending();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup...");
        final boolean completed = fCleanupTracker.await(time, unit);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Awaiting " + fTag + " cleanup: " + completed);
        return completed;
    }

    @Override
 	public void drainIO(final boolean waitFor) {
        final String[] output;

        if (waitFor) {
            output = fDrainableOutput.drainAllOutput();
        } else {
            output = fDrainableOutput.drainOutput();
        }

        for (final String line : output) {
            if (!line.isEmpty()) {
                System.out.print(line);
                if (waitFor && !line.endsWith("\n")) {
                    System.out.print("\n");
                }
            }
        }
    }

    @Override
    public String toString(){
        // Used in log and debug text; shows the tag and the lab count, which is -1 before
        // acquireProcesses.
        return getClass().getName() + "[fTag = " + fTag + ", fNumlabs = " + fNumlabs + "]";
    }

    /**
     * Counters for tracking messages.
     */
    private static final class MessageTracker {

        /**
         * Counts down as messages return.
         */
        private CountDownLatch fMessageCounter;
        /**
         * Set once a message is considered sent; skip also sets it.
         */
        private AtomicBoolean fMessagesSent;

        /**
         * Stores results of messages before released.
         */
        private Map<ProcessInstance, ReturnMessage> fResultMap;

        /**
         * The latch starts at the number of expected replies; a count of 0 makes the tracker
         * complete at once.
         */
        MessageTracker(final int messageCount) {
            fMessageCounter = new CountDownLatch(messageCount);
            fMessagesSent = new AtomicBoolean(false);
            fResultMap = new ConcurrentHashMap<>();
        }

        boolean alreadySent() {
            return fMessagesSent.get();
        }

        /**
         * Returns the previous value, so only the first caller sees false.
         */
        boolean markSent() {
            return fMessagesSent.getAndSet(true);
        }

        /**
         * Treat as if completed
         */
        void skip() {
            // Marks as sent, then counts the latch down until it reaches zero, so waiters wake
            // whatever the current count is.
            markSent();
            while (! isComplete()) {
                fMessageCounter.countDown();
            }
        }

        /**
         * Note that a message was received.
         *
         * @param lab lab from which a message was received
         * @param result optional block result; null for no result.
         */
        void messageReturned(final ProcessInstance lab, final @Nullable ReturnMessage result) {
            // A null result still counts down, so the lab counts as returned without a stored
            // result.
            if (result != null) {
                fResultMap.put(lab, result);
            }
            fMessageCounter.countDown();
        }

        /**
         * Check if a result has been returned from the lab.
         *
         * @param lab lab to check
         * @return true if the lab has returned a result
         */
        boolean hasReturnFrom(final ProcessInstance lab) {
            // True only when a non-null result was stored for the lab.
            return fResultMap.containsKey(lab);
        }

        ReturnMessage getResult(final ProcessInstance lab) {
            // Results are read only after the latch has reached zero; with assertions off an early
            // call may return null.
            assert isComplete() : "Attempt to get result prior to completion";
            return fResultMap.get(lab);
        }

        boolean isComplete() {
            // A zero timeout makes this a non-blocking check of whether the latch has reached
            // zero.
            return await(0, TimeUnit.SECONDS);
        }

        /**
         * Await the tracker hitting zero.
         *
         * Returns true if the tracker reached zero before the timeout.
         */
        boolean await(long timeout, TimeUnit unit) {
            boolean completed = false;
            try {
                completed = fMessageCounter.await(timeout, unit);
            } catch (final InterruptedException ignored) {
                // If interrupted, it reports whether the count is already zero and restores the
                // thread's interrupt flag.
                completed = fMessageCounter.getCount() == 0;
                Thread.currentThread().interrupt();
            }
            return completed;
        }
    }
}
