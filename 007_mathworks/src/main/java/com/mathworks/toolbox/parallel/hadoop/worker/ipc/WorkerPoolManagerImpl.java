package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvm;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Implementation of the WorkerPoolManager.
 * 
 */
public class WorkerPoolManagerImpl implements AutoCloseable {
    private static final long CLEANUP_POLL_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long SHUTDOWN_TIMEOUT_IN_MILLISECONDS = 10000;

    private final IMvmPool fMvmPool;
    private final WorkerPoolManagerFolder fFolder;
    private final ConcurrentMap<RemoteMvmSessionId, RemoteMvmSession> fMvmSessionMap = new ConcurrentHashMap<RemoteMvmSessionId, RemoteMvmSession>();
    private final ProcessManipulation fProcessManipulation = new ProcessManipulation();

    private final ScheduledExecutorService fCleanupExecutorService = Executors
        .newSingleThreadScheduledExecutor(NamedThreadFactory
            .createDaemonThreadFactory("SessionCleanup", Log.LOGGER));

    private final AtomicLong fIdleTime = new AtomicLong(0);

    /**
     * Constructor.
     * 
     * @param mvmPool
     *            Source of MVMs to use when opening sessions.
     * @param folder
     *            The folder structure used by the worker pool manager.
     */
    public WorkerPoolManagerImpl(final IMvmPool mvmPool, final WorkerPoolManagerFolder folder) {
        assert (mvmPool != null);
        assert (folder != null);

        fMvmPool = mvmPool;
        fFolder = folder;

        launchCleanupThread();
    }

    /**
     * Returns the time that this worker pool manager has been idle (no open sessions since the
     * last ping or open request).
     * 
     * @param timeunit
     *            Time unit to measure in
     * @return Idle time
     */
    public long getIdleTime(final TimeUnit timeunit) {
        return timeunit.convert(fIdleTime.get(), TimeUnit.MILLISECONDS);
    }

    /**
     * Reset the time that this worker pool manager has been idle.
     */
    public void ping() {
        fIdleTime.set(0);
    }

    /**
     * Handle a request to open an MVM session with this worker pool manager.
     * 
     * @param mvmId
     *            <code>RemoteMvmSessionId</code> associated with the underlying MVM
     * @param futureId
     *            <code>RemoteFutureId</code> to be associated with the result of opening the MVM
     *            session
     */
    public void openMvmSession(final RemoteMvmSessionId mvmId, final RemoteFutureId futureId) {
        Log.LOGGER.fine("OpenMvmSession request received for " + mvmId + " with output future "
            + futureId);

        fIdleTime.set(0);

        fMvmSessionMap.putIfAbsent(mvmId, new RemoteMvmSession(fFolder.getSessionPath(mvmId),
            fMvmPool));
        final RemoteMvmSession session = fMvmSessionMap.get(mvmId);
        if (session.getFuture(futureId) != null) {
            return;
        }

        final Future<?> future = session.scheduleInitialization();
        session.addFuture(futureId, future);
    }

    /**
     * Handle a request to close an MVM session with this worker pool manager.
     * 
     * @param mvmId
     *            Identifier associated with the MVM to be closed
     * @param cacheMvm
     *            true if the underlying MVM should be returned to the pool for reuse
     */
    public void closeMvmSession(final RemoteMvmSessionId mvmId, final boolean cacheMvm) {
        Log.LOGGER.fine("CloseMvmSession request received for " + mvmId);

        final RemoteMvmSession session = fMvmSessionMap.get(mvmId);
        if (session == null) {
            return;
        }
        fMvmSessionMap.remove(mvmId);

        if (cacheMvm) {
            final IMvm mvm = session.release();
            if (mvm != null) {
                fMvmPool.returnToPool(mvm);
            }
        }

        session.terminate();
    }

