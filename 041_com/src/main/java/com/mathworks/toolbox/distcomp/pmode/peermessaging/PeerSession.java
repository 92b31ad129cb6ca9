package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.DispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.ProfilingListenerWrapper;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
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

/**
 * Brief overview of sections here: <br>
 *   - Constructor <br>
 *   - Connection management; mutators and starting, managing and shutting down communication <br>
 *   - Listeners: session profile, session end event and their respective fire* methods <br>
 *   - Shutdown operations. <br>
 */
public class PeerSession {
    /**
     * Single-threaded executor passed to the return message registry.
     */
    private final ExecutorService fListenerExec;

    /**
     * Registry that keeps track of which instance is waiting for a return message.<br>
     * See {@link ObservableMessageRegistry}.
     */
    private final ObservableMessageRegistry fReturnMessageRegistry;

    /**
     * Class used to report when the session has failed or errored and to shut down the entire session.
     */
    private final ErrorHandler fErrorHandler;

    /**
     * Communication group that this class keeps a reference to for operations during and after shudown.
     */
    private final CommunicationGroup fCommGroup;

    /**
     * The PeerAcceptors and PeerConnectors of the added connections, closed when the session shuts down.
     */
    private HashSet<AcceptorOrConnector> fAcceptorOrConnectors;

    /**
     * Class that handles the full shutdown process.
     */
    private final ShutdownHandler fShutdownHandler;

    /** Dispatcher to handle communication in this PeerSession */
    private final DispatcherImpl fDispatcher;

    /** A simple mechanism to prevent peers from time out or to prevent communication failure */
    private final KeepAlive fKeepAlive;

    /**
     * A set of {@link PeerSessionListener}s that are all notified when the session ends.
     * Listeners are not notified once they are removed. The synchronized collection is used for
     * thread safety.
     */
    private final Set<PeerSessionListener> fSessionListenerSet;

    /**
     * Wraps the session profiling listeners.
     */
    private final ProfilingListenerWrapper fSessionProfileGroup;

    /** Store the JoinInfo object to be used for keep-alive and deadline operations. */
    private final JoinInfo fJoinInfo;


