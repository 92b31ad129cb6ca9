/*
 * Base for status results that holds copies of the job manager and worker node info arrays,
 * storing null in place of an empty array. Static helpers map a job manager state code, a worker's
 * connection to its job manager and a service's run state to message text. The message subclasses
 * each wrap one resource entry and are created per call; most helpers return localized text, and
 * getStatusOfStoppableService can return the unlocalized form instead.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract class to hold status information to be passed back to the calling client.
 * This information is further formatted as text or JSON output.
 */
public abstract class StatusResults implements Serializable {
    private static final long serialVersionUID = 4937604141305088999L;

    private final JobManagerNodeInfo[] fJobManagerNodeInfos;
    private final WorkerNodeInfo[]     fWorkerNodeInfos;
    
    /**
     * Returns the held array itself, which is null when none or zero job managers were given.
     */
    public JobManagerNodeInfo[] getJobManagerNodeInfo() {
        return fJobManagerNodeInfos ;
    }
    
    public WorkerNodeInfo[] getWorkerNodeInfo() {
        return fWorkerNodeInfos ;
    }   

    /**
     * Null and empty inputs both become null; non-empty arrays are copied, so later changes to the
     * caller's array do not show here, though the elements are shared.
     */
    StatusResults(final JobManagerNodeInfo[] jmanNodeInfo, final WorkerNodeInfo[] workerNodeInfo){
        if( jmanNodeInfo == null || jmanNodeInfo.length == 0 ) {
            fJobManagerNodeInfos = null;
        } else {
            fJobManagerNodeInfos = new JobManagerNodeInfo[jmanNodeInfo.length] ;
            System.arraycopy( jmanNodeInfo, 0, fJobManagerNodeInfos, 0, jmanNodeInfo.length );
        }
        
        if( workerNodeInfo == null || workerNodeInfo.length == 0 ) {
            fWorkerNodeInfos = null;
        } else {
            fWorkerNodeInfos = new WorkerNodeInfo[workerNodeInfo.length] ;
            System.arraycopy( workerNodeInfo, 0, fWorkerNodeInfos, 0, workerNodeInfo.length );
        }
    }

    /**
     * Codes 0, 1 and 2 map to the labels running, paused and unavailable.
     */
    private enum JobManagerState {
        RUNNING(0, "running"),
        PAUSED(1, "paused"),
        UNAVAILABLE(2, "unavailable");

        private final int fState;
        private final String fStateLabel;
        private static final Map<Integer, JobManagerState> STATEMAP;

        static {
            // Filled once at class initialization, keyed by each constant's code.
            STATEMAP = new HashMap<Integer, JobManagerState>();
            for(JobManagerState state : JobManagerState.values()) {
                STATEMAP.put(state.fState, state);
            }
        }

        JobManagerState(int state, String stateLabel) {
            fState = state;
            fStateLabel = stateLabel;
        }

        /**
         * Overloads the enum's built-in valueOf(String); returns null for a code not in the map.
         */
        private static JobManagerState valueOf(int code) {
            return STATEMAP.get(code);
        }

        private String getLabel() {
            return fStateLabel;
        }
    }
    
    /**
     * getJobManagerState(1) returns "paused"; a code other than 0, 1 or 2 makes valueOf return
     * null and the getLabel call then throws NullPointerException.
     */
    static String getJobManagerState(int pausedStatus) {
        return JobManagerState.valueOf(pausedStatus).getLabel();
    }

    /**
     * Always returns two strings, a status then a detail: connected gives ok plus the job manager
     * host, no job manager host gives failed to connect, and a known host that is no longer
     * connected gives lost connection to that host.
     */
    static String[] getJobManagerConnectionStatus( WorkerNodeInfo worker ) {
        String[] connection;
        String jobManagerHostName = worker.getJobManagerHostName();
        if (worker.isConnectedToJM()) {
            connection = new String[] { new ConnectionOkMessage().getLocalizedMessage(), jobManagerHostName};
        } else if (jobManagerHostName == null || jobManagerHostName.isEmpty() ) {
            connection = new String[] { new ConnectionFailedMessage().getLocalizedMessage(), new WorkerFailedToConnectMessage().getLocalizedMessage()};
        } else {
            connection = new String[] { new LostConnectionMessage().getLocalizedMessage(), new LostConnectionToMessage(jobManagerHostName).getLocalizedMessage()};
        }
        return connection;
    }
    
    /**
     * A service that is not running reads as suspended if any stopped service has the queried
     * type, otherwise as not running; useLocalization chooses localized or plain text.
     */
    static String getStatusOfStoppableService(boolean isRunning, List<ServiceInfo> stoppedServices, ServiceType queriedService, boolean useLocalization) {
        ControlMessage status;
        if (!isRunning) {
            // check if its suspended or actually not running
            status = new NotRunningMessage();
            // The first matching service type is enough, so the loop stops there.
            for(Iterator<ServiceInfo> i = stoppedServices.iterator(); i.hasNext();){
                ServiceInfo info = i.next();
                if( info.getServiceType().equals(queriedService) ) {
                    status = new SuspendedMessage();
                    break;
                }
            }
        } else {
            status = new RunningMessage();
        }
        return useLocalization ? status.getLocalizedMessage() : status.getMessage();
    }
    
    /**
     * The message classes below each wrap a single resource entry; those used only by
     * getJobManagerConnectionStatus are private.
     */
    static final class UsingMulticastMessage extends ControlMessage {
        UsingMulticastMessage(){
            super( new mjs.UsingMulticast() );
        }
    }
    static final class RunningMessage extends ControlMessage {
        RunningMessage(){
            super( new mjs.Running() );
        }
    }
    static final class SuspendedMessage extends ControlMessage {
        SuspendedMessage(){
            super( new mjs.Suspended() );
        }
    }
    static final class NotRunningMessage extends ControlMessage {
        NotRunningMessage(){
            super( new mjs.NotRunning() );
        }
    }
    static final class IdleMessage extends ControlMessage {
        IdleMessage(){
            super( new mjs.Idle() );
        }
    }
    static final class IdleStoppingMessage extends ControlMessage {
        IdleStoppingMessage(){
            super( new mjs.IdleStopping() );
        }
    }
    static final class BusyMessage extends ControlMessage {
        BusyMessage(){
            super( new mjs.Busy() );
        }
    }
    static final class BusyStopOnIdleMessage extends ControlMessage {
        BusyStopOnIdleMessage(){
            super( new mjs.BusyStopOnIdle() );
        }
    }
    private static final class ConnectionOkMessage extends ControlMessage {
        ConnectionOkMessage() {
            super( new mjs.ConnectionOk() );
        }
    }
    private static final class ConnectionFailedMessage extends ControlMessage {
        ConnectionFailedMessage() {
            super( new mjs.ConnectionFailed() );
        }
    }
    private static final class LostConnectionMessage extends ControlMessage {
        LostConnectionMessage() {
            super( new mjs.LostConnection() );
        }
    }
    private static final class LostConnectionToMessage extends ControlMessage {
        LostConnectionToMessage( final String jobManagerHostName ) {
            super( new mjs.LostConnectionTo( jobManagerHostName ) );
        }
    }
    private static final class WorkerFailedToConnectMessage extends ControlMessage {
        WorkerFailedToConnectMessage() {
            super( new mjs.WorkerFailedToConnect() );
        }
    }
}
