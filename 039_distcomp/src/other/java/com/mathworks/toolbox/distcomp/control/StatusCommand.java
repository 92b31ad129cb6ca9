package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * StatusCommand is responsible for collecting the data representing the local node's status.
 */
public final class StatusCommand extends MDCSCommand {
    
    /**
     * Kept fixed so serialized commands stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    // host on which to run
    private String fRemoteHostname = "";

    // information level to display
    private int fInfolevel;

    // When true, produce a StatusRequestResponse instead of formatted results
    private boolean fProduceStatusRequestResponse = false;

    // Pass on hostname given by user to display info in error case
    private String fUserSpecifiedHostName = null;

    /**
     * Chooses JSON or text results in run(), but only when fProduceStatusRequestResponse is false,
     * since that flag takes precedence.
     */
    private OutputFormat fOutputFormat;
    

    // The unparsable base port string, used when translating an exception to a DistcompDiagnosticException
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";

    /**
     * Create a StatusCommand with infolevel = 0 and default output format
     */
    public StatusCommand() {
        fInfolevel = 0;
        fOutputFormat = OutputFormat.TEXT_OUTPUT;   
    }

    /**
     * Create a StatusCommand with the specified infolevel
     * 
     * @param infolevel the information level to display
     * @param use_json_api the output format of the results
     */
    public StatusCommand( int infolevel, OutputFormat use_json_api ) {
        // The format is stored unchecked; a null format makes run() throw NullPointerException
        // unless a StatusRequestResponse is requested.
        fInfolevel = infolevel;
        fOutputFormat = use_json_api;
    }

    /**
     * Set the hostname to run the status command on
     */
    public void setRemoteHostname(String hostname) {
        // Null is stored as "" so getPreRunDescription can test isEmpty() without a null check.
        if (hostname != null) {
            fRemoteHostname = hostname;
        } else {
            fRemoteHostname = "";
        }

    }

    /**
     * Return a message describing what we're running
     */
    public String getPreRunDescription() {
        // An empty name means no remote host was given, so the message names no host.
        if( fRemoteHostname.isEmpty() ) {
            return (new RetrievingNodeStatusMessage()).getLocalizedMessage();
        }
        return (new RetrievingNodeStatusOnHostMessage( fRemoteHostname )).getLocalizedMessage();
    }

    /**
     * Set the flag to produce a StatusRequestResponse as the result of this command.
     * 
     * @param use true to produce a StatusRequestResponse
     */
    public void produceStatusRequestResponse( boolean use ) {
        fProduceStatusRequestResponse = use;
    }

    /**
     * This method is needed to pass on the host name as the user typed it so that we can display it
     * in error cases where the admin process (the one that set our properties) couldn't know about
     * it.
     * 
     * @param hostname The name the user actually typed for this host
     */
    public void setUserSpecifiedHostName( final String hostname ) {
        // Null is allowed here; run() then replaces it with the local hostname property.
        fUserSpecifiedHostName = hostname;
    }

    /**
     * {@inheritDoc}
     */
    public MDCSCommandResults run() throws DistcompDiagnosticException {

        // Any of these properties may be absent and come back null.
        String local_hostname = System.getProperty( "com.mathworks.toolbox.distcomp.hostname", null );

        String base_port_num_str = System.getProperty( "com.mathworks.toolbox.distcomp.base_port", null );

        // Read the current security level for display
        Integer secLevelInteger = Integer.getInteger( "com.mathworks.toolbox.distcomp.securityLevel" );

        // Recover the time the command listener was started.
        Date launchTime = CommandListener.getStartTime();

        // Host information for display
        MDCSHostInfo hostInfo = MDCSHostInfo.forLocalHost();

        // Matlabroot information for display
        String local_matlabroot = System.getProperty( "com.mathworks.toolbox.distcomp.matlabroot", null );

        // Definition file information for display
        String definitionFile = System.getProperty( "com.mathworks.toolbox.distcomp.mdceDefFile", null );

        // Set up a Host object using the host and hostname property.
        // If given a user specified hostname use that in place of the one from the property.
        if( fUserSpecifiedHostName == null ) {
            // This writes the field, so the local name stays in place for later calls and for
            // toString, and it is also the name used to look up stopped services.
            setUserSpecifiedHostName( local_hostname );
        }
        // The first argument is the name to show and the second is the name read from the
        // property; they differ only when the user typed a different name.
        Host hostForDisplay = new Host( fUserSpecifiedHostName, local_hostname );

        int basePort;
        try {
            // An unparsable base port arrives as IllegalArgumentException and is rethrown as a
            // diagnostic that carries the raw string.
            basePort = PortConfig.getPhoenixPort( base_port_num_str );
        } catch ( final IllegalArgumentException ex ) {
            // The empty body creates an anonymous subclass of DistcompDiagnosticException.
            throw new DistcompDiagnosticException( ex, UNPARSABLE_BASEPORT_STR, base_port_num_str ) {
            };
        }

        ActivationAdminWrapper adminObj;

        // The admin wrapper must be built and verified before any workers or job managers are
        // queried through it.
        adminObj = new ActivationAdminWrapper( local_hostname, basePort );

        // Verify the admin object, trying several times
        adminObj.verifyAdminTryManyTimes();

        // Collect the information
        WorkerNodeInfo[] wInfo = getWorkerNodeInfoArray( adminObj );
        // Either array may be null, and any entry may be null when its node info could not be
        // fetched.
        JobManagerNodeInfo[] jInfo = getJobManagerNodeInfoArray( adminObj );

        // Create the kitchen sink
        String release = Version.VERSION_STRING;
        MDCSServiceInfo serviceInfo = MDCSServiceInfo.createRunningInfo( hostForDisplay, launchTime,
                                                                        adminObj.hasLookup(), hostInfo,
                                                                        secLevelInteger, release,
                                                                        local_matlabroot, definitionFile );

        // This uses the user-typed name, or the local hostname when none was given.
        List<ServiceInfo> stoppedServices = getStoppedServicesList( fUserSpecifiedHostName );

        // Only the StatusRequestResponse and text results use fInfolevel; JSON output ignores it.
        if ( fProduceStatusRequestResponse ) {
            return StatusRequestResponse.create( jInfo, wInfo, serviceInfo, stoppedServices, fInfolevel );
        }
        if ( fOutputFormat.equals( OutputFormat.JSON_OUTPUT ) ) {
            return StatusResultsJSON.create( jInfo, wInfo, serviceInfo, stoppedServices );
        }
        return StatusResultsText.create( jInfo, wInfo, serviceInfo, stoppedServices, fInfolevel );
    }

