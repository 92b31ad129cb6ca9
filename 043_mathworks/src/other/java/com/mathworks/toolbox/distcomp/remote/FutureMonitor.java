package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.DaemonThreadFactory;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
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
 * <code>FutureMonitor</code> starts possibly long-running commands
 * on a set of hosts and monitors the {@link Future}s.
 * <p>
 * A <code>FutureMonitor</code> starts the commands during its constructor so
 * clients may start requesting information and waiting for futures immediately after the
 * construction. The construction will not return until all of the requested commands have
 * been started.
 */
public final class FutureMonitor {
    // Guards the host maps, which are filled in concurrently by the starter threads
    // and read by clients and the completion check.
    private final Lock fLock = new ReentrantLock();

    /**
     * Holds only hosts whose start returned a future. The same host can also gain an entry in the
     * exception map later, from awaitEndOfAll.
     */
    private final Map<String, Future> fHostsToFutures =
        new HashMap<String, Future>();

    /**
     * The first exception recorded for a host is kept. Later ones are still logged and passed to
     * the callback, but are not stored.
     */
    private final Map<String, RemoteExecutionException> fHostsToExceptions =
        new HashMap<String, RemoteExecutionException>();

    /**
     * Called from starter threads, from the constructor thread, from the checker thread and from
     * awaitEndOfAll callers, so implementations must tolerate concurrent calls.
     */
    private final FutureMonitorCallback fCallback;

    /**
     * The amount of milliseconds that we delay before we check all of the futures to see
     * if they have terminated.
     */
    private static final int COMPLETION_CHECK_DELAY = 100;

    /**
     * The maximum number of threads we have running to start all of the commands.
     */
    private static final int MAX_STARTER_POOL_SIZE = 8;

    /**
     * Create a <code>FutureMonitor</code> with the NoOpCallback.
     *
     * @param command
     *            the command to start on the hosts
     * @param hosts
     *            the hostnames to start the command on
     * @param parameterMap
     *            the parameters used to start the command
     * @param protocol
     *            the {@link com.mathworks.toolbox.distcomp.remote.spi.Protocol} used
     *            to connect to the hosts
     * @throws InterruptedException
     *             if interrupted while starting the commands
     * @see #FutureMonitor(Command, Set, ParameterMap, PathUtils.PlatformType, FutureMonitorCallback)
     * @see #FutureMonitor(Command, Set, ParameterMap, Protocol, FutureMonitorCallback)
     */
    public FutureMonitor(Command command,
                         Set<String> hosts,
                         ParameterMap parameterMap,
                         Protocol protocol)
        throws InterruptedException
    {
        // The no-op callback also means no completion checker thread is started.
        this(command, hosts, parameterMap, protocol, NoOpCallback.INSTANCE);
    }

    /**
     * Create a <code>FutureMonitor</code> using a specified platformType when selecting
     * the <code>Protocol</code> used.
     *
     * @param command
     *            the command to start on the hosts
     * @param hosts
     *            the hostnames to start the command on
     * @param parameterMap
     *            the parameters used to start the command
     * @param platformType
     *            the {@link PathUtils.PlatformType} used to select the protocol
     *            used to connect to the hosts
     * @param callback
     *            a callback for being notified when futures are started and
     *            subsequently when command tasks are finished
     * @throws NoCommonProtocolSetException
     *             if no common protocol set can be used to run <code>command</code>
     *             on the platform specified by <code>platformType</code>
     * @throws NoMatchingProtocolException
     *             if no supported {@link Protocol} for hosts of the specified platform
     *             can do everything specified by <code>command</code>
     * @throws InterruptedException
     *             if interrupted while starting the commands
     * @see #FutureMonitor(Command, Set, ParameterMap, Protocol, FutureMonitorCallback)
     */
    public FutureMonitor(Command command,
                         Set<String> hosts,
                         ParameterMap parameterMap,
                         PathUtils.PlatformType platformType,
                         FutureMonitorCallback callback)
        throws NoCommonProtocolSetException,
               NoMatchingProtocolException,
               InterruptedException
    {
        // Protocol selection happens before anything is started. If it throws, no host is
        // contacted.
        this(command, hosts, parameterMap,
             RemoteExecutor.selectProtocol(command.getClass(), platformType),
             callback);
    }

