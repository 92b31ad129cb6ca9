/*
 * Mirrors the state of a native session, identified by a UUID string, and turns state changes into
 * session-listener and SessionFactory notifications. The constructor fetches a first SessionInfo
 * snapshot through native code. create then registers a native listener that calls
 * handleSessionInfoChanged with each new snapshot, and destroy removes that listener at most once.
 * The current snapshot is shared between the native callback and readers under fLock, while
 * listeners sit in a copy-on-write list so notification needs no lock. Shutdown and idle-timeout
 * extension are passed asynchronously to MATLAB functions, and the remaining service features
 * throw an unsupported-feature exception.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * A session service backed by {@code mf0} sessions.
 */
public final class MF0BackedSessionService implements SessionService {
    static {
        // The native methods below need this library, so it is loaded when the class initializes,
        // before any instance can be built.
        System.loadLibrary("nativesession");
    }

    /**
     * Sentinel id meaning no native listener is registered; destroy swaps it in so the native
     * removal happens at most once.
     */
    private static final long INVALID_MF0_LISTENER = -1;

    private final String fSessionID;
    private final UUID fUUID;

    private SessionInfo fSessionInfo;
    private final Object fLock = new Object();
    /**
     * Atomic so destroy can read and clear the id in one step, even when called from several
     * threads.
     */
    private AtomicLong fMF0Listener = new AtomicLong(INVALID_MF0_LISTENER);
    private final List<SessionListener> fSessionListeners = new CopyOnWriteArrayList<>();

    private MF0BackedSessionService(String sessionID) {
        fSessionID = sessionID;
        // UUID.fromString throws IllegalArgumentException for a string not in UUID form, so a
        // malformed id fails before any native call.
        fUUID = UUID.fromString(sessionID);

        // This first snapshot is taken before any listener exists; handleSessionInfoChanged later
        // compares each update against the stored value.
        fSessionInfo = nativeGetSessionInfo(fSessionID, new SessionInfoFactory());
    }
    
    /**
     * The listener is registered only after the constructor returns, so native callbacks only ever
     * reach a fully built object.
     */
    public static MF0BackedSessionService create(String sessionID) {
        MF0BackedSessionService service = new MF0BackedSessionService(sessionID);
        service.setSessionListener();
        return service;
    }

    private void setSessionListener() {
        // The returned id is kept for destroy; every later snapshot arrives through
        // handleSessionInfoChanged.
        fMF0Listener.set(nativeAddSessionListener(fSessionID, new SessionInfoFactory(), MF0BackedSessionService.this::handleSessionInfoChanged));
    }

    public void destroy() {
        // getAndSet makes repeated or concurrent destroy calls remove the native listener once;
        // later calls see the sentinel and do nothing.
        long mf0ListenerId = fMF0Listener.getAndSet(INVALID_MF0_LISTENER);
        if (mf0ListenerId != INVALID_MF0_LISTENER) {
            nativeRemoveSessionListener(mf0ListenerId);
        }
    }

    private static native SessionInfo nativeGetSessionInfo(String sessionID, SessionInfoFactory factory);

    private static native long nativeAddSessionListener(String sessionID, SessionInfoFactory factory, Consumer<SessionInfo> consumer);

    private static native void nativeRemoveSessionListener(long listener);

    /**
     * Thrown by the unsupported operations; its MATLAB message id is built from the given message
     * id by an XML message creator.
     */
    private static class SPFSessionException extends RuntimeException implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;
        
