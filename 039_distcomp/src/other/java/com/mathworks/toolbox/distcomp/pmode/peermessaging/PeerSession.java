package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.DispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Low-level session connecting a group of peers through a {@link CommunicationGroup}. */
public class PeerSession {
    /**
     * Single daemon thread handed to fReturnMessageRegistry at construction. The session end calls
     * shutdown() on it, not shutdownNow().
     */
    private final ExecutorService fListenerExec;
    private final ObservableMessageRegistry fReturnMessageRegistry;
    private final ErrorHandler fErrorHandler;
    private final ExecutorService fDispatcherExec;
    private final CommunicationGroup fCommGroup;
    private final ShutdownHandler fShutdownHandler;
    private final DispatcherImpl fDispatcher;
    private final KeepAlive fKeepAlive;
    /**
     * Synchronized because listeners may be added or removed from any thread. Being a set, a
     * listener added twice is held once and notified once.
     */
    private final Set<PeerSessionListener> fSessionListenerSet =
        Collections.synchronizedSet(new HashSet<PeerSessionListener>());
    private final JoinInfo fJoinInfo;

    /**
     * The steps below are ordered. The return registry must exist before the comm group that takes
     * it. Every dispatcher is registered, and the error handler activated, before setDispatcher
     * lets messages flow. Keep-alive starts only after startup is reported complete. All threads
     * are daemons, so they do not keep the JVM alive.
     */
    public PeerSession(JoinInfo jInfo,
                       PeerInstance callingInstance,
                       ErrorHandler errorHandler,
                       Set<PeerDispatcher<? extends Message>> peerDispatchers) {
        fJoinInfo = jInfo;
        fErrorHandler = errorHandler;

        fListenerExec = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory(this.getClass().getSimpleName() + " fListenerExec-", PackageInfo.LOGGER));

