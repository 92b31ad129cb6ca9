/*
 * Immutable snapshot of a pool session's state, size, busy-worker count, idle timing, error and
 * start/finish times. Package-private static transitions take the previous snapshot and return a
 * new one. The expected path runs from NULL_SESSION_INFO, optionally through ABOUT_TO_START, to
 * STARTING, then IDLE, alternates between IDLE and BUSY, and ends in CLOSED. Most transitions
 * assert the prior state and an empty error, so with assertions enabled an out-of-order call fails
 * fast; without them it simply builds the new state. Getters return copies of the two dates, so a
 * snapshot cannot be changed after construction.
 */
package com.mathworks.toolbox.distcomp.pmode;

import java.util.Calendar;
import java.util.Date;

/**
 * Information about a session.
 */
public final class SessionInfo {
    
    /**
     * The states a session can be in.
     */
    public static enum SessionState {
        /**
         * The flag passed here is what isActive reports; only FAILED_TO_START and CLOSED are
         * inactive.
         */
        ABOUT_TO_START(true),
        STARTING(true),
        FAILED_TO_START(false),
        BUSY(true),
        IDLE(true),
        CLOSED(false);
       
        private boolean fActive;
        
        private SessionState(boolean active) {
            fActive = active;
        }
        
        public boolean isActive() {
            return fActive;
        }
    }
    
    private final String fProfileName;
    private final String fClusterType;
    private final SessionState fState;
    private final int fSessionSize;
    /**
     * Zero except in BUSY, where busy() asserts a positive count.
     */
    private final int fNumWorkersBusy;
    /**
     * Epoch milliseconds at which the session last became idle, or -1 (EMPTY_IDLE_TIME) when there
     * is no idle clock; the shutdown countdown measures from here.
     */
    private final long fSessionIdleAt;
    /**
     * Read as seconds by getRemainingSecondsBeforeShutdown; Long.MAX_VALUE means the session never
     * times out.
     */
    private final long fIdleShutdownTimeout;
    /** Start/ finish times */
    private final Date fStartTime;
    /**
     * Null until the session finishes; close, closeDueToError and failedToStart set it to the time
     * of the transition.
     */
    private final Date fFinishTime;
    /**
     * The empty string means no error; only failedToStart and closeDueToError put a non-empty
     * value here, and the other transitions assert it is empty before carrying it forward.
     */
    private final String fError;
    private final boolean fRestartOnClusterChange;

    /**
     * These sentinels fill fields that have no meaning yet; the -1 values mark an unknown size, a
     * missing idle time and an invalid countdown.
     */
    private static final String NO_CLUSTER_NAME = "";
    private static final String NO_CLUSTER_TYPE = "";
    private static final String NO_ERROR = "";
    private static final int WORKERS_NOT_BUSY = 0;
    private static final int UNKNOWN_CLUSTER_SIZE = -1;
    private static final long EMPTY_IDLE_TIME = -1;
    private static final long NO_IDLE_SHUTDOWN_TIMEOUT = Long.MAX_VALUE;
    private static final boolean NO_RESTART_ON_CLUSTER_CHANGE = false;
    private static final long INVALID_TIME_TO_SHUTDOWN = -1;
    private static final long SHUTTING_DOWN_TIME_TO_SHUTDOWN = 0;
    /**
     * Because NO_DATE is null, the comparisons against it in getRunningDurationMillis are null
     * checks.
     */
    private static final Date NO_DATE = null;
    
    /**
     * Placeholder for "no session". equals is not overridden, so
     * oldSessInfo.equals(NULL_SESSION_INFO) matches only this exact object, not another CLOSED
     * snapshot with equal values.
     */
    public static final SessionInfo NULL_SESSION_INFO = new SessionInfo(NO_CLUSTER_NAME,
                                                                        NO_CLUSTER_TYPE,
                                                                        SessionState.CLOSED,
                                                                        UNKNOWN_CLUSTER_SIZE,
                                                                        EMPTY_IDLE_TIME,
                                                                        NO_IDLE_SHUTDOWN_TIMEOUT,
                                                                        WORKERS_NOT_BUSY,
                                                                        NO_ERROR,
                                                                        NO_RESTART_ON_CLUSTER_CHANGE,
                                                                        NO_DATE,
                                                                        NO_DATE);
    