        private final BaseMsgID   fMessageId;
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        SPFSessionException(BaseMsgID msgId) {
            fMessageId = msgId;
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageId);
        }
    }
    
    private static final class SessionInfoFactory {
        /**
         * Receives raw field values from native code and converts seconds where SessionInfo needs
         * dates or milliseconds. For example, sessionStartSeconds 60 gives Date(60000) and an idle
         * timeout of 30 becomes 30000 ms, while lastUpdatedSeconds is passed through unchanged.
         */
        public SessionInfo create(String sessionId, String profileName, String state, int size,
                                  long idleShutdownTimeoutInSeconds, long lastUpdatedSeconds, int count,
                                  String error, boolean restartOnClusterChange, long sessionStartSeconds, long sessionExpiryTimeSeconds) {
            // A value of -1 means there is no such date
            Date sessionStart = sessionStartSeconds == -1 ? null : new Date(sessionStartSeconds * 1000);
            // Uses the same -1 rule as the start time, so a session without an expiry gets a null
            // date.
            Date sessionExpiryTime = sessionExpiryTimeSeconds == -1 ? null : new Date(sessionExpiryTimeSeconds * 1000);
            return new SessionInfo(sessionId, profileName, getSessionState(state), size, idleShutdownTimeoutInSeconds * 1000, lastUpdatedSeconds, count, error, restartOnClusterChange, sessionStart, sessionExpiryTime);
        }
    }

    /**
     * Maps a state name to the enum. An empty name or an unknown one such as "UNKNOWN" both give
     * CLOSED instead of an exception.
     */
    private static SessionInfo.SessionState getSessionState(String state) {
        if (state.isEmpty()) {
            return SessionInfo.SessionState.CLOSED;
        }
        try {
            return SessionInfo.SessionState.valueOf(state);
        } catch (Throwable e) {
            return SessionInfo.SessionState.CLOSED;
        }
    }

    @Override
    public UUID getSessionUUID() {
        return fUUID;
    }

    @Override
    public boolean isSessionRunning() {
        // Reads the latest snapshot, so the answer can change as soon as a native update arrives.
        return getClientSessionInfo().isActive();
    }

    @Override
    public boolean hasSessionStarted() {
        // The snapshot is read once so both comparisons see the same state.
        SessionInfo sessionInfo = getClientSessionInfo();
        // Every state other than ABOUT_TO_START and STARTING counts as started, including CLOSED
        // and FAILED_TO_START.
        return (sessionInfo.getState() != SessionInfo.SessionState.ABOUT_TO_START) && 
               (sessionInfo.getState() != SessionInfo.SessionState.STARTING);
    }

    @Override
    public int getPoolSize() {
        return getClientSessionInfo().getSize();
    }
    
    @Override
    public SessionInfo getClientSessionInfo() {
        // The lock makes readers see the reference most recently stored by
        // handleSessionInfoChanged.
        synchronized (fLock) {
            return fSessionInfo;
        }
    }

    @Override
    public boolean addSessionListener(SessionListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice, and one remove call
        // drops only one copy.
        return fSessionListeners.add(listener);
    }

    @Override
    public boolean removeSessionListener(SessionListener listener) {
        return fSessionListeners.remove(listener);
    }

    /**
     * Runs on the native callback for each new snapshot. It swaps the snapshot in under the lock,
     * then fires events outside the lock by comparing the old and new values, so listener work
     * never blocks readers.
     */
    private void handleSessionInfoChanged(SessionInfo newState) {
        SessionInfo oldState;
        synchronized (fLock) {
            oldState = fSessionInfo;
            fSessionInfo = newState;
        }
        // When the previous snapshot is NULL_SESSION_INFO, the update is only recorded and no
        // events fire.
        if (oldState.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // Fires on entering STARTING, not on repeated STARTING updates.
        if ((oldState.getState() != SessionInfo.SessionState.STARTING) && (newState.getState() == SessionInfo.SessionState.STARTING)) {
            // Fire off that we have started creating the session
            SessionFactory.fireSessionStarting(this, newState);
        }
        // Only a direct STARTING to IDLE step counts as creation; STARTING, then BUSY, then IDLE
        // fires no creation event.
        if ((oldState.getState() == SessionInfo.SessionState.STARTING) && (newState.getState() == SessionInfo.SessionState.IDLE)) {
            // Fire off the creation listener
            SessionFactory.fireSessionCreated(this, newState);
        }
        // Fires on every update that reports FAILED_TO_START, even when the previous update did
        // too.
        if (newState.getState() == SessionInfo.SessionState.FAILED_TO_START) {
            // Fire off exception
            SessionFactory.fireSessionFailedToStart(newState);
        }
        // If the old state is not CLOSED and the new state is CLOSED, then fire off a sessionClosed
        if ((newState.getState() == SessionInfo.SessionState.CLOSED) &&
            (oldState.getState() != SessionInfo.SessionState.CLOSED)) {

            // One event object is shared by all listeners for this transition; an empty error
            // string counts the same as no error.
            SessionEndedEvent event = new SessionEndedEvent(newState, this);
            // If there is an error, fire sessionErrored, otherwise fire sessionClosed
            if ((newState.getError() == null) || (newState.getError().isEmpty())) {
                notifySessionListeners(listener -> listener.sessionClosed(event));
            } else {
                notifySessionListeners(listener -> listener.sessionErrored(event));
            }
        }
        // If the pool size has changed, notify
        if (newState.getSize() != oldState.getSize()) {
            // The size, timeout and restart checks are independent, so one update can fire several
            // events, in this order.
            SessionEvent event = new SessionEvent(newState);
            notifySessionListeners(listener -> listener.sessionChangedSize(event));
        }
        // If the idle timeout has changed, notify
        if (newState.getIdleShutdownTimeout() != oldState.getIdleShutdownTimeout()) {
            SessionEvent event = new SessionEvent(newState);
            notifySessionListeners(listener -> listener.sessionChangedIdleTimeout(event));
        }
        // If the restart on cluster change has changed, notify
        if (newState.getRestartOnClusterChange() != oldState.getRestartOnClusterChange()) {
            SessionEvent event = new SessionEvent(newState);
            notifySessionListeners(listener -> listener.sessionChangedRestartOnClusterChange(event));
        }
        // If the state is BUSY, notify
        if (newState.getState() == SessionInfo.SessionState.BUSY) {
            // BUSY and IDLE fire on every update in that state, not only on a change; an IDLE
            // update that follows STARTING fires both the creation event and sessionIdle.
            SessionEvent event = new SessionEvent(newState);
            notifySessionListeners(listener -> listener.sessionBusy(event));
        }
        // If the state is IDLE, notify
        if (newState.getState() == SessionInfo.SessionState.IDLE) {
            SessionEvent event = new SessionEvent(newState);
            notifySessionListeners(listener -> listener.sessionIdle(event));
        }
    }

    private interface SessionEventDispatcher {
        void dispatch(SessionListener listener);
    }

    /**
     * An exception from one listener is logged and the remaining listeners are still called.
     * Iteration works on a snapshot of the copy-on-write list, so listeners may add or remove
     * listeners during dispatch.
     */
    private void notifySessionListeners(SessionEventDispatcher dispatcher) {
        for (SessionListener listener : fSessionListeners) {
            try {
                dispatcher.dispatch(listener);
            } catch (Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    @Override
    public ExecutorService getListenerExecutor() {
        // This and the following service accessors are not available for this session type and
        // always throw.
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public ErrorHandler getErrorHandler() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public RoleCommunicationGroup getRoleCommGroup() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }
    
    @Override
    public Transfer getTransfer() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public Future<Boolean> shutdown() {
        // The MATLAB function receives this service object itself and returns a Boolean.
        FevalMatlabCmd<Boolean> fmc = new FevalMatlabCmd<Boolean>("parallel.internal.pool.shutdownIfSessionValid").withArguments(this);
        fmc.setDequeueMode(DequeueMode.PPE);
        // The future is completed only by the handler below, either with MATLAB's Boolean answer
        // or with the exception it reports.
        java.util.concurrent.CompletableFuture<Boolean> out = new java.util.concurrent.CompletableFuture<>();
        fmc.runAsync(new ResultHandler<Boolean>() {
            @Override
            protected void handleResponse(Boolean response) {
                out.complete(response);
            }

            @Override
            protected void handleException(Exception e, boolean isFromMatlab) {
                out.completeExceptionally(e);
            }
        });
        return out;
    }
    
    @Override
    public void extendShutDownTimeout() {
        // This is an identity check against the NULL_SESSION_INFO constant; when no session
        // information exists, no command is sent.
        if(getClientSessionInfo() == SessionInfo.NULL_SESSION_INFO) {
            return;
        }
        FevalMatlabCmd<Void> extendShutdownTimeoutCmd = new FevalMatlabCmd<>("parallel.internal.ui.PoolHelper.resetIdleTimeout").
            withArguments(fSessionID);
        extendShutdownTimeoutCmd.setDequeueMode(DequeueMode.PPE);
        // No result handler is attached, so the caller does not see whether the reset succeeded.
        extendShutdownTimeoutCmd.runAsync();
    }
    
    /**
     * Not supported by this session service.
     *
     * @param timeout
     *            The idle timeout.
     */
    @Override
    public void setShutdownIdleTimeout(long timeout) {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }
}
