/*
 * Mirrors the state of the current parallel session, and the progress of any cloud cluster being
 * created, into a peer model under the namespace "/parallel/session". A single lazily created
 * instance registers one listener with both the session factory and the cloud-progress notifier
 * factory. That listener adds a per-session listener when a session is created and attaches a
 * shared progress listener to each new cloud notifier. Session events turn the event's SessionInfo
 * into a property map written onto one root node, while cloud progress writes a nested "cluster"
 * map on the same node. The last SessionInfo and the active SessionService are kept so the static
 * timing, extend and shutdown calls act on the current session.
 */
package com.mathworks.toolbox.distcomp.ui.desk.peer;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudCreationListener;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressListener;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressNotifier;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressNotifierFactory;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressState;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

import java.util.HashMap;
import java.util.Map;

public class SessionPeerModelManager {
    /**
     * Peer model for the session namespace; sync is switched on in the constructor.
     */
    private PeerModelManager fPeerModelManager;
    
    private static final String NAMESPACE = "/parallel/session";
    
    private static final String PROP_CLUSTER_TYPE = "clusterType";
    private static final String PROP_PROFILE_NAME = "profileName";
    private static final String PROP_IDLE_SHUTDOWN_TIMEOUT = "idleShutdownTimeout";
    private static final String PROP_ERROR = "error";
    private static final String PROP_NUM_WORKERS_BUSY = "numWorkersBusy";
    private static final String PROP_REMAINING_SECONDS_BEFORE_SHUTDOWN = "remainingSecondsBeforeShutdown";
    private static final String PROP_RESTART_ON_CLUSTER_CHANGE = "restartOnClusterChange";
    private static final String PROP_RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE = "restartOnPreferredNumWorkersChange";
    private static final String PROP_SESSION_IDLE_AT = "sessionIdleAt";
    private static final String PROP_SIZE = "size";
    private static final String PROP_STATE = "state";
    private static final String PROP_START_TIME = "startTime";
    private static final String PROP_FINISH_TIME = "finishTime";
    private static final String PROP_RUNNING_DURATION = "runningDuration";
    
    private static final String PROP_CLUSTER = "cluster";
    private static final String PROP_CLUSTER_ID = "id";
    private static final String PROP_CLUSTER_PROGRESS_STAGE = "stage";
    private static final String PROP_CLUSTER_STATE = "state";
    private static final String PROP_CLUSTER_WORKERS_REGISTERED = "workersRegistered";
    private static final String PROP_CLUSTER_WORKERS_REQUESTED = "workersRequested";
    private static final String PROP_CLUSTER_ERROR = "error";

    /**
     * Written for idleShutdownTimeout when the session's timeout is Long.MAX_VALUE.
     */
    private static final long NEVER_SHUTDOWN = -1;
    
    /**
     * Name of the single node that holds all session and cluster properties.
     */
    private static final String ROOT = "root";

    private static SessionPeerModelManager sInstance = null;
    
    /**
     * Service of the live session: set in sessionCreated and set back to null on close or error,
     * so the static extend and shutdown calls do nothing without a running session.
     */
    private SessionService fSessionService;

    private final PeerSessionCreationListener fListener;

    /**
     * Starts as the null-session sentinel, so getTimingInformation has something to read before
     * any event arrives.
     */
    private SessionInfo fCurrentSessionInfo = SessionInfo.NULL_SESSION_INFO;

    /**
     * The constructor registers the listener with both factories, so the instance receives events
     * as soon as getInstance first creates it.
     */
    private SessionPeerModelManager() {
        fPeerModelManager = PeerModelManagers.getInstance(NAMESPACE);
        fPeerModelManager.setSyncEnabled(true);
        
        fListener = new PeerSessionCreationListener();
        SessionFactory.addSessionCreationListener(fListener);
        CloudProgressNotifierFactory.addListener(fListener);
    }

    /**
     * Unregisters the listener from both factories only; listeners already added to a session
     * service or a cloud notifier are not removed here.
     */
    public void dispose() {
        SessionFactory.removeSessionCreationListener(fListener);
        CloudProgressNotifierFactory.removeListener(fListener);
    }
    
