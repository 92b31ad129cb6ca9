package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * A utility class for executing a {@link Command} across
 * a set of hosts and monitoring the status of the
 * commands on the various hosts to which the commands
 * were dispatched.
 */
public final class FutureMonitor {
    /**
     * The lock used to manage concurrent access to the
     * map of futures and, separately, the map of exceptions.
     */
    private final Lock fLock = new ReentrantLock();

    /**
     * The map from host to future associated with each
     * execution of the command on each of the hosts.
     */
    private final Map<String, Future> fHostsToFutures = new HashMap<>();

    /**
     * The map from host to exception encountered while
     * attempting to execute the command across the hosts.
     */
    private final Map<String, RemoteExecutionException> fHostsToExceptions =
        new HashMap<>();

    /**
     * The callback in the context of which state transitions in the futures are logged.
     */
    private final FutureMonitorCallback fCallback;

    /**
     * The delay in ms between subsequent checks for whether remotely executing commands have completed.
     */
    private static final int COMPLETION_CHECK_DELAY = 100;

    /**
     * The largest size permitted for the pool in which
     * {@link RemoteExecutionStarter}s are executed.
     */
    private static final int MAX_STARTER_POOL_SIZE = 8;

    /**
     * Blocking constructor that delegates to the other constructors.
     */
    public FutureMonitor(final Command command,
                         final Set<String> hosts,
                         final ParameterMap parameterMap,
                         final Protocol protocol)
            throws InterruptedException {
        // With the no-op callback, no completion-polling thread is ever created.
        this(command, hosts, parameterMap, protocol, NoOpCallback.INSTANCE);
    }

    /**
     * Constructor that selects the protocol for the given platform and
     * delegates to the other constructors.
     */
    public FutureMonitor(final Command command,
                         final Set<String> hosts,
                         final ParameterMap parameterMap,
                         final PathUtils.PlatformType platformType,
                         final FutureMonitorCallback callback)
        throws NoCommonProtocolSetException,
               NoMatchingProtocolOptionsException,
               InterruptedException {
        // The protocol is chosen from the command class and the platform. A selection failure is
        // thrown before any host is contacted.
        this(command, hosts, parameterMap,
            RemoteExecutor.selectProtocol(command.getClass(), platformType),
            callback);
    }

    /**
     * Blocking constructor.
     *
     * @param command the command whose execution is to be monitored
     * @param hosts the hosts to which to dispatch
     * @param parameterMap the parameters associated with the execution
     * @param protocol the protocol used to execute the command
     * @param callback the callback in whose context events are to be logged
     *
     * @throws InterruptedException if the calling thread is interrupted when
     * waiting for the commands to be dispatched
     */
    public FutureMonitor(final Command command,
                         final Set<String> hosts,
                         final ParameterMap parameterMap,
                         final Protocol protocol,
                         final FutureMonitorCallback callback)
            throws InterruptedException {
        // Execute the starters in a thread pool:
        final ExecutorService starterExecutor =
            Executors.newFixedThreadPool(Math.min(hosts.size(), MAX_STARTER_POOL_SIZE));

        fCallback = callback;

        Logger.LOGGER.finest("Will start " + command + " on " + hosts);

        // Execute the command on all hosts in parallel (on separate threads)
        for (final String host : hosts) {
            // The pool has min(hosts, 8) threads; for example, 20 hosts are started 8 at a time.
            // An empty host set gives a size of 0, which newFixedThreadPool rejects with
            // IllegalArgumentException.
            starterExecutor.execute(
                new RemoteExecutionStarter(command, host, parameterMap, protocol));
        }

        // Wait for all commands to be started before notifying callback:
        starterExecutor.shutdown();

        Logger.LOGGER.finest(
            "Submitted RemoteExecutionStarters for " + command + " on " + hosts
                + ". Waiting for RemoteExecutionStarters to finish launching commands.");

        // Wait, ignoring timeouts if commands take a long time to submit:
        final long pollTimeout = 1;
        // Keeps waiting in one-minute slices until every starter finishes. Only an interrupt ends
        // the wait early.
        while (!starterExecutor.awaitTermination(pollTimeout, TimeUnit.MINUTES)) {
            // Returned without deciding whether the commands have executed...
        }

        Logger.LOGGER.fine("Started " + command + " on " + hosts);
        
        // The callback receives a copy. Hosts whose dispatch failed are missing from it and appear
        // only in getHostsToExceptions().
        fCallback.commandsStarted(getHostsToFutures());

        // Identity check against the singleton: completion polling is skipped only for the no-op
        // callback.
        if (NoOpCallback.INSTANCE != fCallback) {
        	// Schedule the check for completed hostnames:
            final ScheduledThreadPoolExecutor completedCheckExecutor =
                new ScheduledThreadPoolExecutor(1,
                        NamedThreadFactory.createDaemonThreadFactory(
                                getClass().getSimpleName() + " completedCheckExecutor"));
            
        	// The first check runs at once. It then reschedules itself every
        	// COMPLETION_CHECK_DELAY ms until every host has been reported.
        	completedCheckExecutor.execute(
                new CommandCompletedCheck(this, callback, completedCheckExecutor));
        	
        	Logger.LOGGER.finest("Scheduled CommandCompletedCheck for " + command + " on " + hosts);
        }
    }

