package com.mathworks.toolbox.distcomp.pmode;

import java.util.Date;

/**
 * Immutable snapshot of a session; every transition builds a new instance from the previous one.
 * The error is non-empty only after failedToStart or closeDueToError, and every other transition
 * asserts that it is still empty.
 */
public final class SessionInfo {
    private final String fProfileName;
    private final String fClusterType;
    private final SessionState fState;
    private final int fSessionSize;
    private final int fNumWorkersBusy;
    /**
     * Wall-clock milliseconds when the session last became idle, or EMPTY_IDLE_TIME (-1) while
     * starting, busy, failed or closed.
     */
    private final long fSessionIdleAt;
    /**
     * Held in seconds, unlike fSessionIdleAt, which is in milliseconds; Long.MAX_VALUE disables
     * idle shutdown.
     */
    private final long fIdleShutdownTimeout;
    private final String fError;
    private final boolean fRestartOnClusterChange;
    private final boolean fRestartOnPreferredNumWorkersChange;

    private static final String NO_CLUSTER_NAME = "";
    private static final String NO_CLUSTER_TYPE = "";
    private static final String NO_ERROR = "";
    private static final int WORKERS_NOT_BUSY = 0;
    private static final int UNKNOWN_CLUSTER_SIZE = -1;
    private static final long EMPTY_IDLE_TIME = -1;
    private static final long NO_IDLE_SHUTDOWN_TIMEOUT = Integer.MAX_VALUE;
    private static final boolean NO_RESTART_ON_CLUSTER_CHANGE = false;
    private static final boolean NO_RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE = false;
    
    // Used to signify that no valid idle shutdown timeout can be calculated for the
    // SessionInfo object
    private static final long INVALID_TIME_TO_SHUTDOWN = -1;
    // Used to signify that the system is shutting down as the idle timeout has expired
    private static final long SHUTTING_DOWN_TIME_TO_SHUTDOWN = 0;
    
    /**
     * Placeholder used before any session exists: CLOSED, size -1 and no idle time. failedToStart
     * also accepts this exact instance as its input.
     */
    public static final SessionInfo NULL_SESSION_INFO = new SessionInfo(NO_CLUSTER_TYPE, NO_CLUSTER_NAME, SessionState.CLOSED,
                                                                        UNKNOWN_CLUSTER_SIZE, EMPTY_IDLE_TIME, NO_IDLE_SHUTDOWN_TIMEOUT,
                                                                        WORKERS_NOT_BUSY, NO_ERROR,
                                                                        NO_RESTART_ON_CLUSTER_CHANGE, NO_RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE);
    
    /**
     * These represent the different states that a session can have.
     */
    public static enum SessionState { STARTING, FAILED_TO_START, BUSY, IDLE, CLOSED };
    
    /**
     * Create a new SessionInfo instance for a session start request.
     * @param clusterType - the type of cluster - for example "mpiexec".
     * @param profileName - the profile name of the cluster used for the session.
     * @return the new SessionInfo with data starting indicated.
     */
    static SessionInfo starting(String clusterType, String profileName, long idleShutdownTimeout,
                                boolean restartOnClusterChange, boolean restartOnPreferredNumWorkChange) {
        // Size, idle time and busy count stay unknown until started() replaces this snapshot.
        return new SessionInfo(clusterType, profileName, SessionState.STARTING,
                               UNKNOWN_CLUSTER_SIZE, EMPTY_IDLE_TIME, idleShutdownTimeout, WORKERS_NOT_BUSY, NO_ERROR,
                               restartOnClusterChange, restartOnPreferredNumWorkChange);
    }
    
