/*
 * Gathers the status of the job managers and workers on one node and returns it as one of three
 * result kinds. run reads the host name, base port and install settings from system properties,
 * contacts the activation admin on the phoenix port derived from the base port, and then asks the
 * worker group and each job manager for node info. A failed remote call leaves a null in place of
 * that info rather than aborting the whole query. Stopped services are the workers that are not
 * running plus services found in persistent-log checkpoint directories, minus any that a shared VM
 * log also yields. The flag set by produceStatusRequestResponse takes precedence over the output
 * format.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDir;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MJSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This command is used to query the job managers and workers of an MJS node.
 * 
 * The results are returned either as a serialized status request response, as JSON output,
 * or as text output whose detail depends on the info level.
 */
public final class StatusCommand extends MDCSCommand
{    
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared zero-length arrays, used as the toArray type argument and as the value when nothing
     * was found, so callers get an array rather than null.
     */
    public static final WorkerNodeInfo[]     EMPTY_WORKER_NODE_INFOS     = new WorkerNodeInfo[0];
    public static final JobManagerNodeInfo[] EMPTY_JOB_MANAGER_NODE_INFOS = new JobManagerNodeInfo[0];
    

    private String fRemoteHostname = ""; // this name is the input to CommandBroker. If it's empty, we run locally.
    
    /**
     * Only passed to the text results; JSON and serialized output ignore it.
     */
    private final int fInfolevel;
    
    private boolean fProduceStatusRequestResponse = false ; // flag to produce serialized output.
    
    private String fUserSpecifiedHostName = null ;  // hostname specified in -h option

    /**
     * Checked only when fProduceStatusRequestResponse is false.
     */
    private final OutputFormat fOutputFormat;

    /**
     * Defaults to plain text at info level 0.
     */
    public StatusCommand()
    {
        fInfolevel = 0;
        fOutputFormat = OutputFormat.TEXT_OUTPUT;
    }
    
    public StatusCommand(int infoLevel, OutputFormat outputFormat )
    {
        fInfolevel = infoLevel;
        fOutputFormat = outputFormat;
    }
        
    public boolean protectedOperation() {
        return false;
    }
    
    /**
     * Null is stored as the empty string, so getPreRunDescription and toString never see null and
     * an empty name means the command runs locally.
     */
    void setRemoteHostname(String remoteStartName)
    {
        if (remoteStartName != null) {
            fRemoteHostname = remoteStartName;
        } else {
            fRemoteHostname = "";
        }
    }

    /**
     * The host named in the message is the remote start name, not fUserSpecifiedHostName.
     */
    public String getPreRunDescription() {
        if (fRemoteHostname.isEmpty()) {
            return new RetrievingNodeStatusMessage().getLocalizedMessage();
        } else {
            return new RetrievingNodeStatusOnHostMessage(fRemoteHostname).getLocalizedMessage();
        }
    }
    
    public void produceStatusRequestResponse(boolean option) {
        fProduceStatusRequestResponse = option ;
    }
    
    public void setUserSpecifiedHostName(String hostname) {
        fUserSpecifiedHostName = hostname ;
    }
    