    /**
     * Order matters here: the registry exists before the comm group that uses it, every dispatcher
     * is registered before the comm group gets the dispatcher, and keep-alive starts only after
     * the error handler is active and startup is marked complete.
     */
    public PeerSession(final JoinInfo joinInfo, final PeerInstance localPeerInstance,
            final ErrorHandler errorHandler, final Set<PeerDispatcher<? extends Message>> implementers) {

        // Iterating a synchronized set needs the set's own lock, which notifySessionEnded takes
        // when copying it.
        fSessionListenerSet = Collections.synchronizedSet(new HashSet<PeerSessionListener>());
        fSessionProfileGroup = new ProfilingListenerWrapper();

        fJoinInfo = joinInfo;

        // The ErrorHandler provides lifecycle management for the session.
        fErrorHandler = errorHandler;

        // Single-threaded daemon executor used by the return message registry.
        fListenerExec = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
                                                              PeerSession.this.getClass().getSimpleName() + " fListenerExec-", PackageInfo.LOGGER));

        // Creation of the return message registry.
        final ReturnMessageDispatcherImpl tempRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);
        // tempRegistry keeps its concrete type because it is also added as a communication
        // observer below.
        fReturnMessageRegistry = tempRegistry;

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initializing session.");

        // Create communication group for PeerMessages.
        fCommGroup = CommunicationGroup.CommunicationGroupBuilder.buildCommunicationGroup(
                         fJoinInfo, fErrorHandler, fReturnMessageRegistry, localPeerInstance);

        // This session tracks all acceptors and connectors so that they can be closed when the session shuts down.
        fAcceptorOrConnectors = new HashSet<AcceptorOrConnector>();

        // Set up our return message registry so we can do proper error handling there.
        fCommGroup.addCommunicationObserver(tempRegistry);

        // Creates the dispatcher to be shared among all dispatcher implementers.
        fDispatcher = DispatcherImpl.create(fSessionProfileGroup);

        // To complete the return message process, the return message registry must be added to the dispatcher.
        fDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());

        // Closes IO and stops the executors when the session shuts down.
        final ClosableSessionConnections connections = new ClosableSessionConnections() {
            @Override
            public void run(final SessionShutdownEvent sessionShutdownEvent) {
                // Runs when the shutdown handler closes the session's connections.
                closeIOStopExecutors(sessionShutdownEvent);
            }
        };

        // Creation of shutdown handler for this session.
        fShutdownHandler = new PeerShutdownHandlerImpl(fErrorHandler, connections);

        // Keep-alive initialization and start
        fKeepAlive = new KeepAlive(fCommGroup, fCommGroup.getConnectedInstances(), fJoinInfo.getKeepAlivePeriod(),
                                   fJoinInfo.getKeepAliveTimeUnit());
        // Keep-alive both observes the comm group and handles its own messages through the shared
        // dispatcher.
        fCommGroup.addCommunicationObserver(fKeepAlive);
        fDispatcher.addDispatcher(fKeepAlive.getDispatcher());

        // Add connection-init dispatcher.
        final ConnectionInitDispatcher connInitDispatcher = new ConnectionInitDispatcher();

        // Defensively copy the dispatchers.
        final Set<PeerDispatcher<? extends Message>> totalDispatchers = new HashSet<PeerDispatcher<? extends Message>>(implementers);
        // Adding to the copy leaves the caller's set unchanged.
        totalDispatchers.add(connInitDispatcher);

        // Add all the dispatchers (including the connection-init dispatcher)
        for (final PeerDispatcher<? extends Message> dispatcher : totalDispatchers) {
            // Each dispatcher is given the comm group for replies before it is registered to
            // receive messages.
            dispatcher.initReturnGroup(fCommGroup);
            fDispatcher.addDispatcher(dispatcher);
        }

        // Activate the error handling mechanism.
        fErrorHandler.activate(fShutdownHandler);

        // Set the dispatcher for fCommGroup.
        fCommGroup.setDispatcher(fDispatcher);

        // Called only after the error handler is active and the dispatcher is set, so the session
        // is fully wired when startup is marked complete.
        fShutdownHandler.sessionStartupComplete();

        // Start keep-alive operation, unless a shutdown forced by an error already recorded has
        // stopped the session.
        if (!fShutdownHandler.hasShutdownBegun()) {
            fKeepAlive.start();
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    /**
     * <b>Connection management</b>
     *
     * Add the connection to the commgroup, track its acceptor or connector and
     * initialize the connection with the remote session.
     */
    public void addConnection(final Connection connection, final AcceptorOrConnector acceptorOrConnector) throws RemoteConnectionInitException {
        // The connection joins the comm group before the init message is sent, because sendTo
        // reaches the remote instance through the group. The acceptor or connector is tracked
        // first as well, so it is closed at shutdown even when initialization fails below.
        fCommGroup.addConnection(connection, fSessionProfileGroup);
        synchronized (fAcceptorOrConnectors) {
            fAcceptorOrConnectors.add(acceptorOrConnector);
        }

        // On failure this throws after the error handler has been told of lost communication; the
        // connection stays in the comm group.
        initializeConnection(connection);
    }

    /**
     * <b>Listeners</b>
     *
     * Add the profile listener to the session collection.
     */
    public void addProfileListener(final SessionProfilingListener listener) {
        fSessionProfileGroup.addSessionProfileListener(listener);
    }

    /**
     * <b>Listeners</b>
     *
     * Remove the profile listener from the session collection.
     */
    public void removeProfileListener(final SessionProfilingListener listener) {
        fSessionProfileGroup.removeSessionProfileListener(listener);
    }

    private void initializeConnection(final Connection connection) throws RemoteConnectionInitException {
        final ObservableMessageFuture initConnFuture
            = new ObservableMessageFuture<>(ConnectionInitReturnMessage.class);

        final Instance remoteInstance = connection.getRemoteInstance();
        fCommGroup.sendTo(remoteInstance, new ConnectionInitMessage(), initConnFuture);

        try {
            // Waits at most the join's remaining time for the ConnectionInitReturnMessage; a
            // remote error, a timeout or an interrupt all end in RemoteConnectionInitException.
            initConnFuture.get(fJoinInfo.getRemainingTime(), TimeUnit.MILLISECONDS);
        } catch (final ExecutionException e) {
            handleInitConnectionError(remoteInstance, e, connection);
            throw new RemoteConnectionInitException(e);
        } catch (final TimeoutException e) {
            handleInitConnectionError(remoteInstance, e, connection);
            throw new RemoteConnectionInitException(e);
        } catch (final InterruptedException e) {
            handleInitConnectionError(remoteInstance, e, connection);
            // Restores the interrupt flag cleared by the wait so callers can still see it.
            Thread.currentThread().interrupt();
            throw new RemoteConnectionInitException(e);
        }

        // Keep-alive tracks the remote instance only after it has answered the init message.
        fKeepAlive.addInstance(remoteInstance);
    }

    private void handleInitConnectionError(final Instance remoteInstance, final Exception exceptionRecieved, final Connection connection) {
        PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to initialize connection with remote " + PeerSession.class.getSimpleName() + ". " + connection, exceptionRecieved);
        // The error handler is told before the exception is thrown, so session-level handling runs
        // even if the caller swallows the exception.
        fErrorHandler.lostCommunication(remoteInstance, exceptionRecieved);
    }

    /**
     * Internal abstracted method for notifying one listener that the session ended.
     **/
    private interface PeerSessionEndedEventDispatcher {
        /**
         * Lets notifySessionEnded choose sessionClosed or sessionErrored once and apply it to
         * every listener the same way.
         */
        void dispatch(PeerSessionListener p);
    }

    /**
     * Exception class for specific use when the remote connection fails to reply with a {@link ConnectionInitReturnMessage}. <br>
     */
    public static final class RemoteConnectionInitException extends PeerMessagingException {
        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.RemoteConnectionInitFailed();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.RemoteConnectionInitFailed();
        }

        private static final long serialVersionUID = 6477212456960755660L;

        /**
         * Only initializeConnection creates this; the cause is the ExecutionException,
         * TimeoutException or InterruptedException from the wait.
         */
        private RemoteConnectionInitException(final Exception exceptionRecieved) {
            super(exceptionRecieved);
        }
    }

    /**
     * <b>Shutdown operations</b>
     *
     * Remove a {@link Instance} from the communication group of this session.
     */
    public void removeInstance(final Instance remote) {
        fCommGroup.removeInstance(remote);
    }

    /**
     * <b>Shutdown operations</b>
     *
     * Access the state of shutdown.
     */
    public boolean hasShutdownBegun() {
        return fShutdownHandler.hasShutdownBegun();
    }

    /**
     * <b>Shutdown operations</b>
     *
     * @return {@link OutputGroup} for this session.
     */
    public OutputGroup getOutputGroup() {
        return fCommGroup;
    }

    /**
     * <b>Shutdown operations</b>
     *
     * Check whether this particular session is currently in the normal shutdown state.
     *
     * Delegates to the ShutdownHandler.
     */
    public boolean normalShutdown() {
        return fShutdownHandler.normalShutdown();
    }


    /**
     * <b>Shutdown operations</b>
     *
     * Closes the executor and communication streams and fires a {@link PeerSessionEndedEvent} to all
     * {@link PeerSessionListener} objects. Errors in each step are logged and do not stop the later steps.
     * <br>
     * The steps occur in the following order: <br>
     *
     *<PRE>
     * 1. KeepAlive
     * 2. fListenerExec
     * 3. fAcceptorOrConnectors
     * 4. fCommGroup
     * 5. fReturnMessageRegistry
     * 6. Notify the listeners of the {@link PeerSessionEndedEvent}.
     *</PRE>
     */
    private void closeIOStopExecutors(final SessionShutdownEvent sessionShutdownEvent) {
        // Shutdown the keepAlives so that they don't add to the logging or messages on a failed or
        // closing connection.
        try {
            // Stopped first so no keep-alive traffic or logging runs against connections that are
            // being closed.
            fKeepAlive.shutdownNow();
        } catch (final RuntimeException rte) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Problem shutting down fKeepAlive", rte);
        }

        try {
            if (fListenerExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                // shutdown lets queued tasks finish but accepts no new ones; listeners are later
                // notified on this thread instead.
                fListenerExec.shutdown();
            }
        } catch (final RuntimeException rte) {
            // Some RuntimeException has thrown
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a " + Throwable.class.getSimpleName() + " when " +
                                   "stopping fListenerExec.", rte);
        }

        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fAcceptorsOrConnectors");
            final AcceptorOrConnector[] acceptorOrConnectors;
            synchronized (fAcceptorOrConnectors) {
                acceptorOrConnectors = fAcceptorOrConnectors.toArray(new AcceptorOrConnector[0]);
            }
            for (final AcceptorOrConnector current : acceptorOrConnectors) {
                current.close();
            }
        } catch (final Throwable t) {
            // Some Throwable has thrown
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a " + Throwable.class.getSimpleName() + " when " +
                                   "closing fAcceptorsOrConnectors.", t);
        }

        try {
            // Cleanly closes all input and output streams.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch (final RuntimeException rte) {
            // Some RuntimeException has thrown
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a " + Throwable.class.getSimpleName() + " when " +
                                   "closing fCommGroup.", rte);
        }

        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (final RuntimeException rte) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a " + Throwable.class.getSimpleName() + " when " +
                                   "closing ReturnMessageRegistry object.", rte);
        }

        try {
            // Notification should occur last in this sequence ...regardless they should occur.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            // Runs last so listeners hear of the end only after IO and executors are shut down.
            notifySessionEnded(sessionShutdownEvent);
        } catch (final Throwable t) {
            // Some Throwable has thrown
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a " + Throwable.class.getSimpleName() + " when " +
                                   "Firing SessionEndedEvent listeners.", t);
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors.");
    }

    /**
     * Sets the PeerSessionListener to the session which is notified
     * if the session ends for any reason.
     *
     * <p>
     * Returns <tt>true</tt> if this set did not already contain the specified
     * element
     */
    public boolean addSessionListener(final PeerSessionListener listener) {
        // The set ignores duplicates, so a listener added twice is notified once and the second
        // add returns false.
        return fSessionListenerSet.add(listener);
    }

    /**
     * Removes the listener from the session and will not be notified if the
     * session ends.
     *
     * <p>
     * Returns <tt>true</tt> if this set contained the listener
     */
    public boolean removeSessionListener(final PeerSessionListener listener) {
        // Removing a listener after notifySessionEnded has copied the set does not stop that
        // notification.
        return fSessionListenerSet.remove(listener);
    }

    /**
     * <b>Listeners</b>
     *
     * Fire a {@link PeerSessionEndedEvent} to every registered listener on the calling thread.
     * Normal shutdowns call sessionClosed, errored shutdowns call sessionErrored; any other
     * shutdown state is logged and no listener is notified.<br>
     *
     * This method is called from {@link #closeIOStopExecutors}.
     */
    private void notifySessionEnded(final SessionShutdownEvent anEvent) {
        final PeerSessionEndedEventDispatcher dispatcher;

        // Only the NORMAL and ERROR states reach listeners; any other state is logged and nobody
        // is notified.
        switch (anEvent.getShutdownState()) {
            case NORMAL:
                dispatcher = new PeerSessionEndedEventDispatcher() {
                    @Override
                    public void dispatch(final PeerSessionListener listener) {
                        listener.sessionClosed(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            case ERROR:
                dispatcher = new PeerSessionEndedEventDispatcher() {
                    @Override
                    public void dispatch(final PeerSessionListener listener) {
                        listener.sessionErrored(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            default:
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "PeerSession ended with unexpected ShutdownState" + anEvent.getShutdownState());
                return;
        }

        // Copy the listeners so they can be notified without holding the lock on the set
        final PeerSessionListener[] listenerSetCopy;
        synchronized (fSessionListenerSet) {
            // The array is sized under the same lock as the copy, so size and contents agree.
            listenerSetCopy = fSessionListenerSet.toArray(new PeerSessionListener[fSessionListenerSet.size()]);
        }

        // Execute synchronously - the closeIOStopExecutors method has already shut down fListenerExec so we have to execute this on our thread
        for (final PeerSessionListener listener : listenerSetCopy) {
            try {
                // Each listener gets its own event object; a listener that throws is logged and
                // the rest are still notified.
                dispatcher.dispatch(listener);
            } catch (final Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    @Override
    public String toString() {
        return PeerSession.class.getSimpleName() + "{"
               + "fListenerExec=" + fListenerExec
               + ", fReturnMessageRegistry=" + fReturnMessageRegistry
               + ", fErrorHandler=" + fErrorHandler
               + ", fCommGroup=" + fCommGroup
               + ", fShutdownHandler=" + fShutdownHandler
               + ", fDispatcher=" + fDispatcher
               + ", fSessionListenerSet=" + fSessionListenerSet + '}';
    }
}