    // Returns the update with a cluster type.
    static SessionInfo starting(SessionInfo oldSessInfo, String profileName, String clusterType, long idleShutdownTimeout, boolean restartOnClusterChange) {
        // Starting is allowed straight from the placeholder as well as after aboutToStart.
        assert oldSessInfo.getState().equals(SessionState.ABOUT_TO_START)
                    || oldSessInfo.equals(NULL_SESSION_INFO) : "The session state should have been 'about to start' or NULL_SESSION_INFO. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before started. Found  " + oldSessInfo.getError();

        // if starting, keep previous start time, otherwise reset
        Date startTime = oldSessInfo.getStartTime();
        // After ABOUT_TO_START the start time stamped there is kept, so the running duration
        // covers the about-to-start phase. The placeholder has a null start time, so it is
        // replaced with now.
        if (oldSessInfo.equals(NULL_SESSION_INFO)) {
            startTime = Calendar.getInstance().getTime();
        }
        
        // The size stays unknown (-1) and there is no idle clock until started reports the real
        // size.
        return new SessionInfo(clusterType,
                               profileName,
                               SessionState.STARTING,
                               UNKNOWN_CLUSTER_SIZE,
                               EMPTY_IDLE_TIME,
                               idleShutdownTimeout,
                               WORKERS_NOT_BUSY,
                               NO_ERROR,
                               restartOnClusterChange,
                               startTime,
                               NO_DATE);
    }
    
