/*
 * Builds the text report, warnings and short description returned by the status commands for one
 * MDCE service host and the job managers and workers it manages. The static create method appends
 * sections in a fixed order: the MDCE service (only above level one), the lookup process, each job
 * manager, each worker, any stopped services, and a closing summary. Each section is built with
 * its own StatusResultsFormatter, and the info level decides how many rows a node section gets.
 * Warnings come from NodeInfoAnalyzer, working on the same arrays, and the constructor keeps its
 * own copies of the node info arrays.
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

/**
 * Immutable implementation of command results for the status commands. The results are built
 * from the service info objects and pretty printed.
 * 
 * It also stores copies of the {@link JobManagerNodeInfo} and {@link WorkerNodeInfo} arrays
 * for the services at this host.
 */
public final class StatusResults implements DisplayableResults 
{
    private static final long serialVersionUID = 4937604141305088999L;
    /**
     * Info level thresholds: extra rows are added when the level is strictly greater than these,
     * so level 1 gives the basic rows, level 2 adds timing, port and lookup rows, and level 3 or
     * more adds every row.
     */
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = 2;
    
    /**
     * Complete formatted report text produced by create; returned unchanged for display.
     */
    private final String fOutput; 
    private final WarningAndNoteInfo fWarningsAndNotes;
    private final String fVerboseDesc;
    /**
     * Copy of the job manager array passed to create, or null when that array was null or empty.
     */
    private final JobManagerNodeInfo fJInfo[];
    private final WorkerNodeInfo fWInfo[];
    /**
     * Whether the MDCE service reported a lookup process; it also chooses the lookup section's
     * status and the lookup count in the summary.
     */
    private final boolean fHasLookup;
    
    /**
     * Labels and titles used for the rows and sections of the report.
     */
    private static final String sMsgStopped = "Stopped services";
    private static final String sMsgUnknown = "Unknown";
    private static final String sMsgName = "Name";
    private static final String sMsgRunningOnHost = "Running on host";
    private static final String sMsgNetworkAddresses = "Network addresses of host";
    private static final String sMsgStartTime = "Start time";
    private static final String sMsgPort = "Port";
    private static final String sMsgLookupInConfig = "Requested job manager lookup processes";
    private static final String sMsgRegisteredWithLookup = "Registered with job manager lookup processes on hosts";
    
    /// Shown when no lookup processes are given in the configuration
	private static final String sMsgUsingMulticast      = "Using multicast";
    private static final String sMsgJobManager          = "Job manager";
    private static final String sMsgJobManagers         = "Job managers";
    private static final String sMsgNumWorkers          = "Number of workers";
    private static final String sMsgWorkerNamesHostNames= "Worker names and host names";
    private static final String sMsgDatabaseSize        = "Database size in bytes";
    private static final String sMsgVMHeapSize          = "VM heap size in bytes";
    private static final String sMsgDatabaseCacheSize   = "Database item cache size";
    private static final String sMsgWorkerLeaseTimeout  = "Worker lease timeout in msec";

    private static final String sMsgWorker              = "Worker";
    private static final String sMsgWorkers             = "Workers";
    private static final String sMsgIdle                = "Idle";
    private static final String sMsgBusy                = "Busy";
    private static final String sMsgStatus              = "Status";
    private static final String sMsgWorkerJMConnectionStatus = "Connection with job manager";
    private static final String sMsgWorkerJMHostname    = "Job manager hostname";
    private static final String sMsgFileDependDir       = "File dependencies directory";
    private static final String sMsgWorkerStartupDir    = "Worker startup directory";

    private static final String sMsgLookupProcess       = "Job manager lookup process";
    private static final String sMsgLookupProcesses     = "Job manager lookup processes";
    private static final String sMsgMDCE                = "MDCE service";
    private static final String sMsgMDCESecurityLevel   = "Security level";
    private static final String sMsgMDCEVersion         = "Version";
    private static final String sMsgMDCEMatlabRoot      = "MATLAB";
    private static final String sMsgMDCEPlatform        = "Platform";
    private static final String sMsgMDCEDefFile         = "mdce_def File";
    
    private static final String sMsgRunning             = "Running";
    private static final String sMsgNotRunning          = "Not running";

    private static final String sMsgConnectionOk           = "Connected";
    private static final String sMsgConnectionFailed   = "Failed";
    private static final String sMsgWorkerFailedToConnect = "Worker has not been able to contact job manager";
    private static final String sMsgLostConnection     = "Lost connection";

    @Override
    public String getOutputForDisplay()
    {
        return fOutput;
    }

