package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An assistant to handle requests from the client MATLAB to use {@code Composites}.
 * This assistant is stateful. Any methods that need to access the mutable state provided here
 * ({@link #fLabs} or the composite data kept on the labs) must be {@code synchronized}.
 */
public final class RemoteCompositeAssistant {

    /**
     * A tag generator to track acquirements using the {@link ResourceManager}.
     */
    private static final AtomicLong TAG_GEN = new AtomicLong(0L);

    /**
     * The map that tracks what client MATLAB keys exists on the workers.
     */
    private final CompositeKeysMap fKeysToClear;
    /**
     * The session service within which this assistant operates.
     */
    private final SessionService fSession;
    /**
     * The communications link to send data to the labs.
     */
    private final RoleOutputGroup fComms;
    /**
     * The map containing information about the labs in this assistants current state.
     */
    private final Map<Integer, ProcessInstance> fLabs;

    /**
     * Create a new assistant within the session specified.
     * @param session the session to operate in/using.
     * @param map the map tracking the keys stored on each process.
     */
    RemoteCompositeAssistant(SessionService session, CompositeKeysMap map) {
        fKeysToClear = map;
        fSession = session;
        fComms = session.getRoleCommGroup();
        fLabs = new HashMap<>();
    }

    /**
     * Acquire processes and return.
     * @param processIds the process idenitifers of the processes to acquire.
     * @return a {@code Future} that completes once the processes have been acquired.
     */
    public Future<Void> acquireProcesses(final int[] processIds) {
        // A new single-thread daemon executor is made per call; shutdown lets the submitted task
        // finish and then lets the thread end.
        final ExecutorService executor =
                Executors.newSingleThreadExecutor(
                        NamedThreadFactory.createDaemonThreadFactory(
                                getClass().getSimpleName() + " acquireProcesses-",
                                PackageInfo.LOGGER));
        Future<Void> result = executor.submit(
                () -> {
                    // Runs under this object's lock on the executor thread, so the caller is not
                    // blocked waiting for labs.
                    doAcquireProcesses(processIds);
                    return null;
                });
        executor.shutdown();
        return result;
    }

    /**
     * The wrapped acquire processes method
     * @param processIds the process idenitifers of the processes to actually acquire.
     * @throws com.mathworks.toolbox.distcomp.pmode.SessionDestroyedException if the session is unavailable
     * @throws com.mathworks.toolbox.distcomp.pmode.CannotAcquireLabsException if the labs cannot be acquired within the timeout.
     */
    private synchronized void doAcquireProcesses(final int[] processIds)
            throws SessionDestroyedException, CannotAcquireLabsException {
        // Acquire the session resources first up to try and ensure we can
        // continue using the session.
        final long tag = TAG_GEN.incrementAndGet();
        // The session is checked before any attempt to take resources.
        if (!fSession.isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        final ResourceManager resourceManager = fSession.getResourceManager();
        Object holderToken;
        try {
            // Only try for a minute.
            holderToken = resourceManager.acquireCurrentHolderToken(60_000L);
        } catch (InterruptedException interrupted) {
            // An interruption is treated the same as a timeout.
            holderToken = null;
            // Restores the interrupt flag cleared by the catch.
            Thread.currentThread().interrupt();
        }

        // Null means either the minute expired or the wait was interrupted.
        if (holderToken == null) {
            throw new CannotAcquireLabsException(60_000L);
        }
        // This assistant becomes the current holder, tagged so this acquisition can be told apart
        // from others.
        resourceManager.setCurrentHolder(
                this, holderToken, ResourceManager.UsageType.COMPOSITE, tag);

        // Set up the storage area for the labs we have got.
        for (int processId : processIds) {
            // Duplicate ids collapse to one entry, and labs from earlier acquisitions stay in the
            // map.
            fLabs.put(processId, ProcessInstance.getLabInstance(processId));
        }
        // Reports the total number of labs now held, not just those added by this call.
        fSession.getSessionWorkerNotifier().notifyAcquiredWorkers(fLabs.keySet().size());
    }

    /**
     * Release the processes currently acquired.
     */
    public synchronized void releaseProcesses() {
        // When the session is not running, nothing is released and the lab map is left as is.
        if (fSession.isSessionRunning()) {
            // Ensure that the lab holder is released so other processes can use them.
            ResourceManager resourceManager = fSession.getResourceManager();
            // Notified before clear so the count still reflects the labs being released.
            fSession.getSessionWorkerNotifier().notifyReleasedWorkers(fLabs.keySet().size());
            resourceManager.releaseCurrentHolder(this);
            // Free our process list.
            fLabs.clear();
        }
    }

    /**
     * Retrieve a value from a given process.
     * @param processId the process to retrieve the value from.
     * @param index the composite index/key of the value to send to the client.
     * @return a {@code SingleRemoteEvaluationObserver} to notify the client of the value, once it has been retrieved.
     * @throws java.lang.IllegalArgumentException if the lab has not been acquired.
     * @throws java.lang.AssertionError if the session is not running.
     */
    public synchronized SingleRemoteEvaluationObserver retrieveCompositeValue(final int processId, final Object index) {
        assert fSession.isSessionRunning() : "No session to retrieve value";
        if (!fLabs.containsKey(processId)) {
            throw new IllegalArgumentException("Specified lab index has not been acquired: " + processId);
        }
        final ProcessInstance target = fLabs.get(processId);
        // Pending keys for this process are taken and removed from the map, then sent along with
        // the request. Three outputs are requested.
        final MFevalLargeDataCommand req = new MFevalLargeDataCommand(
                "spmdlang.remoteRetrieval",
                new Object[] {index, fKeysToClear.getAndClearKeysForProcess(processId)},
                3);
        final SingleRemoteEvaluationObserver obs = new SingleRemoteEvaluationObserver();
        // The caller waits on the returned observer for the worker's reply.
        fComms.sendTo(target, req, obs);
        return obs;
    }

    /**
     * Transfers an index/value pair to the lab specified.
     * @param processId the process the value is being sent to.
     * @param serializedIndexAndValue the 2-element serialized array containing the index/value pair to set.
     * @return a {@code SingleRemoteEvaluationObserver} to observe the successful storage of the data.
     * @throws java.lang.IllegalArgumentException if the lab has not been acquired.
     * @throws java.lang.AssertionError if the session is not running.
     */
    public synchronized SingleRemoteEvaluationObserver sendCompositeValue(final int processId,
                                                                          final ByteBufferHandle[] serializedIndexAndValue) {
        assert fSession.isSessionRunning() : "No session to retrieve value";
        if (!fLabs.containsKey(processId)) {
            throw new IllegalArgumentException("Specified lab index has not been acquired: " + processId);
        }
        final ProcessInstance target = fLabs.get(processId);
        final MFevalLargeDataCommand req = new MFevalLargeDataCommand(
                "spmdlang.remoteStore",
                new Object[] {serializedIndexAndValue, fKeysToClear.getAndClearKeysForProcess(processId)},
                3);
        final SingleRemoteEvaluationObserver obs = new SingleRemoteEvaluationObserver();
        fComms.sendTo(target, req, obs);
        // Now that the send has been requested the buffers can be deallocated.
        for (ByteBufferHandle byteBufferHandle : serializedIndexAndValue) {
            byteBufferHandle.free();
        }
        return obs;
    }

    /**
     * Clear the specified process' remotely stored values of all currently stored keys.
     *
     * @param processId the process identifier of the worker to clear stored values on.
     * @return a {@code SingleRemoteEvaluationObserver} to observe when this action has been completed.
     */
    public synchronized SingleRemoteEvaluationObserver clearCompositeValues(int processId) {
        assert fSession.isSessionRunning() : "No session to clear values";
        if (!fLabs.containsKey(processId)) {
            throw new IllegalArgumentException("Specified lab index has not been acquired: " + processId);
        }
        final ProcessInstance target = fLabs.get(processId);

        // Taking the keys also removes them. Null means nothing is stored on that process.
        final Object keys = fKeysToClear.getAndClearKeysForProcess(processId);

        final SingleRemoteEvaluationObserver obs = new SingleRemoteEvaluationObserver();
        if (keys != null) {
            final MFevalLargeDataCommand req = new MFevalLargeDataCommand(
                    "spmdlang.remoteClear",
                    new Object[] {keys},
                    3);
            fComms.sendTo(target, req, obs);
        } else {
            // There aren't any keys so we just complete immediately with an arbitrary result.
            obs.completed(new DummyFevalResult(), target);
        }
        return obs;
    }

    /**
     * @param processId the proces to check for stored values in.
     * @return whether composite values are stored on the specified worker.
     */
    public boolean hasKeysToClear(int processId) {
        // Not synchronized; it relies only on the keys map, not on the lab map.
        return fKeysToClear.hasKeysForProcess(processId);
    }

    private static final class DummyFevalResult extends FevalResult {

        @SuppressWarnings("hiding")
        private static final long serialVersionUID = 1L;

        DummyFevalResult() {
                super(1L, 0, null);
            }

        @Override
        public Object getResult() {
            // There is no value; callers must not expect one from this result.
            return null;
        }

        @Override
        public void dispose() {
            // Nothing to clean
        }
    }

}