    /**
     * Create a new SessionInfo instance, state = IDLE with number of workers.
     * @param info - the SessionInfo instance which has state = starting.
     * @param size - the number of workers available in the session.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo started(SessionInfo info, int size) {
        // Assertions run only with -ea; without them, a call from any other state still builds the
        // IDLE snapshot.
        assert info.getState().equals(SessionState.STARTING) :
                   "The session state should have been starting. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before started. Found  " + info.getError();
        // The idle countdown starts as soon as the workers are ready.
        long currentIdleTimeMillis = System.currentTimeMillis();
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.IDLE,
                               size, currentIdleTimeMillis, info.getIdleShutdownTimeout(), WORKERS_NOT_BUSY, info.getError(),
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }
    
    /**
     * Create a new SessionInfo instance, state = FAILED_TO_START for the cluster type and name to indicate that
     * the cluster can't be started.
     * @param info - a SessionInfo with which to compare the profile and cluster name
     * @param error - the error do to failed to start
     * @return the new SessionInfo with data the same as this except for the changed state.
     */
    static SessionInfo failedToStart(SessionInfo info, String error) {
        // equals is not overridden, so this compares identity with NULL_SESSION_INFO. This lets a
        // failure be recorded even when no STARTING snapshot was ever made.
        assert (info.getState().equals(SessionState.STARTING) || info.equals(NULL_SESSION_INFO) ) :
                   "The session state should have been starting. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before failed to start. Found  " + info.getError();
        // A failed session has no idle time, so getRemainingSecondsBeforeShutdown reports -1 for
        // it.
        long currentIdleTimeMillis = EMPTY_IDLE_TIME;
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.FAILED_TO_START,
                               info.getSize(), currentIdleTimeMillis, info.getIdleShutdownTimeout(), WORKERS_NOT_BUSY, error,
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }
    