    /**
     * One starter runs per host. Only a DispatchException is caught and recorded in place of a
     * future.
     */
    private class RemoteExecutionStarter implements Runnable {
        private final Command fCommand;
        private final String fHost;
        private final ParameterMap fParameterMap;
        private final Protocol fProtocol;

        RemoteExecutionStarter(
                final Command command,
                final String host,
                final ParameterMap parameterMap,
                final Protocol protocol) {
            fCommand = command;
            fHost = host;
            fParameterMap = parameterMap;
            fProtocol = protocol;
        }

        @Override
        public void run() {
            try {
                // Runs the command on the host and records the resulting future:
                final Future future = fProtocol.execute(fCommand, fHost, fParameterMap);

                monitorFuture(fHost, future);
            } catch (DispatchException e) {
                recordException(fHost, e);
            }
        }
    }

    /**
     * Records the future for the host and notifies the callback.
     */
    private void monitorFuture(final String host, final Future future) {
        // Lock to insert the future into the map of futures
        fLock.lock();
        try {
            fHostsToFutures.put(host, future);
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.finest("Started monitoring " + future + " on " + host);

        // The callback is invoked after the lock has been released.
        fCallback.commandStarted(host, future);
    }

    /**
     * Records the first exception seen for the host, then logs the exception
     * and notifies the callback.
     */
    private void recordException(final String host, final RemoteExecutionException exception) {
        // Lock to insert the exception into the map of exceptions
        fLock.lock();
        try {
            // Keep only the first exception per host:
            if (!fHostsToExceptions.containsKey(host)) {
                fHostsToExceptions.put(host, exception);
            }
        } finally {
            fLock.unlock();
        }

        // Every exception is logged and passed to the callback, even when it is not stored.
        Logger.LOGGER.log(Level.WARNING, "Observed exception on " + host, exception);

        fCallback.exceptionCaught(host, exception);
    }

    /**
     * Cancels all the futures tracked by the monitor.
     */
    public void cancel() {
        fLock.lock();
        try {
            // The lock is held for the whole loop, so no future is added during cancellation.
            for (final Future future : fHostsToFutures.values()) {
                future.cancel();
            }
        } finally {
            fLock.unlock();
        }
        
        Logger.LOGGER.fine("Canceled all futures");
    }

    @SuppressWarnings("PMD.BooleanInversion")
    public boolean areAnyRunning() {
        fLock.lock();
        try {
            boolean anyRunning = false;
            for (final Future future : fHostsToFutures.values()) {
                // Non-short-circuit OR, so isRunning is called on every future. An empty map gives
                // false.
                anyRunning |= future.isRunning();
            }
            return anyRunning;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Waits until all of the monitored futures have completed.
     * 
     * @throws InterruptedException if the calling thread is interrupted while
     * waiting for the futures to end
     */
    public void awaitEndOfAll() throws InterruptedException {
        // Build up a new collection to avoid ConcurrentModificationExceptions
        final Map<String, Future> hostsToFuturesCopy = getHostsToFutures();

        Logger.LOGGER.finest("Started waiting for the end of all monitored commands");
            
        // Wait for each future to end:
        for (final String host : hostsToFuturesCopy.keySet()) {
            // Waits on one future at a time, so the total wait is set by the slowest host. Futures
            // added after the copy was taken are not waited for.
            final Future future = hostsToFuturesCopy.get(host);
            try {
                future.awaitEnd();
            } catch (FulfillmentException e) {
                // Fulfillment failures share the map with dispatch failures, and the first one per
                // host is kept.
                recordException(host, e);
            }
        }
        
        Logger.LOGGER.finest("Finished waiting for the end of all monitored commands");
    }

    /**
     * Returns a copy of the map from host to future for all
     * monitored futures.
     * @return a copy of the map from host to future for all
     * monitored futures.
     */
    public Map<String, Future> getHostsToFutures() {
        fLock.lock();
        try {
            // Shallow copy: later changes to the map do not affect the caller, but the Future
            // objects are shared.
            return new HashMap<String, Future>(fHostsToFutures);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns a copy of the map from host to exception for all
     * monitored futures.
     * @return a copy of the map from host to exception for all
     * monitored futures.
     */
    public Map<String, RemoteExecutionException> getHostsToExceptions() {
        fLock.lock();
        try {
            return new HashMap<String, RemoteExecutionException>(fHostsToExceptions);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * A callback that logs events that occur during use of the monitor.
     */
    public static interface FutureMonitorCallback {
        /**
         * Invoked to notify this callback that a command has been started on a
         * remote host, which may be waited for.
         * 
         * @param hostname the name of the host on which the command has started
         * @param future the {@link Future} added to {@link FutureMonitor#getHostsToFutures()}
         */
        public void commandStarted(final String hostname, final Future future);

        /**
         * Invoked to notify this callback that all of the monitored commands 
         * have started.
         * 
         * @param hostsToFutures the map of hostnames to
         * {@link Future}s to be monitored
         */
        public void commandsStarted(final Map<String, Future> hostsToFutures);

        /**
         * Invoked to notify this callback that an exception has been observed
         * on some host while starting commands or waiting for them to complete.
         * 
         * @param host the host on which the exception occurred
         * @param exception the {@link RemoteExecutionException} that was
         *                  encountered
         */
        public void exceptionCaught(final String host, final RemoteExecutionException exception);

        /**
         * Invoked to notify this callback that a command has completed on a
         * remote host.
         * 
         * @param hostname the name of the host on which the command has
         * completed
         * @param future the {@link Future} upon which the command completed
         */
        public void commandEnded(final String hostname, final Future future);

        /**
         * Invoked to notify this callback that all of the monitored commands
         * have completed.
         * 
         * @param hostsToFutures the map of hostnames to
         * {@link Future}s that were monitored
         * @param hostsToExceptions the map of hostnames to any
         * {@link RemoteExecutionException}s that were recorded
         */
        public void commandsEnded(final Map<String, Future> hostsToFutures,
                                  final Map<String, RemoteExecutionException> hostsToExceptions);
    }

    /**
     * A convenience singleton implementation of {@link FutureMonitorCallback} that performs no operations.
     */
    private static final class NoOpCallback implements FutureMonitorCallback {
        /**
         * Singleton compared by identity in the constructor.
         */
        static final NoOpCallback INSTANCE = new NoOpCallback();

        private NoOpCallback() { }

        @Override
        public void commandStarted(final String hostname, final Future future) { }

        @Override
        public void commandsStarted(final Map<String, Future> hostsToFutures) { }

        @Override
        public void exceptionCaught(final String host, final RemoteExecutionException exception) { }

        @Override
        public void commandEnded(final String hostname, final Future future) { }

        @Override
        public void commandsEnded(
            final Map<String, Future> hostsToFutures,
            final Map<String, RemoteExecutionException> hostsToExceptions) {
            // Do nothing
        }
    }

    /**
     * Runs on a single-threaded executor, so fHostnamesCompleted is touched by one thread at a
     * time and needs no lock.
     */
    private static final class CommandCompletedCheck implements Runnable {
        private final ScheduledThreadPoolExecutor fExecutor;
        private final FutureMonitor fFutureMonitor;
        private final FutureMonitorCallback fCallback;
        private final Set<String> fHostnamesCompleted = new HashSet<>();

        CommandCompletedCheck(final FutureMonitor futureMonitor,
                              final FutureMonitorCallback callback,
                              final ScheduledThreadPoolExecutor executor) {
            fFutureMonitor = futureMonitor;
            fCallback = callback;
            fExecutor = executor;
        }

        @Override
        public void run() {
            final Map<String, Future> hostsToFuturesCopy =
                fFutureMonitor.getHostsToFutures();

            // Build set of hosts that have completed and might not have been reported yet
            for (final String host : hostsToFuturesCopy.keySet()) {
                // commandEnded is reported at most once per host.
                if (!fHostnamesCompleted.contains(host)) {
                    final Future future = hostsToFuturesCopy.get(host);
                    if (!future.isRunning()) {
                        fHostnamesCompleted.add(host);
                        fCallback.commandEnded(host, future);
                    }
                }
            }

            // Hosts whose dispatch failed have no future and are not waited for. An empty map
            // finishes on the first run.
            if (fHostnamesCompleted.containsAll(hostsToFuturesCopy.keySet())) {
                // Shutdown stops further scheduling; this run still completes and delivers
                // commandsEnded.
                fExecutor.shutdown();

                // All commands have completed
                Logger.LOGGER.fine("Finished polling for the end of all monitored commands");

                // Allow client to react when all commands have completed
                fCallback.commandsEnded(fFutureMonitor.getHostsToFutures(),
                    fFutureMonitor.getHostsToExceptions());

            } else {
                // There are some commands still running, so reschedule
                fExecutor.schedule(CommandCompletedCheck.this, COMPLETION_CHECK_DELAY, TimeUnit.MILLISECONDS);
            }
        }
    }
}
