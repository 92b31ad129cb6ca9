/*
 * Builds a single JSON document describing the status of the MDCS service, its lookup process, job
 * managers and workers, and stores it for display. The static create method first collects
 * warnings and notes through NodeInfoAnalyzer. It then passes them with the node arrays to
 * createOutput, which turns each node into one of the private JSON data classes and serializes the
 * whole tree with Gson. Responding services are listed first, and services in the unresponding
 * list are appended as entries that carry only name, host and a not-running status. The finished
 * string is fixed at construction and returned unchanged by getOutputForDisplay.
 */
package com.mathworks.toolbox.distcomp.control;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Status results rendered as JSON output.
 */
public final class StatusResultsJSON extends StatusResults implements DisplayableResults {
    private static final long serialVersionUID = 1L;
    /**
     * Start times of job managers and workers are rendered with this pattern (day name, month
     * name, day, 24-hour time, time zone, four-digit year) in the JVM's default locale, so the
     * text of the startTime values varies with that locale.
     */
    private static final DateFormat LOCAL_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());

    /**
     * Holds the complete JSON text produced by createOutput; it is assigned once in the
     * constructor and never rebuilt.
     */
    private final String fOutput;

    // Constants for JSON storing.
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
    private static final String MDCE_SECURITY = "security";
    private static final String MDCE_VERSION = "version";
    private static final String NAME = "name";
    private static final String NETWORK_ADDRESS = "networkAddress";
    private static final String NOTES = "notes";
    private static final String NUMBER_PENDING = "pending";
    private static final String NUMBER_QUEUED = "queued";
    private static final String NUMBER_RUNNING = "running";
    private static final String NUMBER_FINISHED = "finished";
    private static final String PORTS = "ports";
    private static final String STARTED = "startTime";
    private static final String STATUS = "status";
    private static final String WARNINGS = "warnings";
    private static final String WORKER_CONNECTION_STATUS = "connectionStatus";
    private static final String WORKER_DEPENDENCIES = "dependencies";
    private static final String WORKER_DIRECTORY = "directory";
    private static final String WORKER_JOB_MANAGER = "jobManager";
    private static final String WORKER_JOB_MANAGER_HOST = "jobManagerHost";
    private static final String WORKERS = "workers";
    

    /**
     * Returns the JSON string built in create without any further formatting.
     */
    @Override
    public String getOutputForDisplay() {
        return fOutput;
    }

    /**
     * Returns null here; the warnings and notes gathered in create reach the caller only as the
     * warnings and notes arrays inside fOutput.
     */
    @Override
    public WarningAndNoteInfo getWarnings() {
        return null;
    }

    /**
     * No post-run description is produced for JSON status output, so this returns null.
     */
    @Override
    public String getPostRunDescription() {
        return null;
    }

    /**
     * Only create calls this constructor, after the JSON text has been built; the superclass
     * receives the same lookup flag and node arrays that were used to build that text.
     */
    private StatusResultsJSON(final String output,
                              boolean hasLookup,
                              final JobManagerNodeInfo[] jobManagers,
                              final WorkerNodeInfo[] workers) {
        super(hasLookup, jobManagers, workers);
        fOutput = output;
    }

    /**
     * The steps run in a fixed order: read the lookup flag, resolve the host name, gather warnings
     * and notes, build the JSON string, and then wrap it in a new instance. The warnings must be
     * gathered before createOutput runs because they are written into the output.
     */
    public static MDCSCommandResults create(final JobManagerNodeInfo[] jobManagers,
                                            final WorkerNodeInfo[] workers,
                                            final MDCSServiceInfo mdceInfo,
                                            final List<ServiceInfo> unrespondingServices) {
        final boolean hasLookup = mdceInfo.getHasLookup();
        // The host name starts as null and stays null if resolution fails; in that case the
        // failure is only logged at INFO level and null is passed on to the analyzer rather than
        // aborting the status report.
        String serverHost = null;
        try {
            serverHost = mdceInfo.getMDCSHostName();
        } catch (NoValidMDCSHostnameException e) {
            PackageInfo.LOGGER.log(Level.INFO, "Failed to get MDCS host name.", e);
        }
        final WarningAndNoteInfo warningAndNotes = new WarningAndNoteInfo();
        // The analyzer fills warningAndNotes in place from the host, node arrays and lookup flag;
        // the final flag is passed as false.
        NodeInfoAnalyzer.addWarningsAndNotes(warningAndNotes,
                                             serverHost,
                                             jobManagers,
                                             workers,
                                             hasLookup,
                                             false);
        final String jsonOutput = createOutput(jobManagers, workers, mdceInfo, unrespondingServices, warningAndNotes);
        return new StatusResultsJSON(jsonOutput, hasLookup, jobManagers, workers);
    }

    /**
     * The output is always written in the same order: service summary, lookup process, job
     * managers, workers, warnings and notes. Null elements in either node array or in the
     * unresponding list are skipped, and a null array or list simply contributes nothing.
     */
    private static String createOutput(final JobManagerNodeInfo[] jobManagers,
                                       final WorkerNodeInfo[] workers,
                                       final MDCSServiceInfo mdceInfo,
                                       final List<ServiceInfo> unrespondingServices,
                                       final WarningAndNoteInfo warningAndNoteInfo) {
        final boolean hasLookup = mdceInfo.getHasLookup();
        // The summary section is built unconditionally from mdceInfo, so a null mdceInfo is not
        // handled here.
        MDCESummaryJSONData mdceSummary = getMDCE(mdceInfo);
        LookupProcessJSONData lookup = null;

        // A lookup section is produced only when a lookup process exists or at least one job
        // manager is reported. For example, with hasLookup false and an empty job manager array,
        // lookup stays null and Gson, which skips null fields by default, writes no lookupProcess
        // key. With hasLookup false and one job manager, the section appears with the not-running
        // message.
        boolean jobManagerCreated = hasLookup || (jobManagers != null && jobManagers.length > 0);
        if (jobManagerCreated) {
            lookup = getLookup(hasLookup);
        }
        
        List<ServiceJSONData> jms = new ArrayList<ServiceJSONData>();

        if (jobManagers != null) {
            for (JobManagerNodeInfo info : jobManagers) {
                if (info != null) {
                    jms.add(getJobManager(info));
                }
            }
        }
        
        // Unresponding job managers are appended after the responding ones, so the jobManagers
        // array lists live entries first. Each stopped entry carries only name, host and status.
        if (unrespondingServices != null) {
            for (ServiceInfo info : unrespondingServices) {
                if (info != null && info instanceof JobManagerServiceInfo) {
                    jms.add(getStoppedService(info));
                }
            }
        }
        
        List<ServiceJSONData> workerList = new ArrayList<ServiceJSONData>();

        if (workers != null) {
            for (WorkerNodeInfo info : workers) {
                if (info != null) {
                    workerList.add(getWorker(info));
                }
            }
        }
        
        // The unresponding list is scanned a second time for worker entries. Services of any other
        // type in that list appear in neither array.
        if (unrespondingServices != null) {
            for (ServiceInfo info : unrespondingServices) {
                if (info != null && info instanceof WorkerServiceInfo) {
                    workerList.add(getStoppedService(info));
                }
            }
        }
        
        // Warnings and notes are flattened to single-line strings before serialization; a null
        // array from WarningAndNoteInfo becomes an empty JSON array rather than a missing key.
        List<String> warnings = removeLineBreaks(warningAndNoteInfo.getAllWarnings());
        List<String> notes = removeLineBreaks(warningAndNoteInfo.getAllNotes());

        OutputJSONData fullOutput = new OutputJSONData(mdceSummary,
                                                       lookup,
                                                       jms,
                                                       workerList,
                                                       warnings,
                                                       notes);

        // A default Gson instance writes compact output with no pretty printing and omits null
        // fields. A fresh instance is created on every call.
        return new Gson().toJson(fullOutput);
    }
    
    /**
     * Each line feed and each carriage return is replaced by one space, so "a\r\nb" becomes "a  b"
     * with two spaces. A null input array yields an empty list.
     */
    private static List<String> removeLineBreaks(String[] output) {
        List<String> returnList = new ArrayList<String>();
        
        if (output != null) {
            for (String s : output) {
                returnList.add(s.replace("\n", " ").replace("\r", " "));
            }
        }
            
        return returnList;
    }

    /**
     * The worker count comes from the host-name array alone and is 0 when that array is null. Name
     * and host pairs are built only when both arrays are present. For example, two names and two
     * hosts give two entries pairing index 0 with 0 and 1 with 1. Three hosts with a null name
     * array give numWorkers 3 but an empty workers array.
     */
    private static ServiceJSONData getJobManager(JobManagerNodeInfo info) {
        final String[] workerHosts = info.getWorkerHostnames();
        final String[] workerNames = info.getWorkerNames();
        int numWorkers = 0;
        if (workerHosts != null) {
            numWorkers = workerHosts.length;
        }

        JobCountJSONData jobCount = new JobCountJSONData(info.getNumberOfPendingJobs(),
                                                         info.getNumberOfQueuedJobs(),
                                                         info.getNumberOfRunningJobs(),
                                                         info.getNumberOfFinishedJobs());
        List<JobManagerWorkerJSONData> workerList = new ArrayList<JobManagerWorkerJSONData>();

        if (workerHosts != null && workerNames != null) {
            // Arrays of different lengths throw IndexOutOfBoundsException, which propagates out of
            // createOutput and create, so no status output is produced at all.
            if (workerHosts.length != workerNames.length) {
                throw new IndexOutOfBoundsException("Worker names and hosts of different length");
            }

            if (workerHosts.length > 0) {
                for (int i = 0; i < workerHosts.length; i++) {
                    workerList.add(new JobManagerWorkerJSONData(workerNames[i], workerHosts[i]));
                }
            }
        }

        // When no lookup URLs are configured, the lookupProcesses value becomes a one-element
        // array holding the localized multicast message instead of an empty or missing array.
        String[] lookupConfiguration = info.getLookupURLsInConfiguration();
        if (lookupConfiguration == null || lookupConfiguration.length == 0) {
            lookupConfiguration = new String[] { new StatusResults.UsingMulticastMessage().getLocalizedMessage() };
        }

        // The integer state from the node info is mapped through JobManagerState, so 0, 1 and 2
        // give the labels running, paused and unavailable.
        String status = JobManagerState.valueOf(info.getState()).getLabel();

        // The argument order must match the JobManagerJSONData constructor exactly, since most
        // neighbouring parameters share a type. Configured lookup URLs go to lookupProcesses and
        // the URLs from getLookupURLs go to lookupHosts.
        return new JobManagerJSONData(info.getName(),
                                      info.getHostName(),
                                      status,
                                      numWorkers,
                                      info.getSupportedReleases(),
                                      jobCount,
                                      workerList,
                                      LOCAL_FORMAT.format(info.getStartTime()),
                                      info.getPorts(),
                                      lookupConfiguration,
                                      info.getLookupURLs(),
                                      info.getDatabaseSize(),
                                      info.getVMHeapSize(),
                                      info.getDatabaseCacheSize(),
                                      info.getWorkerLeaseTimeout(),
                                      info.getAllHostAddresses());
    }

    /**
     * A worker's status is the localized idle message unless isBusy reports true, in which case
     * the busy message is used. Unlike a job manager, a worker entry has no state-code mapping.
     */
    private static ServiceJSONData getWorker(WorkerNodeInfo info) {
        String status = new StatusResults.IdleMessage().getLocalizedMessage();
        if (info.isBusy()) {
            status = new StatusResults.BusyMessage().getLocalizedMessage();
        }

        // The first element of this array is written as connectionStatus and the second as
        // jobManagerHost.
        String[] jobManagerInfo = getJobManagerConnectionStatus(info);

        String[] lookupConfiguration = info.getLookupURLsInConfiguration();
        if (lookupConfiguration == null || lookupConfiguration.length == 0) {
            lookupConfiguration = new String[] { new StatusResults.UsingMulticastMessage().getLocalizedMessage() };
        }

        // The job manager name written here is the one from the worker's configuration, which sits
        // beside the connection status and job manager host taken from the array above.
        return new WorkerJSONData(info.getName(),
                                  info.getHostName(),
                                  status,
                                  info.getJobManagerNameInConfiguration(),
                                  jobManagerInfo[0],
                                  jobManagerInfo[1],
                                  LOCAL_FORMAT.format(info.getStartTime()),
                                  info.getPorts(),
                                  lookupConfiguration,
                                  info.getLookupURLs(),
                                  info.getFileDependenciesDir(),
                                  info.getWorkDir(),
                                  info.getAllHostAddresses());
    }

    /**
     * The status reflects only the hasLookup flag. It is written as the localized running message
     * when true and the not-running message when false.
     */
    private static LookupProcessJSONData getLookup(boolean hasLookup) {
        String status;
        if(hasLookup) {
            status = new StatusResults.RunningMessage().getLocalizedMessage();
        } else {
            status = new StatusResults.NotRunningMessage().getLocalizedMessage();
        }

        return new LookupProcessJSONData(status);
    }

    /**
     * The platform value is the toString form of the system architecture, so the architecture must
     * be non-null. The other four values are copied as returned.
     */
    private static MDCESummaryJSONData getMDCE(MDCSServiceInfo info) {
        return new MDCESummaryJSONData(info.getSecurityLevel(),
                                       info.getVersion(),
                                       info.getMatlabRoot(),
                                       info.getMdceDefFile(),
                                       info.getSystemArchitecture().toString());
    }
    
    /**
     * Stopped services of either kind share this minimal shape, so their entries carry no ports,
     * start time or job counts.
     */
    private static ServiceJSONData getStoppedService(ServiceInfo info) {
        return new ServiceJSONData(info.getServiceName(),
                                   info.getHostName(),
                                   new StatusResults.NotRunningMessage().getLocalizedMessage());
    }

    /** JSON Object to represent all the data */
    private static final class OutputJSONData {
        /**
         * These six fields form the top level of the JSON object under the keys mdce,
         * lookupProcess, jobManagers, workers, warnings and notes; the Java field names themselves
         * never appear in the output.
         */
        @SerializedName(MDCE)
        private final MDCESummaryJSONData fMdceSummary;
        @SerializedName(LOOKUP_PROCESS)
        private final LookupProcessJSONData fLookupProcess;
        @SerializedName(JOB_MANAGERS)
        private final List<ServiceJSONData> fJobManagers;
        @SerializedName(WORKERS)
        private final List<ServiceJSONData> fWorkers;
        @SerializedName(WARNINGS)
        private final List<String> fWarnings;
        @SerializedName(NOTES)
        private final List<String> fNotes;

        /**
         * The lists are stored as passed without copying, so they are serialized in the state they
         * have when toJson runs.
         */
        private OutputJSONData(final MDCESummaryJSONData mdceSummary,
                               final LookupProcessJSONData lookupProcess,
                               final List<ServiceJSONData> jobManagers,
                               final List<ServiceJSONData> workers,
                               final List<String> warnings,
                               final List<String> notes) {
            fMdceSummary = mdceSummary;
            fLookupProcess = lookupProcess;
            fJobManagers = jobManagers;
            fWorkers = workers;
            fWarnings = warnings;
            fNotes = notes;
        }
    }

    /** JSON Object to contain summary information about the current MDCS system */
    private static final class MDCESummaryJSONData {
        /**
         * The security level is held as a boxed Integer, so a null value from the service info
         * leaves the key out instead of writing 0.
         */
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

        /**
         * The values arrive in the same order as the fields and are stored unchanged.
         */
        private MDCESummaryJSONData(final Integer security,
                                    final String version,
                                    final String matlabRoot,
                                    final String mdceDef,
                                    final String platform) {
            fSecurity = security;
            fVersion = version;
            fMatlabRoot = matlabRoot;
            fMdceDef = mdceDef;
            fPlatform = platform;
        }
    }

    /** JSON Object to represent the lookup process part of the JSON output */
    private static final class LookupProcessJSONData {
        /**
         * A status string is the only content of the lookupProcess object.
         */
        @SerializedName(STATUS)
        private final String fStatus;

        private LookupProcessJSONData(final String status) {
            fStatus = status;
        }
    }

    /** JSON Object to contain information about the number in each state of job */
    private static final class JobCountJSONData {
        /**
         * These counts are serialized as the jobs object inside each job manager entry, with keys
         * pending, queued, running and finished.
         */
        @SerializedName(NUMBER_PENDING)
        private final Integer fPendingJobs;
        @SerializedName(NUMBER_QUEUED)
        private final Integer fQueuedJobs;
        @SerializedName(NUMBER_RUNNING)
        private final Integer fRunningJobs;
        @SerializedName(NUMBER_FINISHED)
        private final Integer fFinishedJobs;

        /**
         * The four counts are stored exactly as the job manager info reports them.
         */
        private JobCountJSONData(final Integer numPending,
                                 final Integer numQueued,
                                 final Integer numRunning,
                                 final Integer numFinished) {
            fPendingJobs = numPending;
            fQueuedJobs = numQueued;
            fRunningJobs = numRunning;
            fFinishedJobs = numFinished;
        }
    }

    /** JSON Object to represent the information associated with a job manager worker */
    private static final class JobManagerWorkerJSONData {
        /**
         * Each element of a job manager's nested workers array holds just the worker's name and
         * host, as paired by index in getJobManager.
         */
        @SerializedName(NAME)
        private final String fName;
        @SerializedName(HOST)
        private final String fHost;

        private JobManagerWorkerJSONData(final String name, final String host) {
            fName = name;
            fHost = host;
        }
    }

    /** JSON Object to specifically represent a job manager part of the JSON output */
    private static final class JobManagerJSONData extends ServiceJSONData {
        /**
         * These fields are added to the name, host and status inherited from ServiceJSONData. Long
         * and Integer values are boxed, so any that come back null are left out of that job
         * manager's object.
         */
        @SerializedName(JOB_MANAGER_WORKER_NUMBER)
        private final Integer fNumWorkers;
        @SerializedName(JOB_MANAGER_SUPPORTED_RELEASES)
        private final String[] fSupportedReleases;
        @SerializedName(JOBS)
        private final JobCountJSONData fJobCounts;
        /**
         * This nested workers key belongs to each job manager object and is distinct from the
         * top-level workers array of full worker entries.
         */
        @SerializedName(WORKERS)
        private final List<JobManagerWorkerJSONData> fWorkers;
        @SerializedName(STARTED)
        private final String fStartTime;
        @SerializedName(PORTS)
        private final List<Integer> fPorts;
        @SerializedName(LOOKUP_PROCESSES)
        private final String[] fLookupProcesses;
        /**
         * This key holds the lookup URLs reported as in use, whereas lookupProcesses holds the
         * configured ones or the multicast message.
         */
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
        
        /**
         * The parameter order is relied upon positionally by getJobManager. The inherited fields
         * are set through the superclass constructor first.
         */
        private JobManagerJSONData(final String name,
                                   final String host,
                                   final String status,
                                   final Integer numWorkers,
                                   final String[] supportedReleases,
                                   final JobCountJSONData jobCounts,
                                   final List<JobManagerWorkerJSONData> workers,
                                   final String startTime,
                                   final List<Integer> ports,
                                   final String[] lookupConfiguration,
                                   final String[] lookupUsed,
                                   final Long dbSize,
                                   final Long vmSize,
                                   final Long cacheSize,
                                   final Long leaseTimeout,
                                   final String[] networkAddress) {
            super(name, host, status);
            fNumWorkers = numWorkers;
            fSupportedReleases = supportedReleases;
            fJobCounts = jobCounts;
            fWorkers = workers;
            fStartTime = startTime;
            fPorts = ports;
            fLookupProcesses = lookupConfiguration;
            fLookupHosts = lookupUsed;
            fDatabaseSize = dbSize;
            fHeapSize = vmSize;
            fCacheSize = cacheSize;
            fLeaseTimeout = leaseTimeout;
            fNetworkAddress = networkAddress;
        }
    }

    /** JSON Object to specifically represent a worker part of the JSON output */
    private static final class WorkerJSONData extends ServiceJSONData {
        /**
         * A worker entry adds its job manager details, start time, ports, lookup details,
         * directories and addresses to the common service fields.
         */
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
        @SerializedName(LOOKUP_PROCESSES)
        private final String[] fLookupProcesses;
        @SerializedName(LOOKUP_HOSTS)
        private final String[] fLookupHosts;
        @SerializedName(WORKER_DEPENDENCIES)
        private final String fDependencies;
        @SerializedName(WORKER_DIRECTORY)
        private final String fDirectory;
        @SerializedName(NETWORK_ADDRESS)
        private final String[] fNetworkAddress;
        

        /**
         * The parameter order is relied upon positionally by getWorker. The jobManagerLookupHost
         * argument is stored under the jobManagerHost key.
         */
        private WorkerJSONData(final String name,
                               final String host,
                               final String status,
                               final String jobManager,
                               final String connectionStatus,
                               final String jobManagerLookupHost,
                               final String startTime,
                               final List<Integer> ports,
                               final String[] lookupConfiguration,
                               final String[] lookupUsed,
                               final String dependencies,
                               final String directory,
                               final String[] networkAddresses) {
            super(name, host, status);
            fJobManager = jobManager;
            fConnectionStatus = connectionStatus;
            fJobManagerHost = jobManagerLookupHost;
            fStartTime = startTime;
            fPorts = ports;
            fLookupProcesses = lookupConfiguration;
            fLookupHosts = lookupUsed;
            fDependencies = dependencies;
            fDirectory = directory;
            fNetworkAddress = networkAddresses;

        }
    }

    /** JSON Object to contain common elements for all services in the JSON output */
    private static class ServiceJSONData {
        /**
         * This base class supplies the name, host and status written for every entry in both the
         * jobManagers and workers arrays. It is the only type used for stopped services, and it is
         * left non-final so the job manager and worker classes can extend it.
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

    /** The different possible states a Job Manager can be in */
    private enum JobManagerState {
        /**
         * Each constant pairs the integer state code reported by a job manager with the label
         * written to the JSON status field.
         */
        RUNNING(0, "running"), PAUSED(1, "paused"), UNAVAILABLE(2, "unavailable");

        private final int fState;
        private final String fStateLabel;

        /**
         * The static block below fills this map, and it must stay after this declaration. Enum
         * constants are created before static initializers run, so values() is already complete
         * when the loop executes.
         */
        private static final Map<Integer, JobManagerState> STATEMAP = new HashMap<Integer, JobManagerState>();

        JobManagerState(final int state, final String stateLabel) {
            fState = state;
            fStateLabel = stateLabel;
        }

        static {
            for (JobManagerState jobManagerState : JobManagerState.values()) {
                STATEMAP.put(jobManagerState.fState, jobManagerState);
            }
        }

        /**
         * This overload takes the integer code, unlike the enum's generated valueOf(String). It
         * looks the code up in STATEMAP, so any code other than 0, 1 and 2 gives null.
         */
        private static JobManagerState valueOf(final int input) {
            return STATEMAP.get(input);
        }

        /**
         * Returns the lowercase label given to the constant, which is written to the JSON exactly
         * as stored.
         */
        private String getLabel() {
            return fStateLabel;
        }
    }
}
