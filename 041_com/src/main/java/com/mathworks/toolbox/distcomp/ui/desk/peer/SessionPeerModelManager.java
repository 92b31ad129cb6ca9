/*
 * Mirrors the state of the current parallel session into a synchronized peer model under a fixed
 * namespace, so the desktop UI can read it as properties of one root node. A lazily created
 * singleton registers a creation listener with SessionFactory when it is built, then seeds the
 * model from ClientSessionInfoProvider. Every startup-phase event, and every event from the
 * per-session listener attached on creation, goes through sessionChanged, which stores the info
 * and rebuilds the whole property map. The session service captured on creation is cleared when
 * that session closes or errors, and the static helpers reach these fields through getInstance.
 */
package com.mathworks.toolbox.distcomp.ui.desk.peer;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.ui.desk.ClientSessionInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Peer model manager class for desktop UI session.
 */

public class SessionPeerModelManager {
    private PeerModelManager fPeerModelManager;

    // Peer model namespace and property names
    private static final String NAMESPACE             = "/parallel/session";
    private static final String PROP_CLUSTER_TYPE     = "clusterType";
    private static final String PROP_PROFILE_NAME     = "profileName";
    private static final String PROP_IDLE_SHUTDOWN_TIMEOUT = "idleShutdownTimeout";
    private static final String PROP_ERROR            = "error";
    private static final String PROP_NUM_WORKERS_BUSY = "numWorkersBusy";
    private static final String PROP_REMAINING_SECONDS_BEFORE_SHUTDOWN = "remainingSecondsBeforeShutdown";
    private static final String PROP_RESTART_ON_CLUSTER_CHANGE = "restartOnClusterChange";
    private static final String PROP_SESSION_IDLE_AT  = "sessionIdleAt";
    private static final String PROP_SIZE             = "size";
    private static final String PROP_STATE            = "state"; 
    private static final String PROP_START_TIME       = "startTime";         
    private static final String PROP_FINISH_TIME      = "finishTime";        
    private static final String PROP_RUNNING_DURATION = "runningDuration";   
    /**
     * Published in place of an idle timeout of Long.MAX_VALUE.
     */
    private static final long   NEVER_SHUTDOWN = -1L;
    
    private static final String ROOT = "root";
    
    private static SessionPeerModelManager sInstance = null;
    
    /**
     * Set when a session is created and cleared when it closes or errors; while null,
     * extendShutdownTimeout and shutdownSession do nothing.
     */
    private SessionService fSessionService;

    private final PeerSessionCreationListener fListener;

    /**
     * Latest info handed to sessionChanged; getTimingInformation reads it.
     */
    private SessionInfo fCurrentSessionInfo;

    private class PeerSessionCreationListener implements SessionCreationListener {
        @Override
        public void sessionCreated(final SessionCreatedEvent e) {
            // Publishes the info first, then records the service and attaches a fresh
            // PeerSessionListener, so each created session gets its own listener.
            sessionChanged(e.getSessionInfo());
            fSessionService = e.getSessionService();
            e.getSessionService().addSessionListener(new PeerSessionListener());
        }

        @Override
        public void sessionStarting(SessionEvent e) {
            sessionChanged(e.getSessionInfo());
        }

        @Override
        public void sessionFailedToStart(SessionEvent e) {
            sessionChanged(e.getSessionInfo());
        }

        @Override
        public void sessionAboutToStart(SessionEvent e) {
            sessionChanged(e.getSessionInfo());
        }

        private class PeerSessionListener implements SessionListener {
            @Override
            public void sessionClosed(final SessionEndedEvent e) {
                sessionChanged(e.getSessionInfo());
                // Clearing the service makes the static extend and shutdown helpers no-ops until
                // the next session is created; removing this listener stops further events from
                // the ended session.
                fSessionService = null;
                e.getSessionService().removeSessionListener(this);
            }

            @Override
            public void sessionErrored(final SessionEndedEvent e) {
                sessionChanged(e.getSessionInfo());
                fSessionService = null;
                e.getSessionService().removeSessionListener(this);
            }

            @Override
            public void sessionChangedSize(final SessionEvent e) {
                sessionChanged(e.getSessionInfo());
            }

            @Override
            public void sessionChangedIdleTimeout(final SessionEvent e) {
                sessionChanged(e.getSessionInfo());
            }

            @Override
            public void sessionChangedRestartOnClusterChange(final SessionEvent e) {
                sessionChanged(e.getSessionInfo());
            }

