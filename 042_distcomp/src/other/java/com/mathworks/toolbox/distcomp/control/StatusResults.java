/*
 * Result of a status command whose create method turns node info for job managers and workers, the
 * MDCE service info and the stopped services into three things: a display string, a set of
 * warnings and notes, and a verbose description. The text is built section by section in a fixed
 * order: MDCE block, lookup block, each job manager, each worker, stopped services, then a
 * summary. Each section comes from its own StatusResultsFormatter. The info level controls detail:
 * levels 0 and 1 give the basic fields, levels above 1 add start time, port and lookups, and
 * levels above 2 add sizes, directories and network addresses. The node arrays are copied into the
 * instance and are exposed through getters, with empty arrays stored as null.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.util.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.util.List;

public final class StatusResults implements DisplayableResults
{
   private static final long               serialVersionUID = 4937604141305088999L;

   /**
    * Levels are compared with a strict greater-than, so 0 and 1 behave the same, 2 adds the
    * level-two fields, and 3 or more adds the level-three fields too.
    */
   private static final int LEVEL_ONE = 1;
   private static final int LEVEL_TWO = 2;
   
   private final String                 fOutput;
   private final WarningAndNoteInfo     fWarningsAndNotes;
   private final String                 fVerboseDesc;
   private final JobManagerNodeInfo[] fJInfo;
   private final WorkerNodeInfo[]     fWInfo;
   private final boolean             fHasLookup;
   
   public String            getOutputForDisplay() { return fOutput;          }
   public WarningAndNoteInfo  getWarnings()       { return fWarningsAndNotes;}
   public String         getPostRunDescription()  { return fVerboseDesc;     }
   /**
    * These return the stored arrays themselves, or null when create received a null or empty
    * array.
    */
   public JobManagerNodeInfo[] getJobManagerNodeInfo() { return fJInfo;      }
   public WorkerNodeInfo[]          getWorkerNodeInfo() { return fWInfo;      }
   public boolean                          isLookupRunning() { return fHasLookup;  }
   
   /**
    * Creates the status results from the arrays of node info as well as the mdcs service info
    */
   public static MDCSCommandResults create(JobManagerNodeInfo[] jInfo, WorkerNodeInfo[] wInfo, 
                                           MDCSServiceInfo mdcsInfo, List<ServiceInfo> stoppedServices,
                                           int infolevel)
   {
      boolean hasLookup  = mdcsInfo.getHasLookup();
      String mdceName    = null;
      // If no valid host name is found, the exception is swallowed and mdceName stays null. That
      // null then reaches the summary header, the warnings analysis and the verbose message.
      try{ mdceName = mdcsInfo.getMDCSHostName(); }
      catch(NoValidMDCSHostnameException e)       { }
      //------------------Begin to generate the output visible to the user----------------------
      //get the MDCE string
      String output      = getMDCEString(mdcsInfo, infolevel);
      //if there is a lookup process or there are JMs, then print out the lookup string
      if(hasLookup || (jInfo != null && jInfo.length > 0))
      {
         // The lookup block appears when a lookup runs or when any job manager entry exists, so
         // job managers without a lookup show the not-running status.
         output += getLookupString(hasLookup);
      }
      if(jInfo != null)
      {
         //print all the job managers
         for(JobManagerNodeInfo jManager : jInfo)
         {
            // Null slots are nodes whose info could not be read. They are skipped here but are
            // still counted in the summary.
            if(jManager != null)
            {
               output += getJobManagerString(jManager, infolevel);
            }
         }
      }
      //print all the workers
      if(wInfo != null)
      {
         for(WorkerNodeInfo worker : wInfo)
         {
            if(worker != null)
            {
               // Workers arrive already sorted by name when they come from StatusCommand, so they
               // print in that order.
               output += getWorkerString(worker, infolevel);
            }
         }
      }
      //get a list of all the stopped services on the machine and print it
      if(stoppedServices.size() > 0)
      {
         // stoppedServices must not be null; an empty list adds no section.
         output += getStoppedServicesString(stoppedServices);
      }
      //create a summary of all services running
      output += getMDCESummary(mdceName, jInfo, wInfo, hasLookup);
      //------------------Generate the warnings and notes------------------------------------------------
      WarningAndNoteInfo warningsAndNotes = new WarningAndNoteInfo();
      NodeInfoAnalyzer.addWarningsAndNotes(warningsAndNotes, mdceName, jInfo, wInfo, hasLookup, false);
      //------------------Generate the verbose description------------------------------------------------
      String verboseDesc = ControlMessage.RetrievedMDCEStatus.createLocalizedMessage(mdceName);

      //------------------Create the status results------------------------------------------------
      return new StatusResults(output, warningsAndNotes, verboseDesc, hasLookup, jInfo, wInfo);
   }
   /**
    * This private constructor is used by the create method above
    */
   private StatusResults(String                   output, 
                         WarningAndNoteInfo  warningsNotes, 
                         String                 verboseDesc, 
                         boolean                 hasLookup, 
                         JobManagerNodeInfo[]        jInfo, 
                         WorkerNodeInfo[]            wInfo)
   {
      //Immutable properties or values
      fOutput          = output;
      fWarningsAndNotes= warningsNotes;
      fVerboseDesc     = verboseDesc;
      fHasLookup       = hasLookup;
      //Mutable properties
      if(jInfo == null ||jInfo.length == 0) { fJInfo = null; }
      else
      {
         // Copies the caller's array so that later changes to it do not alter these results. Only
         // the array is copied, so the node info objects themselves are shared.
         fJInfo = new JobManagerNodeInfo[jInfo.length];
         System.arraycopy(jInfo, 0, fJInfo, 0, jInfo.length);
      }
      if(wInfo == null ||wInfo.length == 0) { fWInfo = null; }
      else
      {
         // As for job managers, a null or empty worker array is stored as null rather than as an
         // empty array.
         fWInfo = new WorkerNodeInfo[wInfo.length];
         System.arraycopy(wInfo, 0, fWInfo, 0, wInfo.length);
      }
   }
   //-----------Methods to get the level one, two, and three pertinent Job Manager, Worker, and MDCS status-----------
   private static void getLevelOneOnly(StatusResultsFormatter results, NodeInfo info)
   {
      // Name and host are shown at every info level, for both job managers and workers.
      results.add(ControlMessage.Name.createLocalizedMessage(), info.getName());
      results.add(ControlMessage.RunningOnHost.createLocalizedMessage(), info.getHostName());
   }
   private static void getLevelThreeOnly(StatusResultsFormatter results, NodeInfo info)
   {
      // Called only above level 2.
      results.add(ControlMessage.NetworkAddresses.createLocalizedMessage(), info.getAllHostAddresses());
   }
   /**
    * Get the level two only arguments for a node. This includes things like lookup services, port, etc.
    */
   private static void getLevelTwoOnly(StatusResultsFormatter results, NodeInfo info)
   {
      // A missing start time still adds the row, with an empty value.
      if(info.getStartTime() != null)
      {
         results.add(ControlMessage.StartTime.createLocalizedMessage(), info.getStartTime().toString()); 
      }
      else
      {
         results.add(ControlMessage.StartTime.createLocalizedMessage(), "");
      }
      results.add(ControlMessage.Port.createLocalizedMessage(), info.getPort());
      //add the lookups in the configuration
      String[] lookupURLsInConfiguration = info.getLookupURLsInConfiguration();
      // When no lookup URLs are configured, the localized multicast message is shown in their
      // place instead of an empty row.
      if(lookupURLsInConfiguration == null || lookupURLsInConfiguration.length == 0)
      {
         lookupURLsInConfiguration = new String[]{ControlMessage.UsingMulticast.createLocalizedMessage()};
      }
      results.add(ControlMessage.LookupInConfig.createLocalizedMessage(), lookupURLsInConfiguration);
      //------------------add the lookups that are registered
      results.add(ControlMessage.RegisteredWithLookup.createLocalizedMessage(), info.getLookupURLs());
   }
   
   /**Get the string associated with the job managers*/
   private static String getJobManagerString(JobManagerNodeInfo info, int infolevel)
   {
      StatusResultsFormatter results = new StatusResultsFormatter(ControlMessage.JobManager.createLocalizedMessage());
      
      getLevelOneOnly(results, info);
      
      String[] workerHostnames = info.getWorkerHostnames();
      String[] workerNames     = info.getWorkerNames();
      // The worker count comes from the hostnames array; a null array counts as 0.
      int      workerLength    = 0; if(workerHostnames != null) workerLength = workerHostnames.length;
      results.add(ControlMessage.NumWorkers.createLocalizedMessage(), workerLength);
      
      if(infolevel > LEVEL_ONE)
      {
         // Names and host names go into one row as parallel arrays.
         results.add(ControlMessage.WorkerNamesHostNames.createLocalizedMessage(), workerNames, workerHostnames);
         
         getLevelTwoOnly(results, info);
      }
      if(infolevel > LEVEL_TWO)
      {
         // At level 3 and above, this adds the database, heap, cache and lease timeout values.
         results.add(ControlMessage.DatabaseSize.createLocalizedMessage(), info.getDatabaseSize());
         results.add(ControlMessage.VMHeapSize.createLocalizedMessage(), info.getVMHeapSize() );
         results.add(ControlMessage.DatabaseCacheSize.createLocalizedMessage(), info.getDatabaseCacheSize());
         results.add(ControlMessage.WorkerLeaseTimeout.createLocalizedMessage(), info.getWorkerLeaseTimeout());
         
         getLevelThreeOnly(results, info);
      }
      return results.getBuffer();
   }
   
   /**Get the string associated with the workers*/
   private static String getWorkerString(WorkerNodeInfo info, int infolevel)
   {
      StatusResultsFormatter results = new StatusResultsFormatter(ControlMessage.Worker.createLocalizedMessage());
      
      getLevelOneOnly(results, info);
      
      // The status is Idle unless isBusy reports true.
      String status = ControlMessage.Idle.createLocalizedMessage();
      if(info.isBusy()){status = ControlMessage.Busy.createLocalizedMessage();}
      results.add(ControlMessage.Status.createLocalizedMessage(), status);
      
      results.add(ControlMessage.JobManager.createLocalizedMessage(), info.getJobManagerNameInConfiguration());
      // Index 0, the connection state, is shown at every level; index 1, the job manager host or
      // failure text, is shown only above level 1.
      String[] connStrings = getJobManagerConnectionStatus(info);
      results.add(ControlMessage.WorkerJMConnectionStatus.createLocalizedMessage(), connStrings[0]);
        
      if(infolevel > LEVEL_ONE)
      {
         results.add(ControlMessage.WorkerJMHostname.createLocalizedMessage(), connStrings[1]);
         //add level two stuff
         getLevelTwoOnly(results, info); 
      }
      if(infolevel > LEVEL_TWO)
      {
         results.add(ControlMessage.FileDependDir.createLocalizedMessage(), info.getFileDependenciesDir());
         results.add(ControlMessage.WorkerStartupDir.createLocalizedMessage(), info.getWorkDir()        );
         //get level three items (network stuff)
         getLevelThreeOnly(results, info);
      }
      
      return results.getBuffer();
   }
   
   /**Get the lookup process status string */
   private static String getLookupString(boolean hasLookup)
   {
      StatusResultsFormatter results = new StatusResultsFormatter(ControlMessage.LookupProcess.createLocalizedMessage());
      // The status defaults to not running and is switched only when hasLookup is true.
      String status = ControlMessage.NotRunning.createLocalizedMessage();
      if(hasLookup){status = ControlMessage.Running.createLocalizedMessage();}
      results.add(ControlMessage.Status.createLocalizedMessage(), status);
      
      return results.getBuffer();
   }
   
   /**Gets the string for the MDCE service */
   private static String getMDCEString(MDCSServiceInfo info, int infoLevel)
   {
      // At levels 0 and 1 the MDCE block is left out entirely, so the output starts with the
      // lookup or node sections.
      if(infoLevel > LEVEL_ONE)
      {
         StatusResultsFormatter results = new StatusResultsFormatter(ControlMessage.MDCE.createLocalizedMessage());
      
         results.add(ControlMessage.MDCESecurityLevel.createLocalizedMessage(), info.getSecurityLevel().intValue());
         results.add(ControlMessage.MDCEVersion.createLocalizedMessage(), info.getVersion());
         results.add(ControlMessage.MDCEMatlabRoot.createLocalizedMessage(), info.getMatlabRoot());
         results.add(ControlMessage.MDCEDefFile.createLocalizedMessage(), info.getMdceDefFile());
         results.add(ControlMessage.MDCEPlatform.createLocalizedMessage(), info.getSystemArchitecture().toString() );
         
         return results.getBuffer();
      }
      return "";
   }
   
   /** Returns two strings, whether the worker is connected to the JM and the JM host name */
   private static String[] getJobManagerConnectionStatus(WorkerNodeInfo info)
   {
      String jmHostName = info.getJobManagerHostName();
      
      boolean isConnectedToJM = info.isConnectedToJM();
      // There are three outcomes. Connected shows OK and the host. Not connected with no host name
      // shows that the worker failed to connect. Not connected with a host name shows a lost
      // connection to that host.
      if( isConnectedToJM )
      {
         return new String[] { ControlMessage.ConnectionOk.createLocalizedMessage() , jmHostName};
      }
      else if( jmHostName == null || jmHostName.length() == 0 )
      {
         return new String[] { ControlMessage.ConnectionFailed.createLocalizedMessage(), ControlMessage.WorkerFailedToConnect.createLocalizedMessage() };
      }
      else
      {
         return new String[] { ControlMessage.LostConnection.createLocalizedMessage(), ControlMessage.LostConnectionTo.createLocalizedMessage(jmHostName) };
      }
   }
   
   /**Gets the summary of how many of each service is running on this particular machine*/
   private static String getMDCESummary(String hostName, JobManagerNodeInfo[] jInfo, WorkerNodeInfo[] wInfo, boolean hasLookup)
   {
      // The counts are array lengths, including null entries for unreadable nodes, and the lookup
      // count is 0 or 1. For example, job managers [info, null], three workers and a running
      // lookup give 1, 2 and 3.
      int nJMs = 0; if(jInfo != null){nJMs = jInfo.length;}
      int nWs  = 0; if(wInfo  != null){nWs  = wInfo.length;}
      int nLs  = 0; if(hasLookup)     {nLs  = 1;}
      
      // The header includes the host name, which is null when create could not get a valid MDCS
      // host name.
      StatusResultsFormatter results = new StatusResultsFormatter(ControlMessage.MDCESummary.createLocalizedMessage(hostName));
      
      results.add(ControlMessage.LookupProcesses.createLocalizedMessage(), nLs );
      results.add(ControlMessage.JobManagers.createLocalizedMessage(), nJMs);
      results.add(ControlMessage.Workers.createLocalizedMessage(), nWs );
      
      return results.getBuffer();
   }
   
   /**Returns a string of all the services that are currently not running on the machine */
   private static String getStoppedServicesString(List<ServiceInfo> stoppedServices)
   {
      StatusResultsFormatter results = new StatusResultsFormatter(ControlMessage.Stopped.createLocalizedMessage());
      
      for(ServiceInfo service : stoppedServices)
      {
         // Each stopped service is labeled by its type; anything that is not worker or job manager
         // service info gets the unknown label.
         if(service instanceof WorkerServiceInfo)
         {
            results.add(ControlMessage.Worker.createLocalizedMessage(), service.getServiceName());
         }
         else if(service instanceof JobManagerServiceInfo)
         {
            results.add(ControlMessage.JobManager.createLocalizedMessage(), service.getServiceName());
         }
         else
         {
            //any other type of service is listed as unknown
            results.add(ControlMessage.Unknown.createLocalizedMessage(), service.getServiceName());
         }
      }
      return results.getBuffer();
   }
}