    /**
     * Handle a request to asynchronously execute a function on an MVM.
     * 
     * @param mvmId
     *            Identifier associated with the MVM that will execute the function
     * @param futureId
     *            <code>RemoteFutureId</code> with which to associate the result of the function
     *            execution
     * @param functionName
     *            Name of the function to execute
     * @param arguments
     *            Arguments to pass to the function
     * @throws InvalidIdException
     *             if <code>mvmId</code> does not correspond to an initialized MATLAB session.
     */
    public void feval(final RemoteMvmSessionId mvmId, final RemoteFutureId futureId,
        final String functionName, final Object... arguments) throws InvalidIdException {
        Log.LOGGER.fine("feval '" + functionName + "' request received for " + mvmId
            + " with output future " + futureId);

        final RemoteMvmSession session = fMvmSessionMap.get(mvmId);
        if (session == null || !session.isInitialized()) {
            throw new InvalidIdException();
        }
        session.addFuture(futureId, session.getMvm().feval(functionName, arguments));
    }

    /**
     * Handle a request to try to get a result from an asynchronously executing function on an MVM.
     * 
     * @param futureId
     *            <code>RemoteFutureId</code> associated with the function execution
     * @return <code>Object</code> returned by function execution, if complete
     * @throws InvalidIdException
     *             if <code>futureId</code> does not correspond to a valid future
     * @throws ExecutionException
     *             if the function execution threw an exception
     * @throws InterruptedException
     *             if this thread was interrupted before the function could finish
     * @throws TimeoutException
     *             if the function has not yet finished executing
     */
    public Object tryJoin(final RemoteFutureId futureId) throws InvalidIdException,
        ExecutionException, TimeoutException, InterruptedException {
        Log.LOGGER.fine("tryJoin request received for " + futureId);

        final RemoteMvmSession session = fMvmSessionMap.get(futureId.getOwnerMvmId());
        if (session == null) {
            throw new InvalidIdException();
        }
        final Future<?> future = session.getFuture(futureId);
        if (future == null) {
            throw new InvalidIdException();
        }
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Handle a request to cancel an asynchronously executing MATLAB function.
     * 
     * @param futureId
     *            <code>RemoteFutureId</code> associated with the function execution to cancel
     */
    public void closeFuture(final RemoteFutureId futureId) {
        Log.LOGGER.fine("closeFuture request received for " + futureId);

        final RemoteMvmSession session = fMvmSessionMap.get(futureId.getOwnerMvmId());
        if (session == null) {
            return;
        }
        final Future<?> future = session.getFuture(futureId);
        if (future == null) {
            return;
        }
        future.cancel(true);
        session.removeFuture(futureId);
    }

    /**
     * Get the temp folder shared between all sessions.
     * 
     * @return Path to the temp folder
     */
    public Path getSharedTempFolder() {
        return fFolder.getTempFolder();
    }

    /**
     * Get the private temp folder associated with a session.
     * 
     * @param mvmId
     *            Identifier for the session
     * @return Path to the private temp folder
     */
    public Path getPrivateTempFolder(final RemoteMvmSessionId mvmId) {
        return fFolder.getSessionPath(mvmId);
    }

    @Override
    public void close() {
        Log.LOGGER.fine("WorkerPoolManagerImpl: Closing the WorkerPoolManager implementation.");
        try {
            fCleanupExecutorService.shutdown();
            if (!fCleanupExecutorService.awaitTermination(SHUTDOWN_TIMEOUT_IN_MILLISECONDS,
                TimeUnit.MILLISECONDS)) {
                com.mathworks.toolbox.parallel.hadoop.worker.Log.LOGGER
                    .severe("WorkerPoolManagerImpl: Failed to shutdown cleanup thread "
                        + "within the given timeout.");
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            com.mathworks.toolbox.parallel.hadoop.worker.Log.LOGGER
                .severe("WorkerPoolManagerImpl: Interrupted while performing shutdown.");
        }

        for (final RemoteMvmSession session : fMvmSessionMap.values()) {
            session.terminate();
        }
        fMvmSessionMap.clear();

        fMvmPool.close();
    }

    /**
     * Exception thrown if an invalid future or session ID is supplied to the WorkerPoolManager.
     * 
     */
    public static class InvalidIdException extends Exception {
        // Serialization ID
        private static final long serialVersionUID = 1L;
    }

    private void launchCleanupThread() {
        fCleanupExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    cleanupInactiveMvmSessions();
                    if (fMvmSessionMap.isEmpty()) {
                        fIdleTime.addAndGet(CLEANUP_POLL_INTERVAL_IN_MILLISECONDS);
                    } else {
                        fIdleTime.set(0);
                    }
                } catch (Throwable ex) {
                    Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerImpl: "
                        + "Exception thrown while cleaning up resources.", ex);
                }
            }
        }, CLEANUP_POLL_INTERVAL_IN_MILLISECONDS, CLEANUP_POLL_INTERVAL_IN_MILLISECONDS,
            TimeUnit.MILLISECONDS);
    }

    private boolean cleanupInactiveMvmSessions() {
        final Iterator<Entry<RemoteMvmSessionId, RemoteMvmSession>> iter = fMvmSessionMap
            .entrySet().iterator();
        while (iter.hasNext()) {
            final Entry<RemoteMvmSessionId, RemoteMvmSession> entry = iter.next();
            if (!fProcessManipulation.isPIDAlive(entry.getKey().getOwnerPid())) {
                iter.remove();

                Log.LOGGER.fine("Cleaning up dead session " + entry.getKey());
                entry.getValue().terminate();
            }
        }
        return !fMvmSessionMap.isEmpty();
    }

    private static final class RemoteMvmSession {
        private final IMvmPool fMvmPool;
        private final Path fSessionFolder;

        private IMvm fMvm = null;
        private State fState = State.UNINITIALIZED;
        private final Map<RemoteFutureId, Future<?>> fFutureMap = new HashMap<RemoteFutureId, Future<?>>();

        RemoteMvmSession(final Path sessionFolder, final IMvmPool mvmPool) {
            assert (sessionFolder != null);
            assert (mvmPool != null);

            fSessionFolder = sessionFolder;
            fMvmPool = mvmPool;
        }

        public synchronized Future<?> scheduleInitialization() {
            if (fState != State.UNINITIALIZED) {
                throw new IllegalStateException();
            }

            fState = State.INITIALIZING;
            return fMvmPool.asyncGetOrCreateMvm(new IMvmPool.MvmObtainedCallback() {
                @Override
                public void call(final IMvm mvm) {
                    try {
                        attachMvm(mvm);
                    } catch (Throwable t) {
                        fMvmPool.asyncTerminateMvm(mvm, null);
                        throw t;
                    }
                }
            });
        }

        public synchronized boolean isInitialized() {
            return (fState == State.INITIALIZED);
        }

        public synchronized IMvm release() {
            final IMvm mvm = fMvm;
            fMvm = null;
            return mvm;
        }

        public synchronized void terminate() {
            if (fState == State.TERMINATED) {
                return;
            }
            if (fState != State.INITIALIZED) {
                fState = State.TERMINATED;
                return;
            }

            for (final Future<?> future : fFutureMap.values()) {
                future.cancel(true);
            }
            fFutureMap.clear();
            fMvmPool.asyncTerminateMvm(fMvm, new Runnable() {
                @Override
                public void run() {
                    try {
                        WorkerPoolManagerFolder.recursiveDelete(fSessionFolder);
                    } catch (IOException ex) {
                        Log.LOGGER.log(Level.SEVERE,
                            "Exception while attempting to cleanup session folder", ex);
                    }
                }
            });

            fMvm = null;
            fState = State.TERMINATED;
        }

        public synchronized IMvm getMvm() {
            return fMvm;
        }

        public synchronized Future<?> getFuture(final RemoteFutureId futureId) {
            return fFutureMap.get(futureId);
        }

        public synchronized void addFuture(final RemoteFutureId futureId, final Future<?> future) {
            fFutureMap.put(futureId, future);
        }

        public synchronized void removeFuture(final RemoteFutureId futureId) {
            fFutureMap.remove(futureId);
        }

        private synchronized void attachMvm(final IMvm mvm) {
            if (fState != State.INITIALIZING) {
                throw new IllegalStateException();
            }
            try {
                Files.createDirectory(fSessionFolder);
            } catch (IOException ex) {
                Log.LOGGER.log(Level.SEVERE,
                    "Exception caught while attempting to create session folder", ex);
                throw new IllegalStateException(ex);
            }
            fMvm = mvm;
            fState = State.INITIALIZED;
        }

        private enum State {
            UNINITIALIZED, INITIALIZING, INITIALIZED, TERMINATED;
        }
    }
}