    @Override
    public WarningAndNoteInfo getWarnings()
    {
        return fWarningsAndNotes;
    }
    
    @Override
    public String getPostRunDescription()
    {
        return fVerboseDesc;
    }
    
    /**
     * Returns the stored array itself, which is null when create received no job managers.
     */
    public JobManagerNodeInfo[] getJobManagerNodeInfo() {
        return fJInfo;
    }
    
    public WorkerNodeInfo[] getWorkerNodeInfo() {
        return fWInfo;
    }
    
    /**
     * Fixed when create runs, from MDCSServiceInfo.getHasLookup; it is not queried again.
     */
    public boolean isLookupRunning() {
        return fHasLookup;
    }

    /**
     * Assembles the report by string concatenation in display order. mdceInfo and stoppedProcesses
     * must be non-null because they are dereferenced directly, while jmInfo and wInfo may be null.
     * Null array elements get no section but still count in the summary, which uses array lengths:
     * jmInfo of {a, null} prints one job manager section and a summary count of 2.
     */
    public static MDCSCommandResults create(JobManagerNodeInfo[] jmInfo, WorkerNodeInfo[] wInfo, 
                                    MDCSServiceInfo mdceInfo, List<ServiceInfo> stoppedProcesses, int infoLevel) {
        
        boolean hasLookup     = mdceInfo.getHasLookup();

        // Save this because we'll need it in the MDCE summary 
        String mdceHostName = null;
        // When no valid host name exists, mdceHostName stays null, and string concatenation then
        // writes "null" into the summary title and the description.
        try {
            mdceHostName = mdceInfo.getMDCSHostName();
        } catch (NoValidMDCSHostnameException e) {
        	// Host name stays null.
        }

        String output   = getMDCEString(mdceInfo, infoLevel);
        // The lookup section also appears when job managers exist without a lookup process; in
        // that case it reports "Not running".
        boolean displayLookupString = (hasLookup || (jmInfo != null && jmInfo.length > 0));
        if( displayLookupString ){
            output += getLookupString(hasLookup);
        }
        if (jmInfo != null) {
            for (JobManagerNodeInfo jmni : jmInfo) {
                if (jmni != null) {
                    output += getJobManagerString(jmni, infoLevel);
                }
            }
        }
        if (wInfo != null) {
            for (WorkerNodeInfo wni : wInfo) {
                if (wni != null) {
                    output += getWorkerString(wni, infoLevel);
                }
            }
        }
        // The stopped services section is left out entirely when the list is empty.
        if (stoppedProcesses.size() > 0) {
            output += getStoppedServicesString(stoppedProcesses);
        }
        output += getMDCESummary(mdceHostName, jmInfo, wInfo, hasLookup);
        WarningAndNoteInfo wanInfo = new WarningAndNoteInfo();
        NodeInfoAnalyzer.addWarningsAndNotes(wanInfo, mdceHostName, jmInfo, wInfo, hasLookup, false);
        // Short message naming the host, returned by getPostRunDescription.
        String verboseDesc = msgRetrievedMDCEStatus(mdceHostName);
        
        return new StatusResults(output, wanInfo, verboseDesc, hasLookup, jmInfo, wInfo);
    }

    private StatusResults(String output, WarningAndNoteInfo warningsAndNotes, String verboseDesc, boolean hasLookup, JobManagerNodeInfo[] jmInfo, WorkerNodeInfo[] wInfo) {
        fOutput = output;
        fWarningsAndNotes = warningsAndNotes;
        fVerboseDesc = verboseDesc;
        fHasLookup = hasLookup;
        // A fresh array is made with System.arraycopy, so later changes to the caller's array do
        // not affect this object, though the node info elements themselves are shared.
        if (jmInfo != null && jmInfo.length != 0) {
            fJInfo = new JobManagerNodeInfo[jmInfo.length];
            System.arraycopy(jmInfo, 0, fJInfo, 0, jmInfo.length);
        } else {
            fJInfo = null;
        }
        
        if (wInfo != null && wInfo.length != 0) {
            fWInfo = new WorkerNodeInfo[wInfo.length];
            System.arraycopy(wInfo, 0, fWInfo, 0, wInfo.length);
        } else {
            fWInfo = null;
        }
    }
    
    /**
     * Rows every node section gets, whatever the info level: name and host.
     */
    private static void getLevelOneOnly(StatusResultsFormatter pb,
                                        NodeInfo nodeInfo)
    {
        pb.add(sMsgName, nodeInfo.getName());
        pb.add(sMsgRunningOnHost, nodeInfo.getHostName());
    }

