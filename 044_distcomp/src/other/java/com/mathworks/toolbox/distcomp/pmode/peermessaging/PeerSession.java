package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.DispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.Executor;
import com.mathworks.toolbox.distcomp.util.FixedThreadPool;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ties a communication group to a single-threaded dispatcher and a shutdown handler. Teardown
 * stops the executors, closes the streams and the return registry, then tells listeners whether
 * the session ended normally or with an error.
 */
public class PeerSession {
    private final Executor fListenerExec;
    private final ObservableMessageRegistry fReturnMessageRegistry;
    private final ErrorHandler fErrorHandler;
    private final Executor fDispatcherExec;
    private final CommunicationGroup fCommGroup;
    private final ShutdownHandler fShutdownHandler;
    private final DispatcherImpl fDispatcher;
    private final Set<PeerSessionListener> fSessionListenerSet =
        Collections.synchronizedSet(new HashSet<PeerSessionListener>());

    public PeerSession(
        final PeerInstance localInstance,
        final ErrorHandler errorHandler,
        final Set<PeerDispatcher<? extends Message>> dispatchHandlers,
        final Collection<Connection> connections)
            throws CouldNotStartException
    {
        fErrorHandler = errorHandler;
        fListenerExec = FixedThreadPool.create(1);
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);

        LOGGER.log(DistcompLevel.THREE, "Initializing session.");

        try {
            // An IOException while building the group reaches callers only as
            // CouldNotStartException.
            fCommGroup = CommunicationGroup.build(fErrorHandler, fReturnMessageRegistry, connections, localInstance);
        } catch (final IOException x) {
            releaseStartupResources();
            throw new CouldNotStartException("Could not build comm group for " + localInstance, x);
        }