    public MDCSCommandResults run() throws DistcompDiagnosticException {
        // Each property defaults to null when unset; hostname also fills fUserSpecifiedHostName
        // below when no -h value was given.
        final String hostname = System.getProperty( "com.mathworks.toolbox.distcomp.hostname", null );
        final String basePort = System.getProperty( "com.mathworks.toolbox.distcomp.base_port", null );
        final Date startTime = CommandListener.getStartTime();
        final MDCSHostInfo hostInfo = MDCSHostInfo.forLocalHost();
        final String matlabroot  = System.getProperty( "com.mathworks.toolbox.distcomp.matlabroot", null );
        final String mdceDefFile = System.getProperty( "com.mathworks.toolbox.distcomp.mdceDefFile", null );

        // if fUserSpectifiedHostName not initialized with a non-null value (which is a command-line arg)
        // we set it to the host that we're actually running on (via null param for -h cmd. line arg).
        if( fUserSpecifiedHostName == null ){
            setUserSpecifiedHostName(hostname);
        }
        // Mapping of the host that the user asked to query to the host that we are actually running on.
        final Host host = new Host( fUserSpecifiedHostName, hostname );
        
        // ACCESS THE JOB MANAGER & WORKERGROUP
        int phoenixPort;
        // A base port that PortConfig rejects is rethrown as an anonymous
        // DistcompDiagnosticException subclass carrying the raw property value.
        try {
            phoenixPort = PortConfig.getPhoenixPort(basePort );
        } catch( IllegalArgumentException e ) {
            throw new DistcompDiagnosticException( e, UNPARSABLE_BASEPORT_STR, basePort ) {} ;
        }
        ActivationAdminWrapper admin = new ActivationAdminWrapper( hostname, phoenixPort );
        // Verified before getWorkerGroup and getJobManagers are called on the admin.
        admin.verifyAdminTryManyTimes();

        // Null when there is no worker group or its node info could not be read; the worker array
        // then comes back empty and hasWorkerGroup is false.
        WorkerGroupNodeInfo workerGroupNodeInfo = getWorkerGroupNodeInfo(admin);

        // Compute the list of wokers
        WorkerNodeInfo[] workerNodeInfoArray = getWorkerNodeInfoArray( workerGroupNodeInfo ); 

        // Compute the list of JobManagers
        JobManagerNodeInfo[] jobManagerNodeInfoArray = getJobManagerNodeInfoArray(admin);

        // GENERAL & SECURITY STATUS CODE
        
        final String mjsVersion = Version.VERSION_STRING;
        final boolean hasWorkerGroup  = null != workerGroupNodeInfo;
        
        // Boolean.getBoolean is true only for the text "true" in any case, and Integer.getInteger
        // yields null when the property is unset or not a number, so securityLevel may be null.
        final boolean requireScriptVerification = Boolean.getBoolean("com.mathworks.toolbox.distcomp.requireScriptVerification");
        final Integer securityLevel = Integer.getInteger("com.mathworks.toolbox.distcomp.securityLevel");
        final Boolean requireClientCertificate = Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.requireClientCertificate");

        MJSServiceInfo serviceInfo = MJSServiceInfo.createRunningInfo( 
                host, 
                startTime, 
                admin.hasLookup(),
                hostInfo,
                securityLevel,
                requireClientCertificate,
                mjsVersion, 
                matlabroot, 
                mdceDefFile,                            
                hasWorkerGroup, 
                requireScriptVerification
            );
                
        // Checkpoint directories are looked up by the user-specified host name, not by the host
        // the command actually runs on.
        List<ServiceInfo> stoppedServices = getStoppedServicesList(fUserSpecifiedHostName, workerNodeInfoArray);

        // Serialized output wins over JSON; text is the fallback for every other format.
        if( fProduceStatusRequestResponse ) {
            // Return serialized output.
            return StatusRequestResponse.create(jobManagerNodeInfoArray, workerNodeInfoArray, serviceInfo, stoppedServices);
        } else if( fOutputFormat.equals(OutputFormat.JSON_OUTPUT) ) {
            // Return JSON output
            return StatusResultsJSON.create(jobManagerNodeInfoArray, workerNodeInfoArray, serviceInfo, stoppedServices);
        } else {
            // Return text output
            return StatusResultsText.create(jobManagerNodeInfoArray, workerNodeInfoArray, serviceInfo, stoppedServices, fInfolevel);
        }
    }

    /**
     * One slot per job manager in the admin's order; a slot whose node info call throws
     * RemoteException or MJSException stays null, so callers must check each entry. A null job
     * manager array yields the shared empty array.
     */
    private JobManagerNodeInfo[] getJobManagerNodeInfoArray( ActivationAdminWrapper admin )
    {
        JobManager[] jobManagers = admin.getJobManagers();

        JobManagerNodeInfo[] infos = EMPTY_JOB_MANAGER_NODE_INFOS;
        if( jobManagers != null ) {
            infos = new JobManagerNodeInfo[jobManagers.length];
            for( int ii = 0; ii < jobManagers.length; ++ii ) {
                try {
                    infos[ii] = (JobManagerNodeInfo)jobManagers[ii].getNodeInfo();
                } catch( RemoteException re ) {
                    //ignore - can't run any diagnostics on remote jmanager.
                    //The caller will check for this condition by
                    //checking that entry in infos is null.
                    infos[ii] = null;
                } catch( MJSException e ) {
                    // Ignore
                    infos[ii] = null;
                }
            }
        }

        return infos;
    }

    /**
     * Returns null both when the admin has no worker group and when fetching its node info fails.
     */
    private WorkerGroupNodeInfo getWorkerGroupNodeInfo( ActivationAdminWrapper admin )
    {
        WorkerGroupRemote workerGroup = admin.getWorkerGroup();
        WorkerGroupNodeInfo workerGroupNodeInfo = null;
        if( workerGroup != null ) {
            try {
                workerGroupNodeInfo = (WorkerGroupNodeInfo)workerGroup.getNodeInfo();
            } catch( RemoteException re ) {
                //ignore - can't run any diagnostics on the worker group.
                //The caller will check for this condition by
                //checking that the returned info is null.
            } catch( MJSException me ) {
                //ignore
            }
        }

        return workerGroupNodeInfo;
    }

