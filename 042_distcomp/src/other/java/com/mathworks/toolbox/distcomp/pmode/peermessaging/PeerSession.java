package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.DispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class keeps track of all the streams and readers used by the peers to churn out/take in
 * messages sent over the network. It also takes care of properly shutting them down so that the
 * peers can cleanly exit.
 */
@SuppressWarnings("serial")
public class PeerSession {

    /** The single thread used to service async return messages */
    private final ExecutorService fListenerExec;

    /**
     * Async return messages are serviced on fListenerExec, and the registry is destroyed in
     * closeIOStopExecutors.
     */
    private final ObservableMessageRegistry fReturnMessageRegistry;

    private final ErrorHandler fErrorHandler;

    /** The single thread used to dispatch messages */
    private final ExecutorService fDispatcherExec;

    private final CommunicationGroup fCommGroup;

    private final ShutdownHandler fShutdownHandler;

    private final DispatcherImpl fDispatcher;

    private final KeepAlive fKeepAlive;

    /**
     * A synchronized set, so adding the same listener twice has no effect. Reading it as a whole
     * needs its monitor held, as notifySessionEnded does.
     */
    private final Set<PeerSessionListener> fSessionListenerSet = Collections.synchronizedSet(
            new HashSet<PeerSessionListener>());

    private interface PeerSessionEndedEventDispatcher {
        void dispatch(final PeerSessionListener aSessionListener);
    }

    /**
     * The steps run in order. Every dispatcher is registered before the comm group gets the
     * dispatcher. The error handler is activated only once the shutdown handler exists.
     */
    public PeerSession(final PeerInstance aLocalInstance, final ErrorHandler aHandleError,
                       final Set<PeerDispatcher<? extends Message>> aDispatcherSet,
                       final Collection<Connection> aConnectionList) {

        this.fErrorHandler = aHandleError;

        // Intialize threads
        fListenerExec = Executors.newSingleThreadExecutor();

        // Initialize message handling
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);

        // Initialize session
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initializing session.");

        // The error handler is not yet active here. An error reported during build is recorded,
        // and shutdown is forced when activate is called below.
        fCommGroup = CommunicationGroup.build(fErrorHandler, fReturnMessageRegistry,
                                              aConnectionList, aLocalInstance);

