package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates session services for a client and labs.
 * 
 */
public class SessionFactory {
    
    /**
     * Not instantiable; every member is static.
     */
    private SessionFactory() { }

    /**
     * Creates a client-side session service.
     * 
     * @param servicesFactory Factory for creating session services such as comms layer.
     * @param connections List of Connection to labs.
     * @param workerAcceptors List of AcceptorOrConnector for listening to connections from labs (remote
     *        approach). If null, assume client initiates connections with labs (local
     *        approach).
     * @param completionObserver Instance passed on to the client session.
     * @param restartOnClusterChange Whether the session restarts when the cluster changes.
     * @param sessionInfo Information about the session creation.
     * @return Client-side session service.
     */
    public static SessionService createClientSession( final SessionServicesFactory servicesFactory,
                                                      final List<Connection> connections,
                                                      final List<AcceptorOrConnector> workerAcceptors,
                                                      final Instance completionObserver,
                                                      final boolean restartOnClusterChange,
                                                      final SessionInfo sessionInfo )
                                                      throws InterruptedException, SessionStartupFailedException {
        assert connections != null : "Array of Connection to labs should not be null.";
        assert !connections.isEmpty() : "Array of Connection to labs should not empty.";
        for( final Connection conn : connections ) {
            assert conn != null : "Received a null Connection to one of the labs";
        }
        
        // NULL_SESSION_INFO passes through unchanged. Any other info is marked started with the
        // pool size; for example, 4 connections give a started info of size 4.
        final SessionInfo poolInf = sessionInfo.equals(SessionInfo.NULL_SESSION_INFO) ? sessionInfo : SessionInfo.started(sessionInfo,connections.size());
        final SessionService session = Session.create( servicesFactory, connections,
                                                       workerAcceptors, completionObserver,
                                                       restartOnClusterChange, poolInf);
        // No creation event is fired for NULL_SESSION_INFO.
        if (!poolInf.equals(SessionInfo.NULL_SESSION_INFO)) {
            fireSessionCreated(session,session.getClientSessionInfo());
        }
        return session;
    }

    /**
     * Creates a lab-side session service.
     * 
     * @param servicesFactory Factory for creating session services such as comms layer.
     * @param connections List of Connection to other labs.
     * @param workerAcceptors List of AcceptorOrConnector for listening to connections from
     *        other labs (remote approach). If null, assume the other labs initiate
     *        connections (local approach).
     * @param thisLabIndex Index of this lab.
     * @param clientID ID of the client that started the resource pool.
     * @return Lab-side session service.
     */
    public static SessionService createLabSession( final SessionServicesFactory servicesFactory,
                                                   final List<Connection> connections,
                                                   final List<AcceptorOrConnector> workerAcceptors,
                                                   final int thisLabIndex,
                                                   final Instance clientID )
                                                   throws InterruptedException, SessionStartupFailedException {
        assert connections != null && !connections.isEmpty() :
            "Lab connections to other processes should not be empty.";
        // Lab indices start at 1, so 0 or a negative index is rejected.
        assert thisLabIndex > 0 : "Labindex should be > 0.";
        
        return Session.create( servicesFactory, connections, workerAcceptors,
                               thisLabIndex, clientID );
    }

    /**
     * Creates a session-to-MF0 forwarding service.  This is a simple pass-through to the
     * appropriate static method in MF0BackedSessionService.
     *
     * @param sessionId ID of the session for which we will forward messages
     * @return Your new forwarding service
     */
    public static SessionService createMF0ForwardingSession( final String sessionId )
                throws InterruptedException, SessionStartupFailedException {
        return MF0BackedSessionService.create( sessionId );
    }

    // Keep track of our SessionCreationListeners
    private static final Set<SessionCreationListener> SESSION_CREATION_LISTENER_SET =
        Collections.synchronizedSet(new HashSet<SessionCreationListener>());


    /**
     * Registers the passed-in listener to recieve notifications about session creation.
     *
     * @param listener Object that wants to be notified about session creation
     * @return TRUE if the listener was successfully registered
     */
    public static boolean addSessionCreationListener(final SessionCreationListener listener) {
        // The set ignores duplicates. Adding the same listener twice returns false, and it is
        // notified only once per event.
        return SESSION_CREATION_LISTENER_SET.add( listener );
    }

