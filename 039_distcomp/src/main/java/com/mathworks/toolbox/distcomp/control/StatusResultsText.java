/*
 * Builds the plain-text report of a cluster status query and stores it, with its warnings, notes
 * and a closing description, in an immutable result object. The static create method is the only
 * way to get one: it reads the lookup flag and host name from the MDCS service info, builds the
 * report through createOutputString, has NodeInfoAnalyzer fill the warnings, and passes everything
 * to a private constructor. Each report section is built by its own helper on a fresh
 * StatusResultsFormatter. The status level sets how many rows each section gets, and the small
 * nested message classes supply every localized label.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.List;

/**
 * Implementation of StatusResults that produces a human-readable
 * String containing the status.
 */

public final class StatusResultsText extends StatusResults 
    implements DisplayableResults {

    /**
     * Fixed serialization version; the three final fields below are part of the serialized state
     * of this class.
     */
    private static final long serialVersionUID = 1L;

    /** A brief display of the service */
    protected static final int LEVEL_ONE = 1;

    /** A detailed display of the service */
    protected static final int LEVEL_TWO = 2;

    /**
     * Complete report text assembled once by createOutputString and returned unchanged by
     * getOutputForDisplay.
     */
    private final String fOutput;
    /**
     * Filled in place by NodeInfoAnalyzer during create; getWarnings returns this same object, so
     * every caller shares it.
     */
    private final WarningAndNoteInfo fWarningsAndNotes;
    /**
     * Localized retrieved-status message built from the MDCS host name, which may have been null
     * when no valid host name was found.
     */
    private final String fVerboseDesc;

    /**
     * Get output to display
     *
     * @return a String containing the cluster diagnostic status.
     */
    @Override
    public String getOutputForDisplay() {
        return fOutput; 
    }

    /**
     * Get warnings and notes
     *
     * @return a WarningAndNoteInfo object containing the warnings and notes.
     */
    @Override
    public WarningAndNoteInfo getWarnings() {
        return fWarningsAndNotes;
    }

    /**
     * Get verbose description
     *
     * @return a String containing a longer description of the cluster diagnostic status.
     */
    @Override
    public String getPostRunDescription() {
        return fVerboseDesc;
    }

    /**
     * Private, so instances come only from create; the lookup flag and both node arrays go to
     * StatusResults, while the three text parts stay in this class.
     */
    private StatusResultsText(String output,
                              WarningAndNoteInfo warningsAndNotes, 
                              String description,
                              final boolean hasLookup,
                              JobManagerNodeInfo[] jobManagerInfoList,
                              WorkerNodeInfo[] workerInfoList) {
        super(hasLookup, jobManagerInfoList, workerInfoList);
        fOutput = output;
        fWarningsAndNotes = warningsAndNotes;
        fVerboseDesc = description;
    }

    /**
     * Create an immutable container to represent the results of an MDCE status.
     * This object can then be used to display the status in a number of formats.
     *
     * @param discoveredJobManagersServiceInfo  the jobmanager information reported in the status
     * @param discoveredWorkersServiceInfo      the worker information reported in the status
     * @param mdceServiceInfo                   the mdce service information reported in the status
     * @param stoppedServiceInfo                the info of the stopped services reported in the status
     * @param statusLevel                       the amount of information to be displayed i.e. 1 for a brief overview, 2 for a more detailed overview
     * @return MDCSCommandResults object containing warnings and the output of the status command
     */
    public static MDCSCommandResults create(final JobManagerNodeInfo[] discoveredJobManagersServiceInfo,
                                            final WorkerNodeInfo[] discoveredWorkersServiceInfo,
                                            final MDCSServiceInfo mdceServiceInfo,
                                            final List<ServiceInfo> stoppedServiceInfo,
                                            final int statusLevel) {
        // mdceServiceInfo must not be null here; the flag read here is used for the warnings and
        // the stored result, and createOutputString reads it again for itself.
        boolean hasLookup = mdceServiceInfo.getHasLookup(); 

        String mdceHost = null;
        // A failed host name lookup is not fatal: mdceHost stays null and is passed as null to the
        // analyzer and to the description message below.
        try {
            mdceHost = mdceServiceInfo.getMDCSHostName();
        } catch (NoValidMDCSHostnameException ex) {
            // The host name stays null when no valid one is available.
        }

        // Starts empty; the analyzer call below adds the warnings and notes for the discovered job
        // managers and workers, and the filled object is then stored in the result.
        final WarningAndNoteInfo warningsAndNotes = new WarningAndNoteInfo();
        String output = createOutputString(discoveredJobManagersServiceInfo, discoveredWorkersServiceInfo, mdceServiceInfo, stoppedServiceInfo, statusLevel);
        NodeInfoAnalyzer.addWarningsAndNotes(warningsAndNotes, mdceHost, discoveredJobManagersServiceInfo, discoveredWorkersServiceInfo, hasLookup, false);
        RetrievedMDCEStatusMessage messageObj = new RetrievedMDCEStatusMessage(mdceHost);
        String description = messageObj.getLocalizedMessage();
        
        return new StatusResultsText(output, 
                                     warningsAndNotes, 
                                     description,
                                     hasLookup,
                                     discoveredJobManagersServiceInfo,
                                     discoveredWorkersServiceInfo);
    }

    /**
     * Concatenates the report sections in a fixed order: MDCS block, lookup block, each job
     * manager, each worker, stopped services, then the summary, which comes last. Both node arrays
     * may be null. mdceServiceInfo and stoppedServiceInfo must not be null, since methods are
     * called on them directly.
     */
    private static String createOutputString(final JobManagerNodeInfo[] discoveredJobManagersServiceInfo,
                                             final WorkerNodeInfo[] discoveredWorkersServiceInfo,
                                             final MDCSServiceInfo mdceServiceInfo,
                                             final List<ServiceInfo> stoppedServiceInfo,
                                             final int statusLevel) {

        // Host name and lookup flag are read again here rather than passed in from create. The
        // same null fallback applies, and the host name is used only in the summary heading.
        boolean hasLookup = mdceServiceInfo.getHasLookup(); 

        String mdceHost = null;
        try {
            mdceHost = mdceServiceInfo.getMDCSHostName();
        } catch (NoValidMDCSHostnameException ex) {
            // The host name stays null when no valid one is available.
        }

        // At level one this returns an empty string, so the report then starts directly with the
        // lookup or node sections.
        String formattedReport = getMDCEString(mdceServiceInfo, statusLevel);

        // Example: with no lookup and two discovered job managers, the lookup block is shown and
        // reads not running. With no lookup and an empty or null job manager array, it is left
        // out. With a lookup running, it is always shown.
        final boolean jobManagerInTable = hasLookup == false &&
                                          discoveredJobManagersServiceInfo != null &&
                                          discoveredJobManagersServiceInfo.length > 0;
        if (jobManagerInTable || hasLookup) {
            formattedReport += getLookupString(hasLookup);
        }

        if (discoveredJobManagersServiceInfo != null) {
            StringBuilder buf = new StringBuilder();
            // Null entries get no section, yet the summary counts the full array length, so an
            // array of three with one null entry gives two job manager sections and a summary
            // count of three.
            for (JobManagerNodeInfo jminfo : discoveredJobManagersServiceInfo) {
                if (jminfo != null) {
                    buf.append(getJobManagerString(jminfo, statusLevel));
                }
            }
            formattedReport += buf.toString();
        }

        if (discoveredWorkersServiceInfo != null) {
            StringBuilder buf = new StringBuilder();
            // Same rule as for job managers: null worker entries are skipped here but still
            // counted in the summary.
            for (WorkerNodeInfo wminfo : discoveredWorkersServiceInfo) {
                if (wminfo != null) {
                    buf.append(getWorkerString(wminfo, statusLevel));
                }
            }
            formattedReport += buf.toString();
        }

        // The list must not be null; an empty list adds no stopped section, so its heading never
        // appears without entries.
        if (stoppedServiceInfo.isEmpty() == false) {
            formattedReport += getStoppedServicesString(stoppedServiceInfo);
        }

        formattedReport += getMDCESummaryString(mdceHost, discoveredJobManagersServiceInfo, discoveredWorkersServiceInfo, hasLookup);

        return formattedReport;
    }

    /**
     * Adds the name and host rows that job managers and workers share; both section builders call
     * it first, at every level, so these two rows lead every node section.
     */
    private static void getLevelOneOnly(StatusResultsFormatter statusFormatter, NodeInfo serviceInfo) {
        statusFormatter.add(new NameMessage().getLocalizedMessage(),
                            serviceInfo.getName());
        statusFormatter.add(new RunningOnHostMessage().getLocalizedMessage(),
                            serviceInfo.getHostName());
    }

    /**
     * Adds the network address rows; callers invoke it only when the level is above LEVEL_TWO,
     * after their own level-three rows.
     */
    private static void getLevelThreeOnly(StatusResultsFormatter statusFormatter, NodeInfo serviceInfo) {    
        statusFormatter.add(new NetworkAddressesMessage().getLocalizedMessage(),
                            serviceInfo.getAllHostAddresses());
    }

    /**
     * Adds the rows shown from level two upward for either node type: start time, ports,
     * configured lookups and registered lookups, in that order.
     */
    private static void getLevelTwoOnly(StatusResultsFormatter statusFormatter, NodeInfo serviceInfo) {
        // A missing start time still produces the row, with an empty value, so every node shows
        // the same set of rows.
        if (serviceInfo.getStartTime() != null) {
            statusFormatter.add(new StartTimeMessage().getLocalizedMessage(),
                                serviceInfo.getStartTime().toString());
        } else {
            statusFormatter.add(new StartTimeMessage().getLocalizedMessage(),
                                "");           
        }
        // getPorts must not return null here, because toString is called on its result directly.
        statusFormatter.add(new PortMessage().getLocalizedMessage(),
                            serviceInfo.getPorts().toString());
        String[] lookupURLsInConfig = serviceInfo.getLookupURLsInConfiguration();
        // When no lookup URL is configured, whether the array is null or empty, the row shows the
        // single localized multicast entry instead of being empty.
        if (lookupURLsInConfig == null || lookupURLsInConfig.length == 0) {
            lookupURLsInConfig = new String[] { new UsingMulticastMessage().getLocalizedMessage() };
        }
        statusFormatter.add(new LookupInConfigMessage().getLocalizedMessage(),
                            lookupURLsInConfig);
        statusFormatter.add(new RegisteredWithLookupMessage().getLocalizedMessage(),
                            serviceInfo.getLookupURLs());
    }

    /**
     * Builds one job manager section. At level one it has name, host, worker count and, when any
     * exist, the supported releases. Level two adds the paired worker name and host name list and
     * the shared level-two rows. Level three and up adds database size, heap size, cache size,
     * lease timeout and network addresses.
     */
    private static String getJobManagerString(JobManagerNodeInfo jminfo, int statusLevel) {

        StatusResultsFormatter statusFormatter = new StatusResultsFormatter(new JobManagerMessage().getLocalizedMessage());
        
        getLevelOneOnly(statusFormatter, jminfo);
        
        String[] workerHostnames = jminfo.getWorkerHostnames();
        String[] workerNames = jminfo.getWorkerNames();
        
        // The worker count comes from the host name array alone, with a null array counted as
        // zero; the names array is not checked against it.
        int numWorkerHostnames = 0;
        if (workerHostnames != null) {
            numWorkerHostnames = workerHostnames.length;
        }
        
        statusFormatter.add(new NumWorkersMessage().getLocalizedMessage(),
                            numWorkerHostnames);
        
        String[] supportedReleases = jminfo.getSupportedReleases();
        
        // getSupportedReleases must not return null, since its length is read directly; an empty
        // array leaves the releases row out.
        if (supportedReleases.length > 0) {
            statusFormatter.add(new SupportedReleasesMessage().getLocalizedMessage(),
                                supportedReleases);
        }
        
        if (statusLevel > LEVEL_ONE) {
            statusFormatter.add(new WorkerNamesHostNamesMessage().getLocalizedMessage(),
                                workerNames,
                                workerHostnames);
            getLevelTwoOnly(statusFormatter, jminfo);
        }       
        
        if (statusLevel > LEVEL_TWO) {
            statusFormatter.add(new DatabaseSizeMessage().getLocalizedMessage(),
                                jminfo.getDatabaseSize());
            statusFormatter.add(new VMHeapSizeMessage().getLocalizedMessage(),
                                jminfo.getVMHeapSize());
            statusFormatter.add(new DatabaseCacheSizeMessage().getLocalizedMessage(),
                                jminfo.getDatabaseCacheSize());
            statusFormatter.add(new WorkerLeaseTimeoutMessage().getLocalizedMessage(),
                                jminfo.getWorkerLeaseTimeout());
            getLevelThreeOnly(statusFormatter, jminfo);
        }
        
        return statusFormatter.getBuffer();
    }    

    /**
     * Builds one worker section. At every level it has name, host, idle or busy state, the
     * configured job manager and the connection status. From level two it adds the connected job
     * manager host name and the shared level-two rows. From level three it adds the file
     * dependency and startup directories and network addresses.
     */
    private static String getWorkerString(WorkerNodeInfo wminfo, int statusLevel) {

        StatusResultsFormatter statusFormatter = new StatusResultsFormatter(new WorkerMessage().getLocalizedMessage());
        
        getLevelOneOnly(statusFormatter, wminfo);
                
        // Idle is the default label and is replaced only when isBusy reports true.
        String busyState = new IdleMessage().getLocalizedMessage();
        if (wminfo.isBusy()) {
            busyState = new BusyMessage().getLocalizedMessage();
        }
        
        statusFormatter.add(new StatusMessage().getLocalizedMessage(),
                            busyState);
        
        statusFormatter.add(new JobManagerMessage().getLocalizedMessage(),
                            wminfo.getJobManagerNameInConfiguration());

        // The connection status array is read by position: entry 0 is shown at every level and
        // entry 1 only above level one, so it needs two entries whenever the level is two or more.
        String[] jmConnectionInfo = getJobManagerConnectionStatus(wminfo);

        statusFormatter.add(new WorkerJMConnectionStatusMessage().getLocalizedMessage(),
                            jmConnectionInfo[0]);
        
        if (statusLevel > LEVEL_ONE) {

            statusFormatter.add(new WorkerJMHostnameMessage().getLocalizedMessage(),
                                jmConnectionInfo[1]);       
            getLevelTwoOnly(statusFormatter, wminfo);
        }
        
        if (statusLevel > LEVEL_TWO) {
            statusFormatter.add(new FileDependDirMessage().getLocalizedMessage(),
                                wminfo.getFileDependenciesDir());
            statusFormatter.add(new WorkerStartupDirMessage().getLocalizedMessage(),
                                wminfo.getWorkDir());
            getLevelThreeOnly(statusFormatter, wminfo);
        }
        
        return statusFormatter.getBuffer();
    }

    /**
     * Builds the lookup block with a single status row, which reads running when hasLookup is true
     * and not running otherwise.
     */
    private static String getLookupString(final boolean hasLookup) {
        StatusResultsFormatter statusFormatter = new StatusResultsFormatter(new LookupProcessesMessage().getLocalizedMessage());
        
        String statusVal = "";
        if (hasLookup) {
            statusVal = new RunningMessage().getLocalizedMessage();
        } else {
            statusVal = new NotRunningMessage().getLocalizedMessage();
        }
        
        statusFormatter.add(new StatusMessage().getLocalizedMessage(),
                            statusVal);
        
        return statusFormatter.getBuffer();
    }

    /**
     * Builds the MDCS service block only above level one; at level one it returns an empty string,
     * so the concatenation in createOutputString adds nothing. getSecurityLevel and
     * getSystemArchitecture must return non-null values at those levels, since methods are called
     * on their results.
     */
    private static String getMDCEString(MDCSServiceInfo mdceServiceInfo, int statusLevel) {        

        if (statusLevel > LEVEL_ONE) {
            StatusResultsFormatter statusFormatter = new StatusResultsFormatter(new MDCEMessage().getLocalizedMessage());
            
            statusFormatter.add(new MDCESecurityLevelMessage().getLocalizedMessage(),
                                mdceServiceInfo.getSecurityLevel().intValue());
            statusFormatter.add(new MDCEVersionMessage().getLocalizedMessage(),
                                mdceServiceInfo.getVersion());
            statusFormatter.add(new MDCEMatlabRootMessage().getLocalizedMessage(),
                                mdceServiceInfo.getMatlabRoot());
            statusFormatter.add(new MDCEDefFileMessage().getLocalizedMessage(),
                                mdceServiceInfo.getMdceDefFile());
            statusFormatter.add(new MDCEPlatformMessage().getLocalizedMessage(),
                                mdceServiceInfo.getSystemArchitecture().toString());
            return statusFormatter.getBuffer();
        } else {
            return "";
        }
    }

    /**
     * Builds the closing summary, headed by the MDCS host name, which may be null. Counts are raw
     * array lengths, a null array counting zero, and the lookup count is 1 or 0 from the flag. For
     * example, two job managers, a null worker array and a running lookup give a lookup count of
     * 1, a job manager count of 2 and a worker count of 0.
     */
    private static String getMDCESummaryString(final String mdceName,
                                               final JobManagerNodeInfo[] discoveredJobManagersServiceInfo,
                                               final WorkerNodeInfo[] discoveredWorkersServiceInfo,
                                               final boolean hasLookup) {

        int numJobManagers = 0;
        int numWorkers = 0;
        int numLookups = 0;

        if (discoveredJobManagersServiceInfo != null) {
            numJobManagers = discoveredJobManagersServiceInfo.length;
        }

        if (discoveredWorkersServiceInfo != null) {
            numWorkers = discoveredWorkersServiceInfo.length;
        }

        if (hasLookup == true) {
            numLookups = 1;
        }
        
        StatusResultsFormatter statusFormatter = new StatusResultsFormatter(new MDCESummaryMessage(mdceName).getLocalizedMessage());
        
        statusFormatter.add(new LookupProcessesMessage().getLocalizedMessage(),
                            numLookups);
        statusFormatter.add(new JobManagersMessage().getLocalizedMessage(),
                            numJobManagers);
        statusFormatter.add(new WorkersMessage().getLocalizedMessage(),
                            numWorkers);
        
        return statusFormatter.getBuffer();
    }

    /**
     * Lists each stopped service by name under a single heading and labels it by its type: worker,
     * job manager, or unknown for any other ServiceInfo subtype. Entries appear in list order, and
     * a null entry in the list would fail at the name call.
     */
    private static String getStoppedServicesString(final List<ServiceInfo> stoppedMPIExecServices) {

        StatusResultsFormatter statusFormatter = new StatusResultsFormatter(new StoppedMessage().getLocalizedMessage());
        
        for (ServiceInfo serviceInfo : stoppedMPIExecServices) {
            if (serviceInfo instanceof WorkerServiceInfo) {         
                statusFormatter.add(new WorkerMessage().getLocalizedMessage(),
                                    serviceInfo.getServiceName());
            } else if (serviceInfo instanceof JobManagerServiceInfo) {
                statusFormatter.add(new JobManagerMessage().getLocalizedMessage(),
                                    serviceInfo.getServiceName());  
            } else {
                statusFormatter.add(new UnknownMessage().getLocalizedMessage(),
                                    serviceInfo.getServiceName());   
            }
        }
        
        return statusFormatter.getBuffer();
    }

    /**
     * Each nested message class below wraps one mjs resource object in a StatusResultsMessage;
     * callers create one and call getLocalizedMessage to get a heading or row label.
     */
    private static final class StoppedMessage extends StatusResultsMessage {
        StoppedMessage() {
            super(new mjs.Stopped());
        }      
    }

    private static final class UnknownMessage extends StatusResultsMessage {
        UnknownMessage() {
            super(new mjs.Unknown());
        }      
    }

    private static final class NameMessage extends StatusResultsMessage {
        NameMessage() {
            super(new mjs.Name());
        }      
    }
    
    private static final class RunningOnHostMessage extends StatusResultsMessage {
        RunningOnHostMessage() {
            super(new mjs.RunningOnHost());
        }
    } 
    
    private static final class NetworkAddressesMessage extends StatusResultsMessage {
        NetworkAddressesMessage() {
            super(new mjs.NetworkAddresses());
        }
    }
    
    private static final class StartTimeMessage extends StatusResultsMessage {
        StartTimeMessage() {
            super(new mjs.StartTime());
        }
    }
    
    private static final class PortMessage extends StatusResultsMessage {
        PortMessage() {
            super(new mjs.Port());
        }
    }
    
    private static final class LookupInConfigMessage extends StatusResultsMessage {
        LookupInConfigMessage() {
            super(new mjs.LookupInConfig());
        }
    }
    
    private static final class RegisteredWithLookupMessage extends StatusResultsMessage {
        RegisteredWithLookupMessage() {
            super(new mjs.RegisteredWithLookup());
        }
    }
    
    /**
     * Serves as the job manager section heading, as the label of a worker's configured job manager
     * row and as the label of a stopped job manager entry.
     */
    private static final class JobManagerMessage extends StatusResultsMessage {
        JobManagerMessage() {
            super(new mjs.JobManager());
        }
    }
    
    private static final class JobManagersMessage extends StatusResultsMessage {
        JobManagersMessage() {
            super(new mjs.JobManagers());
        }
    }
        
    private static final class NumWorkersMessage extends StatusResultsMessage {
        NumWorkersMessage() {
            super(new mjs.NumWorkers());
        }
    }
    
    private static final class WorkerNamesHostNamesMessage extends StatusResultsMessage {
        WorkerNamesHostNamesMessage() {
            super(new mjs.WorkerNamesHostNames());
        }
    }
    
    private static final class DatabaseSizeMessage extends StatusResultsMessage {
        DatabaseSizeMessage() {
            super(new mjs.DatabaseSize());
        }
    }
    
    private static final class VMHeapSizeMessage extends StatusResultsMessage {
        VMHeapSizeMessage() {
            super(new mjs.VMHeapSize());
        }
    }
    
    private static final class DatabaseCacheSizeMessage extends StatusResultsMessage {
        DatabaseCacheSizeMessage() {
            super(new mjs.DatabaseCacheSize());
        }
    }
    
    private static final class WorkerLeaseTimeoutMessage extends StatusResultsMessage {
        WorkerLeaseTimeoutMessage() {
            super(new mjs.WorkerLeaseTimeout());
        }
    }
    
    /**
     * Serves as the worker section heading and as the label for stopped worker entries.
     */
    private static final class WorkerMessage extends StatusResultsMessage {
        WorkerMessage() {
            super(new mjs.Worker());
        }
    }
    
    private static final class WorkersMessage extends StatusResultsMessage {
        WorkersMessage() {
            super(new mjs.Workers());
        }
    }
    
    /**
     * Shared label for a worker's idle or busy row and for the lookup block's running row.
     */
    private static final class StatusMessage extends StatusResultsMessage {
        StatusMessage() {
            super(new mjs.Status());
        }
    }
    
    private static final class WorkerJMConnectionStatusMessage extends StatusResultsMessage {
        WorkerJMConnectionStatusMessage() {
            super(new mjs.WorkerJMConnectionStatus());
        }
    }
    
    private static final class WorkerJMHostnameMessage extends StatusResultsMessage {
        WorkerJMHostnameMessage() {
            super(new mjs.WorkerJMHostname());
        }
    }
    
    private static final class FileDependDirMessage extends StatusResultsMessage {
        FileDependDirMessage() {
            super(new mjs.FileDependDir());
        }
    }
    
    private static final class WorkerStartupDirMessage extends StatusResultsMessage {
        WorkerStartupDirMessage() {
            super(new mjs.WorkerStartupDir());
        }
    }
    
    /**
     * Used as the lookup block heading and as the lookup count label in the summary.
     */
    private static final class LookupProcessesMessage extends StatusResultsMessage {
        LookupProcessesMessage() {
            super(new mjs.LookupProcesses());
        }
    }
    
    private static final class MDCEMessage extends StatusResultsMessage {
        MDCEMessage() {
            super(new mjs.MDCE());
        }
    }
    
    private static final class MDCESecurityLevelMessage extends StatusResultsMessage {
        MDCESecurityLevelMessage() {
            super(new mjs.MDCESecurityLevel());
        }
    }
    
    private static final class MDCEVersionMessage extends StatusResultsMessage {
        MDCEVersionMessage() {
            super(new mjs.MDCEVersion());
        }
    }
    
    private static final class MDCEMatlabRootMessage extends StatusResultsMessage {
        MDCEMatlabRootMessage() {
            super(new mjs.MDCEMatlabRoot());
        }
    }
    
    private static final class MDCEPlatformMessage extends StatusResultsMessage {
        MDCEPlatformMessage() {
            super(new mjs.MDCEPlatform());
        }
    }
    
    private static final class MDCEDefFileMessage extends StatusResultsMessage {
        MDCEDefFileMessage() {
            super(new mjs.MDCEDefFile());
        }
    }
    
    /**
     * Takes the MDCS host name, which may be null, and yields the description that create stores
     * in the result.
     */
    private static final class RetrievedMDCEStatusMessage extends StatusResultsMessage {
        RetrievedMDCEStatusMessage(String mdceHost) {
            super(new mjs.RetrievedMDCEStatus(mdceHost));
        }
    }
    
    /**
     * Takes the MDCS host name for the summary heading; a null host name is passed through
     * unchanged.
     */
    private static final class MDCESummaryMessage extends StatusResultsMessage {
        MDCESummaryMessage(String mdceName) {
            super(new mjs.MDCESummary(mdceName));
        }
    }
    
    private static final class SupportedReleasesMessage extends StatusResultsMessage {
        SupportedReleasesMessage() {
            super(new mjs.SupportedReleases());
        }
    }
}