    private WorkerNodeInfo[] getWorkerNodeInfoArray( WorkerGroupNodeInfo workerGroupNodeInfo )
    {
        WorkerNodeInfo[] workerNodeInfoArray;
        if( workerGroupNodeInfo != null ) {
            //poll for status of each worker
            List<WorkerNodeInfo> workerInfos = workerGroupNodeInfo.getWorkerNodeInfos();
            // With an empty list toArray hands back the shared empty array itself; otherwise a new
            // array of the list's size is allocated.
            workerNodeInfoArray = (WorkerNodeInfo[])workerInfos.toArray( EMPTY_WORKER_NODE_INFOS );
            
            // sort them
            Arrays.sort( workerNodeInfoArray, new NameComparator() );
        } else {
            workerNodeInfoArray = EMPTY_WORKER_NODE_INFOS;
        }
        return workerNodeInfoArray;
    }

    /**
     * Builds the sorted list of services that are not running: stopped workers first, then
     * persistent-log services, and the final sort fixes the output order.
     */
    private List<ServiceInfo> getStoppedServicesList(String fUserSpecifiedHostName, WorkerNodeInfo[] workerNodeInfoArray)
    {
        List<CheckpointDir> checkpointDirs = CheckpointDirInfo.getCheckpointDirs( fUserSpecifiedHostName );
        Set<ServiceInfo>    sharedVMServiceInfos = new HashSet<ServiceInfo>();
        // The first pass only collects shared VM services so the later pass can exclude them; the
        // set relies on ServiceInfo equality and hashing.
        for(CheckpointDir dir : checkpointDirs) {
            if (dir.isSharedVMLog() ) {
                ServiceInfo svc = dir.createServiceInfo(fUserSpecifiedHostName);
                if( svc != null ) {
                    sharedVMServiceInfos.add( svc );
                }
            }
        }
        List<ServiceInfo> stoppedServices = new ArrayList<ServiceInfo>();
        
        for ( WorkerNodeInfo worker : workerNodeInfoArray ) {
            if ( ! worker.isRunning() ) {
                // The Host pairs the name the user asked about with the host the worker reports.
                ServiceInfo svc = new WorkerServiceInfo( worker.getName(), worker.getJobManagerName(), worker.getJobManagerHostName(), new Host(fUserSpecifiedHostName, worker.getHostName()) );
                stoppedServices.add(svc);
            }
        }
        for (CheckpointDir dir : checkpointDirs) {
            if ( dir.isPersistentLog() ) {
                ServiceInfo svc = dir.createServiceInfo(fUserSpecifiedHostName);
                // A persistent-log service that equals a shared VM service is skipped, so it is
                // listed at most once via this path.
                if (svc != null && !(sharedVMServiceInfos.contains(svc))) {
                    stoppedServices.add(svc);
                }
            }
        }
        // Uses ServiceInfo's natural ordering.
        Collections.sort(stoppedServices);
        return stoppedServices;
    }

    /**
     * Serializable so it does not prevent serializing a structure that holds it; a null node
     * compares as an empty name and so sorts before any named node.
     */
    private static class NameComparator implements Comparator<WorkerNodeInfo>, Serializable
    {
        private static final long serialVersionUID = -255045304028351654L;
        
        public int compare( WorkerNodeInfo node1, WorkerNodeInfo node2 )
        {
            final String name1 = (node1 == null ? "" : node1.getName());
            final String name2 = (node2 == null ? "" : node2.getName());
            return String.CASE_INSENSITIVE_ORDER.compare( name1, name2 );
        }
    }
    
    public int maxTimeForRemoteTries(){return 10000;}
    /**
     * 500*4 is 2000 milliseconds between attempts.
     */
    public int timeBetweenTriesInMilliSeconds(){return 500*4;}//give us at least a few tries.

    public String toString()
    {
        // Prints the serialized-output flag, info level, remote start name and the user-specified
        // host in parentheses.
        return "StatusCommand " + fProduceStatusRequestResponse + " at level " + fInfolevel + " for " + fRemoteHostname + " (" + fUserSpecifiedHostName + ")" ;
    }
    
    /**
     * Localized text for the pre-run description when no remote host is set.
     */
    private static final class RetrievingNodeStatusMessage extends ControlMessage {
        RetrievingNodeStatusMessage() {
            super( new mjs.RetrievingNodeStatus() );
        }
    }

    private static final class RetrievingNodeStatusOnHostMessage extends ControlMessage {
        RetrievingNodeStatusOnHostMessage( final String hostname ) {
            super( new mjs.RetrievingNodeStatusOnHost( hostname ) );
        }
    }
    
    /**
     * Key given to the diagnostic exception when the base port cannot be parsed.
     */
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR"; // for exception thrower
}