    public static synchronized SessionPeerModelManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionPeerModelManager();
        }
        return sInstance;
    }
    
    /**
     * Returns {getRunningDurationMillis(), getRemainingSecondsBeforeShutdown()} from the last info
     * received, and creates the instance first if none exists.
     */
    public static long[] getTimingInformation() {
        final SessionInfo sessionInfo = getInstance().fCurrentSessionInfo;
        return new long[] { sessionInfo.getRunningDurationMillis(), sessionInfo.getRemainingSecondsBeforeShutdown() };
    }
    
    public static void extendShutdownTimeout() {
        // The field is copied to a local, so the null check and the call use the same reference
        // even if a session event clears the field in between.
        SessionService sessionService = getInstance().fSessionService;
        if (sessionService != null) {
            sessionService.extendShutDownTimeout();
        }
    }

    public static void shutdownSession() {
        SessionService sessionService = getInstance().fSessionService;
        if (sessionService != null) {
            sessionService.shutdown();
        }
    }
    
    /**
     * Creates the root node with these properties on the first write and updates the existing root
     * afterwards, so callers need not know whether it exists yet.
     */
    private void setSessionProperties(final Map<String, Object> properties) {
        if (fPeerModelManager.hasRoot()) {
            fPeerModelManager.getRoot().setProperties(properties);
        } else {
            fPeerModelManager.setRoot(ROOT, properties);
        }
    }

    /**
     * Returns an empty map for the null-session sentinel. Otherwise it copies each field; an idle
     * timeout of Long.MAX_VALUE is written as -1 while, say, 600 stays 600, and start and finish
     * times are left out while null.
     */
    private Map<String, Object> createSessionInformationModel(final SessionInfo info) {
        Map<String, Object> sessionProperties = new HashMap<String, Object>();
        
        if (info != SessionInfo.NULL_SESSION_INFO) {
            sessionProperties.put(PROP_CLUSTER_TYPE, info.getClusterType());
            sessionProperties.put(PROP_PROFILE_NAME, info.getProfileName());
            sessionProperties.put(PROP_ERROR, info.getError());
            if (info.getIdleShutdownTimeout() < Long.MAX_VALUE) {
                sessionProperties.put(PROP_IDLE_SHUTDOWN_TIMEOUT, info.getIdleShutdownTimeout());
            } else {
                sessionProperties.put(PROP_IDLE_SHUTDOWN_TIMEOUT, NEVER_SHUTDOWN);
            }
            sessionProperties.put(PROP_NUM_WORKERS_BUSY, info.getNumWorkersBusy());
            sessionProperties.put(PROP_REMAINING_SECONDS_BEFORE_SHUTDOWN, info.getRemainingSecondsBeforeShutdown());
            sessionProperties.put(PROP_RESTART_ON_CLUSTER_CHANGE, info.getRestartOnClusterChange());
            sessionProperties.put(PROP_RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE, info.getRestartOnPreferredNumWorkersChange());
            sessionProperties.put(PROP_SESSION_IDLE_AT, info.getSessionIdleAt());
            sessionProperties.put(PROP_SIZE, info.getSize());
            sessionProperties.put(PROP_STATE, info.getState());
            if (info.getStartTime() != null) {
                sessionProperties.put(PROP_START_TIME, info.getStartTime());
            }
            if (info.getFinishTime() != null) {
                sessionProperties.put(PROP_FINISH_TIME, info.getFinishTime());
            }
            sessionProperties.put(PROP_RUNNING_DURATION, info.getRunningDurationMillis());
        }
        
        return sessionProperties;
    }

    /**
     * The info is recorded before it is published, so getTimingInformation reads the same info the
     * model was given.
     */
    private void sessionChanged(final SessionInfo info) {
        fCurrentSessionInfo = info;
        setSessionProperties(createSessionInformationModel(info));
    }

    
    /**
     * A single listener for session lifecycle and cloud creation. fClusterHasErrorInformation
     * records that a cloud error was published; the failure and error handlers remove the cluster
     * details only in that case, and the flag is reset when a new start begins.
     */
    private class PeerSessionCreationListener implements SessionCreationListener, CloudCreationListener {

        private final CloudProgressListener fCloudProgressListener = new PeerCloudProgressListener();

        private boolean fClusterHasErrorInformation;

        /**
         * Removes only the nested cluster map, and does nothing before the root exists.
         */
        private void clearClusterDetails() {
            if (fPeerModelManager.hasRoot()) {
                fPeerModelManager.getRoot().unsetProperty(PROP_CLUSTER);
            }
        }
    
        /**
         * Clears leftover cluster details, publishes the new session, keeps its service for the
         * static calls, and subscribes a new per-session listener that removes itself when the
         * session closes or errors.
         */
        public void sessionCreated(SessionCreatedEvent evt) {
            clearClusterDetails();
            sessionChanged(evt.getSessionInfo());
            fSessionService = evt.getSessionService();
            evt.getSessionService().addSessionListener(new PeerSessionListener());
        }

        public void sessionStarting(SessionEvent evt) {
            sessionChanged(evt.getSessionInfo());
        }

        /**
         * Without a recorded cloud error the cluster details stay in the model after the failure.
         */
        public void sessionFailedToStart(SessionEvent evt) {
            if (fClusterHasErrorInformation) {
                clearClusterDetails();
            }

            sessionChanged(evt.getSessionInfo());
        }

        public void sessionAboutToStart(SessionEvent evt) {
            // Drop cluster details and error state left over from an earlier start attempt.
            fClusterHasErrorInformation = false;
            clearClusterDetails();
            sessionChanged(evt.getSessionInfo());
        }

        /**
         * The same progress listener is attached to each notifier, so progress from any cloud
         * writes to the one cluster property; the id in each map tells the clouds apart.
         */
        public void cloudCreated(CloudProgressNotifier notifier) {
            notifier.addListener(fCloudProgressListener);
        }

        /**
         * Handles events of one session; the close and error handlers drop the stored service and
         * detach this listener from that session's service.
         */
        private class PeerSessionListener implements SessionListener {

            @Override
            public void sessionClosed(SessionEndedEvent evt) {
                // Publishes the final info and then removes the cluster details in every case,
                // whereas sessionErrored keeps them unless a cloud error was recorded.
                sessionChanged(evt.getSessionInfo());

                clearClusterDetails();
                
                fSessionService = null;
                evt.getSessionService().removeSessionListener(this);
            }

            @Override
            public void sessionErrored(SessionEndedEvent evt) {
                sessionChanged(evt.getSessionInfo());

                if (fClusterHasErrorInformation) {
                    clearClusterDetails();
                }

                fSessionService = null;
                evt.getSessionService().removeSessionListener(this);
            }

            /**
             * Size, timeout, restart-flag, busy and idle events each just republish the full info
             * map.
             */
            @Override
            public void sessionChangedSize(final SessionEvent evt) {
                sessionChanged(evt.getSessionInfo());
            }

            @Override
            public void sessionChangedIdleTimeout(final SessionEvent evt) {
                sessionChanged(evt.getSessionInfo());
            }

            @Override
            public void sessionChangedRestartOnClusterChange(final SessionEvent evt) {
                sessionChanged(evt.getSessionInfo());
            }

            @Override
            public void sessionBusy(final SessionEvent evt) {
                sessionChanged(evt.getSessionInfo());
            }

            @Override
            public void sessionIdle(final SessionEvent evt) {
                sessionChanged(evt.getSessionInfo());
            }
        }

        /**
         * Each callback writes a new cluster map holding only the id, the stage name and that
         * stage's own fields, so fields from earlier stages, such as worker counts, do not appear
         * in later maps.
         */
        private class PeerCloudProgressListener implements CloudProgressListener {
        
            private Map<String, Object> getCloudMapForStage(final String id, final CloudProgressState progressStage) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put(PROP_CLUSTER_ID, id);
                // The stage is stored as its toString() text.
                result.put(PROP_CLUSTER_PROGRESS_STAGE, progressStage.toString());
                return result;
            }

            /**
             * Only the "cluster" key is passed, so the session fields are not part of this write.
             */
            private void setClusterProperties(final Map<String, Object> clusterMap) {
                Map<String, Object> sessionMap = new HashMap<String, Object>();
                sessionMap.put(PROP_CLUSTER, clusterMap);

                setSessionProperties(sessionMap);
            }

            @Override
            public void clusterInfoReceived(final String id, final CloudConsoleClusterInfo clusterInfo) {
                Map<String, Object> clusterMap = getCloudMapForStage(id, CloudProgressState.CLUSTER_INFO_RECEIVED);
                setClusterProperties(clusterMap);
            }

            @Override
            public void clusterState(final String id, final CloudCenterState clusterState) {
                Map<String, Object> clusterMap = getCloudMapForStage(id, CloudProgressState.CLUSTER_STATE);
                clusterMap.put(PROP_CLUSTER_STATE, clusterState.toString());
                setClusterProperties(clusterMap);
            }

            @Override
            public void headnodeConnected(final String id, final JobManagerServiceInfo headNode) {
                Map<String, Object> clusterMap = getCloudMapForStage(id, CloudProgressState.HEADNODE_CONNECTED);
                setClusterProperties(clusterMap);
            }

            @Override
            public void communicationSuccess(final String id) {
                Map<String, Object> clusterMap = getCloudMapForStage(id, CloudProgressState.COMMUNICATION_SUCCESS);
                setClusterProperties(clusterMap);
            }

            @Override
            public void workersRegistered(final String id, final int registered, final int requested) {
                Map<String, Object> clusterMap = getCloudMapForStage(id, CloudProgressState.WORKERS_REGISTERED);
                // For example, 3 of 8 workers gives workersRegistered 3 and workersRequested 8.
                clusterMap.put(PROP_CLUSTER_WORKERS_REGISTERED, registered);
                clusterMap.put(PROP_CLUSTER_WORKERS_REQUESTED, requested);
                setClusterProperties(clusterMap);
            }

            @Override
            public void cloudProgressError(final String id, final String errorId) {
                Map<String, Object> clusterMap = getCloudMapForStage(id, CloudProgressState.ERROR);
                clusterMap.put(PROP_CLUSTER_ERROR, errorId);
                // Setting the flag makes a later sessionFailedToStart or sessionErrored remove
                // these cluster details.
                fClusterHasErrorInformation = true;
                setClusterProperties(clusterMap);
            }
        }

    }
}
