package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.util.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * StatusCommand is the remote command to retrieve status information about an MDCSNode on
 *  a remote machine.
 * 
 * {@link com.mathworks.toolbox.distcomp.control.CommandSender}
 * {@link com.mathworks.toolbox.distcomp.control.CommandListener}
 * 
 */
public class StatusCommand extends MDCSCommand
{
	// Data members 
	
    private static final long serialVersionUID = 1L;
    /**
     * Never null: setRemoteHostname maps null to "", which getPreRunDescription treats as the
     * local host.
     */
    private String fRemoteHostname = "";
    private int fInfolevel;
    
    /*
     * True if we should produce a StatusRequestResponse. False if we should return the StatusResults. 
     * We need a StatusRequestResponse when we're sending back information to the server (Phoenix). 
     * We need StatusResults when we're using info in the client.
     */
    private boolean fProduceStatusRequestResponse = false;
    
     /*
      * userSpecifiedHostName may be null when user does not specify a hostname in the configuration file 
      */
    private String fUserSpecifiedHostName = null;
    
    /**
     * Passed, together with the bad base_port value, when that property cannot be turned into a
     * phoenix port.
     */
    private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";
    
    /**
     * Returns the status information for the node on the machine where the command is executed.
     @param infolevel 0 Just output basic info. 1 Generate stack traces when possible.
     */
    public StatusCommand(int infolevel)
    {
        // Stored unchecked and handed to the results as the info level.
        this.fInfolevel = infolevel;
    }
    