    static SessionInfo started(SessionInfo oldSessInfo, int sessionSize) {
        assert oldSessInfo.getState().equals(SessionState.STARTING) : "The session state should have been starting. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before started. Found  " + oldSessInfo.getError();

        // The session enters IDLE with its idle clock at now, so the shutdown countdown begins at
        // startup. The start time is also restamped to now, replacing the one carried from
        // starting.
        long currentTimeMillis = System.currentTimeMillis();
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.IDLE, 
                               sessionSize, 
                               currentTimeMillis, 
                               oldSessInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               oldSessInfo.getError(), 
                               oldSessInfo.getRestartOnClusterChange(),
                               Calendar.getInstance().getTime(),
                               oldSessInfo.getFinishTime());
    }
    
    /**
     * No assertions here, so a failure can be recorded from any state. The message becomes the
     * error, and the finish time is stamped so the running duration stops growing.
     */
    static SessionInfo failedToStart(SessionInfo oldSessInfo, String failureMessage) {
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.FAILED_TO_START, 
                               oldSessInfo.getSize(), 
                               EMPTY_IDLE_TIME, 
                               oldSessInfo.getIdleShutdownTimeout(), 
                               WORKERS_NOT_BUSY, 
                               failureMessage, 
                               oldSessInfo.getRestartOnClusterChange(), 
                               oldSessInfo.getStartTime(), 
                               Calendar.getInstance().getTime());
    }
    
    static SessionInfo aboutToStart(SessionInfo oldSessInfo, String profileName, String clusterType) {
        // Only the placeholder may precede this; the start time is stamped now and later kept by
        // starting.
        assert oldSessInfo.equals(NULL_SESSION_INFO) : "The session state should have been NULL_SESSION_INFO. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors. Found  " + oldSessInfo.getError();

        return new SessionInfo(clusterType,
                               profileName,
                               SessionState.ABOUT_TO_START,
                               oldSessInfo.getSize(),
                               EMPTY_IDLE_TIME,
                               oldSessInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               NO_ERROR,
                               oldSessInfo.getRestartOnClusterChange(),
                               Calendar.getInstance().getTime(),
                               NO_DATE);
    }

    static SessionInfo busy(SessionInfo oldSessInfo, int numWorkersBusy) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) || oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been idle or busy. But found " + oldSessInfo.getState();
        // Moving to BUSY sets the idle time to -1, which invalidates the countdown until idle()
        // stamps a new time. Calling this again while BUSY only updates the worker count.
        assert numWorkersBusy > 0: "The number of workers should be greater than 0.";
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before busy. Found  " + oldSessInfo.getError();

        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.BUSY, 
                               oldSessInfo.getSize(), 
                               EMPTY_IDLE_TIME,
                               oldSessInfo.getIdleShutdownTimeout(),
                               numWorkersBusy,
                               oldSessInfo.getError(), 
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               oldSessInfo.getFinishTime());
    }

    static SessionInfo idle(SessionInfo oldSessInfo) {
        assert oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been busy. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before idle. Found  " + oldSessInfo.getError();

        // The idle clock restarts at now, so a session that was busy for a long time still gets
        // its full timeout once it becomes idle.
        long currentTimeMillis = System.currentTimeMillis();
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.IDLE, 
                               oldSessInfo.getSize(), 
                               currentTimeMillis,
                               oldSessInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               oldSessInfo.getError(), 
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               oldSessInfo.getFinishTime());
    }
    
    static SessionInfo sizeChanged(SessionInfo oldSessInfo, int newSize) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) || oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been idle or busy. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before size changed. Found  " + oldSessInfo.getError();
        
        // Only the size changes; state, idle time and busy count are carried over as they were.
        return new SessionInfo(oldSessInfo.getClusterType(),
                               oldSessInfo.getProfileName(), 
                               oldSessInfo.getState(), 
                               newSize, 
                               oldSessInfo.getSessionIdleAt(), 
                               oldSessInfo.getIdleShutdownTimeout(),
                               oldSessInfo.getNumWorkersBusy(),
                               oldSessInfo.getError(),
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               oldSessInfo.getFinishTime());
    }
    
    static SessionInfo timeoutChanged(SessionInfo oldSessInfo, long newTimeout) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) || oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been idle or busy. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before timeout changed. Found  " + oldSessInfo.getError();
        
        // The 0 is always replaced by one of the two branches.
        long sessionIdleAt = 0;
        // In IDLE the clock restarts at now, so the new timeout counts from the change. For
        // example, after 500 s idle, switching from 600 s to 300 s leaves 300 s, not 0. In BUSY
        // the existing idle time, -1 after busy(), is kept.
        if (oldSessInfo.getState().equals(SessionState.IDLE)) {
            sessionIdleAt = System.currentTimeMillis();

        } else {
            // Keep the previous idleAt time
            sessionIdleAt = oldSessInfo.getSessionIdleAt();
        }
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               oldSessInfo.getState(), 
                               oldSessInfo.getSize(), 
                               sessionIdleAt,
                               newTimeout,
                               oldSessInfo.getNumWorkersBusy(),
                               oldSessInfo.getError(),
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               oldSessInfo.getFinishTime());
    }
    
    static SessionInfo restartOnClusterChanged(SessionInfo oldSessInfo, boolean restartOnClusterChanged) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) || oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been idle or busy. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before timeout changed. Found  " + oldSessInfo.getError();
        
        // Only the restart flag changes; the idle clock and timeout are carried over, so the
        // countdown is unaffected.
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               oldSessInfo.getState(), 
                               oldSessInfo.getSize(), 
                               oldSessInfo.getSessionIdleAt(),
                               oldSessInfo.getIdleShutdownTimeout(),
                               oldSessInfo.getNumWorkersBusy(),
                               oldSessInfo.getError(),
                               restartOnClusterChanged,
                               oldSessInfo.getStartTime(),
                               oldSessInfo.getFinishTime());
    }
    
    /**
     * Reset the lastIdle time to now 
     * @param oldSessInfo the current session info
     * @return new session info
     */
    static SessionInfo resetIdleAtTime(SessionInfo oldSessInfo) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) : "The session state should have been idle. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before idle. Found  " + oldSessInfo.getError();
        
        // Restamping the idle time restarts the countdown at the full timeout without leaving
        // IDLE; busy count is forced to zero, matching IDLE.
        long currentTimeMillis = System.currentTimeMillis();
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.IDLE, 
                               oldSessInfo.getSize(), 
                               currentTimeMillis, 
                               oldSessInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               oldSessInfo.getError(), 
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               oldSessInfo.getFinishTime());
    }
    
    static SessionInfo close(SessionInfo oldSessInfo) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) || oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been busy or idle. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before close. Found  " + oldSessInfo.getError();

        // The error carried forward is the empty one the assertion required; only the state,
        // finish time and cleared idle fields differ from the old snapshot.
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.CLOSED, 
                               oldSessInfo.getSize(), 
                               EMPTY_IDLE_TIME,
                               oldSessInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               oldSessInfo.getError(), 
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               Calendar.getInstance().getTime());
    }
    
    static SessionInfo closeDueToError(SessionInfo oldSessInfo, String error) {
        assert oldSessInfo.getState().equals(SessionState.IDLE) || oldSessInfo.getState().equals(SessionState.BUSY) : "The session state should have been busy or idle. But found " + oldSessInfo.getState();
        assert oldSessInfo.getError().isEmpty() : "There should not be any errors before close with errors. Found  " + oldSessInfo.getError();

        // Same as close except that the given error text is stored.
        return new SessionInfo(oldSessInfo.getClusterType(), 
                               oldSessInfo.getProfileName(), 
                               SessionState.CLOSED, 
                               oldSessInfo.getSize(), 
                               EMPTY_IDLE_TIME, 
                               oldSessInfo.getIdleShutdownTimeout(), 
                               WORKERS_NOT_BUSY, 
                               error, 
                               oldSessInfo.getRestartOnClusterChange(),
                               oldSessInfo.getStartTime(),
                               Calendar.getInstance().getTime());
    }
    
    public static SessionInfo build(String clusterType, String profileName, String sateName, int size, 
            long sessionIdleAt, long idleShutdownTimeout, int numWorkersBusy, String error, 
            boolean restartOnClusterChange, Date startTime, Date finishTime) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null. Beyond that, build applies none of the transition
        // assertions.
        SessionState state = SessionState.valueOf(sateName);
        return new SessionInfo(clusterType, profileName, state, size, sessionIdleAt, 
                idleShutdownTimeout, numWorkersBusy, error, restartOnClusterChange, startTime, finishTime);
    }
    
    /**
     * Stores every argument as given, with no checks, and keeps the Date arguments by reference.
     * The first two parameters are cluster type and then profile name.
     */
    public SessionInfo(String clusterType,
                       String profileName,
                       SessionState state,
                       int sessionSize,
                       long sessionIdleAt,
                       long idleShutdownTimeout,
                       int numWorkersBusy,
                       String error,
                       boolean restartOnClusterChange,
                       Date startTime,
                       Date finishTime) {
        fProfileName = profileName;
        fClusterType = clusterType;
        fState = state;
        fSessionSize = sessionSize;
        fNumWorkersBusy = numWorkersBusy;
        fError = error;
        fSessionIdleAt = sessionIdleAt;
        fIdleShutdownTimeout = idleShutdownTimeout;
        fRestartOnClusterChange = restartOnClusterChange;
        fStartTime = startTime;
        fFinishTime = finishTime;
    }
    
    public String getProfileName() {
        return fProfileName;
    }
    
    public String getClusterType() {
        return fClusterType;
    }
    
    public SessionState getState() {
        return fState;
    }
    
    public int getSize() {
        return fSessionSize;
    }
    
    public int getNumWorkersBusy() {
        return fNumWorkersBusy;
    }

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
     * @return time in seconds after which the session will shutdown if remains idle. If
     *         session is not idle, then the value is invalid.
     */
    public long getRemainingSecondsBeforeShutdown() {
        switch (fState) {
        case IDLE: {
            // Taken fresh on each call, so successive calls on the same snapshot count down.
            Date currentTime = new Date();

            // special case, shutdown timeout is Long.MAX_VALUE
            if (fIdleShutdownTimeout == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            
            // Elapsed idle time in seconds, keeping fractions. For example, idle since 150,500 ms
            // ago gives 150.5; with a 600 s timeout the result is (long) 449.5 = 449. Once the
            // elapsed time passes the timeout, Math.max clamps the result to 0.
            double idleTime = (currentTime.getTime() - fSessionIdleAt) / (double) 1000.0;
            return Math.max((long) (fIdleShutdownTimeout - idleTime), 0L);
        }

        case ABOUT_TO_START:
        case STARTING:
        case FAILED_TO_START:
        case BUSY:
        case CLOSED:
            // when we are not idle, the shutdownTimeout is not meaningful, so leave this
            // as invalid
            return INVALID_TIME_TO_SHUTDOWN;
            
        // Not reachable with the current constants; with assertions disabled, control falls
        // through to the invalid value below.
        default:
            assert false : "Unknown session state found " + fState;
        }
        return INVALID_TIME_TO_SHUTDOWN;
    }
    
    public boolean getRestartOnClusterChange() {
        return fRestartOnClusterChange;
    }

    public Date getStartTime() {
        // Returns a clone, so changing the returned Date does not alter this snapshot; a missing
        // time stays null.
        return fStartTime == null ? null : (Date) fStartTime.clone();
    }
    
    public Date getFinishTime() {
        return fFinishTime == null ? null : (Date) fFinishTime.clone();
    }
        
    public long getRunningDurationMillis() {
        // A snapshot with no start time, like the placeholder, reports 0. Otherwise, with start
        // 1,000 ms and finish 301,000 ms the result is 300,000; with no finish time it measures up
        // to the current time.
        if (fStartTime == NO_DATE) {
            return 0L;
        }

        if (fFinishTime != NO_DATE) {
            return fFinishTime.getTime() - fStartTime.getTime();
        } else {
            // still running, give time so far
            return Calendar.getInstance().getTimeInMillis() - fStartTime.getTime();
        }
    }
    
    public boolean isActive() {
        // Defers to the state's flag, so FAILED_TO_START and CLOSED snapshots are inactive and
        // every other state is active.
        return fState.isActive();
    }
}