    /**
     * Adds the display items shown only at the highest info level.
     * @param pb the StatusResultsFormatter to which to add the display items
     * @param nodeInfo the NodeInfo containing the information we want
     */
    private static void getLevelThreeOnly(StatusResultsFormatter pb,
                                          NodeInfo nodeInfo)
    {
        // Only called when the info level is above two.
        pb.add(sMsgNetworkAddresses, nodeInfo.getAllHostAddresses());
    }

    private static void getLevelTwoOnly(StatusResultsFormatter pb,
                                        NodeInfo nodeInfo)
    {
        // A missing start time still produces the row, with an empty value, so the layout stays
        // the same.
        if (nodeInfo.getStartTime() != null)
            pb.add(sMsgStartTime, nodeInfo.getStartTime().toString());
        else
            pb.add(sMsgStartTime, "");
        
        pb.add(sMsgPort, nodeInfo.getPort());
        
        // A null or empty list of configured lookup URLs is shown as the single entry "Using
        // multicast" rather than an empty row.
        String[] inConfig = nodeInfo.getLookupURLsInConfiguration();
        if (inConfig == null || inConfig.length == 0) {
            inConfig = new String[] { sMsgUsingMulticast };
        }
        pb.add(sMsgLookupInConfig, inConfig);
        
        // Lookup URLs the node actually registered with, as opposed to the configured ones above.
        pb.add(sMsgRegisteredWithLookup, nodeInfo.getLookupURLs());
    }

    private static String getJobManagerString(JobManagerNodeInfo jmi, int infoLevel)
    {
        StatusResultsFormatter rb = new StatusResultsFormatter(sMsgJobManager);
        
        getLevelOneOnly(rb, jmi);
        // Both arrays are passed together to one formatter row, so they are expected to line up
        // index by index.
        String[] workerHostNames = jmi.getWorkerHostnames();
        String[] workerNames = jmi.getWorkerNames();
        // The worker count comes from the host names array; when it is null the count is 0.
        int numWorkers = (workerHostNames == null) ? 0 : workerHostNames.length;
        
        rb.add(sMsgNumWorkers, numWorkers);

        // Above level one the row of worker names and host names is added, then the shared level
        // two rows.
        if (infoLevel > LEVEL_ONE) {
            rb.add(sMsgWorkerNamesHostNames, workerNames, workerHostNames);
            getLevelTwoOnly(rb, jmi);
        }
        // Above level two the job manager's database, heap and lease settings are added before the
        // network addresses.
        if (infoLevel > LEVEL_TWO) {
            rb.add(sMsgDatabaseSize,        jmi.getDatabaseSize());
            rb.add(sMsgVMHeapSize,          jmi.getVMHeapSize());
            rb.add(sMsgDatabaseCacheSize,   jmi.getDatabaseCacheSize()); 
            rb.add(sMsgWorkerLeaseTimeout,  jmi.getWorkerLeaseTimeout());
            getLevelThreeOnly(rb, jmi);
        }
        return rb.getBuffer();
    }

    private static String getWorkerString(WorkerNodeInfo wni, int infoLevel) {
        StatusResultsFormatter rb = new StatusResultsFormatter(sMsgWorker);
        getLevelOneOnly(rb, wni);
        
        // The worker shows Busy when isBusy returns true and Idle otherwise.
        String status = sMsgIdle;
        if(wni.isBusy()){
            status = sMsgBusy;
        }
        rb.add(sMsgStatus, status);
        
        rb.add(sMsgJobManager, wni.getJobManagerNameInConfiguration());
        // Index 0 is the connection status, always shown; index 1 is the host name or an
        // explanation, shown only above level one.
        String[] jmConnectionStatus = getJobManagerConnectionStatus(wni);
        rb.add(sMsgWorkerJMConnectionStatus, jmConnectionStatus[0]);
        
        if (infoLevel > LEVEL_ONE) {
          rb.add(sMsgWorkerJMHostname, jmConnectionStatus[1]);
          getLevelTwoOnly(rb, wni);
        }
        // Above level two the worker's file dependencies and startup directories are added before
        // the network addresses.
        if (infoLevel > LEVEL_TWO) {
            rb.add(sMsgFileDependDir, wni.getFileDependenciesDir());
            rb.add(sMsgWorkerStartupDir, wni.getWorkDir());
            getLevelThreeOnly(rb, wni);
        }

        return rb.getBuffer();
    }

    
    /**
     * Builds a one-row section whose status depends only on the flag passed in, not on any node
     * info.
     */
    private static String getLookupString(boolean isRunning) {
        StatusResultsFormatter rb = new StatusResultsFormatter(sMsgLookupProcess);
        String status;
        if (isRunning) {
            status = sMsgRunning;
        } else {
            status = sMsgNotRunning;
        }
        rb.add(sMsgStatus, status);
        
        return rb.getBuffer();
    }
    