    /**
     * De-registers the passed-in listener so that it no longer receives notifications about session creation.
     *
     * @param listener Object that no longer wants to be notified about session creation
     * @return TRUE if the listener was successfully removed
     */
    public static boolean removeSessionCreationListener(final SessionCreationListener listener) {
        return SESSION_CREATION_LISTENER_SET.remove( listener );
    }


    /**
     * Unlike notifySessionStarting, this event carries the session service itself.
     */
    static void fireSessionStarting(final SessionService sessionService,
                                    final SessionInfo poolInfo ) {
        final SessionCreatedEvent readyEvt = new SessionCreatedEvent( poolInfo, sessionService );
        fireListeners( new Fireable() { public void fire(SessionCreationListener listener) { listener.sessionStarting( readyEvt ); } } );
    }

    static void fireSessionCreated(final SessionService sessionService,
                                   final SessionInfo poolInfo ) {
        final SessionCreatedEvent readyEvt = new SessionCreatedEvent( poolInfo, sessionService );
        fireListeners( new Fireable() { public void fire(SessionCreationListener listener) { listener.sessionCreated( readyEvt ); } } );
    }

    static void fireSessionFailedToStart(final SessionInfo poolInfo) {
        final SessionEvent aEvt = new SessionEvent( poolInfo );
        fireListeners( new Fireable() { public void fire(SessionCreationListener listener) { listener.sessionFailedToStart( aEvt ); } } );
    }

    private interface Fireable { void fire(SessionCreationListener listener); }
    private static void fireListeners(final Fireable fireable) {

        // Copy the list
        final SessionCreationListener[] listeners;
        // Iterating a synchronizedSet needs the set's own lock. Copying under it lets listeners
        // add or remove themselves while firing, with no ConcurrentModificationException and no
        // lock held during callbacks.
        synchronized (SESSION_CREATION_LISTENER_SET) {
            listeners = SESSION_CREATION_LISTENER_SET.toArray(new SessionCreationListener[SESSION_CREATION_LISTENER_SET.size()]);
        }

        // Fire and forget
        for ( final SessionCreationListener listener : listeners ) {
            // A listener throwing any Throwable is skipped silently, and the remaining listeners
            // are still called.
            try {
                fireable.fire(listener);
            } catch (final Throwable thr) {
                // A failing listener must not disturb the other listeners or the session
            }
        }

    }

    /**
     * Returns the info in its starting state. Later notifications should be passed this returned
     * info rather than the input.
     */
    public static SessionInfo notifySessionStarting(final SessionInfo sessionInfo,
                                                    final String sessionName,
                                                    final String profile,
                                                    final long startTime,
                                                    final boolean isPoolAlreadyRunning  ) {
        final SessionInfo si = SessionInfo.starting(sessionInfo,sessionName,profile,startTime,isPoolAlreadyRunning);
        final SessionEvent event = new SessionEvent(si);
        fireListeners(new Fireable() { public void fire(final SessionCreationListener listener) { listener.sessionStarting(event); } });
        return si;
    }
    
    public static SessionInfo notifySessionAboutToStart(final SessionInfo sessionInfo,
                                                        final String hostname,
                                                        final String profile ) {
        final SessionInfo si = SessionInfo.aboutToStart(sessionInfo,hostname,profile);
        final SessionEvent event = new SessionEvent(si);
        fireListeners(new Fireable() { public void fire(final SessionCreationListener listener) { listener.sessionAboutToStart(event); } });
        return si;
    }
    
    public static SessionInfo notifySessionFailedToStart(final SessionInfo sessionInfo,
                                                         final String errorMessage) {
        final SessionInfo si = SessionInfo.failedToStart(sessionInfo,errorMessage);
        final SessionEvent aEvt = new SessionEvent( si );
        fireListeners( new Fireable() { public void fire(SessionCreationListener listener) { listener.sessionFailedToStart( aEvt ); } } );
        return si;
    }
    
    public static void notifySessionAbortedByUser(final SessionInfo sessionInfo,
                                                  final String errorMessage) {
        // This avoids a second failure notification when the session is already marked
        // FAILED_TO_START.
        if (!sessionInfo.getState().equals(SessionInfo.SessionState.FAILED_TO_START)) {
            notifySessionFailedToStart(sessionInfo,errorMessage);
        }
    }

}
