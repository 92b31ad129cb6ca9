package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

/**
 * Singleton that holds the latest SessionInfo of the client session, updated from session creation
 * and session state events.
 */
public final class ClientSessionInfoProvider implements SessionCreationListener,
                                                 SessionListener,
                                                 SessionInfoProvider {

    /**
     * The singleton instance of this class.
     */
    private static SessionInfoProvider sInstance = null;

    /**
     * The <tt>SessionInfo</tt> for a client.
     */
    private SessionInfo fClientSessionInfo;
    
    /**
     * A reentrant lock to synchronize access to the session.
     */
    private final ReentrantLock fLock = new ReentrantLock();
    
    /**
     * Constructs a new ClientSessionInfoProvider and initializes the 
     * cached SessionInfo to the null session info. 
     */
    private ClientSessionInfoProvider() {
        // Starts as the null session info so getSessionInfo returns a non-null value before any
        // session has been created.
        fClientSessionInfo = SessionInfo.NULL_SESSION_INFO;
    }

    /**
     * {@inheritDoc}
     */
    public void sessionCreated(final SessionCreatedEvent event) {

        // Cache the session info from the event.
        cacheSessionInfo(event);
        
        // Listen to session state changes so we can keep our SessionInfo up
        // to date
        event.getSessionService().addSessionListener(this);
    }
    
    /**
     * {@inheritDoc}
     */
    public void sessionStarting(final SessionEvent event) {
        // Every event simply replaces the cached info; the last event to take the lock wins.
        cacheSessionInfo(event);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionFailedToStart(final SessionEvent event) {
        cacheSessionInfo(event);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionClosed(final SessionEndedEvent event) {
        // Cached before the listener is removed, so the closing state is the last one recorded. A
        // later sessionCreated registers the listener again.
        cacheSessionInfo(event);
        
        // Now we no longer care about listening to failed/closed session events
        event.getSessionService().removeSessionListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionErrored(final SessionEndedEvent event) {
        // Same as sessionClosed: record the final state, then stop listening to this session.
        cacheSessionInfo(event);
        
        // Now we no longer care about listening to failed/closed session events
        event.getSessionService().removeSessionListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionChangedSize(final SessionEvent event) {
        cacheSessionInfo(event);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionChangedIdleTimeout(final SessionEvent event) {
        cacheSessionInfo(event);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionChangedRestartOnClusterChange(final SessionEvent event) {
        cacheSessionInfo(event);
    }
    
    /**
     * Busy and idle transitions also overwrite the cache, so the cached info tracks the busy
     * state.
     */
    public void sessionBusy(final SessionEvent event) {
        cacheSessionInfo(event);
    }

    public void sessionIdle(final SessionEvent event) {
        cacheSessionInfo(event);
    }
    
    /**
     * {@inheritDoc}
     */
    public SessionInfo getSessionInfo() {
        // The lock makes a value written by an event thread visible to the reading thread.
        fLock.lock();
        try {
            return fClientSessionInfo;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Caches the session information included in <code>event</code>.
     * @param event The <tt>SessionEvent</tt> from which the 
     * <tt>SessionInfo</tt> will be cached.
     */
    private void cacheSessionInfo(final SessionEvent event) {
        fLock.lock();
        try {  
            // The whole SessionInfo is replaced; fields are never merged from earlier events.
            fClientSessionInfo = event.getSessionInfo();
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Gets the singleton instance of the ClientSessionInfoProvider class.
     * Creates the instance if it does not already exist.
     * @return the singleton instance of this class.
     */
    public synchronized static SessionInfoProvider getInstance() {
        // Synchronized so the instance is created and registered as a creation listener only once.
        if (sInstance == null) {
            // Instantiate the session info provider and register it as the
            // session creation listener.
            sInstance = new ClientSessionInfoProvider();
            // The cast always holds because sInstance is only ever assigned a
            // ClientSessionInfoProvider.
            SessionFactory.addSessionCreationListener(
                    (SessionCreationListener) sInstance);
        }
        
        return sInstance;
    }
}