        fDispatcher = DispatcherImpl.create();
        fDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());

        ClosableSessionConnections aClosableConnections = new ClosableSessionConnections() {
            @Override
            public void run(SessionShutdownEvent event) {
                closeIOStopExecutors(event);
            }
        };
        // The shutdown handler calls back into closeIOStopExecutors, on whichever thread starts
        // the shutdown.
        fShutdownHandler = new PeerShutdownHandlerImpl(fErrorHandler, aClosableConnections);

        fDispatcher.addDispatcher(fShutdownHandler);

        // Intialize Keep-Alive functionality
        fKeepAlive = new KeepAlive(fCommGroup);
        fDispatcher.addDispatcher(fKeepAlive.getDispatcher());

        // Each peer dispatcher gets the comm group before it is registered, so it can send replies
        // from its first message on.
        for (PeerDispatcher<? extends Message> aDispatcher : aDispatcherSet) {
            aDispatcher.initReturnGroup(fCommGroup);
            fDispatcher.addDispatcher(aDispatcher);
        }

        // This is created before the error handler is activated, so that a shutdown forced by an
        // error already recorded always finds it to stop.
        fDispatcherExec = Executors.newSingleThreadExecutor();

        // Activate the error handler to enable shutting down on errors.
        fErrorHandler.activate(fShutdownHandler);
        // The dispatcher is handed over only after all dispatchers are added, so the group never
        // sees a partial set.
        fCommGroup.setDispatcher(fDispatcher, fDispatcherExec);

        fShutdownHandler.sessionStartupComplete();

        if (!fShutdownHandler.hasShutdownBegun()) {
            fKeepAlive.start();
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    public PeerSession(final PeerInstance aLocalInstance, final ErrorHandler aHandleError,
                       final Set<PeerDispatcher<? extends Message>> aDispatcherSet) {
        // Starts with no connections. Add them later through addConnection.
        this(aLocalInstance, aHandleError, aDispatcherSet, Collections.<Connection>emptyList());
    }

    public void addConnection(final Connection aConnection) {
        fCommGroup.addConnection(aConnection);
    }

    public void removeInstance(final Instance aInstance) {
        fCommGroup.removeInstance(aInstance);
    }

    /**
     * Check the shutdown state of this session.
     * 
     * @return True if and only if the session has begun shutting down
     */
    public boolean hasShutdown() {
        return fShutdownHandler.hasShutdownBegun();
    }

    /**
     * @return an OutputGroup instance for sending messages through this PeerSession.
     */
    public OutputGroup getOutputGroup() {
        return fCommGroup;
    }

    /**
     * Use this method to NORMALLY disconnect from the given session.
     * 
     * This method will return without exception if we are shutdown or are already shutting down.
     * 
     * @return the result reported by the shutdown handler
     */
    public boolean normalShutdown() {
        // Returns true even if a shutdown is already under way. A normal shutdown closes IO and
        // fires the listeners on the calling thread before returning.
        return fShutdownHandler.normalShutdown();
    }

    /**
     * This is called from a "ClosableSessionConnections" object when the session shuts down.
     * 
     * All tasks are performed even if an error occurs on one, so as to maximize cleanup.
     *
     * @param anEvent the shutdown event passed on to the session listeners
     */
    private void closeIOStopExecutors(final SessionShutdownEvent anEvent) {
        // Each step has its own try block, so one failure does not skip the rest of the cleanup.
        try {
            fKeepAlive.shutdownNow();
        } catch (RuntimeException anExc) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Problem shutting down fKeepAlive", anExc);
        }

        // Attempt to stop listening for incoming messages.
        try {
            if (fListenerExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                // shutdown() lets tasks already queued finish but accepts no new ones, and it does
                // not interrupt a running task.
                fListenerExec.shutdown();
            }
        } catch (RuntimeException anExc) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", anExc);
        }

        try {
            if (fDispatcherExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.shutdown();
            }
        } catch (RuntimeException anExc) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a Throwable when stopping fDispatcherExec.", anExc);
        }

        // Close all streams.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch (RuntimeException anExc) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.",
                    anExc);
        }


        // Free the ReturnMessageRegistry object.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (RuntimeException anExc) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a Throwable when closing ReturnMessageRegistry object.", anExc);
        }

        // Fire listeners
        try {
            // This catches Throwable, not just RuntimeException, so that an Error thrown by a
            // listener still reaches the final log line.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            notifySessionEnded(anEvent);
        } catch (Throwable anExc) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a Throwable when Firing SessionEndedEvent listeners.", anExc);
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors.");

    }



    /**
     * Returns false if the listener is already registered. A listener added after the session has
     * ended is never notified.
     */
    public boolean addSessionListener(final PeerSessionListener aListener) {
        return fSessionListenerSet.add(aListener);
    }

    public boolean removeSessionListener(final PeerSessionListener aListener) {
        return fSessionListenerSet.remove(aListener);
    }

    private void notifySessionEnded(final SessionShutdownEvent anEvent) {
        // Determine which method of our listener is to be called.
        final PeerSessionEndedEventDispatcher aDispatcher;

        // Only NORMAL and ERROR reach listeners. Any other state is logged and no listener is
        // called.
        switch (anEvent.getShutdownState()) {
            case NORMAL:
                aDispatcher = new PeerSessionEndedEventDispatcher() {

                    public void dispatch(final PeerSessionListener aSessionListener) {
                        aSessionListener.sessionClosed(new PeerSessionEndedEvent(PeerSession.this,
                                anEvent));
                    }
                };
                break;
            case ERROR:
                aDispatcher = new PeerSessionEndedEventDispatcher() {

                    public void dispatch(final PeerSessionListener aSessionListener) {
                        aSessionListener.sessionErrored(new PeerSessionEndedEvent(PeerSession.this,
                                anEvent));
                    }
                };
                break;
            default:
                PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                        "PeerSession ended with unexpected ShutdownState"
                            + anEvent.getShutdownState());
                return;
        }

        // Take a snapshot of the current listener list, so that we're not
        // holding the lock for too long.
        final PeerSessionListener[] aListenerList;
        // The set's monitor is held so that size and toArray see the same contents. Listeners are
        // then called outside the lock, so they may add or remove listeners without blocking or
        // failing the loop.
        synchronized (fSessionListenerSet) {
            aListenerList = fSessionListenerSet.toArray(new PeerSessionListener[fSessionListenerSet
                .size()]);
        }

        // Notify all listeners.
        for (final PeerSessionListener aListener : aListenerList) {
            // One listener throwing does not stop the others from being notified.
            try {
                aDispatcher.dispatch(aListener);
            } catch (Throwable aThrowable) {
                // Ignore and log
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", aThrowable);
            }
        }
    }

    @Override
    public String toString() {
        return "PeerSession{" + "fListenerExec=" + fListenerExec + ", fReturnMessageRegistry="
            + fReturnMessageRegistry + ", fErrorHandler=" + fErrorHandler + ", fDispatcherExec="
            + fDispatcherExec + ", fCommGroup=" + fCommGroup + ", fShutdownHandler="
            + fShutdownHandler + ", fDispatcher=" + fDispatcher + ", fSessionListenerSet="
            + fSessionListenerSet + '}';
    }
}
