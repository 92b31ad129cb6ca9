/*
 * Builds the JSON form of a cluster status report. create first gathers warnings and notes for the
 * given job manager and worker nodes. createOutput then turns the nodes, the service info and
 * those messages into a tree of small private holders, and Gson serializes that tree into the one
 * string the result keeps. Running job managers and running workers get full detail from
 * getJobManager and getWorker. Stopped services listed in serviceInfos are added after them with
 * only name, host and a not-running status. Each holder maps its fields to JSON keys through
 * @SerializedName and the shared key constants, so those constants define the output schema.
 */
package com.mathworks.toolbox.distcomp.control;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MJSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMJSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Only create builds instances, because the constructor is private. The JSON text is fixed at
 * construction time, and warnings and notes travel inside that text rather than through
 * getWarnings.
 */
final class StatusResultsJSON extends StatusResults implements DisplayableResults {
    private static final long serialVersionUID = 1L;

    // A format similar to the one from Date.toString(), in the default locale
    private static final DateFormat LOCAL_FORMAT = new SimpleDateFormat(
        "EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());

    /**
     * The complete serialized JSON. It is set once in the constructor and returned unchanged by
     * getOutputForDisplay.
     */
    private final String fOutput;

    // JSON field names
    private static final String HOST = "host";
    private static final String JOB_MANAGER_CACHE = "cacheSize";
    private static final String JOB_MANAGER_DATABASE = "databaseSize";
    private static final String JOB_MANAGER_HEAP = "heapSize";
    private static final String JOB_MANAGER_LEASE_TIMEOUT = "leaseTimeout";
    private static final String JOB_MANAGERS = "jobManagers";
    private static final String JOB_MANAGER_SUPPORTED_RELEASES = "supportedReleases";
    private static final String JOB_MANAGER_WORKER_NUMBER = "numWorkers";
    private static final String JOBS = "jobs";
    private static final String LOOKUP_HOSTS = "lookupHosts";
    private static final String LOOKUP_PROCESS = "lookupProcess";
    private static final String LOOKUP_PROCESSES = "lookupProcesses";
    private static final String MDCE = "mdce";
    private static final String MDCE_DEF_FILE = "mdceDef";
    private static final String MDCE_MATLAB_ROOT = "matlabroot";
    private static final String MDCE_PLATFORM = "platform";
    private static final String MDCE_REQUIRE_SCRIPT_VERIFICATION = "requireScriptVerification";
    private static final String MDCE_SECURITY = "security";
    private static final String MDCE_VERSION = "version";
    private static final String METRICS_URL = "metricsURL";
    private static final String NAME = "name";
    private static final String NETWORK_ADDRESS = "networkAddress";
    private static final String NOTES = "notes";
    private static final String NUMBER_PENDING = "pending";
    private static final String NUMBER_QUEUED = "queued";
    private static final String NUMBER_RUNNING = "running";
    private static final String NUMBER_FINISHED = "finished";
    private static final String PORTS = "ports";
    private static final String SAVE_JOB_HISTORY = "saveJobHistory";
    private static final String SCHEDULING_ALGORITHM = "schedulingAlgorithm";
    private static final String JAVA_VERSION = "javaVersion";
    private static final String STARTED = "startTime";
    private static final String STATUS = "status";
    private static final String WARNINGS = "warnings";
    private static final String WORKER_CONNECTION_STATUS = "connectionStatus";
    private static final String WORKER_DEPENDENCIES = "dependencies";
    private static final String WORKER_DIRECTORY = "directory";
    private static final String WORKER_GROUP = "workerGroup";
    private static final String WORKER_JOB_MANAGER = "jobManager";
    private static final String WORKER_JOB_MANAGER_HOST = "jobManagerHost";
    private static final String WORKERS = "workers";

    /**
     * Gets the output to display
     *
     * @return output string
     */
    public String getOutputForDisplay() {
        return fOutput;
    }

    /**
     * Always null, since the Warnings and Notes are printed directly in the same string as output.
     */
    public WarningAndNoteInfo getWarnings() {
        return null;
    }

    public String getPostRunDescription() {
        // Returns null unconditionally. The JSON output has no separate post-run description.
        return null;
    }

    private StatusResultsJSON(final String output,
                              final JobManagerNodeInfo[] jobManagers,
                              final WorkerNodeInfo[] workers) {
        // The node arrays are passed to the StatusResults constructor as received. The JSON string
        // is already complete when this runs.
        super(jobManagers, workers);
        fOutput = output;
    }

    /**
     * jobManagerNodes and workerNodes must be non-null arrays, because createOutput reads their
     * length and iterates over them. Their individual elements may be null. serviceInfos may be
     * null. Warnings are computed before the output so they can be embedded in the JSON string.
     */
    public static MDCSCommandResults create(final JobManagerNodeInfo[] jobManagerNodes,
                                            final WorkerNodeInfo[] workerNodes,
                                            final MJSServiceInfo mjsServiceInfo,
                                            final List<ServiceInfo> serviceInfos) {
        // These two flags feed the warning analysis here. createOutput reads them again from the
        // same object for the lookup and worker group sections.
        final boolean hasLookup = mjsServiceInfo.getHasLookup();
        final boolean hasWorkerGroup = mjsServiceInfo.getHasWorkerGroup();
        String mjsHostname = null;
        // A missing MJS host name is not fatal. The exception is logged at INFO, and mjsHostname
        // stays null and is passed on as null to the warning analysis.
        try {
            mjsHostname = mjsServiceInfo.getMDCSHostName();
        } catch (NoValidMJSHostnameException e) {
            PackageInfo.LOGGER.log(Level.INFO, "Failed to get MJS host name.", e);
        }

        // addWarningsAndNotes fills this object in place. Its contents later become the warnings
        // and notes arrays of the JSON.
        final WarningAndNoteInfo warningsAndNotes = new WarningAndNoteInfo();
        NodeInfoAnalyzer.addWarningsAndNotes(warningsAndNotes,
                                             mjsHostname,
                                             jobManagerNodes,
                                             workerNodes,
                                             hasLookup,
                                             hasWorkerGroup, false);

        String output = createOutput(jobManagerNodes,
                                     workerNodes,
                                     mjsServiceInfo,
                                     serviceInfos,
                                     warningsAndNotes);

        return new StatusResultsJSON(output,
                                     jobManagerNodes,
                                     workerNodes);
    }

    private static String createOutput(final JobManagerNodeInfo[] jobManagerNodes,
                                       final WorkerNodeInfo[] workerNodes,
                                       final MJSServiceInfo mjsServiceInfo,
                                       final List<ServiceInfo> serviceInfos,
                                       final WarningAndNoteInfo warningsAndNotes) {
        final boolean hasLookup = mjsServiceInfo.getHasLookup();
        final boolean hasWorkerGroup = mjsServiceInfo.getHasWorkerGroup();

        // The mdce summary is always built, so the mdce key is present in every output.
        final MDCESummaryJSONData mdceSummary = getMDCE(mjsServiceInfo);

        // The lookupProcess section appears when a lookup runs or when the job manager array has
        // any entries. Null elements count toward the length. For example, hasLookup false with
        // two job managers gives a section with the not-running status. With no lookup and an
        // empty array, lookupProcess stays null, and Gson's default configuration then leaves the
        // lookupProcess key out entirely.
        final boolean appendLookupProcess = hasLookup || jobManagerNodes.length > 0;
        LookupProcessJSONData lookupProcess = null;
        if (appendLookupProcess) {
            lookupProcess = getLookup(hasLookup);
        }

        final WorkerGroupJSONData workerGroup = getWorkerGroup(hasWorkerGroup, serviceInfos);

        // Running job managers come first, in array order and with full detail. Null elements are
        // skipped, and unlike workers there is no isRunning filter.
        final List<ServiceJSONData> jobManagers = new ArrayList<>();
        for (final JobManagerNodeInfo jobManagerNode : jobManagerNodes) {
            if (jobManagerNode != null) {
                jobManagers.add(getJobManager(jobManagerNode));
            }
        }
        // Stopped job managers are picked out of serviceInfos by type and added after the running
        // ones. Other ServiceInfo kinds are ignored by this loop.
        if (serviceInfos != null) {
            for (final ServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo != null) {
                    if (serviceInfo instanceof JobManagerServiceInfo) {
                        jobManagers.add(getStoppedService(serviceInfo));
                    }
                }
            }
        }

        final List<ServiceJSONData> workers = new ArrayList<>();
        for (final WorkerNodeInfo workerNode : workerNodes) {
            // Workers must also report isRunning, so a non-null worker node that is not running
            // adds no entry here.
            if (workerNode != null && workerNode.isRunning()) {
                workers.add(getWorker(workerNode));
            }
        }
        // Stopped workers from serviceInfos follow the running ones. A null serviceInfos list just
        // means no stopped entries.
        if (serviceInfos != null) {
            for (final ServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo != null) {
                    if (serviceInfo instanceof WorkerServiceInfo) {
                        workers.add(getStoppedService(serviceInfo));
                    }
                }
            }
        }