    /**
     * Create a <code>FutureMonitor</code> using a specified protocol.
     *
     * @param callback
     *            a callback for being notified when futures are started and
     *            subsequently when command tasks are finished
     * @throws InterruptedException
     *             if interrupted while starting the commands
     */
    public FutureMonitor(Command command,
                         Set<String> hosts,
                         ParameterMap parameterMap,
                         Protocol protocol,
                         FutureMonitorCallback callback)
        throws InterruptedException
    {
        // Pool size is the host count capped at 8. For example, 3 hosts get 3 threads, while 20
        // hosts get 8 threads and the rest queue. An empty host set gives 0, which
        // newFixedThreadPool rejects with IllegalArgumentException.
        final int numberToStart = Math.min(hosts.size(), MAX_STARTER_POOL_SIZE);
        final ExecutorService starterPool = Executors.newFixedThreadPool(numberToStart);
        // Assigned before any starter is submitted, because starter threads call fCallback through
        // monitorFuture and recordException.
        fCallback = callback;

        Logger.LOGGER.finest("Will start " + command + " on " + hosts);
        // Schedule each start task for execution.
        for (String host : hosts) {
            // Each host gets one task. A host whose start throws anything other than
            // DispatchException ends up in neither map.
            starterPool.execute(new RemoteExecutionStarter(command, host, parameterMap, protocol));
        }

        // Wait until all of the tasks are finished.
        starterPool.shutdown();
        Logger.LOGGER.finest("Submitted RemoteExecutionStarters for " + command + " on " + hosts +
                             ". Waiting for RemoteExecutionStarters to finish launching commands.");
        final int timeoutAmount = 1;
        final TimeUnit timeoutUnit = TimeUnit.MINUTES;
        int waits = 0;
        // Waits in one-minute slices until every starter has finished, with no overall limit. An
        // interrupt leaves through InterruptedException with the pool shut down but starters
        // possibly still running.
        while (!starterPool.awaitTermination(timeoutAmount, timeoutUnit)) {
        }

        Logger.LOGGER.fine("Started " + command + " on " + hosts);

        // Runs only after every per-host commandStarted or exceptionCaught call has been made. It
        // receives a copy of the map.
        fCallback.commandsStarted(getHostsToFutures());

        // Do not schedule a checker if we aren't going to do anything with the information.
        if (NoOpCallback.INSTANCE != fCallback) {
            // We should schedule a checker for the completion.
            ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory());
            // Execute runs the first check at once, and the check then reschedules itself. The
            // daemon thread does not keep the JVM alive.
            threadPool.execute(new CommandCompletedCheck(this, fCallback, threadPool));

            Logger.LOGGER.finest("Scheduled CommandCompletedCheck for " + command + " on " + hosts);
        }
    }

    /**
     * Non-static so that it can call monitorFuture and recordException on the enclosing monitor.
     */
    private class RemoteExecutionStarter implements Runnable {
        private final Command fCommand;
        private final String fHost;
        private final ParameterMap fParameterMap;
        private final Protocol fProtocol;

        RemoteExecutionStarter(Command command, String host, ParameterMap parameterMap, Protocol protocol) {
            fCommand = command;
            fHost = host;
            fParameterMap = parameterMap;
            fProtocol = protocol;
        }

        @Override
        public void run() {
            try {
                Future future = fProtocol.execute(fCommand, fHost, fParameterMap);
                // A successful start is published under the lock before the callback hears of it.
                monitorFuture(fHost, future);
            } catch (DispatchException ex) {
                recordException(fHost, ex);
            }
        }
    }

    /**
     * Indicate that we are currently monitoring a <code>future</code> for a given host.
     */
    private void monitorFuture(String hostname, Future future) {
        try {
            fLock.lock();
            fHostsToFutures.put(hostname, future);
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.finest("Started monitoring " + future + " on " + hostname);
        // The callback is invoked outside the lock. This can happen on several starter threads at
        // once, before the constructor has returned.
        fCallback.commandStarted(hostname, future);
    }

    /**
     * Indicate that we have caught an exception while trying to run the a command on the
     * specified hostname.
     */
    private void recordException(String hostname, RemoteExecutionException ex) {
        try {
            fLock.lock();
            // Check to see whether we already have an exception for the host.
            if(!fHostsToExceptions.containsKey(hostname)) {
                fHostsToExceptions.put(hostname, ex);
            }
        } finally {
            fLock.unlock();
        }

        // Logged and reported even when an earlier exception for the host is the one kept.
        Logger.LOGGER.log(Level.WARNING, "Observed exception on " + hostname, ex);

        fCallback.exceptionCaught(hostname, ex);
    }

    /**
     * Cancel all of the monitored futures.
     */
    public void cancel() {
        try {
            fLock.lock();
            for (Future future : fHostsToFutures.values()) {
                // Covers only hosts that started. Hosts that failed to start have no future to
                // cancel.
                future.cancel();
            }
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.fine("Canceled all futures");
    }

    /**
     * Returns true if any future is still running.
     */
    public boolean areAnyRunning() {
        try {
            fLock.lock();
            boolean running = false;
            for (Future future : fHostsToFutures.values()) {
                // Every future is polled; none is skipped. With no futures, the result is false.
                running |= future.isRunning();
            }

            return running;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Blocks until all of the futures have terminated.
     *
     * @throws InterruptedException
     *             if interrupted while waiting for commands to end
     */
    public void awaitEndOfAll() throws InterruptedException {
        Future future;
        String host;

        // Take a snapshot of the futures that we are currently monitoring.
        // We don't care about futures that should be added later.
        Map<String, Future> futures = getHostsToFutures();

        Logger.LOGGER.finest("Started waiting for the end of all monitored commands");
        // Waits one host at a time, in map order. A failure on one host is recorded and the loop
        // moves on to the next.
        for (Map.Entry<String, Future> entry : futures.entrySet()) {
            host = entry.getKey();
            future = entry.getValue();

            try {
                future.awaitEnd();
            } catch (FulfillmentException ex) {
                recordException(host, ex);
            }
        }
        Logger.LOGGER.finest("Finished waiting for the end of all monitored commands");
    }

    /**
     * Returns a mapping of hostnames and <code>Future</code>s for those
     * hosts. The mapping includes only <code>Future</code>s for hosts on
     * which the command was started successfully.
     *
     * @return the mapping of hostnames to <code>Future</code>s
     */
    public Map<String, Future> getHostsToFutures() {
        try {
            fLock.lock();
            // Returns a copy, so callers can iterate without holding the lock and without seeing
            // later additions.
            return new HashMap<String, Future>(fHostsToFutures);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns a mapping of hostnames and <code>RemoteExecutionException</code>s for
     * hosts on which we observed exceptions.
     *
     * @return the mapping of hostnames to <code>RemoteExecutionException</code>s
     *
     */
    public Map<String, RemoteExecutionException> getHostsToExceptions() {
        try {
            fLock.lock();
            return new HashMap<String, RemoteExecutionException>(fHostsToExceptions);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Simple callback for informing other actors in the system that we have started
     * individual remote commands, that all of the remote commands have been started and
     * that all of the individual remote commands have finished.
     *
     * @see FutureMonitor#FutureMonitor(Command, Set, ParameterMap, Protocol, FutureMonitorCallback)
     */
    public interface FutureMonitorCallback {
        /**
         * Called on a starter thread for each host that started, possibly concurrently.
         */
        public void commandStarted(String hostname, Future future);
        /**
         * Called once on the constructor thread after all starts have finished.
         */
        public void commandsStarted(Map<String, Future> hostsToFutures);
        public void exceptionCaught(String hostname, RemoteExecutionException ex);
        /**
         * Called on the checker thread, at most once per host.
         */
        public void commandEnded(String hostname, Future future);
        /**
         * Called once on the checker thread when every started host has ended. It receives fresh
         * copies of both maps.
         */
        public void commandsEnded(Map<String, Future> hostsToFutures,
                                  Map<String, RemoteExecutionException> hostsToExceptions);
    }

    /**
     * The empty implementation of <code>FutureMonitorCallback</code>.
     *
     * @see FutureMonitorCallback
     */
    private static final class NoOpCallback implements FutureMonitorCallback {
        /**
         * The constructor compares against this instance by identity to decide whether to start
         * the checker.
         */
        static final NoOpCallback INSTANCE = new NoOpCallback();

        @Override
        public void commandStarted(String hostname, Future future) { }

        @Override
        public void commandsStarted(Map<String, Future> hostsToFutures) { }

        @Override
        public void exceptionCaught(String hostname, RemoteExecutionException ex) { }

        @Override
        public void commandEnded(String hostname, Future future) { }

        @Override
        public void commandsEnded(Map<String, Future> hostsToFutures,
                                  Map<String, RemoteExecutionException> hostsToExceptions) { }
    }

    /**
     * A <code>CommandCompletedCheck</code> determines for a given
     * <code>FutureMonitor</code> whether the remotely executing commands have
     * completed.
     */
    private static final class CommandCompletedCheck implements Runnable {
        private final ScheduledThreadPoolExecutor fExecutor;
        private final FutureMonitor fFutureMonitor;
        private final FutureMonitorCallback fCallback;

        /**
         * Touched only by the checker thread, one run at a time, so it needs no lock.
         */
        private final Set<String> fHostnamesCompleted = new HashSet<String>();

        CommandCompletedCheck(FutureMonitor futureMonitor,
                              FutureMonitorCallback callback,
                              ScheduledThreadPoolExecutor executor) {
            fFutureMonitor = futureMonitor;
            fCallback = callback;

            fExecutor = executor;
        }

        @Override
        public void run() {
            // We should check each of the futures for completion.
            Map<String,Future> futures = fFutureMonitor.getHostsToFutures();

            for (String hostname : futures.keySet()) {
                // Skipping hosts already seen keeps commandEnded to one call per host.
                if(!fHostnamesCompleted.contains(hostname)) {
                    Future future = futures.get(hostname);
                    if(!future.isRunning()) {
                        fHostnamesCompleted.add(hostname);
                        fCallback.commandEnded(hostname, future);
                    }
                }
            }

            // If we have completed all of the tasks, then we can shutdown.
            if(fHostnamesCompleted.containsAll(futures.keySet())) {
                // Because the check reschedules itself instead of running periodically, shutting
                // down here ends polling. With no started hosts, this branch runs on the first
                // check.
                fExecutor.shutdown();

                Logger.LOGGER.fine("Finished polling for the end of all monitored commands");
                fCallback.commandsEnded(fFutureMonitor.getHostsToFutures(), fFutureMonitor.getHostsToExceptions());
            } else {
                // Polls every 100 ms until every host seen in the snapshot has ended.
                fExecutor.schedule(this,
                                   COMPLETION_CHECK_DELAY,
                                   TimeUnit.MILLISECONDS);
            }
        }
    }


}
