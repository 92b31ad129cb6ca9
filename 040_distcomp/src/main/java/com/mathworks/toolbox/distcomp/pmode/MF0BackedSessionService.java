/*
 * Mirrors a pool session whose state lives in native code. The constructor reads one snapshot
 * through a native call, and create then registers a native listener whose callbacks reach
 * handleSessionInfoChanged. That method swaps the cached SessionInfo under fLock and compares the
 * old and new snapshots to fire factory-wide start events and per-instance SessionListener
 * callbacks. Query methods read only the cached snapshot, shutdown and idle-timeout reset go out
 * as asynchronous feval commands, and the remaining service accessors throw an unsupported-feature
 * exception. destroy must be called to unregister the native listener.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo.SessionState;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class MF0BackedSessionService implements SessionService {
    /**
     * Sentinel id meaning no native listener is registered; destroy compares against it so that
     * removal happens at most once.
     */
    private static final long INVALID_MF0_LISTENER = -1;

    private final String fSessionID;
    private final UUID fUUID;
    /**
     * Replaced as a whole by each native callback and read under the same lock, so readers always
     * see one complete snapshot, never a mix of two.
     */
    private SessionInfo fSessionInfo; //REQUIRES(fLock)
    private final Object fLock = new Object();
    /**
     * Holds the id returned by nativeAddSessionListener, or the sentinel once destroyed or before
     * registration.
     */
    private AtomicLong fMF0Listener = new AtomicLong(INVALID_MF0_LISTENER);
    /**
     * Copy-on-write lets listeners be added or removed while notifySessionListeners is iterating;
     * each notification walks the list as it was when iteration began.
     */
    private final List<SessionListener> fSessionListeners = new CopyOnWriteArrayList<>();

    private MF0BackedSessionService(final String sessionID) {
        fSessionID = sessionID;
        // UUID.fromString throws IllegalArgumentException for a malformed id, so construction
        // fails before any native call is made.
        fUUID = UUID.fromString(sessionID);
        fSessionInfo = nativeGetSessionInfo(sessionID, new SessionInfoFactory());
    }

    /**
     * Registration happens after the constructor returns, so the method reference handed to native
     * code never refers to a partly built object.
     */
    public static MF0BackedSessionService create(final String sessionID) {
        final MF0BackedSessionService sessionService = new MF0BackedSessionService(sessionID);
        sessionService.setSessionListener();
        return sessionService;
    }

    private void setSessionListener() {
        fMF0Listener.set(nativeAddSessionListener(fSessionID, new SessionInfoFactory(), this::handleSessionInfoChanged));
    }

    public void destroy() {
        // getAndSet swaps in the sentinel atomically, so two destroy calls, even concurrent ones,
        // remove the native listener only once.
        final long previousListener = fMF0Listener.getAndSet(INVALID_MF0_LISTENER);
        if (previousListener != INVALID_MF0_LISTENER) {
            nativeRemoveSessionListener(previousListener);
        }
    }

    private void handleSessionInfoChanged(final SessionInfo newSessionInfo) {
        final SessionInfo oldSessionInfo;
        synchronized (fLock) {
            oldSessionInfo = fSessionInfo;
            fSessionInfo = newSessionInfo;
        }
        // While the previous snapshot is NULL_SESSION_INFO, no events fire; the first real
        // snapshot only becomes the baseline for later comparisons.
        if (!oldSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            // Fires only on entry into STARTING, not on repeated STARTING updates.
            if (oldSessionInfo.getState() != SessionState.STARTING
                    && newSessionInfo.getState() == SessionState.STARTING) {

                SessionFactory.fireSessionStarting(this, newSessionInfo);
            }
            // A STARTING to IDLE update fires sessionCreated here and also sessionIdle further
            // down, in that order.
            if (oldSessionInfo.getState() == SessionState.STARTING
                    && newSessionInfo.getState() == SessionState.IDLE) {

                SessionFactory.fireSessionCreated(this, newSessionInfo);
            }
            // Checks only the new state, so every update that reports FAILED_TO_START fires again.
            if (newSessionInfo.getState() == SessionState.FAILED_TO_START) {
                SessionFactory.fireSessionFailedToStart(newSessionInfo);
            }
            // Ending fires once, on entry into CLOSED; a non-empty error string makes it
            // sessionErrored, while a null or empty one makes it sessionClosed.
            if (newSessionInfo.getState() == SessionState.CLOSED 
                    && oldSessionInfo.getState() != SessionState.CLOSED) {

                final SessionEndedEvent e = new SessionEndedEvent(newSessionInfo, this);
                if (newSessionInfo.getError() != null && !newSessionInfo.getError().isEmpty()) {
                    notifySessionListeners((final SessionListener l) -> l.sessionErrored(e));
                } else {
                    notifySessionListeners((final SessionListener l) -> l.sessionClosed(e));
                }
            }
            // Size, idle timeout and restart flag each fire their own event whenever the value
            // differs from the previous snapshot, independent of state changes.
            if (newSessionInfo.getSize() != oldSessionInfo.getSize()) {
                final SessionEvent e = new SessionEvent(newSessionInfo);
                notifySessionListeners((final SessionListener l) -> l.sessionChangedSize(e));
            }
            if (newSessionInfo.getIdleShutdownTimeout() != oldSessionInfo.getIdleShutdownTimeout()) {
                final SessionEvent e = new SessionEvent(newSessionInfo);
                notifySessionListeners((final SessionListener l) -> l.sessionChangedIdleTimeout(e));
            }
            if (newSessionInfo.getRestartOnClusterChange() != oldSessionInfo.getRestartOnClusterChange()) {
                final SessionEvent e = new SessionEvent(newSessionInfo);
                notifySessionListeners((final SessionListener l) -> l.sessionChangedRestartOnClusterChange(e));
            }
            // BUSY and IDLE fire on every update in that state, not only on transitions, so an
            // idle pool that changes size from 4 to 8 gets sessionChangedSize followed by
            // sessionIdle.
            if (newSessionInfo.getState() == SessionState.BUSY) {
                final SessionEvent e = new SessionEvent(newSessionInfo);
                notifySessionListeners((final SessionListener l) -> l.sessionBusy(e));
            }
            if (newSessionInfo.getState() == SessionState.IDLE) {
                final SessionEvent e = new SessionEvent(newSessionInfo);
                notifySessionListeners((final SessionListener l) -> l.sessionIdle(e));
            }
        }
    }

    @Override
    public UUID getSessionUUID() { return fUUID; }

    @Override
    public boolean isSessionRunning() {
        return getClientSessionInfo().isActive();
    }

    @Override
    public boolean hasSessionStarted() {
        final SessionInfo sessionInfo = getClientSessionInfo();
        // True for every state past startup, including CLOSED and FAILED_TO_START, so it does not
        // imply the session is still running.
        return sessionInfo.getState() != SessionState.ABOUT_TO_START
            && sessionInfo.getState() != SessionState.STARTING;
    }

    @Override
    public int getPoolSize() {
        return getClientSessionInfo().getSize();
    }

    @Override
    public SessionInfo getClientSessionInfo() {
        synchronized (fLock) {
            return fSessionInfo;
        }
    }

    @Override
    public boolean addSessionListener(final SessionListener l) {
        return fSessionListeners.add(l);
    }

    @Override
    public boolean removeSessionListener(final SessionListener l) {
        return fSessionListeners.remove(l);
    }

    /**
     * Listeners are called in list order on the calling thread; a Throwable from one is logged and
     * the rest are still notified.
     */
    private void notifySessionListeners(final SessionEventDispatcher dispatcher) {
        for (final SessionListener listener : fSessionListeners) {
            try {
                dispatcher.dispatch(listener);
            } catch (final Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    /**
     * Lets each event type be expressed as a lambda choosing which SessionListener method to call.
     */
    private interface SessionEventDispatcher {
        void dispatch(final SessionListener listener);
    }

    @Override
    public Future<Boolean> shutdown() {
        // Passes this service to the shutdown function; the returned future completes with its
        // Boolean result or exceptionally with its error, and the method does not block.
        final FevalMatlabCmd<Boolean> cmd = 
                new FevalMatlabCmd<Boolean>("parallel.internal.pool.shutdownIfSessionValid").withArguments(this);
        cmd.setDequeueMode(DequeueMode.PPE);
        final CompletableFuture<Boolean> out = new CompletableFuture<Boolean>();
        cmd.runAsync(new ResultHandler<Boolean>() {

            @Override
            protected void handleResponse(final Boolean b) {
                out.complete(b);
            }

            @Override
            protected void handleException(final Exception e, final boolean retryable) {
                out.completeExceptionally(e);
            }

        });
        return out;
    }

    @Override
    public void extendShutDownTimeout() {
        // Identity check against the null snapshot: before a real session exists there is no
        // timeout to reset, so no command is queued.
        if (getClientSessionInfo() == SessionInfo.NULL_SESSION_INFO) {
            return;
        }

        final FevalMatlabCmd<Void> cmd =
            new FevalMatlabCmd<Void>("parallel.internal.ui.PoolHelper.resetIdleTimeout").withArguments((Object) fSessionID);
        cmd.setDequeueMode(DequeueMode.PPE);
        cmd.runAsync();
    }

    /**
     * The factory is passed in so that native code can build SessionInfo objects through
     * SessionInfoFactory.create.
     */
    private static native SessionInfo nativeGetSessionInfo(String sessionID, SessionInfoFactory factory);
    private static native long nativeAddSessionListener(String sessionID, SessionInfoFactory factory, Consumer<SessionInfo> handler);
    private static native void nativeRemoveSessionListener(long id);

    /**
     * Carries a message id that getMessageID turns into an identifier string through the XML
     * message creator.
     */
    private static class SPFSessionException extends RuntimeException implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;
        private final BaseMsgID fMessageId;
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        SPFSessionException(final BaseMsgID messageId) {
            fMessageId = messageId;
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageId);
        }
    }

    /**
     * FOR USE FROM NATIVE CODE ONLY
     */
    private static final class SessionInfoFactory {
        /**
         * Times arrive in seconds with -1 meaning unset; -1 becomes null, and any other value is
         * multiplied by 1000 for the millisecond Date constructor, so 90 becomes a Date 90000 ms
         * after the epoch. idleShutdownTimeout is also multiplied by 1000, while maxEndTime passes
         * through unscaled.
         */
        public SessionInfo create(final String id, final String profile, final String state,
                final int size, final long idleShutdownTimeout, final long maxEndTime, final int numBusy,
                final String message, final boolean restartOnClusterChange, 
                final long columnStartTime_mf0time, final long columnEndTime_mf0time) {

            final Date columnStartTime = columnStartTime_mf0time == -1 
                    ? null : new Date(columnStartTime_mf0time * 1000);
            final Date columnEndTime = columnEndTime_mf0time == -1 
                    ? null : new Date(columnEndTime_mf0time * 1000);

            return new SessionInfo(id, profile, getSessionState(state), size, idleShutdownTimeout * 1000, 
                    maxEndTime, numBusy, message, restartOnClusterChange, columnStartTime, columnEndTime);
        }
    }

    /**
     * An empty string, or any string that is not an exact enum constant name, maps to CLOSED
     * rather than failing the native callback.
     */
    private static SessionState getSessionState(final String state) {
        if (state.isEmpty()) {
            return SessionInfo.SessionState.CLOSED;
        } else {
            try {
                return SessionInfo.SessionState.valueOf(state);
            } catch (final Throwable t) {
                return SessionInfo.SessionState.CLOSED;
            }
        }
    }

    @Override
    public void setShutdownIdleTimeout(final long idleTimeout) {
        // This and each accessor below are not supported by this service and throw
        // SPFSessionException carrying the UnsupportedFeature message id.
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public void setRestartOnClusterChange(final boolean restartOnClusterChange) {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public ExecutorService getListenerExecutor() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public ErrorHandler getErrorHandler() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public ResourceManager getResourceManager() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public Client getClient() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public Labs getLabs() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public SessionRoleMapping getRoleMapping() {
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
    public FileDependenciesAssistant getFileDependenciesAssistant() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public FutureWaiter getFutureWaiter() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public SessionWorkerNotifier getSessionWorkerNotifier() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    @Override
    public SessionProfilingListener getProfilingListener() {
        throw new SPFSessionException(new pool.UnsupportedFeature());
    }

    static {
        // Runs at class initialization, before any native method can be called; if the library
        // cannot be found, loading this class fails with UnsatisfiedLinkError.
        System.loadLibrary("nativesession");
    }
}