    /**
     * Set a non-local host.
     * 
     @param hostname A null hostname defaults to local host
     */
    public void setRemoteHostname(String hostname)
    {
        if(hostname != null)
        {
            fRemoteHostname = hostname;
        }
        else
        {   
            fRemoteHostname = "";
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public String getPreRunDescription()
    {
        // localhost
        if(fRemoteHostname.length() == 0)
        {
           return "Retrieving the node status." ;
        }
        // nonlocalhost        
        else
        {
            return "Retrieving the node status on the host " + fRemoteHostname + "." ;
        }
    }

    /*
     * Specify whether we should return a StatusRequestResponse or StatusResults object. 
     */
     public void produceStatusRequestResponse(boolean flag){
         fProduceStatusRequestResponse = flag;
     }

     /*
      * Set user specified hostname
      */
      public void setUserSpecifiedHostName(String userHostName){
          fUserSpecifiedHostName = userHostName; 
      }    
    
    /**
     * Execute the remote command.
     
     @return the results of the command
     @throws Exception if the status cannot be retrieved
     */
    @Override
    public MDCSCommandResults run() throws Exception
    {
    	MDCSCommandResults results;
    	
        // Get the host and base port.
        String host = System.getProperty("com.mathworks.toolbox.distcomp.hostname", null);
        // Both properties are read on the host where run executes, not where the command was
        // built. Either may be null.
        String baseport = System.getProperty("com.mathworks.toolbox.distcomp.base_port", null);

        // If the user did not set a hostname, then use the one from the system property. 
        if ( fUserSpecifiedHostName == null){
            // Only filled in when unset, so a value set before sending wins. It can still stay
            // null if the property is missing. The field keeps this value for any later run.
            setUserSpecifiedHostName(host);                  
        }
        
        // The base port must be valid to compute the phoenix port
        int phoenixPort;
        try {
            // A null or out-of-range base_port makes PortConfig throw IllegalArgumentException. It
            // is rethrown as a DistcompDiagnosticException carrying the bad value.
            phoenixPort = PortConfig.getPhoenixPort(baseport);
        } catch (IllegalArgumentException e ) {
            throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, baseport) {};
        }
        ActivationAdminWrapper activationAdmin = new ActivationAdminWrapper(host,
                phoenixPort);

        //node status: is admin valid (in memory) 
        activationAdmin.verifyAdminTryManyTimes();
        
        // Get the list of workers on this host
        Worker[] wkrs = activationAdmin.getWorkers();  
        
        // Get the NodeInfo for all workers on this host
        WorkerNodeInfo[] workerNodeInfos = null;
        if( wkrs != null ) {
            // One slot per worker, so the array length always equals wkrs.length. A null wkrs
            // leaves workerNodeInfos null.
            workerNodeInfos = new WorkerNodeInfo[wkrs.length];       
            // Get the status out for all running workers
            for(int workerCount = 0; workerCount < wkrs.length; workerCount++)
            {
                try
                {
                    // A node info that is not a WorkerNodeInfo throws ClassCastException. That
                    // exception is not caught and fails the whole run.
                    workerNodeInfos[workerCount] = (WorkerNodeInfo) wkrs[workerCount].getNodeInfo();
                }
                catch(RemoteException e2)
                {
                    // An unreachable worker leaves a null slot rather than shrinking the array, so
                    // consumers must allow null entries.
                    workerNodeInfos[workerCount] = null;
                }        
            }

            // Order them by name.
            Arrays.sort( workerNodeInfos, new NameComparator() );
        }        
        
        //Job Manager status (in memory)
        JobManager[] jobManagers = activationAdmin.getJobManagers();
        
        JobManagerNodeInfo[] jmNodeInfos = null;
        // Unlike the workers, job managers keep the order getJobManagers returned.
        if( jobManagers != null ) {
            jmNodeInfos = new JobManagerNodeInfo[jobManagers.length];
        
            for(int jmCount = 0; jmCount < jobManagers.length; jmCount++)
            {
                try
                {
                    jmNodeInfos[jmCount] = (JobManagerNodeInfo) jobManagers[jmCount].getNodeInfo();
                }
                catch(RemoteException e2)
                {
                    // As with workers, an unreachable job manager leaves a null slot.
                    jmNodeInfos[jmCount] = null;
                }        
            }
        }
            
        // Get the lookup status.
        boolean lookupIsRunning = activationAdmin.hasLookup();
                
        //Information about services on this host, that have previously been stopped and that have checkpoint directories. 
        List checkpointDirInfos = CheckpointDirInfo.getStoppedServicesList( fUserSpecifiedHostName );
           
        // Only StatusRequestResponse carries fUserSpecifiedHostName; StatusResults omits it.
        if (fProduceStatusRequestResponse == true){
            results = StatusRequestResponse.create(jmNodeInfos,
                    workerNodeInfos, lookupIsRunning, fInfolevel, host, fUserSpecifiedHostName, checkpointDirInfos);
        } else {
            
            results = StatusResults.create(jmNodeInfos, workerNodeInfos,
                    MDCSServiceInfo.createRunningInfo(host, fUserSpecifiedHostName, CommandListener.getStartTime(),
                            Runtime.getRuntime().availableProcessors(), null, lookupIsRunning),
                    checkpointDirInfos, fInfolevel);
        }
        
        return results;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean protectedOperation()
    {
        // Reading the status is open to any user.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int maxTimeForRemoteTries()
    {
            // 10000 ms of retrying with 2000 ms between tries allows about five tries.
            return 10000;
    }
    
    /** {@inheritDoc} */
    @Override
    public int timeBetweenTriesInMilliSeconds()
    {
            return 2000;
    }    
    
     
    /// Private inner classes --------------------------------------------------------------
    
    // comparator class to sort Worker Node Info by Worker name.
    private static class NameComparator implements Comparator<WorkerNodeInfo>{
        /** {@inheritDoc} */
        public int compare(WorkerNodeInfo a, WorkerNodeInfo b) {
            // Null entries compare as an empty name, so unreachable workers sort first. Names
            // compare without regard to case.
            String aname = (a == null) ? "" : a.getName();
            String bname = (b == null) ? "" : b.getName();            
            return String.CASE_INSENSITIVE_ORDER.compare(aname, bname);
        }
    }
}