    private static String getMDCEString(MDCSServiceInfo mdceInfo, int infoLevel) {
        // Returns an empty string at level one, so no MDCE section is added to the output.
        String result = "";
        if (infoLevel > LEVEL_ONE) {
            StatusResultsFormatter rb = new StatusResultsFormatter(sMsgMDCE);
            // The security level is added as a plain int taken from the returned number object.
            rb.add(sMsgMDCESecurityLevel,    mdceInfo.getSecurityLevel().intValue());
            rb.add(sMsgMDCEVersion,          mdceInfo.getVersion());
            rb.add(sMsgMDCEMatlabRoot,       mdceInfo.getMatlabRoot());
            rb.add(sMsgMDCEDefFile,          mdceInfo.getMdceDefFile());
            rb.add(sMsgMDCEPlatform,         mdceInfo.getSystemArchitecture().toString());
            result = rb.getBuffer();
        }
        
        return result;        
    }
    
    
    private static String[] getJobManagerConnectionStatus(WorkerNodeInfo wni)
    {
        // Return an array of 2 strings: the first is the printed value that represents
        // the connection status, and the second is the job manager hostname or
        // explains why the connection is not ok.
        
        String result;
        String notes;
        
        // The host name reported by the worker; it may be null or empty if it never reached a job
        // manager.
        String lastKnownHostname = wni.getJobManagerHostName();

        // The checks run in order. Registration wins, so a registered worker shows Connected with
        // its host name. Otherwise a null or empty host name means it never connected. A non-empty
        // one means it lost the connection: hostname "hostA" gives "Lost connection" and "Was
        // hostA until connection was lost".
        if (wni.isRegisteredWithJM()) {
            result = sMsgConnectionOk;
            notes = lastKnownHostname;
        } else if (lastKnownHostname == null || lastKnownHostname.length() == 0) {
            result = sMsgConnectionFailed;
            notes = sMsgWorkerFailedToConnect; 
        } else {
            result = sMsgLostConnection;
            notes = msgLostConnectionTo(lastKnownHostname);
        }
        
        String[] connectionStatus = { result, notes };
        
        return connectionStatus;
    }

    private static String getMDCESummary(String mdceHostName, JobManagerNodeInfo[] jmInfo, WorkerNodeInfo[] wInfo, boolean hasLookup) {
        final int numberOfLookups = hasLookup ? 1 : 0; // at most one lookup is counted
        // Counts array lengths, so null entries that were skipped above are still counted.
        final int numberOfJobManagers = (jmInfo == null) ? 0 : jmInfo.length;
        final int numberOfWorkers = (wInfo == null) ? 0 : wInfo.length;
        // The section title contains a newline and the host name, which may print as "null".
        StatusResultsFormatter rb = new StatusResultsFormatter(msgMDCESummary(mdceHostName));
        rb.add(sMsgLookupProcesses, numberOfLookups);
        rb.add(sMsgJobManagers, numberOfJobManagers);
        rb.add(sMsgWorkers, numberOfWorkers);
        return rb.getBuffer();
    }
    
    private static String getStoppedServicesString(List<ServiceInfo> stoppedServices){
        StatusResultsFormatter rb = new StatusResultsFormatter(sMsgStopped);
        for (ServiceInfo si : stoppedServices) {
            // Services are classed by runtime type; any type other than a worker or job manager
            // service info is listed under "Unknown".
            if (si instanceof WorkerServiceInfo) {
                rb.add(sMsgWorker, si.getServiceName());
            } else if (si instanceof JobManagerServiceInfo) {
                rb.add(sMsgJobManager, si.getServiceName());
            } else {
                rb.add(sMsgUnknown, si.getServiceName());
            }
        }
        return rb.getBuffer();
    }

    
    private static String msgRetrievedMDCEStatus(String hostName) {
        return "Retrieved the node status on the host "+hostName+".";
    }

    private static String msgMDCESummary(String hostName) {
        // The first line is the "Summary:" heading; the second names the host whose mdce service
        // is summarised.
        return "Summary:\n"+
               "The mdce service on "+hostName+" manages the following processes";
    }

    private static String msgLostConnectionTo(String lastKnownHostname) {
        // Used as the explanation text when a worker is no longer registered but still has a last
        // known job manager host.
        return "Was " + lastKnownHostname + " until connection was lost";
    }
    
}