            @Override
            public void sessionBusy(final SessionEvent e) {
                sessionChanged(e.getSessionInfo());
            }

            @Override
            public void sessionIdle(final SessionEvent e) {
                sessionChanged(e.getSessionInfo());
            }
        }
    }
    
    /**
     * Unregisters only the creation listener; a per-session listener stays attached until its
     * session ends, and sInstance still holds this object.
     */
    public void dispose() { 
        SessionFactory.removeSessionCreationListener(fListener);
    }

    private SessionPeerModelManager() {
        fPeerModelManager = PeerModelManagers.getInstance(NAMESPACE);
        // Turned on before the creation listener is registered and the model is seeded below.
        fPeerModelManager.setSyncEnabled(true);
        fListener = new PeerSessionCreationListener();
        SessionFactory.addSessionCreationListener(fListener);
        // Seeds the model with the current client session so a root exists before any event
        // arrives; for NULL_SESSION_INFO the root gets an empty property map.
        sessionChanged(ClientSessionInfoProvider.getInstance().getSessionInfo());
    }
    
    /**
     * Synchronized so concurrent first calls build one instance and register the creation listener
     * only once.
     */
    public synchronized static SessionPeerModelManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionPeerModelManager();
        }
        
        return sInstance;
    }
    
    /**
     * Index 0 is the running duration in milliseconds and index 1 the remaining time in seconds,
     * both taken from the most recently published info.
     */
    public static long[] getTimingInformation() {
        SessionInfo sessionInfo = getInstance().fCurrentSessionInfo;
        return new long[] { sessionInfo.getRunningDurationMillis(), sessionInfo.getRemainingSecondsBeforeShutdown() };
    }
    
    public static void extendShutdownTimeout() {
        SessionService service = getInstance().fSessionService;
        if (service != null) {
            service.extendShutDownTimeout();
        }
    }
    
    public static void shutdownSession() {
        SessionService service = getInstance().fSessionService;
        if (service != null) {
            service.shutdown();
        }
    }
    
    /**
     * The first call creates the root node named ROOT with these properties; later calls update
     * the existing root's properties instead.
     */
    private void setSessionProperties(final Map<String, Object> props) {
        if (fPeerModelManager.hasRoot()) {
            fPeerModelManager.getRoot().setProperties(props);
        } else {
            fPeerModelManager.setRoot(ROOT, props);
        }
    }
    
    private Map<String, Object> createSessionInformationModel(SessionInfo info) {
        final Map<String, Object> props = new HashMap<String, Object>();
        // Reference comparison against the sentinel; for it, the map stays empty.
        if (info != SessionInfo.NULL_SESSION_INFO) {
            props.put(PROP_CLUSTER_TYPE, info.getClusterType());
            props.put(PROP_PROFILE_NAME, info.getProfileName());
            props.put(PROP_ERROR, info.getError());
            // Long.MAX_VALUE stands for no idle shutdown and is published as -1; for example, a
            // timeout of 30 is published as 30.
            if (info.getIdleShutdownTimeout() < Long.MAX_VALUE) {
                props.put(PROP_IDLE_SHUTDOWN_TIMEOUT, info.getIdleShutdownTimeout());
            } else {
                props.put(PROP_IDLE_SHUTDOWN_TIMEOUT, NEVER_SHUTDOWN);
            }
            props.put(PROP_NUM_WORKERS_BUSY, info.getNumWorkersBusy());
            props.put(PROP_REMAINING_SECONDS_BEFORE_SHUTDOWN, info.getRemainingSecondsBeforeShutdown());
            props.put(PROP_RESTART_ON_CLUSTER_CHANGE, info.getRestartOnClusterChange());
            props.put(PROP_SESSION_IDLE_AT, info.getSessionIdleAt());
            props.put(PROP_SIZE, info.getSize());
            props.put(PROP_STATE, info.getState());
            // Dates are published as epoch milliseconds via getTime; when a date is null its key
            // is left out of the map.
            if (info.getStartTime() != null) {
                props.put(PROP_START_TIME, info.getStartTime().getTime());
            }
            if (info.getFinishTime() != null) {
                props.put(PROP_FINISH_TIME, info.getFinishTime().getTime());
            }
            props.put(PROP_RUNNING_DURATION, info.getRunningDurationMillis());
        }
        return props;
    }
    
    /**
     * Stored before publishing so getTimingInformation sees the same info the model shows.
     */
    private void sessionChanged(SessionInfo info) {
        fCurrentSessionInfo = info;
        setSessionProperties(createSessionInformationModel(info));
    }
}