    /**
     * Get the info objects corresponding to the currently known JobManagers
     */
    private JobManagerNodeInfo[] getJobManagerNodeInfoArray( ActivationAdminWrapper adminObj ) {
        // When no job managers are returned the result is null, not an empty array; unlike
        // workers, job managers keep the admin object's order.
        JobManager[] jmarray = adminObj.getJobManagers();
        JobManagerNodeInfo[] jinfo = null;
        if ( jmarray != null ) {
            jinfo = new JobManagerNodeInfo[jmarray.length];
            for ( int i = 0; i < jmarray.length; i++ ) {
                // a job manager whose info cannot be retrieved is reported as null
                try {
                    jinfo[i] = (JobManagerNodeInfo)jmarray[i].getNodeInfo();
                } catch ( RemoteException e ) {
                    jinfo[i] = null;
                } catch ( MJSException e ) {
                    jinfo[i] = null;
                }
            }
        }
        return jinfo;
    }


    /**
     * Get the info objects corresponding to the currently known Workers
     */
    private WorkerNodeInfo[] getWorkerNodeInfoArray( ActivationAdminWrapper adminObj ) {
        Worker[] workerarray = adminObj.getWorkers();
        WorkerNodeInfo[] winfo = null;
        if( workerarray != null ) {
            winfo = new WorkerNodeInfo[workerarray.length];
            for( int i = 0; i < workerarray.length; i++ ) {
                // a worker whose info cannot be retrieved is reported as null
                try {
                    winfo[i] = (WorkerNodeInfo)workerarray[i].getNodeInfo();
                } catch ( RemoteException e ) {
                    winfo[i] = null;
                } catch ( MJSException e ) {
                    winfo[i] = null;
                }
            }
            // Workers are sorted case-insensitively by name, with null entries first; for example
            // "beta", null, "Alpha" becomes null, "Alpha", "beta".
            Arrays.sort(winfo, new NameComparator());
        }
        return winfo;
    }
    
    private List<ServiceInfo> getStoppedServicesList( final String localHostname ) {
        return CheckpointDirInfo.getStoppedServicesList( localHostname );
    }

    /**
     * {@inheritDoc}
     */
    public int maxTimeForRemoteTries() {
        // This is used together with the 2000 ms spacing below.
        return 10000;
    }
    
    /**
     * {@inheritDoc}
     */
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The user-specified name prints as null until it is set or run() fills it in.
        return "StatusCommand " + fProduceStatusRequestResponse + " at level " + fInfolevel + " for "
                + fRemoteHostname + " (" + fUserSpecifiedHostName + ")";
    }

    /**
     * Comparison of two WorkerNodeInfo objects. Compares only the name of the objects.
     */
    private static class NameComparator implements Comparator<WorkerNodeInfo>, Serializable {
        private static final long serialVersionUID = -255045304028351654L;

        @Override
        public int compare(WorkerNodeInfo w1, WorkerNodeInfo w2) {
            // a null object is treated as having an empty name
            String name1 = ((w1 == null) ? "" : w1.getName());
            String name2 = ((w2 == null) ? "" : w2.getName());

            // A null entry has the name "", which sorts before every non-empty name.
            return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
        }
    }
    
    /**
     * Class for messages about the status of the StatusCommand
     */
    private static abstract class StatusCommandMessage extends ControlMessage { }

    /**
     * Class for message retrieving node status.
     */
    private static final class RetrievingNodeStatusMessage extends StatusCommandMessage {
        
        /**
         * One message ID per instance serves both the plain and the localized form.
         */
        private final BaseMsgID fBaseMsgID = new mjs.RetrievingNodeStatus();
 
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    /**
     * Class for message retrieving node status on a specific host.
     */
    private static final class RetrievingNodeStatusOnHostMessage extends StatusCommandMessage {
        
        private final BaseMsgID fBaseMsgID;
        
        RetrievingNodeStatusOnHostMessage( final String host ) {
            // The host is fixed into the message ID when it is constructed.
            fBaseMsgID = new mjs.RetrievingNodeStatusOnHost( host );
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
}
