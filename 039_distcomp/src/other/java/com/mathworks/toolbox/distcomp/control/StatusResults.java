/*
 * Holds a serializable snapshot of job manager and worker node information, plus whether a lookup
 * service is running, for subclasses that render status. The constructor copies the given arrays
 * and turns null or empty ones into null. The static helper turns a worker's connection state into
 * a pair of strings built from localized messages. Each nested message class wraps one fixed
 * message ID that serves as both the plain and the localized text.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;

import java.io.Serializable;

/**
 * StatusResults encapsulates all of the information associated with the status of the
 * MDCS service.
 */
public abstract class StatusResults implements Serializable  {
    
    private static final long serialVersionUID = 4937604141305088999L;
    
    /**
     * Both arrays are either null or non-empty, because an empty input array is stored as null, so
     * readers must test for null rather than for length zero.
     */
    private final JobManagerNodeInfo[] fJInfo;
    private final WorkerNodeInfo[] fWInfo;
    private final boolean fHasLookup;
    
    
    /**
     * Retrieve job manager node
     */
    public JobManagerNodeInfo[] getJobManagerNodeInfo() {
        // Returns the stored array itself, not another copy.
        return fJInfo;
    }
    
    /**
     * Retrieve worker node
     */
    public WorkerNodeInfo[] getWorkerNodeInfo() {
        return fWInfo;
    }
    
    public boolean isLookupRunning() {
        return fHasLookup;
    }
    
    /**
     * Package-private, so only classes in this package can build results. System.arraycopy copies
     * element references, so the node info objects are shared with the caller, while later changes
     * to the caller's array do not show here.
     */
    StatusResults( final boolean hasLookup,
                          final JobManagerNodeInfo[] jinfo,
                          final WorkerNodeInfo[] winfo ) {
               
        fHasLookup = hasLookup;
        
        if ((jinfo == null) || (jinfo.length == 0)) {
            fJInfo = null;
        } else {
            fJInfo = new JobManagerNodeInfo[jinfo.length];
            System.arraycopy( jinfo, 0, fJInfo, 0, jinfo.length );
        }
        if( winfo == null || winfo.length == 0 ) {
            fWInfo = null;
        } else {
            fWInfo = new WorkerNodeInfo[winfo.length];
            System.arraycopy( winfo, 0, fWInfo, 0, winfo.length );
        }
    }
    
    
    
    /**
     * Get the connection status, but also take into account that if the job manager host name
     * string is empty, return a string saying that it failed to connect
     */
    protected static String[] getJobManagerConnectionStatus(WorkerNodeInfo winfo) {
        // Read once up front because two of the three branches use the host name.
        String jmHost = winfo.getJobManagerHostName();
        // Connection state is checked before the host name: a connected worker yields the OK
        // message, with the raw host name as the second element.
        if (winfo.isConnectedToJM()) {
            String s1 = (new ConnectionOkMessage()).getLocalizedMessage();
            String[] status = {s1, jmHost};
            return status;
        } else if(jmHost != null && !jmHost.isEmpty()) {
            String s1 = (new LostConnectionMessage()).getLocalizedMessage();
            String s2 = (new LostConnectionToMessage(jmHost)).getLocalizedMessage();
            String[] status = {s1, s2};
            return status;
        } else {
            String s1 = (new ConnectionFailedMessage()).getLocalizedMessage();
            String s2 = (new WorkerFailedToConnectMessage()).getLocalizedMessage();
            String[] status = {s1, s2};
            return status;
        }
    }
    
    /**
     * Class for messages about the status of the StatusResults
     */
    protected static abstract class StatusResultsMessage extends ControlMessage {
        
        /**
         * Set once by the subclass constructor and returned unchanged for both the plain and the
         * localized message.
         */
        private final BaseMsgID fBaseMsgID;

        StatusResultsMessage( final BaseMsgID baseMsgID ) {
            fBaseMsgID = baseMsgID;
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    protected static final class ConnectionOkMessage extends StatusResultsMessage {
        ConnectionOkMessage() {
            super(new mjs.ConnectionOk());
        }
    }

    protected static final class ConnectionFailedMessage extends StatusResultsMessage {
        ConnectionFailedMessage() {
            super(new mjs.ConnectionFailed());
        }
    }
    
    protected static final class WorkerFailedToConnectMessage extends StatusResultsMessage {
        WorkerFailedToConnectMessage() {
            super(new mjs.WorkerFailedToConnect());
        }
    }
    
    protected static final class LostConnectionMessage extends StatusResultsMessage {
        LostConnectionMessage() {
            super(new mjs.LostConnection());
        }
    }
    
    protected static final class LostConnectionToMessage extends StatusResultsMessage {
        /**
         * The only message here that takes an argument: the job manager host to name in the text.
         */
        LostConnectionToMessage( final String jobManagerHostName ) {
            super(new mjs.LostConnectionTo( jobManagerHostName ));
        }
    }
    
    protected static final class UsingMulticastMessage extends StatusResultsMessage {
        UsingMulticastMessage() {
            super(new mjs.UsingMulticast());
        }
    }
    
    protected static final class IdleMessage extends StatusResultsMessage {
        IdleMessage() {
            super(new mjs.Idle());
        }
    }

    protected static final class BusyMessage extends StatusResultsMessage {
        BusyMessage() {
            super(new mjs.Busy());
        }
    }
    
    protected static final class RunningMessage extends StatusResultsMessage {
        RunningMessage() {
            super(new mjs.Running());
        }
    }
    
    protected static final class NotRunningMessage extends StatusResultsMessage {
        NotRunningMessage() {
            super(new mjs.NotRunning());
        }
    }
}