        // We need to listen for repsonses to messages sent using a CommunicationGroup
        // We can create such an object using the following call
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initializing session.");
        // Can now initialize the comm group
        fCommGroup = CommunicationGroup.CommunicationGroupBuilder.buildCommunicationGroup(jInfo,
                                                                       fErrorHandler,
                                                                       fReturnMessageRegistry,
                                                                       callingInstance);
        fDispatcher = DispatcherImpl.create();
        fDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());

        // Lets the shutdown handler close this session's IO. It is handed over before fKeepAlive
        // and fDispatcherExec are assigned.
        final ClosableSessionConnections sessionIOCloser = new ClosableSessionConnections() {
            @Override
            public void run(SessionShutdownEvent shutdownEvent) {
                closeIOStopExecutors(shutdownEvent);
            }
        };

        // Create the shutdown handler
        fShutdownHandler = new PeerShutdownHandlerImpl(fErrorHandler, sessionIOCloser);

        // Now make sure we create and register the keep alive dispatcher
        fKeepAlive = new KeepAlive(fCommGroup, fCommGroup.getConnectedInstances(), jInfo.getKeepAlivePeriod(), jInfo
            .getKeepAliveTimeUnit());
        fDispatcher.addDispatcher(fKeepAlive.getDispatcher());

        // Set up peer dispatchers, including a dispatcher to handle connections
        ConnectionInitDispatcher connectionInitDispatcher = new ConnectionInitDispatcher();
        // Copied so the caller's set is left unchanged. Because it is a HashSet, equal dispatchers
        // are registered only once.
        Set<PeerDispatcher<? extends Message>> allDispatchers =
            new HashSet<PeerDispatcher<? extends Message>>(peerDispatchers);
        allDispatchers.add(connectionInitDispatcher);
        for (PeerDispatcher<? extends Message> peerDispatcher : allDispatchers) {
            // Each dispatcher gets the comm group to send replies through before fDispatcher can
            // route messages to it.
            peerDispatcher.initReturnGroup(fCommGroup);
            fDispatcher.addDispatcher(peerDispatcher);
        }

        // The dispatcher stores messages to be processed from all connections received from the CommunicationGroup
        // It is created before the error handler is activated, so that a shutdown forced by an
        // error already recorded always finds it to stop.
        fDispatcherExec = Executors.newSingleThreadExecutor(NamedThreadFactory
            .createDaemonThreadFactory(this.getClass().getSimpleName() + " fDispatcherExec-", PackageInfo.LOGGER));

        // Before we get a connection up and running past this point, make sure it is being watched for errors
        fErrorHandler.activate(fShutdownHandler);
        // We have now initialized the error handling mechanism for the session

        // Read and write into the buffers can now commence
        fCommGroup.setDispatcher(fDispatcher, fDispatcherExec);

        // Reported only after the dispatcher and its executor are wired into the comm group.
        fShutdownHandler.sessionStartupComplete();

        // Keep-alive runs only once messages can be dispatched and startup is complete.
        if (!fShutdownHandler.hasShutdownBegun()) {
            fKeepAlive.start();
        }
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    /**
     * Call this method when a new peer joins the group. Adds the connection to the communication group and
     * initializes it with the remote instance.
     *
     * @param connection that has new peer on other end.
     * @throws RemoteConnectionInitException Something went wrong initializing the connection on or in between both sides.
     */
    public void addConnection(Connection connection) throws RemoteConnectionInitException {

        // Added to the group first, so the reply to the ConnectionInitMessage can come back over
        // this connection.
        fCommGroup.addConnection(connection);
        initializeConnection(connection);
    }

    /**
     * Initialize a new connection by trading messages with the remote instance.
     *
     * @param connection to a remote instance.
     * @throws RemoteConnectionInitException Something went wrong initializing the connection on or in between both sides.
     */
    private void initializeConnection(Connection connection)
        throws RemoteConnectionInitException {

        // Completed when the ConnectionInitReturnMessage answering the message sent below arrives.
        ObservableMessageFuture<ConnectionInitReturnMessage> messageFuture =
            new ObservableMessageFuture<ConnectionInitReturnMessage>(ConnectionInitReturnMessage.class);

        Instance instance = connection.getRemoteInstance();

        fCommGroup.sendTo(instance, new ConnectionInitMessage(), messageFuture);

        try {
            // Waits at most the JoinInfo's remaining join time, in milliseconds. An interrupt, a
            // failure or a timeout all become RemoteConnectionInitException.
            messageFuture.get(fJoinInfo.getRemainingTime(), TimeUnit.MILLISECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            PackageInfo.LOGGER.log(DistcompLevel.SEVERE,
                "Failed to initialize connection with remote PeerSession. " + connection, e);
            throw new RemoteConnectionInitException(e);
        }
    }

    /**
     * Indicates that the PeerSession failed to initialize a connection to a remote instance.
     */
    public static final class RemoteConnectionInitException extends PeerMessagingException {
        /**
         * Private, so only PeerSession can raise it. The cause is kept.
         */
        private RemoteConnectionInitException(Exception cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.RemoteConnectionInitFailed();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.RemoteConnectionInitFailed();
        }
    }

    /**
     * Remove the given instance from the communication group.
     *
     * @param instanceToRemove Instance to remove from the session
     */
    public void removeInstance(Instance instanceToRemove) {
        fCommGroup.removeInstance(instanceToRemove);
    }

    /**
     * @return has the disconnection(shutdown) procedure commenced?
     */
    public boolean hasShutdownBegun() {
        return fShutdownHandler.hasShutdownBegun();
    }

    /**
     * Get an OutputGroup reference for thsi PeerSession. This is the interface that sends messages to
     * other instances.
     *
     * @return an OutputGroup belonging to this session.
     */
    public OutputGroup getOutputGroup() {
        return fCommGroup;
    }

    /**
     * Begin shutting down the PeerSession.
     *
     * @return the result reported by the shutdown handler
     */
    public boolean normalShutdown() {
        return fShutdownHandler.normalShutdown();
    }

    /**
     * Called by the shutdown handler: stops the keep-alive and executors, closes the streams and notifies listeners.
     */
    private void closeIOStopExecutors(SessionShutdownEvent shutdownEvent) {
        // Each step has its own try, so one failure does not skip the rest. Keep-alive stops
        // before the comm group it was built with closes its streams. Listeners hear of the end
        // last, after IO is closed.
        try {
            fKeepAlive.shutdownNow();
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Problem shutting down fKeepAlive", e);
        }

        try {
            if (null != fListenerExec) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                // shutdown() accepts no new tasks but lets already queued ones finish.
                fListenerExec.shutdown();
            }
        } catch (RuntimeException t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", t);
        }

        try {
            if (null != fDispatcherExec) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.shutdown();
            }
        } catch (RuntimeException t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fDispatcherExec.", t);
        }

        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch (RuntimeException t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (RuntimeException t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing ReturnMessageRegistry object.", t);
        }
        try {
            // Only this step catches Throwable, so even an Error raised while notifying still
            // reaches the final log line.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            notifySessionEnded(shutdownEvent);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", t);
        }
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors.");
    }

    /**
     * Add a listener to be notified when this session shutdown.
     *
     * @param aSessionListener - listener to be notified when the session has shutdown.
     * @return whether the add succeeeded.
     */
    public boolean addSessionListener(PeerSessionListener aSessionListener) {
        // Returns false if the listener is already registered.
        return fSessionListenerSet.add(aSessionListener);
    }

    /**
     * Remove a listener to be notified when this session shutdown.
     *
     * @param aSessionListener - listener to be notified when the session has shutdown.
     * @return whether the remove succeeeded.
     */
    public boolean removeSessionListener(PeerSessionListener aSessionListener) {
        // Returns false if the listener was not registered.
        return fSessionListenerSet.remove(aSessionListener);
    }

    /**
     * Notify listeners that this session has shutdown. An exception thrown by one listener does not prevent the
     * next one being notified.
     * <p/>
     * Note that the order of invocation is <b>not</b> guaranteed.
     *
     * @param anEvent - The PeerSessionEvent generated from this session.
     */
    private void notifySessionEnded(final SessionShutdownEvent anEvent) {
        PeerSessionEndedEventDispatcher dispatcher;

        // Only NORMAL and ERROR reach listeners. Any other state is logged, and no listener is
        // called.
        switch (anEvent.getShutdownState()) {
            case NORMAL:
                // Each listener gets its own PeerSessionEndedEvent.
                dispatcher = new PeerSessionEndedEventDispatcher() {
                    @Override
                    public void dispatch(PeerSessionListener listener) {
                        listener.sessionClosed(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            case ERROR:
                dispatcher = new PeerSessionEndedEventDispatcher() {
                    @Override
                    public void dispatch(PeerSessionListener listener) {
                        listener.sessionErrored(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            default:
                PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                                       "PeerSession ended with unexpected ShutdownState" + anEvent.getShutdownState());
                return;
        }

        PeerSessionListener[] listeners;
        // Locks the set's own monitor, which Collections.synchronizedSet uses as its mutex, so
        // size() and toArray() see the same contents.
        synchronized (fSessionListenerSet) {
            // Make a copy of the session listeners in case any are added or removed from the set while dispatching.
            listeners = fSessionListenerSet.toArray(new PeerSessionListener[fSessionListenerSet.size()]);
        }

        // Now notify all of the listeners.
        for (PeerSessionListener listener : listeners) {
            // Runs outside the lock, so a listener may add or remove listeners without blocking on
            // the set.
            try {
                dispatcher.dispatch(listener);
            } catch (Throwable t) {
                // No listeners must have the ability to kill off the notification of the rest of the listeners.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    // Helper interface used by notifySessionEnded()
    private interface PeerSessionEndedEventDispatcher {
        void dispatch(PeerSessionListener listener);
    }

    @Override
    public String toString() {
        return "PeerSession{" + "fListenerExec=" + fListenerExec + ", fReturnMessageRegistry=" + fReturnMessageRegistry +
            ", fErrorHandler=" + fErrorHandler + ", fDispatcherExec=" + fDispatcherExec + ", fCommGroup=" + fCommGroup +
            ", fShutdownHandler=" + fShutdownHandler + ", fDispatcher=" + fDispatcher + ", fSessionListenerSet=" +
            fSessionListenerSet + '}';
    }
}
