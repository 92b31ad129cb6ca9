package com.mathworks.toolbox.distcomp.pmode.matlabpool.sessions;

import com.mathworks.toolbox.distcomp.pmode.CannotAcquireLabsException;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.NonFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.ParforController;
import com.mathworks.toolbox.distcomp.pmode.ParforControllerImpl;
import com.mathworks.toolbox.distcomp.pmode.SessionDestroyedException;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ConnectionManager;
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

/**
 * Manages a MATLAB pool as a session of worker labs. Calling {@link #initiate} on this MATLAB
 * client accepts the connections of the worker labs and forms an active session. A session
 * is the basic unit through which collective operations may be performed on a set of workers. This
 * class handles the collection of those workers into a session.
 */
public final class ClientSessionBuilder {

    /**
     * Only the static initiate methods are used; no instances are made.
     */
    private ClientSessionBuilder() {}

    /**
     * Create a new session of a freshly constructed pool.
     */
    public static Future<SessionService> initiate(final ConnectionManager.Acceptor poolAcceptor,
        final boolean enableSpmd, final SessionInfo startupInfo) {
        // For a fresh pool the counter starts at zero and every worker connects straight to the
        // client.
        return initiate(poolAcceptor, enableSpmd, startupInfo, new AtomicInteger(0),
            ConnectionTopology.ALL_WORKERS_CONNECT_TO_CLIENT);
    }

