package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.DispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.Executor;
import com.mathworks.toolbox.distcomp.util.FixedThreadPool;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The purpose of this class is to set up all resources between the Lab and an
 * active Client on the Lab side. These resources will then be made available
 * to each active PeerDispatcher so that each one can chose which resources it wants
 * to use. In this way one can build from the same building blocks to give
 * both Clients and Peers the appropriate set of resources to communicate.
 */
public class PeerSession
{
    private final Executor                    fListenerExec;
    /** The manager of all messages that are being listened for. */
    private final ObservableMessageRegistry          fReturnMessageRegistry;

    /** The error mechanism */
    private final ErrorHandler                fErrorHandler;

    /** The executor to run dispatchers on */
    private final Executor                    fDispatcherExec;

    /** The channel for the client/peer. */
    private final CommunicationGroup     fCommGroup;

    private final ShutdownHandler             fShutdownHandler;

    /** The MessageDispatcher for our channel. */
    private final DispatcherImpl              fDispatcher;

    private final Set<PeerSessionListener>    fSessionListenerSet = Collections.synchronizedSet(new HashSet<PeerSessionListener>());

    /**
     * Establish a connection with the other peers involved in this PMode
     * and set up the messaging to use this connection.
     * @throws CouldNotStartException
     */
    public PeerSession(final ProcessInstance id,
                       final Set<PeerDispatcher<? extends Message>> doms,
                       final SocketChannel[] schans,
                       final ProcessInstance[] procs) throws CouldNotStartException {
        // The error handler is created first because the registry, comm group and shutdown handler
        // below are all built with it.
        fErrorHandler = new FatalErrorHandler(false);
        // Created with a size of 1; the return-message registry below runs its listeners on this
        // executor.
        fListenerExec = FixedThreadPool.create(1);
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(fListenerExec,
                                                                    fErrorHandler);

        LOGGER.log(DistcompLevel.THREE, "Initializing session.");
        // Both asserts are checked only when assertions are enabled; without them, mismatched
        // arrays reach CommunicationGroup.build unchecked.
        assert (schans.length == procs.length): "schans ("+schans.length+") and procs ("+procs.length+") are different lengths";
        assert (procs.length == 1): "PeerSession currently works with one Peer, not "+procs.length;
        
         // Set up comm link to other client:
        try {
            // The registry must exist before this call because the comm group is built around it.
            fCommGroup = CommunicationGroup.build(fErrorHandler,
                                                  fReturnMessageRegistry,
                                                  schans, procs, id);
        } catch (IOException e) {
            // IOException and ClassNotFoundException are both wrapped, so callers only ever see
            // CouldNotStartException from a failed build.
            fListenerExec.destroy();
            throw new CouldNotStartException("Could not build comm group for "+id, e);
        } catch (ClassNotFoundException e) {
            throw new CouldNotStartException("Could not build comm group for "+id, e);
        }

        fDispatcher = DispatcherImpl.create();
        fDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());
        // Set up the peerSession so that it is able to shut everything down:
        final ClosableSessionConnections closeSession = new ClosableSessionConnections() {
            public void run(SessionShutdownEvent event) {
                closeIOStopExecutors(event);
            }
        };
        
        fShutdownHandler = new PeerShutdownHandlerImpl(fErrorHandler, closeSession);
        fDispatcher.addDispatcher(fShutdownHandler);
        
        // Hook up all of the peer handlers beneath this dispatcher:
        for (PeerDispatcher<? extends Message> peerDispatcher : doms) {
            // Each peer dispatcher gets the comm group to reply through before it is registered to
            // receive messages.
            peerDispatcher.initReturnGroup(fCommGroup);
            fDispatcher.addDispatcher(peerDispatcher);
        }

        // Start the shutdown handler and once that is active, let the dispatcher loop start:
        // Created before the error handler is activated, so that a shutdown forced by an error
        // already recorded always finds it to stop.
        fDispatcherExec = FixedThreadPool.create(1);
        fErrorHandler.activate(fShutdownHandler);
        try {
            // Attaching the dispatcher is the last wiring step, so every handler is registered
            // before the dispatcher is handed to the comm group.
            fCommGroup.setDispatcher(fDispatcher, fDispatcherExec);
        } catch (ClassNotFoundException e) {
            throw new CouldNotStartException("Could not set dispatcher on comm group for "+id, e);
        } catch (IOException e) {
            throw new CouldNotStartException("Could not set dispatcher on comm group "+id, e);
        }