        fDispatcher = DispatcherImpl.create();
        fDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());
        // The close action calls back into this session, so the shutdown handler's at-most-once
        // guard decides when teardown runs.
        final ClosableSessionConnections closableConnections =
            new ClosableSessionConnections() {
                @Override
                public void run(SessionShutdownEvent anEvent) {
                    closeIOStopExecutors(anEvent);
                }
            };

        fShutdownHandler = new PeerShutdownHandlerImpl(fErrorHandler, closableConnections);
        fDispatcher.addDispatcher(fShutdownHandler);

        // Add external dispatch handlers
        for (final PeerDispatcher<? extends Message> dispatchHandler : dispatchHandlers)
        {
            // Each external handler receives the comm group before it is registered with the
            // dispatcher.
            dispatchHandler.initReturnGroup(fCommGroup);
            fDispatcher.addDispatcher(dispatchHandler);
        }
        // The executor is created first, so that a shutdown forced by an error already recorded
        // always finds it to stop.
        fDispatcherExec = FixedThreadPool.create(1);
        // Activation comes after the shutdown handler and all dispatchers exist, so an error
        // reported from here on reaches a fully built shutdown path.
        fErrorHandler.activate(fShutdownHandler);

        try {
            // Messages are dispatched from this point on, one at a time, on the single dispatcher
            // thread.
            fCommGroup.setDispatcher(fDispatcher, fDispatcherExec);
        } catch (final ClassNotFoundException x) {
            fShutdownHandler.normalShutdown();
            throw new CouldNotStartException("Could not set dispatcher on comm group for " + localInstance, x);
        } catch (final IOException x) {
            fShutdownHandler.normalShutdown();
            throw new CouldNotStartException("Could not set dispatcher on comm group " + localInstance, x);
        }

        fShutdownHandler.sessionStartupComplete();

        LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    public PeerSession(
        final PeerInstance localInstance,
        final ErrorHandler errorHandler,
        final Set<PeerDispatcher<? extends Message>> dispatchHandlers)
        throws CouldNotStartException
    {
        // Starts with no connections; they are added later through addConnection.
        this(localInstance, errorHandler, dispatchHandlers, Collections.<Connection>emptyList());
    }

    public void addConnection(Connection aConnection) throws IOException {
        fCommGroup.addConnection(aConnection);
    }

    public void removeInstance(Instance anInstance) {
        fCommGroup.removeInstance(anInstance);
    }

    public boolean hasShutdown() {
        return fShutdownHandler.hasShutdownBegun();
    }

    private void releaseStartupResources() {
        fListenerExec.destroy();
        fReturnMessageRegistry.destroy();
    }

    /**
     * Call this to obtain an {@link OutputGroup} associated with
     * the session. When writing, the group behaves as a broadcast
     * {@link com.mathworks.toolbox.distcomp.pmode.io.OutputChannel} to multiple Instances.
     * 
     * @return The group.
     * @see OutputGroup
     */
    public OutputGroup getOutputGroup() {
        // Returns the comm group itself, so writes go straight to its connections.
        return fCommGroup;
    }

    /**
     * Call this to shutdown a the session in a fairly-controlled manner.
     * It should not be called across multiple threads and should only be
     * called on a live PeerSession object. After this is called, the
     * object is no longer valid and references to it should be
     * released due to it being in an inconsistent state.
     * 
     * @return <code>true</code> if is a normal shutdown, <code>false</code> otherwise.
     */
    public boolean normalShutdown() {
        // Only the first shutdown call on the handler runs teardown; later calls close nothing.
        return fShutdownHandler.normalShutdown();
    }

    /**
     * Stops the executors, closes the streams and the return message registry,
     * then notifies the session listeners.
     * 
     * @param anEvent The event to send to the listeners.
     */
    private void closeIOStopExecutors(SessionShutdownEvent anEvent) {
        // Each step has its own try block so a failure in one still lets the later steps run.
        // Listeners are told last, after all I/O is closed.
        try {
            if (fListenerExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                fListenerExec.destroy();
            }
        } catch (RuntimeException x) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", x);
        }

        try {
            if (fDispatcherExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.destroy();
            }
        } catch (RuntimeException x) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fDispatcherExec.", x);
        }

        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch (RuntimeException x) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.", x);
        }

        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (RuntimeException x) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing ReturnMessageRegistry object.", x);
        }

        try {
            LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            notifySessionEnded(anEvent);
        } catch (Throwable T) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", T);
        }

        LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors.");
    }

    /**
     * Adds a listener to be notified when this session ends. If the listener is already registered then the
     * invocation has no effect.
     * 
     * @param aPeerSessionListener the listener to add
     * @return whether this is a new listener
     */
    public boolean addSessionListener(PeerSessionListener aPeerSessionListener) {
        // The synchronized set makes add and remove safe from any thread.
        return fSessionListenerSet.add(aPeerSessionListener);
    }

    public boolean removeSessionListener(PeerSessionListener aPeerSessionListener) {
        return fSessionListenerSet.remove(aPeerSessionListener);
    }

    /**
     * Notifies all registered listeners with the given event as a parameter.
     * 
     * @param anEvent the event to pass to each listener
     */
    private void notifySessionEnded(final SessionShutdownEvent anEvent) {
        PeerSessionEndedEventDispatcher dispatcher;
        // Only NORMAL and ERROR reach listeners; any other state is logged and no listener is
        // called.
        switch (anEvent.getShutdownState()) {
            case NORMAL: {
                dispatcher = new PeerSessionEndedEventDispatcher() {
                    public void dispatch(PeerSessionListener asl) {
                        asl.sessionClosed(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            } case ERROR: {
                dispatcher = new PeerSessionEndedEventDispatcher() {
                    public void dispatch(PeerSessionListener asl) {
                        asl.sessionErrored(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                    }
                };
                break;
            } default: {
                LOGGER.log(DistcompLevel.ZERO, "PeerSession ended with unexpected ShutdownState" +
                                               anEvent.getShutdownState());
                return;
            }
        }

        // Rather than synchronizing while looping though all listeners, we copy the list
        // and iterate over that. This avoids blocking all threads while listeners run or calling new
        // listeners while holding the lock on the set.
        PeerSessionListener[] listenersArray;
        // size and toArray are read under one lock so the array holds a consistent snapshot of the
        // set.
        synchronized (fSessionListenerSet) {
            listenersArray = fSessionListenerSet.toArray(new PeerSessionListener[fSessionListenerSet.size()]);
        }

        // Listeners added or removed during this pass are not affected by it. A listener that
        // throws is logged, and the remaining listeners still run.
        for (PeerSessionListener asl : listenersArray) {
            try {
                dispatcher.dispatch(asl);
            } catch (Throwable t) {
                // This will catch a possible RuntimeException, but we want to catch anything.
                LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    @Override
    public String toString() {
        return "PeerSession{" +
            "fListenerExec=" + fListenerExec +
            ", fReturnMessageRegistry=" + fReturnMessageRegistry +
            ", fErrorHandler=" + fErrorHandler +
            ", fDispatcherExec=" + fDispatcherExec +
            ", fCommGroup=" + fCommGroup +
            ", fShutdownHandler=" + fShutdownHandler +
            ", fDispatcher=" + fDispatcher +
            ", fSessionListenerSet=" + fSessionListenerSet +
            '}';
    }

    /**
     * A single-method interface that dispatches an event to a PeerSessionListener.
     */
    private static interface PeerSessionEndedEventDispatcher {
        void dispatch(PeerSessionListener aPeerSessionListener);
    }

}
