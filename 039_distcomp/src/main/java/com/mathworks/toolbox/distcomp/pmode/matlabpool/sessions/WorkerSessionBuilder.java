/*
 * Builds a worker's lab session on a background thread in one of three layouts: the worker
 * connects only to the client; the worker accepts a connection from every other lab and then
 * connects to the client; or the worker connects only to lab one. Each public entry point wraps a
 * task subclass in initiate(), which returns the Future of the resulting SessionService. The
 * shared call() builds the connections first, because that step records the remote instances the
 * services factory later reads. It then hands both to SessionFactory.createLabSession and closes
 * the connector in every outcome. The chosen services factory decides which peers are kept alive
 * and which lost peers end the session.
 */
package com.mathworks.toolbox.distcomp.pmode.matlabpool.sessions;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.NonFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.ParforController.Factory;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class WorkerSessionBuilder
{
    // Uninstantiable.
    private WorkerSessionBuilder()
    {
    }
    
    /**
     * Submits the task to a fresh single-thread executor and calls shutdown() at once; the queued
     * task still runs, but no further work is accepted and the thread can end when the task
     * finishes. The caller reads the session from the Future, whose get() rethrows any exception
     * from call() wrapped in an ExecutionException.
     */
    private static Future<SessionService> initiate(WorkerSessionBuilderTask workerSessionBuilderTask)
    {
        final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory("WorkerSessionBuilder.initiate-lab", Log.LOGGER));
        final Future<SessionService> future = executor.submit(workerSessionBuilderTask);
        executor.shutdown();
        return future;
    }
    
    /**
     * The worker links to the client alone, and the brittle factory it ends up with treats any
     * error as fatal.
     */
    public static Future<SessionService> initiatePlain(Connector connector, int labIndex)
    {
        return initiate(new WorkerConnectsOnlyToClientTask(connector, labIndex));
    }
    
    /**
     * The accepting worker waits for getNumberOfLabs() minus one incoming workers before dialling
     * the client; spmdEnabled chooses whether losing any peer, or only the client, ends the
     * session.
     */
    public static Future<SessionService> initiateProxyingWorker(Connector connector, final int labIndex, MatlabPoolPeerInstance labOneInstance, Acceptor acceptor, boolean spmdEnabled)
    {
        return initiate(new WorkerAcceptsAndThenConnectsTask(connector, labIndex, labOneInstance, acceptor, spmdEnabled));
    }

    /**
     * labOneConnectInfo is registered with the connector inside the task constructor, so that step
     * runs on the calling thread before the task is queued.
     */
    public static Future<SessionService> initiateProxiedWorker(Connector connector, final int labIndex, MatlabPoolPeerInstance labOneInstance, ConnectInfo labOneConnectInfo)
    {
        return initiate(new WorkerConnectsOnlyToLabOneTask(connector, labIndex, labOneInstance, labOneConnectInfo));
    }

    /**
     * Fixes the order of the two subclass hooks inside call(): buildConnections() first, then
     * buildSessionServicesFactory().
     */
    private static abstract class WorkerSessionBuilderTask implements Callable<SessionService>
    {
        /**
         * Closed at the end of call() whether the session was built or an exception escaped.
         */
        private final Connector fConnector;
        /**
         * Passed to createLabSession as the lab index; the client-only task also uses it to scale
         * its start-up delay.
         */
        private final int fWorkerIndex;
        protected Connector getConnector()
        {
            return fConnector;
        }
        
        protected int getWorkerIndex()
        {
            return fWorkerIndex;
        }
        
        protected WorkerSessionBuilderTask(Connector connector, int workerIndex)
        {
            fConnector = connector;
            fWorkerIndex = workerIndex;
        }

        /* Connect to the client.
         */
        protected Connection connectToClient() throws PeerMessagingException, InterruptedException
        {
            // Resolves the client's process instance and dials it actively; InterruptedException
            // is declared, so an interrupt during this blocking call propagates out of call().
            final ProcessInstance clientProcessInstance = ProcessInstance.getClientInstance();
            final Connection clientConnection = fConnector.activelyConnectTo(clientProcessInstance);
            return clientConnection;
        }
        
        /**
         * Implementations record the remote instances of their peers here;
         * buildSessionServicesFactory() depends on those fields being filled.
         */
        abstract protected List<Connection> buildConnections() throws InterruptedException, PeerMessagingException;
        abstract protected SessionServicesFactory buildSessionServicesFactory();

        @Override
        public final SessionService call()
                throws PeerMessagingException, InterruptedException,
                SessionStartupFailedException
        {
            try
            {
                // This must run before buildSessionServicesFactory() on the next line; otherwise,
                // for example, the client-only task would build its factory with a null client
                // instance.
                final List<Connection> connections = buildConnections();
                // The local instance is read from the connector here, before the finally block
                // closes it.
                return SessionFactory.createLabSession(buildSessionServicesFactory(), connections, fWorkerIndex, fConnector.getLocalInstance());
            }
            catch (InterruptedException e)
            {
                // Interrupts and messaging failures are logged at SEVERE and rethrown unchanged;
                // SessionStartupFailedException and runtime exceptions pass through without being
                // logged here.
                Log.LOGGER.log(Level.SEVERE, "Caught an exception during WorkerSessionBuilderTask.call()", e);
                throw e;
            }
            catch (PeerMessagingException e)
            {
                Log.LOGGER.log(Level.SEVERE, "Caught an exception during WorkerSessionBuilderTask.call()", e);
                throw e;
            }
            finally
            {
                // Runs on success and on every exception path, so the connector is never left open
                // by this task.
                fConnector.close();
            }
        }
    }

    /**
     * The worker that every other lab connects to; it also holds the only client connection among
     * them.
     */
    private static final class WorkerAcceptsAndThenConnectsTask extends WorkerSessionBuilderTask
    {
        private final MatlabPoolPeerInstance fLabOneInstance;
        /**
         * Stays null until buildConnections() reaches the client step.
         */
        private Instance fClientInstance;
        /**
         * Remote instances of accepted workers in accept order; its size is the accept loop's
         * counter.
         */
        private final List<Instance> fConnectedWorkers = new ArrayList<Instance>();
        private final Acceptor fAcceptor;
        private final boolean fSpmdEnabled;

        private WorkerAcceptsAndThenConnectsTask(Connector connector,
                int workerIndex, MatlabPoolPeerInstance labOneInstance, Acceptor acceptor, boolean spmdEnabled)
        {
            super(connector, workerIndex);
            fLabOneInstance = labOneInstance;
            fAcceptor = acceptor;
            fSpmdEnabled = spmdEnabled;
        }

        @Override
        protected List<Connection> buildConnections() throws InterruptedException, PeerMessagingException
        {
            // Compute how many workers we are expecting to connect to lab 1.
            final int numberOfWorkers = fLabOneInstance.getNumberOfLabs() - 1;
            // Keep track of all the connections we build here.
            final List<Connection> connections = new ArrayList<Connection>(1 + numberOfWorkers);
            // Wait for the workers to connect to lab 1
            while (fConnectedWorkers.size() < numberOfWorkers)
            {
                // The deadline is checked before each accept attempt. Example: with 4 labs,
                // numberOfWorkers is 3; if the limit passes after two accepts, the log lists those
                // two connections and the exception carries the join time limit in milliseconds.
                if (fAcceptor.getInfoToConnect().hasExpired())
                {
                    final StringBuilder stringBuilder = new StringBuilder("Timed out waiting for workers to connect. List of established connections: ");
                    makeConnectionListLogString(stringBuilder, connections);
                    Log.LOGGER.log(Level.SEVERE, stringBuilder.toString());
                    throw new WorkerSessionBuilderTimeoutException(fAcceptor.getInfoToConnect().getJoinTimeLimit());
                }
                
                // A null result adds nothing and the loop tries again, so only the expiry check
                // above bounds how often this repeats. Every non-null connection counts toward the
                // total, with no check on which worker sent it.
                final Connection workerConnection = fAcceptor.activelyAccept();                
                if (workerConnection != null)
                {
                    connections.add(workerConnection);
                    fConnectedWorkers.add(workerConnection.getRemoteInstance());
                }
                else
                {
                    Log.LOGGER.log(Level.FINE, "Got a null connection back from active accept. Will continue trying to actively accept up to deadline.");
                }
            }
            // The loop adds at most one per pass and stops at equality, so the count is exact
            // here. With a single lab, numberOfWorkers is 0, the loop is skipped and only the
            // client is connected.
            assert fConnectedWorkers.size() == numberOfWorkers;
            
            // Establish a connection with the client machine.
            // Won't connect to our client until our acceptor
            // has accepted all the connections from all the others.
            final Connection clientConnection = connectToClient();
            // The client goes last, so the list holds the workers in accept order followed by the
            // client.
            connections.add(clientConnection);
            fClientInstance = clientConnection.getRemoteInstance();
            
            return connections;
        }
        
        /**
         * Appends each connection's log string followed by ", ", so the trailing separator is
         * kept; an empty list appends nothing.
         */
        private void makeConnectionListLogString(final StringBuilder stringBuilder, final List<Connection> connections)
        {
            for (Iterator<Connection> iterator = connections.iterator(); iterator.hasNext();)
            {
                final Connection connection = iterator.next();
                stringBuilder.append(connection.getLogString());
                stringBuilder.append(", ");
            }
        }
        
        @Override
        protected SessionServicesFactory buildSessionServicesFactory()
        {
            // Build the list of all Instances we are connected to.
            final List<Instance> allConnectedInstances = new ArrayList<Instance>(fConnectedWorkers);
            // The instances list mirrors the connection order built above: workers first, then the
            // client.
            allConnectedInstances.add(fClientInstance);
            // Example with spmdEnabled false and 3 workers: all 4 instances are kept alive, but
            // only losing the client ends the session.
            if (fSpmdEnabled)
            {
                // With SPMD enabled, losing any connection is fatal.
                return new ProxiedWorkersServicesFactory(allConnectedInstances, allConnectedInstances);
            }
            else
            {
                // Otherwise only losing the client is fatal.
                final List<Instance> onlyClient = Collections.singletonList(fClientInstance);
                return new ProxiedWorkersServicesFactory(allConnectedInstances, onlyClient);
            }
        }
    }
    
    /**
     * Thrown when workers fail to join before the acceptor's deadline; the same message id serves
     * as both the plain and the localized message.
     */
    private static final class WorkerSessionBuilderTimeoutException extends PeerMessagingException
    {
        private static final long serialVersionUID = 1L;
        private final BaseMsgID fBaseMsgID;

        WorkerSessionBuilderTimeoutException(long joinTimeLimitMillis)
        {
            // The limit is formatted as a decimal string of milliseconds when the exception is
            // built.
            fBaseMsgID = new peermessaging.WorkerSessionBuilderTimeout(Long.toString(joinTimeLimitMillis));
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    /**
     * A proxied worker whose only link is to lab one; it never connects to the client directly.
     */
    private static final class WorkerConnectsOnlyToLabOneTask extends WorkerSessionBuilderTask
    {
        private final ProcessInstance fLabOneProcess;
        private final Instance fLabOneInstance;
        
        private WorkerConnectsOnlyToLabOneTask(Connector connector,
                int workerIndex, MatlabPoolPeerInstance labOneInstance, ConnectInfo labOneConnectInfo)
        {
            super(connector, workerIndex);
            // Lab one's process instance is derived from its lab index. The connect info is
            // registered against it here, so activelyConnectTo in buildConnections can resolve
            // that process.
            fLabOneProcess = ProcessInstance.getLabInstance(labOneInstance.getLabIndex());
            connector.registerConnectInfo(labOneConnectInfo, fLabOneProcess);
            fLabOneInstance = labOneInstance;
        }

        @Override
        protected List<Connection> buildConnections()
                throws InterruptedException, PeerMessagingException
        {
            // The session gets exactly one connection, to lab one.
            return Collections.singletonList(getConnector().activelyConnectTo(fLabOneProcess));
        }

        @Override
        protected SessionServicesFactory buildSessionServicesFactory()
        {
            final List<Instance> onlyLabOne = Collections.singletonList(fLabOneInstance);
            // Lab one is both the only peer kept alive and the only one whose loss is fatal.
            return new ProxiedWorkersServicesFactory(onlyLabOne, onlyLabOne);
        }
    }

    /**
     * SessionServicesFactory with a non-fatal error handler.
     * Only the losses of the given fatal connections end the session.
     */
    private static class ProxiedWorkersServicesFactory implements SessionServicesFactory
    {
        /**
         * Given to both the error handler and the keep-alive as the full set of connected peers.
         */
        private final List<Instance> fInitialConnections;
        /**
         * The subset of peers whose loss ends the session.
         */
        private final List<Instance> fTreatAsFatalConnections;

        private ProxiedWorkersServicesFactory(List<Instance> initialConnections, List<Instance> treatAsFatalConnections)
        {
            // Both lists are copied, so later changes to the caller's lists do not affect this
            // factory.
            fInitialConnections = new ArrayList<Instance>(initialConnections);
            fTreatAsFatalConnections = new ArrayList<Instance>(treatAsFatalConnections);
        }
        
        @Override
        public SessionErrorHandler buildErrorHandler(SessionRoleMapping mapping)
        {
            return new NonFatalErrorHandler(false, mapping, fInitialConnections, fTreatAsFatalConnections);
        }

        @Override
        public KeepAlive buildKeepAlive(OutputGroup outputGroup, long keepAlivePeriod, TimeUnit timeUnit)
        {
            return new KeepAlive(outputGroup, fInitialConnections, keepAlivePeriod, timeUnit);
        }
        
        @Override
        public Factory getParforControllerFactory()
        {
            // Workers have no parfor controller; any request fails at once.
            throw new IllegalStateException("Cannot getParforControllerFactory on a worker.");
        }
    }
    
    private static final class WorkerConnectsOnlyToClientTask extends WorkerSessionBuilderTask
    {
        /**
         * Set in buildConnections() and read by buildSessionServicesFactory(); null before then.
         */
        private Instance fClientInstance;
        
        private WorkerConnectsOnlyToClientTask(Connector connector, int workerIndex)
        {
            super(connector, workerIndex);
        }

        @Override
        protected List<Connection> buildConnections()
                throws InterruptedException, PeerMessagingException
        {
            // Stagger the connections to the client by worker index.
            Thread.sleep(10L * getWorkerIndex());
            // The sleep above is 10 ms times the worker index, so worker 0 dials at once and
            // worker 5 after 50 ms.
            final Connection clientConnection = connectToClient();
            fClientInstance = clientConnection.getRemoteInstance();
            return Collections.singletonList(clientConnection);
        }
        
        @Override
        protected SessionServicesFactory buildSessionServicesFactory()
        {
            // Client-only workers get the factory in which any error is fatal.
            return new BrittleWorkersServicesFactory(fClientInstance);
        }
    }

    /**
     * Brain-dead SessionServicesFactory.
     * Intended only to be used for situations in which the workers should only be alive and running
     * as long as the client is present and alive.
     *
     */
    private static class BrittleWorkersServicesFactory implements SessionServicesFactory
    {
        private final Instance fClientInstance;
        
        private BrittleWorkersServicesFactory(Instance clientInstance)
        {
            fClientInstance = clientInstance;
        }

        @Override
        public SessionErrorHandler buildErrorHandler(SessionRoleMapping mapping)
        {
            // The mapping is ignored, so every error goes to a fatal handler.
            return new FatalErrorHandler(false);
        }
        
        @Override
        public KeepAlive buildKeepAlive(OutputGroup outputGroup, long keepAlivePeriod, TimeUnit timeUnit)
        {
            // Only the client is kept alive, as it is this worker's sole connection.
            return new KeepAlive(outputGroup, Collections.singletonList(fClientInstance), keepAlivePeriod, timeUnit);
        }
        
        @Override
        public Factory getParforControllerFactory()
        {
            throw new IllegalStateException("Cannot getParforControllerFactory on a worker.");
        }
    }
}