    /**
     * Create a new SessionInfo instance, state = Busy with number of workers.
     * @param info - the SessionInfo instance which has state = idle or busy.
     * @param workersBusy - the number of workers busy in the session.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo busy(SessionInfo info, int workersBusy) {
        assert (info.getState().equals(SessionState.IDLE) || info.getState().equals(SessionState.BUSY)) :
                   "The session state should have been idle or busy. But found " + info.getState();
        // At least one worker must be busy; zero busy workers is expressed by calling idle()
        // instead.
        assert workersBusy > 0 : "The number of workers should be greater than 0.";
        assert info.getError().isEmpty() :
                   "There should not be any errors before busy. Found  " + info.getError();
        // Clearing the idle time stops the countdown while work runs. idle() later restarts it in
        // full.
        long currentIdleTimeMillis = EMPTY_IDLE_TIME;
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.BUSY,
                               info.getSize(), currentIdleTimeMillis, info.getIdleShutdownTimeout(), workersBusy, info.getError(),
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }
    
    /**
     * Create a new SessionInfo instance, state = IDLE with number of workers.
     * @param info - the SessionInfo instance which has state = busy.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo idle(SessionInfo info) {
        assert info.getState().equals(SessionState.BUSY) :
                   "The session state should have been busy. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before idle. Found  " + info.getError();
        // The countdown restarts from the full timeout on every return to idle. For example, a 600
        // s timeout allows 600 s counted from this moment.
        long currentIdleTimeMillis = System.currentTimeMillis();
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.IDLE,
                               info.getSize(), currentIdleTimeMillis, info.getIdleShutdownTimeout(), WORKERS_NOT_BUSY, info.getError(),
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }

    /**
     * Create a new SessionInfo instance, state = state right now with a new number of workers.
     * @param info - the SessionInfo instance which has state = state.
     * @param numberOfWorkers - the number of workers available in the session.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo sizeChanged(SessionInfo info, int numberOfWorkers) {
        assert (info.getState().equals(SessionState.IDLE) || info.getState().equals(SessionState.BUSY)) :
                   "The session state should have been idle or busy. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before size changed. Found  " + info.getError();
        // State, idle time and busy count are kept and only the worker count changes, so a resize
        // does not restart the countdown.
        return new SessionInfo(info.getClusterType(), info.getProfileName(), info.getState(),
                               numberOfWorkers, info.getSessionIdleAt(), info.getIdleShutdownTimeout(),
                               info.getNumWorkersBusy(), info.getError(), info.getRestartOnClusterChange(),
                               info.getRestartOnPreferredNumWorkersChange());
    }
    
    /**
     * Create a new SessionInfo instance, state = state right now with a new timeout duration in seconds (call with
     * Long.MAX_VALUE to disable idle shutdown). Note that changing the timeout will cause the sessions idle timeout
     * counter to reset.
     * @param info - the SessionInfo instance which has state = state.
     * @param newTimeout - the new timeout in seconds for a session to shutdown.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo timeoutChanged(SessionInfo info, long newTimeout) {
        assert (info.getState().equals(SessionState.IDLE) || info.getState().equals(SessionState.BUSY)) :
                   "The session state should have been idle or busy. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before timeout changed. Found  " + info.getError();
        // An idle session restarts its countdown under the new timeout. A busy one keeps
        // EMPTY_IDLE_TIME and starts counting only when it next goes idle.
        long idleTimeMillis = 0;
        if (info.getState().equals(SessionState.IDLE)) {
            idleTimeMillis = System.currentTimeMillis();
        } else {
            idleTimeMillis = info.getSessionIdleAt();
        }
        
        return new SessionInfo(info.getClusterType(), info.getProfileName(), info.getState(),
                               info.getSize(), idleTimeMillis, newTimeout, info.getNumWorkersBusy(), info.getError(),
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }
    
    /**
     * Create a new SessionInfo instance, state = state right now with a new restart on change duration (true
     * or false).
     * @param info - the SessionInfo instance which has state = state.
     * @param newRestartOnClusterChange indicate whether or not to restart the session when a change on the cluster occurs.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo restartOnClusterChanged(SessionInfo info, boolean newRestartOnClusterChange) {
        assert (info.getState().equals(SessionState.IDLE) || info.getState().equals(SessionState.BUSY)) :
                   "The session state should have been idle or busy. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before timeout changed. Found  " + info.getError();
        // Only the cluster-change flag changes, so the countdown is not restarted.
        return new SessionInfo(info.getClusterType(), info.getProfileName(), info.getState(),
                               info.getSize(), info.getSessionIdleAt(), info.getIdleShutdownTimeout(),
                               info.getNumWorkersBusy(), info.getError(), newRestartOnClusterChange, info.getRestartOnPreferredNumWorkersChange());
    }

    /**
     * Create a new SessionInfo instance with a new session idle time of millis right now.
     * @param info - the SessionInfo instance.
     * @return the new SessionInfo with data setup to indicate the reset details.
     */
    static SessionInfo resetIdleAtTime(SessionInfo info) {
        assert info.getState().equals(SessionState.IDLE) :
                   "The session state should have been idle. But found " + info.getState();
        assert info.getError().isEmpty() : "There should not be any errors before idle. Found  " + info.getError();
        // Restarts the countdown without changing state or size.
        long currentIdleTimeMillis = System.currentTimeMillis();
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.IDLE,
                               info.getSize(), currentIdleTimeMillis, info.getIdleShutdownTimeout(), WORKERS_NOT_BUSY, info.getError(),
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }

    /**
     * Create a new SessionInfo instance, state = CLOSE with the number of workers in closing state.
     * @param info - the SessionInfo instance which has state = idle or busy.
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo close(SessionInfo info) {
        assert (info.getState().equals(SessionState.IDLE) || info.getState().equals(SessionState.BUSY)) :
                   "The session state should have been busy or idle. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before close. Found  " + info.getError();
        long currentIdleTimeMillis = EMPTY_IDLE_TIME;
        // Size is kept so that the final snapshot still reports the worker count.
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.CLOSED,
                               info.getSize(), currentIdleTimeMillis, info.getIdleShutdownTimeout(), WORKERS_NOT_BUSY, info.getError(),
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }

    /**
     * Create a new SessionInfo instance, state = CLOSE with the number of workers in and showing an error
     * @param info - the SessionInfo instance which has state = idle or busy.
     * @param error - description of the error
     * @return the new SessionInfo with data setup to indicate the changed state.
     */
    static SessionInfo closeDueToError(SessionInfo info, String error) {
        assert (info.getState().equals(SessionState.IDLE) || info.getState().equals(SessionState.BUSY)) :
                   "The session state should have been busy or idle. But found " + info.getState();
        assert info.getError().isEmpty() :
                   "There should not be any errors before close with errors. Found  " + info.getError();
        long currentIdleTimeMillis = EMPTY_IDLE_TIME;
        // The given error replaces the empty one, so this is the only CLOSED snapshot that carries
        // an error.
        return new SessionInfo(info.getClusterType(), info.getProfileName(), SessionState.CLOSED,
                               info.getSize(), currentIdleTimeMillis, info.getIdleShutdownTimeout(), WORKERS_NOT_BUSY, error,
                               info.getRestartOnClusterChange(), info.getRestartOnPreferredNumWorkersChange());
    }

