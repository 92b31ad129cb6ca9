/*
 * Serializable command that, when run, collects the status of the services on the host where it
 * executes. It returns that status as either StatusResults or StatusRequestResponse. run reads the
 * host name, base port, security level, MATLAB root and definition file from system properties. It
 * then connects to the activation system on the port derived from the base port and gathers node
 * info from each job manager and worker, plus the list of stopped services. The setters take
 * effect only if called before run: the remote host name affects only the pre-run description, and
 * a null user-specified host name is replaced by the host name property. The info level is passed
 * unchanged to whichever result factory is chosen.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.util.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class StatusCommand extends MDCSCommand
{
   private static final long serialVersionUID = 1L;
   
   /** Remote host name used in the descriptions; empty for the local host */
   private String        fRemoteHostname  = "";
   /** Verbose level */
   private int           fInfolevel;
   /** If true, a StatusRequestResponse will be returned; otherwise StatusResults will be returned */
   private boolean       fProduceStatusRequestResponse = false;
   /**
    * The host name as the user gave it; run fills it from the host name system property when it is
    * null. It is used both for the Host object and for the stopped-services lookup.
    */
   private String        fUserSpecifiedHostName = null;
   
   /**
    * Passed, together with the raw base port string, to the diagnostic exception that is thrown
    * when PortConfig rejects the base port.
    */
   private static final Object UNPARSABLE_BASEPORT_STR = "UNPARSABLE_BASEPORT_STR";
   
   public StatusCommand(int infolevel)
   {
      fInfolevel = infolevel;
   }
   public void setRemoteHostname(String remoteHostname) 
   { 
      // A null argument is stored as the empty string, which getPreRunDescription treats as the
      // local host.
      if(remoteHostname != null) { fRemoteHostname = remoteHostname; }
      else                       { fRemoteHostname = "";             }
   }

   public String getPreRunDescription()
   {
      // The empty string selects the message without a host; any other value is inserted into the
      // per-host message.
      if("".equals(fRemoteHostname))
      {
         return ControlMessage.RetrievingNodeStatus.createLocalizedMessage();
      }
      return ControlMessage.RetrievingNodeStatusOnHost.createLocalizedMessage(fRemoteHostname);
   }
   /** Tell the command whether it should produce a StatusRequestResponse or StatusResults object*/
   public void produceStatusRequestResponse(boolean produceRequestResp){ fProduceStatusRequestResponse = produceRequestResp; }
   public void setUserSpecifiedHostName(String userHostName) 
   { 
      fUserSpecifiedHostName = userHostName; 
   }
   
   public MDCSCommandResults run() throws DistcompDiagnosticException
   {
      //local variables we get from the java system properties
      String  hostname      = System.getProperty( "com.mathworks.toolbox.distcomp.hostname",    null );
      String  basePort      = System.getProperty( "com.mathworks.toolbox.distcomp.base_port",   null );
      Integer securityLevel = Integer.getInteger( "com.mathworks.toolbox.distcomp.securityLevel");
      Date startTime        = CommandListener.getStartTime();
      MDCSHostInfo info     = MDCSHostInfo.forLocalHost();
      String mwRoot         = System.getProperty( "com.mathworks.toolbox.distcomp.matlabroot",  null );
      String mdceDefFile    = System.getProperty( "com.mathworks.toolbox.distcomp.mdceDefFile", null );
      
      // This only fills in a default, so a name the caller set earlier wins. Because it writes the
      // field, a later run of the same instance keeps this value.
      if(fUserSpecifiedHostName == null)
      {
         setUserSpecifiedHostName(hostname);
      }
      // Host receives both the user-facing name and the property value, which are the same string
      // when the default above was applied.
      Host userHost = new Host(fUserSpecifiedHostName, hostname);
        
      //Create the ActivationAdminWrapper which wraps all jini communications
      int phoenixPort;
      try
      {
         // getPhoenixPort reports an unparsable base port with IllegalArgumentException. It is
         // rethrown as a diagnostic exception carrying the raw value; the empty braces make an
         // anonymous subclass.
         phoenixPort           = PortConfig.getPhoenixPort( basePort );
      }
      catch(IllegalArgumentException e)
      {
         throw new DistcompDiagnosticException(e, UNPARSABLE_BASEPORT_STR, basePort) { };
      }
      
      ActivationAdminWrapper adminWrapper = new ActivationAdminWrapper(hostname, phoenixPort);
      // The admin connection is verified before any worker or job manager queries are made through
      // the wrapper.
      adminWrapper.verifyAdminTryManyTimes();//make sure we connect
      
      //get worker and jm arrays and stopped services array
      WorkerNodeInfo[]    wInfoArray = getWorkerNodeInfoArray(adminWrapper);
      JobManagerNodeInfo[] jmInfoArray = getJobManagerNodeInfoArray(adminWrapper);
      //get mdcs service info 
      MDCSServiceInfo mdcsInfo        = MDCSServiceInfo.createRunningInfo(userHost, 
                                                                          startTime, 
                                                                          adminWrapper.hasLookup(), 
                                                                          info, 
                                                                          securityLevel, 
                                                                          Version.VERSION_STRING, 
                                                                          mwRoot, 
                                                                          mdceDefFile);
      // Stopped services are looked up by the user-specified name, not by the host name property.
      List<ServiceInfo> stoppedServicesList = getStoppedServicesList(fUserSpecifiedHostName);
      
      //produce a status request response or status results depending on user's wishes
      if(fProduceStatusRequestResponse)
      {
         // The flag set through produceStatusRequestResponse picks the result type; both factories
         // receive the same arguments.
         return StatusRequestResponse.create( jmInfoArray, wInfoArray, mdcsInfo, stoppedServicesList, fInfolevel);
      }
      else
      {
         return StatusResults.create( jmInfoArray, 
                                      wInfoArray, 
                                      mdcsInfo, 
                                      stoppedServicesList, 
                                      fInfolevel);
      }
   }
   
   private JobManagerNodeInfo[] getJobManagerNodeInfoArray(ActivationAdminWrapper adminWrapper)
   {
      // Returns null when the wrapper returns no array. A job manager whose getNodeInfo throws
      // RemoteException leaves a null slot, so consumers must skip nulls even though the array
      // length still counts that entry.
      JobManagerNodeInfo[] jInfo = null;
      JobManager[]           jmgrs = adminWrapper.getJobManagers();
      if( jmgrs != null )
      {
         jInfo = new JobManagerNodeInfo[jmgrs.length];
         for( int i = 0; i < jmgrs.length; i++ )
         {
            try { jInfo[i] = (JobManagerNodeInfo)jmgrs[i].getNodeInfo(); } 
            catch( RemoteException jmgre ) { jInfo[i] = null; }
         }
      }
      return jInfo;
   }
   /**
    * Failed node info calls leave null entries, the same way as for job managers.
    */
   private WorkerNodeInfo[] getWorkerNodeInfoArray(ActivationAdminWrapper adminWrapper)
   {
      WorkerNodeInfo[] wInfoArray = null;
      //get workers
      Worker[] wInfo = adminWrapper.getWorkers();
      if( wInfo != null )
      {
         wInfoArray = new WorkerNodeInfo[wInfo.length];
         for( int i = 0; i < wInfo.length; i++ )
         {
            try { wInfoArray[i] = (WorkerNodeInfo)wInfo[i].getNodeInfo(); } 
            catch( RemoteException wre ) { wInfoArray[i] = null; }
         }
         // Sorts by name, ignoring case. NameComparator treats null entries as the empty name, so
         // they sort first; for example, [null, "b", "A"] becomes [null, "A", "b"].
         Arrays.sort(wInfoArray, new NameComparator());
      }
      return wInfoArray;
   }
   
   private List<ServiceInfo> getStoppedServicesList(String hostName)
   {
      return CheckpointDirInfo.getStoppedServicesList(hostName);
   }
   
   public int maxTimeForRemoteTries()
   {
      return 10000;//ten thousand milliseconds (i.e. ten seconds) before timeout
   }
   public int timeBetweenTriesInMilliSeconds()
   {
      return 2000;//two thousand milliseconds (i.e. two seconds)
   }
   
   public String toString()
   {
      // For debugging. The user host appears as "null" until run or the setter has filled it in.
      return "StatusCommand " + fProduceStatusRequestResponse + " at level " + fInfolevel + " for " + fRemoteHostname + " (" + fUserSpecifiedHostName + ")";
   }
   
   private static class NameComparator implements Comparator<WorkerNodeInfo>
   {
      public int compare(WorkerNodeInfo w1, WorkerNodeInfo w2)
      {
         String str1 = (w1 == null) ? "" : w1.getName();
         String str2 = (w2 == null) ? "" : w2.getName();
         return String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
      }
   }
}