        // Signalled only after the dispatcher is attached; PeerShutdownHandlerImpl does nothing
        // here.
        fShutdownHandler.sessionStartupComplete();
        LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    /**
     * Returns true once the shutdown of this session has begun.
     */
    public boolean hasShutdown() {
        return fShutdownHandler.hasShutdownBegun();
    }

    /**
     * Return the system output streams that should be black-boxed. This returns a composite
     * of all of the streams coming from the session with this peer.
     * @return the OutputGroup that should be black-boxed to recieve all of the output from
     * this session.
     */
    public OutputGroup getOutputGroup() {
        return fCommGroup;
    }

    /**
     * Allow the session to mark itself as having shut down. After calling
     * this the caller will need to notify the peer itself so that the peer
     * is aware of this decision.
     */
    public boolean normalShutdown() {
        return fShutdownHandler.normalShutdown();
    }

    /**
     * Runs once per session, from whichever of normal or forced shutdown wins. Each step has its
     * own try so a failure in one never skips the rest.
     */
    private void closeIOStopExecutors(SessionShutdownEvent event) {
        // The listener should be done as soon as shutdown has been told to start    
        try {
            // Null checks cover a shutdown that starts while the constructor is still running,
            // before these executors are assigned.
            if (fListenerExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                fListenerExec.destroy();
            }
        } catch (RuntimeException ex) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", ex);
        }
        try {
            if (fDispatcherExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.destroy();
            }
        } catch (RuntimeException ex) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fDispatcherExec.", ex);
        }
        // Streams are closed only after both executors are told to stop.
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch (RuntimeException ex) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.", ex);    
        }        
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (RuntimeException ex) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing ReturnMessageRegistry object.", ex);
        }
        // Listeners are notified last, so they see a session whose IO and executors are already
        // closed. Throwable is caught here so nothing escapes into the shutdown handler.
        try {
            LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            notifySessionEnded(event);
        } catch (Throwable ex) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", ex);
        }
        LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors.");
    }

    /**
     * Add a PeerSessionListener.
     * @return Whether the client was added to the set.
     * @see java.util.Set#add
     */
    public boolean addSessionListener(PeerSessionListener sessionListener) {
        return fSessionListenerSet.add(sessionListener);
    }

    /**
     * Remove a PeerSessionListener.
     * @return Whether the client was removed from the set.
     * @see java.util.Set#remove
     */
    public boolean removeSessionListener(PeerSessionListener sessionListener) {
        return fSessionListenerSet.remove(sessionListener);
    }

    private interface PeerSessionEndedEventDispatcher {
        public void dispatch(PeerSessionListener l);
    }

    /**
     * Dispatch a PeerSessionEndedEvent to all the PeerSessionListeners
     * registered with this Session.
     * It is totally assumed that the listeners do not run long.
     */
    private void notifySessionEnded(SessionShutdownEvent anEvent) {
        PeerSessionEndedEventDispatcher dispatcher;
        // Only NORMAL and ERROR notify listeners; any other state is logged and no listener is
        // called.
        switch (anEvent.getShutdownState()) {
        case NORMAL:
            dispatcher = new PeerSessionEndedEventDispatcher() {
                public void dispatch(PeerSessionListener l) {
                    l.sessionClosed(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                }
            };
            break;
        case ERROR:
            dispatcher = new PeerSessionEndedEventDispatcher() {
                public void dispatch(PeerSessionListener l) {
                    l.sessionErrored(new PeerSessionEndedEvent(PeerSession.this, anEvent));
                }
            };
            break;
        default:
            LOGGER.log(DistcompLevel.ZERO, "PeerSession ended with unexpected ShutdownState" + anEvent.getShutdownState());
            return;
        }
        
        PeerSessionListener[] listeners;
        // size and toArray run under one lock so the array matches the set. Listeners then run on
        // this copy outside the lock, so they may add or remove listeners without blocking or
        // disturbing the loop.
        synchronized(fSessionListenerSet) {
            listeners = fSessionListenerSet.toArray(new PeerSessionListener[fSessionListenerSet.size()]);
        }
        for (PeerSessionListener l : listeners) {
            // One failing listener is logged and does not stop the remaining listeners from being
            // notified.
            try {
                dispatcher.dispatch(l);
            } catch (Throwable t) {
                LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }
}