    /**
     * Cluster type comes before profile name here, the reverse of the field order; every factory
     * passes them in this order.
     */
    private SessionInfo(String clusterType, String profileName, SessionState state, int sessionSize,
                        long idleTime, long idleShutdownTimeout, int numWorkersBusy, String error,
                        boolean restartOnClusterChange, boolean restartOnPreferredNumWorkersChange) {
        fProfileName = profileName;
        fClusterType = clusterType;
        fState = state;
        fSessionSize = sessionSize;
        fNumWorkersBusy = numWorkersBusy;
        fError = error;
        fSessionIdleAt = idleTime;
        fIdleShutdownTimeout = idleShutdownTimeout;
        fRestartOnClusterChange = restartOnClusterChange;
        fRestartOnPreferredNumWorkersChange = restartOnPreferredNumWorkersChange;
    }
    
    /**
     * @return the profileName
     */
    public String getProfileName() {
        return fProfileName;
    }

    /**
     * @return the clusterType
     */
    public String getClusterType() {
        return fClusterType;
    }
    
    /**
     * @return the state
     */
    public SessionState getState() {
        return fState;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return fSessionSize;
    }
    
    /**
     * @return number of workers busy.
     */
    public int getNumWorkersBusy() {
        return fNumWorkersBusy;
    }
    
    /**
     * @return description or error associated with specific SessionInfo instance.
     */
    public String getError() {
        return fError;
    }
    
    public long getIdleShutdownTimeout() {
        return fIdleShutdownTimeout;
    }
    
    public long getSessionIdleAt() {
        return fSessionIdleAt;
    }
    
    /**
     * Seconds left before an idle session shuts down. Returns Long.MAX_VALUE when disabled, 0 once
     * the timeout has expired, and INVALID_TIME_TO_SHUTDOWN (-1) in every non-idle state.
     */
    public long getRemainingSecondsBeforeShutdown() {
        switch (fState) {
            case IDLE:
                Date curTime = new Date();
                
                // Check for idle timeout set to Long.MAX_VALUE, I.E. disabled
                if (fIdleShutdownTimeout == Long.MAX_VALUE) {
                    return Long.MAX_VALUE;
                } else {
                    // Elapsed idle time in fractional seconds, e.g. idle since 90,500 ms ago gives
                    // 90.5.
                    double timeSessionIdle = (curTime.getTime() - fSessionIdleAt)/1000.0;
                    // With a 600 s timeout that leaves 509.5, truncated to 509. After 700 s idle
                    // the value would be -100, which is clamped to 0.
                    return Math.max((long) (fIdleShutdownTimeout - timeSessionIdle), SHUTTING_DOWN_TIME_TO_SHUTDOWN);
                }
            case STARTING:
            case FAILED_TO_START:
            case BUSY:
            case CLOSED:
                return INVALID_TIME_TO_SHUTDOWN;
            default:
                // Reached only for an enum constant not listed above; with assertions off it falls
                // through to the return below.
                assert false : "Unknown session state found " + fState;
        }
        return INVALID_TIME_TO_SHUTDOWN;
    }
    
    /** A pool is starting or running (idle or busy). */
    public boolean isActive() {
        return fState == SessionState.STARTING || fState == SessionState.IDLE || fState == SessionState.BUSY;
    }

    public boolean getRestartOnClusterChange() {
        return fRestartOnClusterChange;
    }
    
    public boolean getRestartOnPreferredNumWorkersChange() {
        return fRestartOnPreferredNumWorkersChange;
    }
}
