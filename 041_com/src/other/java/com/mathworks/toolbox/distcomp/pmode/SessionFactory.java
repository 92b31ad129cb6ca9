package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory for the creation of SessionService instances.
 * 
 * SessionFactory provides a convenient one-stop shop for creation of
 * SessionService instances. See also {@link SessionService}.
 */
public class SessionFactory {

    /**
     * The class only holds static members.
     */
    private SessionFactory() {
        // not instantiable
    }
    
    /**
     * Constructs a Session forwarding submissions to a live MF0Session.
     * 
     * This method will block while the startup (if desired) and connection are
     * performed. The simplest call to this method has an <em>mf0SessionName</em>
     * of "". If the actual name of the MF0 Session to access is known, a non-empty
     * String may be supplied.
     * 
     * @param mf0SessionName an optional session name.
     * @throws InterruptedException
     *             if interrupted whilst starting the requested session, before it
     *             has successfully started.
     * @throws SessionStartupFailedException
     *             if the requested session fails to start.
     */
    public static SessionService createMF0ForwardingSession(
            final String mf0SessionName) throws InterruptedException,
            SessionStartupFailedException {
        // Blocks until the named session has started and connected. Startup failure or
        // interruption reaches the caller as the declared exceptions.
        return MF0BackedSessionService.create(mf0SessionName);
    }    

    // SessionCreationListener handling below: ──────────────────────────────────────
    
    private static final Set<SessionCreationListener> SESSION_CREATION_LISTENER_SET = 
        Collections.synchronizedSet(new HashSet<SessionCreationListener>());

    /**
     * Adds the specified listener to the collection of registered listeners. Listeners
     * may not be registered more than once, via either <code>.equals()</code> or ==.
     * 
     * @param listener the listener to register.
     * 
     * @return true if the listener has successfully been added to the set.
     */
    public static boolean addSessionCreationListener(
            final SessionCreationListener listener) {
        // Duplicates are detected through equals/hashCode on the HashSet. A second add of an equal
        // listener returns false and changes nothing.
        return SESSION_CREATION_LISTENER_SET.add(listener);
    }

    /**
     * Removes the specified listener from the collection of registered listeners.
     * 
     * @param listener the listener to remove.
     * 
     * @return true if the listener had previously been added to the set.
     */
    public static boolean removeSessionCreationListener(
            final SessionCreationListener listener) {
        return SESSION_CREATION_LISTENER_SET.remove(listener);
    }

    /**
     * Common interface for firing SessionEvent types.
     */
    private static interface Fireable {
        /**
         * Fire the appropriate method on the listener.
         * 
         * @param listener the listener to get the call.
         */
        public void fire(SessionCreationListener listener);
    }
    
    /**
     * Notifies all listeners a session is starting;
     * 
     * @param sessionService the session service.
     * @param info info for session.
     */
    static void fireSessionStarting(
                                    final SessionService sessionService, SessionInfo info) {
        // Unlike notifySessionStarting, this event also carries the SessionService itself.
        final SessionCreatedEvent creationEvent = new SessionCreatedEvent(info,
                                                                          sessionService);
        fireListeners(new Fireable() {
            public void fire(SessionCreationListener listener) {
                listener.sessionStarting(creationEvent);
            }
        });
    }

    /**
     * Notifies all listeners that a session was successfully created.
     * 
     * @param sessionService the new session service.
     */
    static void fireSessionCreated(final SessionService sessionService, SessionInfo info) {
        final SessionCreatedEvent creationEvent = new SessionCreatedEvent(info,
                                                                          sessionService);
        fireListeners(new Fireable() {
            public void fire(SessionCreationListener listener) {
                listener.sessionCreated(creationEvent);
            }
        });
    }

    /**
     * Notifies all listeners that a session did not successfully start.
     * 
     * @param sessionInfo info for session.
     */
    static void fireSessionFailedToStart(SessionInfo sessionInfo) {
        final SessionEvent creationEvent = new SessionEvent(sessionInfo);
        fireListeners(new Fireable() {
            public void fire(SessionCreationListener listener) {
                listener.sessionFailedToStart(creationEvent);
            }
        });
    }

    /**
     * Every fire method funnels through here. Listeners are called on the calling thread, one
     * after another, in HashSet iteration order.
     */
    private static void fireListeners(Fireable fireable) {
        // snapshot of set, for lock-less dispatch.
        SessionCreationListener[] listeners;
        // Taking the set's own lock makes size() and toArray() one atomic step against concurrent
        // add/remove. Dispatch happens outside the lock, so a listener may add or remove listeners
        // without blocking.
        synchronized (SESSION_CREATION_LISTENER_SET) {
            listeners = SESSION_CREATION_LISTENER_SET
                .toArray(new SessionCreationListener[SESSION_CREATION_LISTENER_SET.size()]);
        }

        for (SessionCreationListener listener : listeners) {
            // Any Throwable from a listener, Errors included, is swallowed so that one listener
            // cannot stop the rest from being notified.
            try {
                fireable.fire(listener);
            } catch (Throwable t) {
                // just do nothing
            }
        }
    }
    
    /**
     * The new STARTING info is built before listeners are told, and it is returned so the caller
     * can keep it as the current state.
     */
    public static SessionInfo notifySessionStarting(SessionInfo currentSessionInfo,
            String profileName, String clusterType, long idleShutdownTimeout, 
            boolean restartOnClusterChange) {
        SessionInfo startingSessionInfo = 
            SessionInfo.starting(currentSessionInfo, profileName, clusterType, idleShutdownTimeout, restartOnClusterChange);

        final SessionEvent creationEvent = new SessionEvent(startingSessionInfo);
        fireListeners(new Fireable() {
            public void fire(SessionCreationListener listener) {
                listener.sessionStarting(creationEvent);
            }
        });
        return startingSessionInfo;
    }

    public static SessionInfo notifySessionAboutToStart(SessionInfo currentSessionInfo,
            String profileName, String clusterType) {
        SessionInfo sessionToStartInfo = 
            SessionInfo.aboutToStart(currentSessionInfo, profileName, clusterType);
        
        final SessionEvent creationEvent = new SessionEvent(sessionToStartInfo);
        fireListeners(new Fireable() {
            public void fire(SessionCreationListener listener) {
                listener.sessionAboutToStart(creationEvent);
            }
        });
        return sessionToStartInfo;
    }
    
    public static SessionInfo notifySessionFailedToStart(SessionInfo currentSessionInfo,
            String error) {
        SessionInfo startingSessionInfo = SessionInfo.failedToStart(currentSessionInfo, error);

        final SessionEvent creationEvent = new SessionEvent(startingSessionInfo);
        fireListeners(new Fireable() {
            public void fire(SessionCreationListener listener) {
                listener.sessionFailedToStart(creationEvent);
            }
        });
        return startingSessionInfo;
    }
    
    public static void notifySessionAbortedByUser(SessionInfo currentSessionInfo, String info) {
        // Skipped when the state is already FAILED_TO_START, so listeners receive only one failure
        // event per failed start. A null currentSessionInfo throws here.
        if (!currentSessionInfo.getState().equals(SessionInfo.SessionState.FAILED_TO_START)) {
            // If the session failed to start, we have already notified, otherwise
            // we must notify here.
            SessionFactory.notifySessionFailedToStart(currentSessionInfo, info);
        }
    }
}