        // Warning and note text can hold line breaks. Flattening them keeps each message a
        // single-line JSON string.
        final List<String> warnings = removeLineBreaks(warningsAndNotes.getAllWarnings());
        final List<String> notes = removeLineBreaks(warningsAndNotes.getAllNotes());

        final OutputJSONData output = new OutputJSONData(mdceSummary, lookupProcess, jobManagers, workers,
                                                    workerGroup, warnings, notes);

        // This is a fresh default Gson instance. Null-valued fields are omitted, private instance
        // fields are written through reflection, and static fields such as the key constants are
        // excluded.
        return new Gson().toJson(output);
    }

    /**
     * Returns a new list that is empty when lines is null, so warnings and notes always serialize
     * as arrays, never as missing keys. Each \n and each \r becomes one space, so a \r\n pair
     * becomes two spaces: "a\r\nb" turns into "a  b".
     */
    private static List<String> removeLineBreaks(final String[] lines) {
        List<String> cleanedLines = new ArrayList<>();
        if (lines != null) {
            for (String line : lines) {
                cleanedLines.add(line.replace("\n", " ").replace("\r", " "));
            }
        }
        return cleanedLines;
    }

    // ===============================================================================
    // Structure for data to create JobManager part of JSON output
    // ===============================================================================

    private static ServiceJSONData getJobManager(final JobManagerNodeInfo jobManagerNode) {
        // Extract a list of worker objects
        final String[] workerHostnames = jobManagerNode.getWorkerHostnames();
        // Hostnames and names are parallel arrays, so index i of each describes the same worker.
        final String[] workerNames = jobManagerNode.getWorkerNames();
        // numWorkers counts hostnames only. It is 0 when hostnames are null even if names exist,
        // and it is still set when the per-worker list below stays empty because names are null.
        int numWorkerHostnames = 0;
        if (workerHostnames != null) {
            numWorkerHostnames = workerHostnames.length;
        }

        // The counts are boxed into Integer, so a null count would be omitted from the jobs
        // object.
        final JobCountJSONData jobCounts = new JobCountJSONData(
            jobManagerNode.getNumberOfPendingJobs(),
            jobManagerNode.getNumberOfQueuedJobs(),
            jobManagerNode.getNumberOfRunningJobs(),
            jobManagerNode.getNumberOfFinishedJobs()
        );

        final List<JobManagerWorkerJSONData> jobManagerWorkers = new ArrayList<>();
        if (workerHostnames != null && workerNames != null) {
            // Mismatched lengths abort the whole status output with an IndexOutOfBoundsException
            // instead of pairing a truncated list. For example, three hostnames with two names
            // throws.
            if (workerHostnames.length != workerNames.length) {
                throw new IndexOutOfBoundsException(
                        "Worker names and hosts of different length");
            }

            if (workerHostnames.length > 0) {
                // Pairs name i with host i, keeping the order of the arrays.
                for (int i = 0; i < workerHostnames.length; i++) {
                    jobManagerWorkers.add(new JobManagerWorkerJSONData(
                        workerNames[i], workerHostnames[i]));
                }
            }
        }

        // Get JobManager lookup URLs
        String[] lookupURLs = jobManagerNode.getLookupURLsInConfiguration();
        // With no configured lookup URLs, the single localized multicast message takes their
        // place. Either null or an empty array becomes a one-element array, so lookupProcesses is
        // never empty.
        if (lookupURLs == null || lookupURLs.length == 0) {
            lookupURLs = new String[]{new UsingMulticastMessage().getLocalizedMessage()};
        }

        // The raw node state is mapped to display text before it becomes the shared status field.
        final String state = getJobManagerState(jobManagerNode.getState());

        // The configured lookup URLs go to lookupProcesses and getLookupURLs goes to lookupHosts.
        // The start time is rendered with LOCAL_FORMAT, the pattern EEE MMM dd HH:mm:ss z yyyy in
        // the default locale and time zone.
        return new JobManagerJSONData(jobManagerNode.getName(), jobManagerNode.getHostName(),
                                      state, numWorkerHostnames,
                                      jobManagerNode.getSupportedReleases(), jobCounts, jobManagerWorkers,
                                      LOCAL_FORMAT.format(jobManagerNode.getStartTime()),
                                      jobManagerNode.getPorts(), lookupURLs, jobManagerNode.getLookupURLs(),
                                      jobManagerNode.getDatabaseSize(), jobManagerNode.getVMHeapSize(),
                                      jobManagerNode.getDatabaseCacheSize(),
                                      jobManagerNode.getWorkerLeaseTimeout(),
                                      jobManagerNode.getAllHostAddresses(),
                                      jobManagerNode.getSchedulingAlgorithm(),
                                      jobManagerNode.getSaveJobHistory(),
                                      jobManagerNode.getMetricsURL(),
                                      jobManagerNode.getJavaVersion()
        );
    }

    /**
     * A full job manager entry; name, host and status come from ServiceJSONData. Gson rejects a
     * class whose own and inherited fields share a serialized name, so no field here may use name,
     * host or status. Null boxed Integer and Long values are dropped from the output, while the
     * primitive saveJobHistory is always written.
     */
    private static final class JobManagerJSONData extends ServiceJSONData {
        @SerializedName(JOB_MANAGER_WORKER_NUMBER)
        private final Integer fNumWorkers;
        @SerializedName(JOB_MANAGER_SUPPORTED_RELEASES)
        private final String[] fSupportedReleases;
        @SerializedName(JOBS)
        private final JobCountJSONData fJobCounts;
        @SerializedName(WORKERS)
        private final List<JobManagerWorkerJSONData> fWorkers;
        @SerializedName(STARTED)
        private final String fStartTime;
        @SerializedName(PORTS)
        private final List<Integer> fPorts;
        @SerializedName(LOOKUP_PROCESSES)
        private final String[] fLookupProcesses;
        @SerializedName(LOOKUP_HOSTS)
        private final String[] fLookupHosts;
        @SerializedName(JOB_MANAGER_DATABASE)
        private final Long fDatabaseSize;
        @SerializedName(JOB_MANAGER_HEAP)
        private final Long fHeapSize;
        @SerializedName(JOB_MANAGER_CACHE)
        private final Long fCacheSize;
        @SerializedName(JOB_MANAGER_LEASE_TIMEOUT)
        private final Long fLeaseTimeout;
        @SerializedName(NETWORK_ADDRESS)
        private final String[] fNetworkAddress;
        @SerializedName(SCHEDULING_ALGORITHM)
        private final String fSchedulingAlgorithm;
        @SerializedName(SAVE_JOB_HISTORY)
        private final boolean fSaveJobHistory;
        @SerializedName(METRICS_URL)
        private final String fMetricsURL;
        @SerializedName(JAVA_VERSION)
        private final String fJavaVersion;

        private JobManagerJSONData(final String name,
                                   final String hostname,
                                   final String status,
                                   final Integer numWorkers,
                                   final String[] supportedReleases,
                                   final JobCountJSONData jobCounts,
                                   final List<JobManagerWorkerJSONData> workers,
                                   final String startTime,
                                   final List<Integer> ports,
                                   final String[] lookupProcesses,
                                   final String[] lookupHosts,
                                   final Long databaseSize,
                                   final Long heapSize,
                                   final Long cacheSize,
                                   final Long leaseTimeout,
                                   final String[] networkAddress,
                                   final String schedulingAlgorithm,
                                   final boolean saveJobHistory,
                                   final String metricsURL,
                                   final String javaVersion) {
            super(name, hostname, status);
            fNumWorkers = numWorkers;
            fSupportedReleases = supportedReleases;
            fJobCounts = jobCounts;
            fWorkers = workers;
            fStartTime = startTime;
            fPorts = ports;
            fLookupProcesses = lookupProcesses;
            fLookupHosts = lookupHosts;
            fDatabaseSize = databaseSize;
            fHeapSize = heapSize;
            fCacheSize = cacheSize;
            fLeaseTimeout = leaseTimeout;
            fNetworkAddress = networkAddress;
            fSchedulingAlgorithm = schedulingAlgorithm;
            fSaveJobHistory = saveJobHistory;
            fMetricsURL = metricsURL;
            fJavaVersion = javaVersion;
        }
    }

    /**
     * Holds the four job counts nested under the jobs key of a job manager entry.
     */
    private static final class JobCountJSONData {
        @SerializedName(NUMBER_PENDING)
        private final Integer fPendingJobs;
        @SerializedName(NUMBER_QUEUED)
        private final Integer fQueuedJobs;
        @SerializedName(NUMBER_RUNNING)
        private final Integer fRunningJobs;
        @SerializedName(NUMBER_FINISHED)
        private final Integer fFinishedJobs;

        private JobCountJSONData(final Integer pendingJobs,
                                 final Integer queuedJobs,
                                 final Integer runningJobs,
                                 final Integer finishedJobs) {
            fPendingJobs = pendingJobs;
            fQueuedJobs = queuedJobs;
            fRunningJobs = runningJobs;
            fFinishedJobs = finishedJobs;
        }
    }

    /**
     * One element of a job manager's workers list, built from matching positions of the name and
     * hostname arrays. It does not extend ServiceJSONData, so it has no status key, and reusing
     * name and host here causes no clash.
     */
    private static final class JobManagerWorkerJSONData {
        @SerializedName(NAME)
        private final String fName;
        @SerializedName(HOST)
        private final String fHost;

        private JobManagerWorkerJSONData(final String name,
                                         final String host) {
            fName = name;
            fHost = host;
        }
    }

    // ===============================================================================
    // Structure for data to create Worker part of JSON output
    // ===============================================================================

    private static ServiceJSONData getWorker(final WorkerNodeInfo workerNode) {
        // Determine the worker's status
        final String workerStatus;
        // busy and awaiting shutdown are independent flags, giving four statuses. Busy and
        // awaiting gives BusyStopOnIdleMessage, and busy alone gives BusyMessage. Awaiting alone
        // gives IdleStoppingMessage, and neither gives IdleMessage. Each is localized text, not a
        // fixed token.
        if (workerNode.isBusy()) {
            if (workerNode.isAwaitingShutdown()) {
                workerStatus = new BusyStopOnIdleMessage().getLocalizedMessage();
            } else {
                workerStatus = new BusyMessage().getLocalizedMessage();
            }
        } else if (workerNode.isAwaitingShutdown()) {
            workerStatus = new IdleStoppingMessage().getLocalizedMessage();
        } else {
            workerStatus = new IdleMessage().getLocalizedMessage();
        }

        // The result is read as a pair: index 0 becomes connectionStatus and index 1 becomes
        // jobManagerHost, so it needs at least two elements.
        final String[] connectionStatuses = getJobManagerConnectionStatus(workerNode);

        // The jobManager key holds the job manager name from the worker's configuration.
        return new WorkerJSONData(workerNode.getName(), workerNode.getHostName(),
                                  workerStatus, workerNode.getJobManagerNameInConfiguration(),
                                  connectionStatuses[0], connectionStatuses[1],
                                  LOCAL_FORMAT.format(workerNode.getStartTime()),
                                  workerNode.getPorts(), workerNode.getFileDependenciesDir(),
                                  workerNode.getWorkDir(), workerNode.getAllHostAddresses()
        );
    }

    /**
     * A full worker entry. It follows the same naming rule as JobManagerJSONData, since name, host
     * and status are inherited.
     */
    private static final class WorkerJSONData extends ServiceJSONData {
        @SerializedName(WORKER_JOB_MANAGER)
        private final String fJobManager;
        @SerializedName(WORKER_CONNECTION_STATUS)
        private final String fConnectionStatus;
        @SerializedName(WORKER_JOB_MANAGER_HOST)
        private final String fJobManagerHost;
        @SerializedName(STARTED)
        private final String fStartTime;
        @SerializedName(PORTS)
        private final List<Integer> fPorts;
        @SerializedName(WORKER_DEPENDENCIES)
        private final String fDependencies;
        @SerializedName(WORKER_DIRECTORY)
        private final String fDirectory;
        @SerializedName(NETWORK_ADDRESS)
        private final String[] fNetworkAddress;

        private WorkerJSONData(final String name,
                               final String hostname,
                               final String status,
                               final String jobManager,
                               final String connectionStatus,
                               final String jobManagerHost,
                               final String startTime,
                               final List<Integer> ports,
                               final String dependencies,
                               final String directory,
                               final String[] networkAddress) {
            super(name, hostname, status);
            fJobManager = jobManager;
            fConnectionStatus = connectionStatus;
            fJobManagerHost = jobManagerHost;
            fStartTime = startTime;
            fPorts = ports;
            fDependencies = dependencies;
            fDirectory = directory;
            fNetworkAddress = networkAddress;
        }
    }

    // ===============================================================================
    // Structure for data to create LookupProcess part of JSON output
    // ===============================================================================

    private static LookupProcessJSONData getLookup(final boolean hasLookup) {
        final String status;
        // Only reached when createOutput includes the section. hasLookup false happens here when
        // job managers exist but no lookup runs, and it is reported as not running.
        if (hasLookup) {
            status = new RunningMessage().getLocalizedMessage();
        } else {
            status = new NotRunningMessage().getLocalizedMessage();
        }
        return new LookupProcessJSONData(status);
    }

    /**
     * Holds the lookupProcess object, which has a single status key.
     */
    private static final class LookupProcessJSONData {
        @SerializedName(STATUS)
        private final String fStatus;

        private LookupProcessJSONData(final String status) {
            fStatus = status;
        }
    }

    // ===============================================================================
    // Structure for data to create WorkerGroup part of JSON output
    // ===============================================================================

    private static WorkerGroupJSONData getWorkerGroup(final boolean hasWorkerGroup,
                                                      final List<ServiceInfo> serviceInfos) {
        // The worker group section is always included. Its status text comes from
        // getStatusOfStoppableService, given hasWorkerGroup, serviceInfos and the WORKERGROUP
        // type.
        final String status = getStatusOfStoppableService(hasWorkerGroup, serviceInfos,
                                                          ServiceType.WORKERGROUP, false);
        return new WorkerGroupJSONData(status);
    }

    /**
     * Holds the workerGroup object, which has a single status key.
     */
    private static final class WorkerGroupJSONData {
        @SerializedName(STATUS)
        private final String fStatus;

        private WorkerGroupJSONData(final String status) {
            fStatus = status;
        }
    }

    // ===============================================================================
    // Structure for data to create MDCE part of JSON output
    // ===============================================================================

    private static MDCESummaryJSONData getMDCE(final MJSServiceInfo mjsServiceInfo) {
        // Summarizes the MJS installation under the mdce key. The architecture value becomes text
        // through toString, and the script-secret flag is written as requireScriptVerification.
        return new MDCESummaryJSONData(mjsServiceInfo.getSecurityLevel(),
                                       mjsServiceInfo.getVersion(),
                                       mjsServiceInfo.getMatlabRoot(),
                                       mjsServiceInfo.getMjsDefFile(),
                                       mjsServiceInfo.getSystemArchitecture().toString(),
                                       mjsServiceInfo.isRequiresScriptSecret()
        );
    }

    /**
     * The primitive requireScriptVerification is always written, while a null security level is
     * dropped from the output.
     */
    private static final class MDCESummaryJSONData {
        @SerializedName(MDCE_SECURITY)
        private final Integer fSecurity;
        @SerializedName(MDCE_VERSION)
        private final String fVersion;
        @SerializedName(MDCE_MATLAB_ROOT)
        private final String fMatlabRoot;
        @SerializedName(MDCE_DEF_FILE)
        private final String fMdceDef;
        @SerializedName(MDCE_PLATFORM)
        private final String fPlatform;
        @SerializedName(MDCE_REQUIRE_SCRIPT_VERIFICATION)
        private final boolean fRequireScriptVerification;

        private MDCESummaryJSONData(final Integer security,
                                    final String version,
                                    final String matlabRoot,
                                    final String mdceDef,
                                    final String platform,
                                    final boolean requireScriptVerification) {
            fSecurity = security;
            fVersion = version;
            fMatlabRoot = matlabRoot;
            fMdceDef = mdceDef;
            fPlatform = platform;
            fRequireScriptVerification = requireScriptVerification;
        }
    }

    // ===============================================================================
    // Generic structure for data to create most services part of JSON output
    // ===============================================================================

    private static class ServiceJSONData {
        /**
         * The base for job manager and worker entries, and also used directly for stopped
         * services, which therefore carry only name, host and status. It is not final because the
         * two detailed holders extend it.
         */
        @SerializedName(NAME)
        private final String fName;
        @SerializedName(HOST)
        private final String fHost;
        @SerializedName(STATUS)
        private final String fStatus;

        private ServiceJSONData(final String name, final String host, final String status) {
            fName = name;
            fHost = host;
            fStatus = status;
        }
    }

    /**
     * Every stopped service shows the localized not-running text, whatever its ServiceInfo
     * subtype.
     */
    private static ServiceJSONData getStoppedService(final ServiceInfo serviceInfo) {
        return new ServiceJSONData(serviceInfo.getServiceName(), serviceInfo.getHostName(),
                                   new NotRunningMessage().getLocalizedMessage());
    }

    // ===============================================================================
    // Structure for entire JSON output
    // ===============================================================================

    private static final class OutputJSONData {
        /**
         * The root object of the JSON. jobManagers and workers mix detailed and stopped entries
         * declared as ServiceJSONData. Gson writes collection elements by their runtime class, so
         * detailed entries keep their extra keys.
         */
        @SerializedName(MDCE)
        private final MDCESummaryJSONData fMdceSummary;
        @SerializedName(LOOKUP_PROCESS)
        private final LookupProcessJSONData fLookupProcess;
        @SerializedName(JOB_MANAGERS)
        private final List<ServiceJSONData> fJobManagers;
        @SerializedName(WORKERS)
        private final List<ServiceJSONData> fWorkers;
        @SerializedName(WORKER_GROUP)
        private final WorkerGroupJSONData fWorkerGroup;
        @SerializedName(WARNINGS)
        private final List<String> fWarnings;
        @SerializedName(NOTES)
        private final List<String> fNotes;

        private OutputJSONData(final MDCESummaryJSONData mdceSummary,
                               final LookupProcessJSONData lookupProcess,
                               final List<ServiceJSONData> jobManagers,
                               final List<ServiceJSONData> workers,
                               final WorkerGroupJSONData workerGroup,
                               final List<String> warnings,
                               final List<String> notes) {
            fMdceSummary = mdceSummary;
            // lookupProcess may be null here, and then the lookupProcess key is absent from the
            // output.
            fLookupProcess = lookupProcess;
            fJobManagers = jobManagers;
            fWorkers = workers;
            fWorkerGroup = workerGroup;
            fWarnings = warnings;
            fNotes = notes;
        }

    }
}