    /**
     * Create a new session of a pool - either freshly constructed, if the counter is zero, or part of
     * an existing pool (maybe in SPMD mode) if the counter is non-zero.
     */
    public static Future<SessionService> initiate(final ConnectionManager.Acceptor poolAcceptor,
        final boolean enableSpmd, final SessionInfo startupInfo, final AtomicInteger counter,
        final ConnectionTopology topology) {

        // A new single-thread executor is made per call. Its threads are daemons, so a task still
        // waiting to accept does not keep the JVM alive.
        final ExecutorService initiateExecutorService =
            Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
                "ClientSessionBuilder.initiate-", Log.LOGGER));
        final Future<SessionService> sessionService =
            initiateExecutorService.submit(new ClientSessionTask(poolAcceptor, enableSpmd,
                startupInfo, counter, topology));
        // The task already submitted still runs. Shutdown only stops new tasks, so the thread ends
        // when the task finishes.
        initiateExecutorService.shutdown();
        // Failures inside the task reach the caller through Future.get as an ExecutionException.
        return sessionService;
    }

    /**
     * Runs once on the executor thread. Within this class, fConnections is only touched from that
     * thread.
     */
    private static final class ClientSessionTask implements Callable<SessionService> {

        private final ConnectionManager.Acceptor fAcceptor;
        private final boolean fEnableSpmd;
        private final SessionInfo fStartupInfo;
        // Keeps track of the number of workers that we have connected to. This variable is accessed in
        // the main overall method, and once again from within this inner class.
        private final AtomicInteger fCounter;
        private final List<Connection> fConnections;
        private final ConnectionTopology fStrategy;

        /**
         * 
         * @param acceptor
         * @param counter variable used to keep track of the number of workers that we have connected
         * to. This is passed to us from a class in which this counter is used to keep track of the
         * overall number of labs connected to this worker.
         */
        private ClientSessionTask(final ConnectionManager.Acceptor acceptor, final boolean enableSpmd,
            final SessionInfo startupInfo, final AtomicInteger counter,
            final ConnectionTopology strategy) {
            this.fAcceptor = acceptor;
            this.fEnableSpmd = enableSpmd;
            this.fStartupInfo = startupInfo;
            this.fCounter = counter;
            fConnections = new LinkedList<Connection>();
            this.fStrategy = strategy;
        }

        /**
         * Polls every 10 ms while activelyAccept returns null. It leaves only with a connection,
         * an exception, or an interrupt thrown out of sleep. The result is the lab count reported
         * by the accepted peer.
         */
        private int getConnection() throws InterruptedException, IOException {
            Log.LOGGER.info("In ClientSessionTask.getConnection()");
            while (true) {
                final Connection conn = fAcceptor.activelyAccept();
                if (conn != null) {
                    Log.LOGGER.info("In ClientSessionTask.getConnection() - got Connection.");
                    return handleConnection(conn);
                }
                Log.LOGGER.fine("In ClientSessionTask.getConnection() - no Connection.");
                Thread.sleep(10);
            }
        }

        private int handleConnection(final Connection conn) throws IOException {
            final Instance remoteInst = conn.getRemoteInstance();
            // Only pool peers are kept. Any other peer is closed here, and the RuntimeException
            // thrown is caught in call, which then closes the connections already accepted.
            if (remoteInst instanceof MatlabPoolPeerInstance) {
                final MatlabPoolPeerInstance mpi = (MatlabPoolPeerInstance)remoteInst;
                Log.LOGGER.info("In ClientSessionTask.handleConnection() - got matlabPoolPeerInstance: "
                    + mpi);
                // this should be the same value for all connections, and equal to the number of open
                // connections accepted by the client - this is our assumption in the
                // assertion below
                final int numberOfLabs = mpi.getNumberOfLabs();
                // The connection is recorded before the shared counter moves. The counter can
                // start non-zero when this session is part of an existing pool.
                fConnections.add(conn);
                final int connected = fCounter.incrementAndGet();
                Log.LOGGER.info("In ClientSessionTask.handleConnection() - now connected to: "
                    + connected);
                return numberOfLabs;
            } else {
                // We have a connection from another class of instance, so close it
                conn.close();
                throw new BadInstanceClassException();
            }
        }

        /**
         * Waits for the first connection. If the workers are proxied by the first lab, this
         * returns immediately; otherwise it blocks until one connection has been accepted from
         * each worker in the pool.
         */
        private void getConnections() throws InterruptedException, BadInstanceClassException,
            IOException {
            // The first peer's lab count sets how many connections to expect. For example, with 4
            // labs this call takes one connection and the loop below takes three more.
            final int expectedConnections = getConnection();

            // With proxied workers only lab one connects, so one connection is the whole set.
            if (fStrategy == ConnectionTopology.WORKERS_PROXIED_BY_LAB_ONE) {
                Log.LOGGER.info("In ClientSessionTask.getConnections() - proxied workers, returning now.");
                return;
            }

            // The loop starts at 2 because the first connection is already taken. A lab count of 1
            // or less skips it.
            Log.LOGGER.info("In ClientSessionTask.getConnections() - expecting "
                + expectedConnections + " connections.");
            // Now repeat n times
            for (int i = 2; i <= expectedConnections; ++i) {
                // OK, we must now block until we are given another connection - then repeat
                final int thisConnection = getConnection();
                // Invariants
                assert thisConnection == expectedConnections;
            }
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.Callable#call()
         */
        @Override
        public SessionService call() throws InterruptedException, IOException,
            SessionStartupFailedException {
            SessionService toReturn;
            try {
                Log.LOGGER.warning("In ClientSessionTask.call()");
                getConnections();
            } catch (RuntimeException | InterruptedException | IOException e) {
                // Close everything if we have any failures
                Log.LOGGER.log(Level.WARNING,
                    "ClientSessionTask.call() caught exception, about to closeConnections.", e);
                // Closes only the connections recorded so far. A rejected peer was already closed
                // in handleConnection.
                closeConnections();
                // Rethrows the original exception type unchanged.
                throw e; // re-throw the exception for somebody else to catch
            }

            // If we got here, we were successful!
            // OK, now we have enough connections, we need to build ourselves a session
            // Make a SessionServicesFactory instance for the SessionFactory later on
            toReturn =
                SessionFactory.createClientSession(new ClientSessionServicesFactory(fConnections,
                    fEnableSpmd, fStrategy), fConnections, fAcceptor.getLocalInstance(),
                    fEnableSpmd, fStartupInfo);

            return toReturn;
        }

        private void closeConnections() {
            // Each close is guarded on its own, so one failure does not stop the rest from
            // closing.
            for (final Connection conn : fConnections) {
                try {
                    Log.LOGGER.warning("ClientSessionTask closing a single connection: " + conn);
                    conn.close();
                } catch (final IOException e) {
                    Log.LOGGER.log(Level.SEVERE,
                        "ClientSessionTask caught exception closing a connection.", e);
                }
            }

        }

    }

    /**
     * Creates the auxillary services for a MATLAB pool client session.
     */
    private static final class ClientSessionServicesFactory implements SessionServicesFactory {

        private final List<Instance> fInitialDirectInstances;
        private final boolean fEnableSpmd;
        private final ConnectionTopology fConnectionTopology;

        private ClientSessionServicesFactory(final List<Connection> initialConnections,
            final boolean spmdEnabled, final ConnectionTopology strategy) {

            // Takes a snapshot of the remote instances of the accepted connections.
            fInitialDirectInstances = new ArrayList<Instance>();
            // Populate the initial instances
            for (final Connection c : initialConnections) {
                fInitialDirectInstances.add(c.getRemoteInstance());
            }
            fEnableSpmd = spmdEnabled;
            fConnectionTopology = strategy;
        }

        @Override
        public SessionErrorHandler buildErrorHandler(final SessionRoleMapping roleMapping) {

            // Always true for client sessions built here.
            final boolean checkWorkersRespond = true;

            // SPMD sessions always get the fatal handler, whatever the topology.
            if (fEnableSpmd) {
                return new FatalErrorHandler(checkWorkersRespond, roleMapping);
            }
            if (fConnectionTopology == ConnectionTopology.ALL_WORKERS_CONNECT_TO_CLIENT) {
                // Use the initial instances only for error checking (knowing that the client has
                // left them out)
                return new NonFatalErrorHandler(checkWorkersRespond, roleMapping,
                    fInitialDirectInstances, Collections.<Instance> emptyList());
            } else {
                // Use the initial instances for error checking AND routing
                return new NonFatalErrorHandler(checkWorkersRespond, roleMapping,
                    fInitialDirectInstances, fInitialDirectInstances);
            }
        }

        @Override
        public KeepAlive buildKeepAlive(final OutputGroup og, final long leasePeriod,
            final TimeUnit timeLeasePeriodUnits) {
            // Keep-alive covers only the directly connected instances. With proxied workers that
            // is lab one alone.
            return new KeepAlive(og, fInitialDirectInstances, leasePeriod, timeLeasePeriodUnits);
        }

        @Override
        public ParforController.Factory getParforControllerFactory() {
            // The broadcast policy follows the topology: direct connections use
            // FOLD_WITH_FIRST_INTERVAL, and proxied workers use SEND_TO_ALL.
            if (fConnectionTopology == ConnectionTopology.ALL_WORKERS_CONNECT_TO_CLIENT) {
                return new SimpleParforFactory(ParforControllerImpl.BroadcastPolicy.FOLD_WITH_FIRST_INTERVAL);
            } else {
                return new SimpleParforFactory(ParforControllerImpl.BroadcastPolicy.SEND_TO_ALL);
            }
        }
    }

    /**
     * Every controller built by this factory gets the same fixed broadcast policy.
     */
    private static class SimpleParforFactory implements ParforController.Factory {

        private final ParforControllerImpl.BroadcastPolicy fParforBroadcastPolicy;

        private SimpleParforFactory(final ParforControllerImpl.BroadcastPolicy broadcastPolicy) {
            this.fParforBroadcastPolicy = broadcastPolicy;
        }

        @Override
        public ParforController build(final SessionService session)
            throws SessionDestroyedException, CannotAcquireLabsException {
            return ParforControllerImpl.create(session, fParforBroadcastPolicy);
        }
    }

    /**
     * Thrown when a different instance (not a MatlabPoolPeerInstance) tries to connect to the Client.
     */
    private static final class BadInstanceClassException extends RuntimeException {

    }

}
