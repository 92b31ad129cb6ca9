/*
 * Builds a worker's side of a pool session on a background daemon thread, in one of three layouts:
 * a worker connecting straight to the client, a lead worker that first accepts every other worker
 * and then connects to the client, or a worker that connects only to that lead worker. Each layout
 * is a WorkerSessionBuilderTask subclass whose buildConnections fills the shared connection and
 * acceptor-or-connector lists. call() then asks the subclass for a SessionServicesFactory and
 * passes both lists to SessionFactory.createLabSession. The chosen services factory decides which
 * peers keep-alive watches and which losses end the session; no worker factory supplies a parfor
 * controller factory.
 */
package com.mathworks.toolbox.distcomp.pmode.matlabpool.sessions;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.NonFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforController;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ConnectionManager.Acceptor;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ConnectionManager.Connector;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class WorkerSessionBuilder {
    private WorkerSessionBuilder() {}

    /**
     * Runs the task on its own daemon thread and shuts the executor down right after submitting,
     * so the thread exits once the task finishes and the caller holds only the Future.
     */
    private static Future<SessionService> initiate(final WorkerSessionBuilderTask task) {

        final ExecutorService builderService =
            Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory("WorkerSessionBuilder.initiate-lab",
                                                                                           Log.LOGGER));
        final Future<SessionService> future = builderService.submit(task);
        builderService.shutdown();
        return future;
    }

    /**
     * Builds session services and reports when session is ready for use.  This method treats loss of a connection as
     * a fatal error: any failure of a local collective call will terminate the session via the error handler.
     *
     * @param connector pre-existing connector this worker uses to connect to client.
     * @param workerIndex the index of this worker in the MATLABPOOL lab indexing scheme.
     * @return Future that will be fulfilled with the session services.
     */
    public static Future<SessionService> initiatePlain(final Connector connector,
                                                       final int workerIndex) {

        return initiate(new WorkerConnectsOnlyToClientTask(connector, workerIndex));
    }

    /**
     * Builds session services and reports when session is ready for use. This method is to be used when one worker
     * has to accept connections from the other workers as well as connect to the client.
     *
     * @param connector pre-existing connector this worker uses to connect to client.
     * @param workerIndex the index of this worker in the MATLABPOOL lab indexing scheme.
     * @param labOneInstance instance of the lead worker - identifies how many other workers to accept.
     * @param acceptor already-existing Acceptor to use to accept remaining worker connections.
     * @param spmdEnabled whether SPMD interface permitted for session.
     * @return Future that will be fulfilled with the session services.
     */
    public static Future<SessionService> initiateProxyingWorker(final Connector connector,
                                                                final int workerIndex,
                                                                final MatlabPoolPeerInstance labOneInstance,
                                                                final Acceptor acceptor,
                                                                final boolean spmdEnabled) {

        return initiate(new WorkerAcceptsAndThenConnectsTask(connector, workerIndex, labOneInstance, acceptor, spmdEnabled));
    }

    /**
     * Builds session services and reports when session is ready for use.  This method treats loss of the connection
     * to the lead worker as a fatal error.
     *
     * @param connector pre-existing connector this worker uses to connect to the lead worker.
     * @param workerIndex the index of this worker in the MATLABPOOL lab indexing scheme.
     * @param labOneInstance instance of the lead worker who this worker will connect to.
     * @param labOneConnectInfo connect info used to reach the lead worker.
     * @return Future that will be fulfilled with the session services.
     */
    public static Future<SessionService> initiateProxiedWorker(final Connector connector,
                                                               final int workerIndex,
                                                               final MatlabPoolPeerInstance labOneInstance,
                                                               final ConnectInfo labOneConnectInfo) {

        return initiate(new WorkerConnectsOnlyToLabOneTask(connector, workerIndex, labOneInstance, labOneConnectInfo));
    }

    /**
     * Template for the three layouts: subclasses open connections in buildConnections, then build
     * the services factory, which can depend on instances learned while connecting. Every layout
     * keeps the two lists matched by position, so each connection sits beside the acceptor or
     * connector that produced it.
     */
    private static abstract class WorkerSessionBuilderTask implements Callable<SessionService> {

        private final Connector fConnector;
        private final int fWorkerIndex;

        private List<Connection> fConnections = new LinkedList<Connection>();
        private List<AcceptorOrConnector> fAcceptorOrConnectors = new LinkedList<AcceptorOrConnector>();

        WorkerSessionBuilderTask(final Connector connector,
                                 final int workerIndex) {

            fConnector = connector;
            fWorkerIndex = workerIndex;
        }

        /**
         * Connects through this worker's connector to the client's process instance. The connector
         * is appended to the acceptor-or-connector list before connecting, so the caller must
         * append the returned connection to the connection list to keep both lists aligned.
         */
        Connection connectToClient() throws PeerMessagingException,
                                            InterruptedException {
            
            final ProcessInstance clientInstance = ProcessInstance.getClientInstance();
            getAcceptorOrConnectors().add(fConnector);
            return fConnector.activelyConnectTo(clientInstance);
        }

        /**
         * buildConnections runs first on the builder thread; buildSessionServicesFactory runs
         * after it and may rely on fields it set.
         */
        protected abstract void buildConnections() throws InterruptedException, PeerMessagingException;
        protected abstract SessionServicesFactory buildSessionServicesFactory();

        /**
         * Final so every layout follows the same order: connections first, then the services
         * factory. Interrupts and messaging failures are logged at SEVERE and rethrown, so the
         * Future fails with them.
         */
        @Override
        public final SessionService call() throws PeerMessagingException, InterruptedException,
                                                  SessionStartupFailedException {

            try {
                buildConnections();
                return SessionFactory.createLabSession(buildSessionServicesFactory(),
                                                       getConnections(),
                                                       getAcceptorOrConnectors(),
                                                       fWorkerIndex,
                                                       fConnector.getLocalInstance());
            } catch (InterruptedException | PeerMessagingException e) {
                Log.LOGGER.log(Level.SEVERE, "Caught an exception during WorkerSessionBuilderTask.call()", e);
                throw e;
            }
        }

        protected Connector getConnector() {
            return fConnector;
        }

        int getWorkerIndex() {
            return fWorkerIndex;
        }

        protected List<Connection> getConnections() {
            return fConnections;
        }

        protected void setConnections(List<Connection> connections) {
            fConnections = connections;
        }


        List<AcceptorOrConnector> getAcceptorOrConnectors() {
            return fAcceptorOrConnectors;
        }

    }

    /**
     * Lead-worker layout: accepts one connection from each other worker, then connects to the
     * client. Its services factory watches all of them; with spmd enabled losing any is fatal,
     * otherwise only losing the client is.
     */
    private static final class WorkerAcceptsAndThenConnectsTask extends WorkerSessionBuilderTask {

        private final MatlabPoolPeerInstance fLabOneInstance;
        private final Acceptor fAcceptor;
        private final List<Instance> fConnectedWorkers;
        private final boolean fSpmdEnabled;

        /**
         * Set only once buildConnections reaches the client, and read afterwards by
         * buildSessionServicesFactory.
         */
        private Instance fClientInstance;

        private WorkerAcceptsAndThenConnectsTask(final Connector connector,
                                                 final int workerIndex,
                                                 final MatlabPoolPeerInstance labOneInstance,
                                                 final Acceptor acceptor,
                                                 final boolean spmdEnabled) {

            super(connector, workerIndex);
            fConnectedWorkers = new ArrayList<Instance>();
            fLabOneInstance = labOneInstance;
            fAcceptor = acceptor;
            fSpmdEnabled = spmdEnabled;
        }

        @Override
        protected void buildConnections() throws InterruptedException, PeerMessagingException {
            // The lead worker's lab count includes itself, so a 4-lab pool waits for 3 other
            // workers; a 1-lab pool skips the accept loop and goes straight to the client.
            final int expectedOtherWorkers = fLabOneInstance.getNumberOfLabs() - 1;
            Log.LOGGER.log(DistcompLevel.FOUR,
                           "Lead worker about to accept connection from " + expectedOtherWorkers +
                           " other workers");
            // No fixed retry count: the loop ends when enough workers have connected, or when the
            // acceptor's connect info reports it has expired, in which case the established
            // connections are logged and a timeout exception carrying the join time limit is
            // thrown.
            while (fConnectedWorkers.size() < expectedOtherWorkers) {
                if (fAcceptor.getInfoToConnect().hasExpired()) {
                    final StringBuilder sb = new StringBuilder("Timed out waiting for workers to connect. " +
                                                               "List of established connections: ");
                    makeConnectionListLogString(sb, getConnections());
                    Log.LOGGER.log(Level.SEVERE, sb.toString());
                    throw new WorkerSessionBuilderTimeoutException(fAcceptor.getInfoToConnect().getJoinTimeLimit());
                }
                // A null result means no worker was ready; the loop rechecks the deadline and
                // polls again without sleeping.
                final Connection connection = fAcceptor.activelyAccept();
                if (connection == null) {
                    Log.LOGGER.log(Level.FINE, "Got a null connection back from active " +
                                               "accept. Will continue trying to actively " +
                                               "accept up to deadline.");
                } else {
                    // Each accepted connection is stored beside the acceptor that produced it,
                    // keeping the two lists aligned.
                    getConnections().add(connection);
                    getAcceptorOrConnectors().add(fAcceptor);

                    // These remote instances, plus the client, become the services factory's
                    // initial connections.
                    fConnectedWorkers.add(connection.getRemoteInstance());
                    Log.LOGGER.log(DistcompLevel.FOUR, "Lead worker accepted connection from " +
                                   connection.getRemoteInstance() + " now connected to " +
                                   fConnectedWorkers.size() + " of " + expectedOtherWorkers + " workers");
                }
            }
            Log.LOGGER.log(DistcompLevel.FOUR,
                           "Lead worker connected to all other workers, about ot connect to client");
            // With assertions on, confirms the loop stopped at exactly the expected count; it
            // cannot overshoot because the size is checked before every accept.
            assert fConnectedWorkers.size() == expectedOtherWorkers;

            // The client is reached only after every other worker has joined, so it ends up as the
            // last entry in both lists.
            final Connection clientConnection = connectToClient();
            getConnections().add(clientConnection);
            fClientInstance = clientConnection.getRemoteInstance();
            Log.LOGGER.log(DistcompLevel.FOUR, "Lead worker connected client" + fClientInstance);
        }

        /**
         * Appends each connection's log string followed by a comma and space, so the message ends
         * with a trailing separator.
         */
        private void makeConnectionListLogString(final StringBuilder outputStringBuilder,
                                                 final List<Connection> connections) {

            for (final Connection connection : connections) {
                outputStringBuilder.append(connection.getLogString());
                outputStringBuilder.append(", ");
            }
        }

        @Override
        protected SessionServicesFactory buildSessionServicesFactory() {
            // A copy of the worker instances with the client appended; for example, 3 accepted
            // workers give 4 instances. With spmd enabled all 4 are fatal to lose; otherwise only
            // the client is.
            final List<Instance> instances = new ArrayList<Instance>(fConnectedWorkers);
            instances.add(fClientInstance);
            if (fSpmdEnabled) {
                return new ProxiedWorkersServicesFactory(instances, instances);
            } else {
                return new ProxiedWorkersServicesFactory(instances, Collections.singletonList(fClientInstance));
            }
        }
    }

    /**
     * Timeout failure whose plain and localized messages are the same message object, built from
     * the join time limit written as a decimal string.
     */
    private static final class WorkerSessionBuilderTimeoutException extends PeerMessagingException {
        
        private static final long serialVersionUID = 1L;
        private final BaseMsgID fBaseMsgID;
        
        WorkerSessionBuilderTimeoutException(final long joinTimeLimit) {
            fBaseMsgID = new peermessaging.WorkerSessionBuilderTimeout(Long.toString(joinTimeLimit));
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    /**
     * Layout for a worker that reaches the session only through the lead worker; it opens exactly
     * one connection, to lab one's process.
     */
    private static final class WorkerConnectsOnlyToLabOneTask extends WorkerSessionBuilderTask {

        private final ProcessInstance fLabOneProcess;
        private final Instance fLabOneInstance;

        private WorkerConnectsOnlyToLabOneTask(final Connector connector,
                                               final int workerIndex,
                                               final MatlabPoolPeerInstance labOneInstance,
                                               final ConnectInfo labOneConnectInfo) {

            super(connector, workerIndex);
            // Registered in the constructor, on the caller's thread, so the connector already
            // holds lab one's connect info when buildConnections later connects to that process.
            fLabOneProcess = ProcessInstance.getLabInstance(labOneInstance.getLabIndex());
            connector.registerConnectInfo(labOneConnectInfo, fLabOneProcess);
            fLabOneInstance = labOneInstance;
        }

        @Override
        protected void buildConnections() throws InterruptedException, PeerMessagingException {
            Log.LOGGER.log(DistcompLevel.FOUR, "Worker about to connect to lead worker");

            final Connector connector = getConnector();
            getConnections().add(connector.activelyConnectTo(fLabOneProcess));
            getAcceptorOrConnectors().add(connector);

            Log.LOGGER.log(DistcompLevel.FOUR, "Worker connected to lead worker" + fLabOneInstance);
        }

        @Override
        protected SessionServicesFactory buildSessionServicesFactory() {
            // Lab one is both the only peer kept alive and the only one whose loss is fatal for
            // this worker.
            final List<Instance> labOneAsList = Collections.singletonList(fLabOneInstance);
            return new ProxiedWorkersServicesFactory(labOneAsList, labOneAsList);
        }

    }

    /**
     * Services factory for workers in the proxied layouts; both lists are copied, so later changes
     * to the caller's lists do not reach it.
     */
    private static class ProxiedWorkersServicesFactory implements SessionServicesFactory {

        private final List<Instance> fInitialConnections;
        private final List<Instance> fTreatAsFatalConnections;

        private ProxiedWorkersServicesFactory(final List<Instance> initialConnections,
                                              final List<Instance> treatAsFatalConnections) {

            fInitialConnections = new ArrayList<Instance>(initialConnections);
            fTreatAsFatalConnections = new ArrayList<Instance>(treatAsFatalConnections);
        }

        @Override
        public SessionErrorHandler buildErrorHandler(final SessionRoleMapping roleMapping) {
            // Unlike on the client, the handler is built with false as its first argument; the
            // first list holds every watched peer and the second the subset whose loss is fatal.
            return new NonFatalErrorHandler(false, roleMapping, fInitialConnections, fTreatAsFatalConnections);
        }

        @Override
        public KeepAlive buildKeepAlive(OutputGroup outputGroup, long period, TimeUnit units) {
            return new KeepAlive(outputGroup, fInitialConnections, period, units);
        }

        @Override
        public ParforController.Factory getParforControllerFactory() {
            // Workers never build a parfor controller; asking for one fails with
            // IllegalStateException.
            throw new IllegalStateException("Cannot getParforControllerFactory on a worker.");
        }
    }

    /**
     * Layout for a worker that connects only to the client, with no links to other workers.
     */
    private static final class WorkerConnectsOnlyToClientTask extends WorkerSessionBuilderTask {

        /**
         * Set by buildConnections and read by buildSessionServicesFactory; stays null until the
         * client connection succeeds.
         */
        private Instance fClientInstance;

        private WorkerConnectsOnlyToClientTask(final Connector connector, final int workerIndex) {
            super(connector, workerIndex);
        }

        @Override
        protected void buildConnections() throws InterruptedException, PeerMessagingException {
            Log.LOGGER.log(DistcompLevel.FOUR, "Worker about to connect to client");

            // Stagger the connection attempts by worker index.
            Thread.sleep(10L * getWorkerIndex());
            
            // The wait above grows by 10 ms per index, so worker 5 starts 50 ms after the call;
            // connectToClient has already listed the connector, and the connection is added just
            // below to match it.
            final Connection connection = connectToClient();
            fClientInstance = connection.getRemoteInstance();
            getConnections().add(connection);
            
            Log.LOGGER.log(DistcompLevel.FOUR, "Worker connected to client " + fClientInstance);
        }

        @Override
        protected SessionServicesFactory buildSessionServicesFactory() {
            return new BrittleWorkersServicesFactory(fClientInstance);
        }
    }

    /**
     * Services factory for workers connected only to the client: keep-alive covers just the
     * client, and any lost connection goes to a FatalErrorHandler.
     */
    private static class BrittleWorkersServicesFactory implements SessionServicesFactory {

        private final Instance fClientInstance;

        private BrittleWorkersServicesFactory(final Instance clientInstance) {
            fClientInstance = clientInstance;
        }

        @Override
        public SessionErrorHandler buildErrorHandler(final SessionRoleMapping roleMapping) {
            // Any lost connection is fatal for this worker.
            return new FatalErrorHandler(false);
        }

        @Override
        public KeepAlive buildKeepAlive(OutputGroup outputGroup, long period, TimeUnit units) {
            return new KeepAlive(outputGroup, Collections.singletonList(fClientInstance), period, units);
        }

        @Override
        public ParforController.Factory getParforControllerFactory() {
            throw new IllegalStateException("Cannot getParforControllerFactory on a worker.");
        }
    }
}
