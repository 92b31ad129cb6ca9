/*
 * Builds the client side of a pool session on a background daemon thread. The task waits on an
 * acceptor for incoming worker connections and keeps each one, then hands the collected
 * connections to SessionFactory to create the client SessionService. The first connection reports
 * how many labs the pool has. Under ALL_WORKERS_CONNECT_TO_CLIENT the task keeps accepting until
 * it holds that many connections, while under WORKERS_PROXIED_BY_LAB_ONE the single connection
 * from lab one is enough. A shared counter is bumped once per accepted connection. The topology
 * and spmd flag pick the error handler, keep-alive targets and parfor broadcast policy for the new
 * session.
 */
package com.mathworks.toolbox.distcomp.pmode.matlabpool.sessions;

import com.mathworks.toolbox.distcomp.pmode.CannotAcquireLabsException;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.NonFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.SessionDestroyedException;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforController;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforControllerImpl;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforControllerImpl.BroadcastPolicy;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ConnectionManager.Acceptor;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public final class ClientSessionBuilder {
    private ClientSessionBuilder() {}

    /**
     * Thrown by handleConnection when an accepted peer's remote instance is not a
     * MatlabPoolPeerInstance; because it is a RuntimeException it is caught in call(), which
     * closes every connection gathered so far before rethrowing.
     */
    private static final class BadInstanceClassException extends RuntimeException {
        private static final long serialVersionUID = 672299363014316574L;
    }

    /**
     * Convenience overload: starts the counter at zero and uses ALL_WORKERS_CONNECT_TO_CLIENT, so
     * the builder waits for one direct connection per lab.
     */
    public static Future<SessionService> initiate(final Acceptor acceptor,
                                                  final boolean spmdEnabled,
                                                  final SessionInfo startupInfo) {

        return initiate(acceptor,
                        spmdEnabled,
                        startupInfo,
                        new AtomicInteger(0),
                        ConnectionTopology.ALL_WORKERS_CONNECT_TO_CLIENT);
    }

    /**
     * Returns at once with a Future that completes when the expected workers have connected and
     * the session is built, or fails with the task's exception. The counter is shared with the
     * caller and incremented on the builder thread, so reading it gives the number of connections
     * accepted so far.
     */
    public static Future<SessionService> initiate(final Acceptor acceptor,
                                                  final boolean spmdEnabled,
                                                  final SessionInfo startupInfo,
                                                  final AtomicInteger counter,
                                                  final ConnectionTopology strategy) {

        // A fresh daemon thread per call, so a builder still waiting for workers does not keep the
        // JVM alive.
        final ExecutorService builderService =
            Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory("ClientSessionBuilder.initiate-",
                                                                                           Log.LOGGER));
        final Callable<SessionService> builderTask =
            new ClientSessionTask(acceptor, spmdEnabled, startupInfo, counter, strategy);
        final Future<SessionService> future = builderService.submit(builderTask);
        // The task already submitted still runs to completion; shutdown only refuses further
        // submissions.
        builderService.shutdown(); // allow the single thread to exit
        return future;
    }

    /**
     * Callable that, upon {@link #call()}, waits for the given {@link Acceptor} to accept
     * the workers' connections, then builds a {@link SessionService} and returns it.
     */
    private final static class ClientSessionTask implements Callable<SessionService> {

        private final Acceptor fAcceptor;
        private final boolean fEnableSpmd;
        private final SessionInfo fStartupInfo;
        private final AtomicInteger fCounter;
        /**
         * Connections accepted so far, in arrival order; written only on the builder thread,
         * passed to the session on success and closed on failure.
         */
        private final List<Connection> fConnections;
        private final ConnectionTopology fStrategy;

        private ClientSessionTask(final Acceptor acceptor,
                                  final boolean enableSpmd,
                                  final SessionInfo startupInfo,
                                  final AtomicInteger counter,
                                  final ConnectionTopology strategy) {

            fAcceptor = acceptor;
            fEnableSpmd = enableSpmd;
            fStartupInfo = startupInfo;
            fCounter = counter;
            fConnections = new LinkedList<Connection>();
            fStrategy = strategy;
        }

        /**
         * Polls the acceptor until it yields a connection, sleeping 10 ms after each empty poll,
         * and returns the lab count that peer reports. There is no deadline here: the loop ends
         * only on a connection, an interrupt during the sleep, or an exception from the acceptor
         * or from handleConnection.
         */
        private int getConnection() throws InterruptedException, IOException {
            Log.LOGGER.info("In ClientSessionTask.getConnection()");
            while(true) {
                final Connection connection =
                    fAcceptor.activelyAccept();
                // Need to pass along the numberOfLabs from the matlabPoolPeerInstance
                if(connection != null) {
                    Log.LOGGER.info("In ClientSessionTask.getConnection() - got Connection.");
                    return handleConnection(connection);
                } else {
                    Log.LOGGER.finer("In ClientSessionTask.getConnection() - no Connection.");
                    Thread.sleep(10);
                }
            }
        }

        /**
         * Accepts only peers whose remote instance is a MatlabPoolPeerInstance; such a connection
         * is stored and counted, and its reported number of labs is returned. Any other peer's
         * connection is closed right away and BadInstanceClassException aborts the whole build.
         */
        private int handleConnection (final Connection connection) throws IOException {
            final Instance remoteInstance = connection.getRemoteInstance();
            if (remoteInstance instanceof MatlabPoolPeerInstance) {
                final MatlabPoolPeerInstance matlabPoolPeerInstance =
                    (MatlabPoolPeerInstance)remoteInstance;
                Log.LOGGER.info("In ClientSessionTask.handleConnection() - got matlabPoolPeerInstance: " + matlabPoolPeerInstance);
                final int numberOfLabs = matlabPoolPeerInstance.getNumberOfLabs();
                fConnections.add(connection);

                // incrementAndGet publishes the new count to whichever thread holds the same
                // AtomicInteger.
                final int currentConnections = fCounter.incrementAndGet();
                Log.LOGGER.info("In ClientSessionTask.handleConnection() - now connected to: " + currentConnections);

                return numberOfLabs;
            } else {
                connection.close();
                throw new BadInstanceClassException();
            }
        }

        /**
         * Collects every connection the chosen topology needs. Example: with
         * ALL_WORKERS_CONNECT_TO_CLIENT and a first peer reporting 4 labs, the loop runs for i =
         * 2, 3, 4, accepting three more, so fConnections ends with 4 entries.
         */
        private void getConnections() throws InterruptedException, BadInstanceClassException, IOException {
            // We first get a connection assuming that it could be from the "top-level".  It could be from lab 1 if WORKERS_PROXIED_BY_LAB_ONE was used.
            final int numberOfLabs = getConnection();

            if (fStrategy == ConnectionTopology.WORKERS_PROXIED_BY_LAB_ONE) {
                // If we know that this is proxied by lab one, we don't get any more directly.
                Log.LOGGER.info("In ClientSessionTask.getConnections() - proxied workers, returning now.");
                return;
            }

            // In the case of ALL_WORKERS_CONNECT_TO_CLIENT, we expect to get numberOfLabs-1 more.
            Log.LOGGER.info("In ClientSessionTask.getConnections() - expecting " + numberOfLabs + " connections.");

            // Starting at 2 accounts for the connection already taken above; a pool reporting 1
            // lab skips the loop entirely.
            for (int i = 2 ; i <= numberOfLabs ; i++) {
                final int locallyObservedNumberOfLabs = getConnection();
                // Each later peer is expected to report the same lab count as the first; this is
                // checked only when assertions are enabled.
                assert locallyObservedNumberOfLabs == numberOfLabs;
            }
        }

        @Override
        public SessionService call() throws InterruptedException, IOException,
                                            SessionStartupFailedException {

            // Only the connection phase is guarded: on a runtime failure, interrupt or I/O error,
            // the connections gathered so far are closed before the exception is rethrown, which
            // makes the Future fail.
            try {
                Log.LOGGER.warning("In ClientSessionTask.call()");
                getConnections();

            } catch(RuntimeException | InterruptedException | IOException e) {
                Log.LOGGER.log(Level.WARNING, "ClientSessionTask.call() caught exception, about to closeConnections.", e);
                // If any exception happens while waiting for a connection then
                // try to close the connections that were established.
                closeConnections();
                throw e;
            }

            // SessionFactory takes one acceptor per connection, in the same order; every
            // connection here came through the same acceptor, so the list holds fAcceptor once for
            // each entry.
            final List<Acceptor> acceptors = new ArrayList<Acceptor>(fConnections.size());
            for (Connection connection : fConnections) {
                acceptors.add(fAcceptor);
            }
            // The services factory records the remote instance of each accepted connection now,
            // and the spmd flag and topology decide which error handler, keep-alive and parfor
            // policy it supplies.
            return SessionFactory.createClientSession(new ClientSessionServicesFactory(fConnections, fEnableSpmd, fStrategy),
                                                      fConnections,
                                                      acceptors,
                                                      fAcceptor.getLocalInstance(),
                                                      fEnableSpmd,
                                                      fStartupInfo);
        }

        /**
         * Closes each stored connection in turn; a failure on one is logged at SEVERE and the loop
         * moves on, so one bad connection does not stop the others from being closed.
         */
        private void closeConnections() {
            for (Connection connection : fConnections) {
                try {
                    Log.LOGGER.warning("ClientSessionTask closing a single connection: " + connection);

                    connection.close();
                } catch(IOException ex) {
                    // Can't really do anything to recover if this fails but
                    // we should still log it.
                    Log.LOGGER.log(Level.SEVERE, "ClientSessionTask caught exception closing a connection.", ex);
                }
            }
        }

    }

    /**
     * Supplies per-session services for the client. fInitialDirectInstances holds the remote
     * instance of every accepted connection: each worker under ALL_WORKERS_CONNECT_TO_CLIENT, and
     * just lab one under WORKERS_PROXIED_BY_LAB_ONE.
     */
    private static final class ClientSessionServicesFactory implements SessionServicesFactory {

        private final List<Instance> fInitialDirectInstances = new ArrayList<Instance>();
        private final boolean fEnableSpmd;
        private final ConnectionTopology fConnectionTopology;

        private ClientSessionServicesFactory(final List<Connection> connections,
                                             final boolean enableSpmd,
                                             final ConnectionTopology connectionTopology) {
            for (Connection connection : connections) {
                fInitialDirectInstances.add(connection.getRemoteInstance());
            }

            fEnableSpmd = enableSpmd;
            fConnectionTopology = connectionTopology;
        }

        @Override
        public SessionErrorHandler buildErrorHandler(final SessionRoleMapping roleMapping) {
            // With spmd enabled, lost connections go to a FatalErrorHandler. Otherwise a
            // NonFatalErrorHandler is used: with all workers connected directly, no instance is
            // listed as an expected collective, while with proxying the same direct instances,
            // here just lab one, fill both lists.
            if (fEnableSpmd) {
                return new FatalErrorHandler(true, roleMapping);
            } else {
                if (fConnectionTopology == ConnectionTopology.ALL_WORKERS_CONNECT_TO_CLIENT) {
                    final List<Instance> expectedCollectives = Collections.<Instance>emptyList();
                    return new NonFatalErrorHandler(true, roleMapping, fInitialDirectInstances, expectedCollectives);
                } else {
                    return new NonFatalErrorHandler(true, roleMapping, fInitialDirectInstances, fInitialDirectInstances);
                }
            }
        }

        @Override
        public KeepAlive buildKeepAlive(final OutputGroup outputGroup, final long period, final TimeUnit units) {
            // Keep-alive targets only the directly connected instances, never workers reached
            // through lab one.
            return new KeepAlive(outputGroup, fInitialDirectInstances, period, units);
        }

        @Override
        public ParforController.Factory getParforControllerFactory() {
            // Direct connections use FOLD_WITH_FIRST_INTERVAL for parfor broadcast data; any other
            // topology uses SEND_TO_ALL.
            if (fConnectionTopology == ConnectionTopology.ALL_WORKERS_CONNECT_TO_CLIENT) {
                return new SimpleParforFactory(BroadcastPolicy.FOLD_WITH_FIRST_INTERVAL);
            } else {
                return new SimpleParforFactory(BroadcastPolicy.SEND_TO_ALL);
            }
        }
    }

    /**
     * Parfor controller factory that fixes the broadcast policy at construction and applies it to
     * every controller it builds for a session.
     */
    private static class SimpleParforFactory implements ParforController.Factory {
        private final BroadcastPolicy fParforBroadcastPolicy;

        private SimpleParforFactory(final BroadcastPolicy parforBroadcastPolicy) {
            fParforBroadcastPolicy = parforBroadcastPolicy;
        }

        @Override
        public ParforController build(final SessionService sessionService) throws SessionDestroyedException, CannotAcquireLabsException {
            return ParforControllerImpl.create(sessionService, fParforBroadcastPolicy);
        }
    }

}
