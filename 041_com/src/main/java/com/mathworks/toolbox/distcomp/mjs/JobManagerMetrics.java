/*
 * Records operational metrics for a job manager through one shared PrometheusMetrics registry:
 * gauges, counters and histograms are created once as static fields, and static record methods
 * update them from scheduler, worker, work unit, storage, network and security events. Call init
 * first, since it stores the poll period that later background pollers read and starts the memory
 * and storage pollers; startPrometheusServer exposes the registry over HTTP or HTTPS. Most methods
 * pair a state gauge or transition counter with a SCHEDULER_EVENTS or WORK_UNIT_EVENTS count. The
 * nested Labels class turns enums, classes and int codes into label strings and falls back to
 * "unknown" when assertions are disabled.
 */
package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.IndependentJob;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.stream.Stream;

/**
 * Utility class for recording metrics from a job manager.
 */
public final class JobManagerMetrics {
    
    /**
     * Every metric below is created from this one instance, and pollRepeatedly and startServer
     * also go through it, so all values share one registry and one exporter.
     */
    private static final PrometheusMetrics METRICS = new PrometheusMetrics("mjs");
    
    // GAUGEs
    private static final PrometheusMetrics.Gauge UP = METRICS.createGauge(
            "up",
            "Non-zero value indicates job manager is up");
    /**
     * Set to 1 or 0 by init, then flipped by recordSchedulerPaused and recordSchedulerResumed, so
     * it tracks the scheduler's paused state after start-up.
     */
    private static final PrometheusMetrics.Gauge RUNNING = METRICS.createGauge(
            "running",
            "Non-zero value indicates job manager is running");
    private static final PrometheusMetrics.Gauge RESIZABLE = METRICS.createGauge(
            "resizable",
            "Non-zero value indicates job manager is resizable");
    /**
     * One series per version label, each set to 1 by init or registerVersion; nothing in this
     * class sets a version back to zero, so the set of supported versions only grows.
     */
    private static final PrometheusMetrics.Gauge VERSIONS =
            METRICS.createGauge(
            "versions",
            "Non-zero value indicates MATLAB version is supported by job manager",
            "version");
    /**
     * Info-style gauge: the algorithm name is carried in the "value" label and the sample is
     * always 1.
     */
    private static final PrometheusMetrics.Gauge SCHEDULING_ALGORITHM =
            METRICS.createGauge(
            "scheduling_algorithm",
            "Information about the job manager scheduling algorithm",
            "value");
    private static final PrometheusMetrics.Gauge SECURITY_LEVEL = METRICS.createGauge(
            "security_level",
            "Value of the job manager security level");
    /**
     * User gauges declare no user label name, yet every call passes the user name as the first
     * label value, so the user label comes ahead of any declared labels; here the sample is 1 and
     * the admin name is the only information.
     */
    private static final PrometheusMetrics.UserGauge ADMIN_USER =
            METRICS.createUserGauge(
            "admin_user",
            "Information about the job manager admin user");
    private static final PrometheusMetrics.Gauge SECURE_COMMUNICATION =
            METRICS.createGauge(
            "secure_communication",
            "Non-zero value indicates job manager is using secure communication");
    private static final PrometheusMetrics.Gauge REQUIRE_CLIENT_CERTIFICATE =
            METRICS.createGauge(
            "require_client_certificate",
            "Non-zero value indicates job manager requires clients to provide a " +
            "certificate to connect");
    private static final PrometheusMetrics.Gauge LDAP_SERVER_AUTHENTICATION =
            METRICS.createGauge(
            "ldap_server_authentication",
            "Non-zero value indicates job manager is using LDAP server authentication");
    
    /**
     * Transitions are labeled by operating system and by the from/to worker states; creation is
     * counted as a transition from invalid.
     */
    private static final PrometheusMetrics.Counter WORKER_STATE_TRANSITIONS =
            METRICS.createCounter(
            "worker_state_transitions",
            "Total number of worker state transitions",
            "os", "from", "to");
    /**
     * Goes up in recordMatlabInUse and down in recordMatlabFree for the same release label, so it
     * stays correct only if callers pair the two calls.
     */
    private static final PrometheusMetrics.UserGauge MATLAB_PROCESSES =
            METRICS.createUserGauge(
            "matlab_processes",
            "Number of MATLAB processes in use (approximate)");
    /**
     * Labels are user, work unit type (job or task) and from/to state names; creation and deletion
     * use "invalid" as the missing end of the transition.
     */
    private static final PrometheusMetrics.UserCounter WORK_UNIT_STATE_TRANSITIONS =
            METRICS.createUserCounter(
            "work_unit_state_transitions",
            "Total number of work unit state transitions",
            "type", "from", "to");
    private static final PrometheusMetrics.UserCounter WORK_UNIT_EVENTS =
            METRICS.createUserCounter(
            "work_unit_events",
            "Total number of work unit events",
            "type", "event");
    /**
     * Bucket bounds in seconds: 1, 15, 60, 900 (15 min), 3600 (1 h), 21600 (6 h), 86400 (1 day)
     * and 604800 (7 days).
     */
    private static final PrometheusMetrics.UserHistogram WORK_UNIT_QUEUE_TIMES =
            METRICS.createUserHistogram(
            "work_unit_queue_times",
            "Distribution of work unit queue wait times (sec)",
            new double[] { 1, 15, 60, 15 * 60, 60 * 60, 6 * 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60 },
            "type");
    /**
     * Bucket bounds run from 1 second through 60, 3600, 86400, 604800 and 2592000 (30 days) up to
     * 31536000 (365 days); the values are in seconds like the queue times.
     */
    private static final PrometheusMetrics.UserHistogram WORK_UNIT_DURATIONS =
            METRICS.createUserHistogram(
            "work_unit_durations",
            "Distribution of work unit running durations",
            new double[] { 1, 60, 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60, 30 * 24 * 60 * 60, 365 * 24 * 60 * 60.0 },
            "type");
    private static final PrometheusMetrics.UserCounter LICENSE_ERRORS =
            METRICS.createUserCounter(
            "license_errors",
            "Total number of license errors");
    /**
     * Counter incremented by elapsed seconds instead of by one, so each series sums worker time
     * for its user, version, mode, type and final state.
     */
    private static final PrometheusMetrics.UserCounter JOB_HISTORY_TIMES =
            METRICS.createUserCounter(
            "job_history_times",
            "Total number of seconds workers spent running jobs and tasks",
            "version", "mode", "type", "state");
    
    /**
     * Written only by the trackMemory poller, with "used", "total" and "max" series read from the
     * JVM Runtime.
     */
    private static final PrometheusMetrics.Gauge JOB_MANAGER_MEMORY = METRICS.createGauge(
            "process_memory",
            "Number of bytes of memory for job manager process",
            "type");
    /**
     * Holds capacity for each type (max or desired) and operating system; it is only ever moved by
     * differences in recordCapacityChanged, so its value equals the current capacity only if it
     * started from zero and every change is reported.
     */
    private static final PrometheusMetrics.Gauge WORKERS = METRICS.createGauge(
            "workers",
            "Number of workers for resizing",
            "type", "os");
    /**
     * Raised in recordItemQueued and lowered in recordItemDequeued, per user and scheduling unit
     * kind, so it shows current queue length while every enqueue has a matching dequeue.
     */
    private static final PrometheusMetrics.UserGauge QUEUE_SIZE =
            METRICS.createUserGauge(
            "queue",
            "Number of items in scheduling queue",
            "type");
    /**
     * Bucket bounds are milliseconds from 0.1 up to 100; recordSchedulerTime feeds it once per
     * scheduling pass.
     */
    private static final PrometheusMetrics.Histogram SCHEDULING_TIMES =
            METRICS.createHistogram(
            "scheduling_times",
            "Distribution of scheduling times (ms)",
            new double[] { 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 50, 100 });
    /**
     * Set to 1 while recordBlockedQueueItem rewrites the blocked-item gauges and back to 0
     * afterwards, so a scrape that sees 1 may read a mix of old and new values.
     */
    private static final PrometheusMetrics.Gauge BLOCKED_QUEUE_ITEM_UPDATING =
            METRICS.createGauge(
            "blocked_queue_item_updating",
            "Non-zero value indicates blocked queue item is updating");
    /**
     * Three series selected by the info label: minimum workers, maximum workers, and a same-type
     * flag that is 1, 0, or -1 when there is no minimum.
     */
    private static final PrometheusMetrics.Gauge BLOCKED_QUEUE_ITEM_REQUIREMENTS =
            METRICS.createGauge(
            "blocked_queue_item_requirements",
            "Information about the worker requirements of the next blocked queue item",
            "info");
    /**
     * At most one user series is meant to be 1 at a time; BLOCKED_USER remembers which user was
     * last incremented so it can be decremented on the next update.
     */
    private static final PrometheusMetrics.UserGauge BLOCKED_QUEUE_ITEM_USER =
            METRICS.createUserGauge(
            "blocked_queue_item_user",
            "User of the next blocked queue item");
    private static final PrometheusMetrics.UserCounter TASK_DISPATCHES =
            METRICS.createUserCounter(
            "task_dispatches",
            "Total number of task dispatches");
    private static final PrometheusMetrics.UserHistogram TASK_DISPATCH_TIMES =
            METRICS.createUserHistogram(
            "task_dispatch_times",
            "Distribution of task dispatch times (ms)",
            new double[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000 });
    private static final PrometheusMetrics.Counter SCHEDULER_EVENTS =
            METRICS.createCounter(
            "scheduler_events",
            "Total number of scheduler events",
            "type");
    private static final PrometheusMetrics.Counter SCHEDULER_ERRORS =
            METRICS.createCounter(
            "scheduler_errors",
            "Total number of scheduler errors",
            "type");
    /**
     * The "large_object_files" series is set once in trackStorage and afterwards moved by the blob
     * file methods; the database, job history, logs and available series are overwritten by the
     * storage poller.
     */
    private static final PrometheusMetrics.Gauge STORAGE = METRICS.createGauge(
            "storage",
            "Number of bytes for job manager storage on disk",
            "type");
    
    // COUNTERS
    private static final PrometheusMetrics.Counter DISK_ACTIVITY =
            METRICS.createCounter(
            "disk_activity",
            "Total number of bytes of disk activity by job manager",
            "type");
    
    /**
     * Bytes per user and data category; the category label comes from WorkUnitData or is "other"
     * for sizes passed to initWorkUnit.
     */
    private static final PrometheusMetrics.UserGauge WORK_UNIT_DATA =
            METRICS.createUserGauge(
            "work_unit_data",
            "Number of bytes of work unit data in storage",
            "type");
    
    // COUNTERS
    private static final PrometheusMetrics.Counter DATABASE_ACCESS =
            METRICS.createCounter(
            "database_access",
            "Total number of database accesses",
            "type");
    private static final PrometheusMetrics.Counter STORAGE_ERRORS =
            METRICS.createCounter(
            "storage_errors",
            "Total number of storage errors",
            "type");
    
    /**
     * Current item counts for jobs and tasks, written by the poller started in trackWorkUnitCache.
     */
    private static final PrometheusMetrics.Gauge WORK_UNIT_CACHE =
            METRICS.createGauge(
            "work_unit_cache",
            "Number of items in work unit cache",
            "type");
    private static final PrometheusMetrics.Gauge WORK_UNIT_CACHE_LIMIT =
            METRICS.createGauge(
            "work_unit_cache_limit",
            "Maximum number of items allowed in work unit cache",
            "type");
    
    // COUNTERS
    private static final PrometheusMetrics.Counter WORK_UNIT_CACHE_QUERIES =
            METRICS.createCounter(
            "work_unit_cache_queries",
            "Total number of cache queries",
            "type", "result");
    /**
     * Upload and download byte totals, fed by recordDataUpload and recordDataDownload.
     */
    private static final PrometheusMetrics.Counter NETWORK_DATA_TRANSFER =
            METRICS.createCounter(
            "data_transfer",
            "Total number of bytes of data transferred to/from job manager",
            "type");
    /**
     * The method label holds either a caller-supplied method name or an event type followed by
     * "Callback"; direction is "incoming" or "outgoing".
     */
    private static final PrometheusMetrics.Counter NETWORK_CALLS =
            METRICS.createCounter(
            "network_calls",
            "Total number of network calls",
            "method", "direction");
    private static final PrometheusMetrics.Counter NETWORK_ERRORS =
            METRICS.createCounter(
            "network_errors",
            "Total number of network errors",
            "type");
    
    // Security
    private static final PrometheusMetrics.UserCounter SECURITY_EVENTS =
            METRICS.createUserCounter(
            "security_events",
            "Total number of security events",
            "type");
    /**
     * Per user, labeled by which kind of authentication failed (plain or LDAP).
     */
    private static final PrometheusMetrics.UserCounter AUTHENTICATION_FAILURES =
            METRICS.createUserCounter(
            "authentication_failures",
            "Total number of authentication",
            "type");
    private static final PrometheusMetrics.UserCounter AUTHORIZATION_FAILURES =
            METRICS.createUserCounter(
            "authorization_failures",
            "Total number of authorization",
            "type");
    
    /**
     * Poll interval for every pollRepeatedly call in this class; each tracker reads it when it
     * starts, so pollers started before init use the default 5000 ms and a later init does not
     * change them.
     */
    private static volatile long sPollPeriodMillis = 5000;
    
    /**
     * Private so the class is used only through its static members.
     */
    private JobManagerMetrics() {
    }
    
    /**
     * Sets the start-up values of the configuration gauges, registers known users, lets each job
     * report its own metrics, and starts the memory and storage pollers. The jobs stream is
     * consumed here, so callers must pass a fresh stream.
     */
    public static void init(long pollPeriodMillis,
                            boolean isRunning,
                            boolean isResizable,
                            String version,
                            String schedulingAlgorithm,
                            int securityLevel,
                            String adminUser,
                            boolean secureCommunication,
                            boolean requireClientCertificate,
                            boolean ldapServerAuthentication,
                            Collection<String> userNames,
                            Stream<JobImpl> jobs,
                            ThrowingLongSupplier databaseSize,
                            long largeObjectFilesSize,
                            LongSupplier jobHistorySize,
                            LongSupplier logsSize,
                            LongSupplier availableSize) {
        // Must come before trackMemory and trackStorage, because both read sPollPeriodMillis when
        // they schedule their pollers.
        sPollPeriodMillis = pollPeriodMillis;
        
        trackMemory();
        
        // Always 1 once init has run, so a missing or zero value means init never happened in the
        // exported process.
        UP.labels().set(1);
        
        RUNNING.labels().set(isRunning ? 1 : 0);
        RESIZABLE.labels().set(isResizable ? 1 : 0);
        
        // Records the job manager's own version; registerVersion can add more version series
        // later.
        VERSIONS.labels(version).set(1);
        SCHEDULING_ALGORITHM.labels(schedulingAlgorithm).set(1);
        SECURITY_LEVEL.labels().set(securityLevel);
        ADMIN_USER.labels(adminUser).set(1);
        
        SECURE_COMMUNICATION.labels().set(secureCommunication ? 1 : 0);
        REQUIRE_CLIENT_CERTIFICATE.labels().set(requireClientCertificate ? 1 : 0);
        LDAP_SERVER_AUTHENTICATION.labels().set(ldapServerAuthentication ? 1 : 0);
        
        // Registers every supplied user name with the registry before any job reports its metrics.
        userNames.forEach(METRICS::registerUser);
        
        // Each JobImpl reports its own state through initMetrics, which may call back into the
        // init and record methods of this class.
        jobs.forEach(JobImpl::initMetrics);
        
        // Sets the large-object size once and starts polling the other storage sizes on the period
        // stored above.
        trackStorage(
                databaseSize,
                largeObjectFilesSize,
                jobHistorySize,
                logsSize,
                availableSize);
    }
    
    /**
     * Starts the registry's HTTP exporter on the given port; the certificate and key files are
     * passed through for HTTPS and client certificate checks, and security or I/O failures
     * propagate to the caller.
     */
    public static void startPrometheusServer(int port,
                                             boolean useHTTPS,
                                             File certChainFile,
                                             File privateKeyFile,
                                             File clientCertChainFile)
            throws GeneralSecurityException, IOException {
        METRICS.startServer(
                port,
                useHTTPS,
                certChainFile,
                privateKeyFile,
                clientCertChainFile);
    }
    
    /**
     * Adds a version series with value 1 after start-up; calling it again with the same version
     * just sets 1 again.
     */
    public static void registerVersion(String version) {
        VERSIONS.labels(version).set(1);
    }
    
    /**
     * Updates the running gauge and counts the event in one step, so the two always change
     * together.
     */
    public static void recordSchedulerPaused() {
        RUNNING.labels().set(0);
        SCHEDULER_EVENTS.labels(Labels.SCHEDULER_PAUSED).inc();
    }
    
    public static void recordSchedulerResumed() {
        RUNNING.labels().set(1);
        SCHEDULER_EVENTS.labels(Labels.SCHEDULER_RESUMED).inc();
    }
    
    /**
     * Treated as a transition from INVALID, so creation appears in the transition counter and, for
     * a BUSY or IDLE start state, as a scheduler event.
     */
    public static void recordWorkerCreated(OperatingSystem operatingSystem,
                                           State state) {
        recordWorkerStateChanged(operatingSystem, State.INVALID, state);
    }
    
    /**
     * Counts the transition and, unless the worker is leaving (to INVALID), also counts a
     * worker_busy or worker_idle scheduler event.
     */
    public static void recordWorkerStateChanged(OperatingSystem operatingSystem,
                                                State fromState,
                                                State toState) {
        WORKER_STATE_TRANSITIONS.labels(Labels.toString(operatingSystem),
                                        Labels.toString(fromState),
                                        Labels.toString(toState)).inc();
        // toEventString has no label for INVALID and would fail its assertion, so removal
        // transitions skip the event count.
        if (toState != State.INVALID) {
            SCHEDULER_EVENTS.labels(Labels.toEventString(toState)).inc();
        }
    }
    
    /**
     * Increment is per release label; recordMatlabFree must be called with the same release string
     * to bring the count back.
     */
    public static void recordMatlabInUse(String release) {
        MATLAB_PROCESSES.labels(release).inc();
    }
    
    public static void recordMatlabFree(String release) {
        MATLAB_PROCESSES.labels(release).dec();
    }
    
    /**
     * Records the transition from invalid into the current state, like recordWorkUnitCreated but
     * without a "created" event, and adds the given size to the user's "other" work unit data.
     */
    public static void initWorkUnit(String user,
                                    Class<? extends WorkUnit> workUnitClass,
                                    int state,
                                    int size) {
        WORK_UNIT_STATE_TRANSITIONS.labels(user,
                                           Labels.toString(workUnitClass),
                                           Labels.INVALID,
                                           Labels.toString(state)).inc();
        WORK_UNIT_DATA.labels(user, Labels.OTHER).inc(size);
    }
    
    /**
     * The work unit type label is computed once and shared by the transition and event counts.
     */
    public static void recordWorkUnitCreated(String user,
                                             Class<? extends WorkUnit> workUnitClass,
                                             int state) {
        String type = Labels.toString(workUnitClass);
        WORK_UNIT_STATE_TRANSITIONS.labels(user,
                                           type,
                                           Labels.INVALID,
                                           Labels.toString(state)).inc();
        WORK_UNIT_EVENTS.labels(user, type, Labels.CREATED).inc();
    }
    
    /**
     * Counts one transition and at most one event chosen by the target state; a FINISHED target
     * (3) labels the event with the finished state, for example ERRORED gives "errored".
     */
    public static void recordWorkUnitStateChanged(String user,
                                                  Class<? extends WorkUnit> workUnitClass,
                                                  int fromState,
                                                  int toState,
                                                  FinishedState finishedState) {
        // A non-change is ignored entirely, so neither a self-transition nor an event is recorded.
        if (toState == fromState) {
            return;
        }
        
        String type = Labels.toString(workUnitClass);
        
        WORK_UNIT_STATE_TRANSITIONS.labels(user,
                                           type,
                                           Labels.toString(fromState),
                                           Labels.toString(toState)).inc();
        
        // Target states use the codes mapped in Labels.toString(int): 0 pending, 1 queued, 2
        // running, 3 finished; any other code records only the transition.
        switch (toState) {
            // Entering pending again is counted as a restart, since a new task is recorded through
            // recordWorkUnitCreated instead.
            case 0:
                // Only tasks can enter the pending state
                assert Task.class.isAssignableFrom(workUnitClass);
                WORK_UNIT_EVENTS.labels(user, type, Labels.RESTARTED).inc();
                break;
                
            case 1:
                // Only jobs can enter the queued state
                assert Job.class.isAssignableFrom(workUnitClass);
                // From pending (0) to queued is the first submission; reaching queued from any
                // other state, such as 3 to 1, counts as a restart.
                if (fromState == 0) {
                    WORK_UNIT_EVENTS.labels(user, type, Labels.SUBMITTED).inc();
                } else {
                    WORK_UNIT_EVENTS.labels(user, type, Labels.RESTARTED).inc();
                }
                break;
                
            // The asserts here and above run only with assertions enabled; without them an
            // unexpected class or source state is still counted.
            case 2:
                // Jobs start running from the queued state; tasks run from the
                // pending state
                assert Job.class.isAssignableFrom(workUnitClass) && fromState == 1
                       || Task.class.isAssignableFrom(workUnitClass) && fromState == 0;
                WORK_UNIT_EVENTS.labels(user, Labels.toString(workUnitClass), Labels.STARTED).inc();
                break;
                
            // finishedState is read only in this case, so callers may pass any value for other
            // target states.
            case 3:
                WORK_UNIT_EVENTS.labels(user, type, Labels.toString(finishedState)).inc();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Counts the transition from the unit's last state to invalid, mirroring creation, plus a
     * "deleted" event.
     */
    public static void recordWorkUnitDeleted(String user,
                                             Class<? extends WorkUnit> workUnitClass,
                                             int state) {
        String type = Labels.toString(workUnitClass);
        WORK_UNIT_STATE_TRANSITIONS.labels(user,
                                           type,
                                           Labels.toString(state),
                                           Labels.INVALID).inc();
        WORK_UNIT_EVENTS.labels(user, type, Labels.DELETED).inc();
    }
    
    /**
     * queueTime is expected in seconds to match the bucket bounds of WORK_UNIT_QUEUE_TIMES.
     */
    public static void recordWorkUnitQueueTime(String user,
                                               Class<? extends WorkUnit> workUnitClass,
                                               double queueTime) {
        WORK_UNIT_QUEUE_TIMES.labels(user, Labels.toString(workUnitClass)).observe(queueTime);
    }
    
    public static void recordWorkUnitDuration(String user,
                                              Class<? extends WorkUnit> workUnitClass,
                                              double duration) {
        WORK_UNIT_DURATIONS.labels(user, Labels.toString(workUnitClass)).observe(duration);
    }
    
    public static void recordLicenseError(String user) {
        LICENSE_ERRORS.labels(user).inc();
    }
    
    /**
     * Adds a finished job's elapsed seconds to the history counter, labeled by user, version,
     * execution mode, job type and final state.
     */
    public static void recordHistory(String version,
                                     String user,
                                     int finalExecutionMode,
                                     int finalJobType,
                                     Date dateStarted,
                                     Date dateFinished,
                                     FinishedState finishedState) {
        // Without both dates there is no duration, so nothing is recorded.
        if (dateStarted != null && dateFinished != null) {
            // Date.getTime gives milliseconds, so dividing by 1000.0 yields seconds; for example
            // 90500 ms between start and finish adds 90.5.
            double duration = (dateFinished.getTime() - dateStarted.getTime())
                              / 1000.0;
            JOB_HISTORY_TIMES.labels(user,
                                     version,
                                     Labels.getModeString(finalExecutionMode),
                                     Labels.getTypeString(finalJobType, finalExecutionMode),
                                     Labels.toString(finishedState)).inc(duration);
        }
    }
    
    /**
     * Polls the JVM heap figures on the stored period and publishes used, total and max bytes.
     */
    private static void trackMemory() {
        final Runtime runtime = Runtime.getRuntime();
        METRICS.pollRepeatedly(
                () -> {
                    long freeMemory = runtime.freeMemory();
                    long totalMemory = runtime.totalMemory();
                    // Used memory is derived as total minus free; for example 512 MB total and 200
                    // MB free publishes 312 MB used.
                    long usedMemory = totalMemory - freeMemory;
                    long maxMemory = runtime.maxMemory();
                    
                    JOB_MANAGER_MEMORY.labels(Labels.USED).set(usedMemory);
                    JOB_MANAGER_MEMORY.labels(Labels.TOTAL).set(totalMemory);
                    JOB_MANAGER_MEMORY.labels(Labels.MAX).set(maxMemory);
                },
                sPollPeriodMillis);
    }
    
    /**
     * Max and desired capacity are tracked as separate series of the same WORKERS gauge.
     */
    public static void recordMaxCapacityChanged(Capacity oldCapacity,
                                                Capacity newCapacity) {
        recordCapacityChanged(Labels.MAX, oldCapacity, newCapacity);
    }
    
    public static void recordDesiredCapacityChanged(Capacity oldCapacity,
                                                    Capacity newCapacity) {
        recordCapacityChanged(Labels.DESIRED, oldCapacity, newCapacity);
    }
    
    /**
     * Applies, for every operating system, the change in resource count between the two
     * capacities; both capacities must be non-null.
     */
    private static void recordCapacityChanged(String type,
                                              Capacity oldCapacity,
                                              Capacity newCapacity) {
        for (OperatingSystem operatingSystem : OperatingSystem.values()) {
            // The difference may be negative; for example 5 old Linux resources and 2 new ones
            // moves the Linux series by -3.
            int difference = newCapacity.getNumResources(operatingSystem) - oldCapacity.getNumResources(
                    operatingSystem);
            WORKERS.labels(type, Labels.toString(operatingSystem)).inc(difference);
        }
    }
    
    public static void recordWorkerAdded() {
        SCHEDULER_EVENTS.labels(Labels.WORKER_ADDED).inc();
    }
    
    public static void recordWorkerRemoved() {
        SCHEDULER_EVENTS.labels(Labels.WORKER_REMOVED).inc();
    }
    
    /**
     * The scheduling unit class picks the queue label: independent_task, communicating_job or
     * unknown.
     */
    public static void recordItemQueued(String user,
                                        Class<? extends SchedulingUnit> schedulingUnitClass) {
        QUEUE_SIZE.labels(user, Labels.toSchedulingUnitString(schedulingUnitClass)).inc();
        SCHEDULER_EVENTS.labels(Labels.ITEM_QUEUED).inc();
    }
    
    /**
     * Must use the same user and class as the matching recordItemQueued, otherwise a different
     * series is lowered.
     */
    public static void recordItemDequeued(String user,
                                          Class<? extends SchedulingUnit> schedulingUnitClass) {
        QUEUE_SIZE.labels(user, Labels.toSchedulingUnitString(schedulingUnitClass)).dec();
        SCHEDULER_EVENTS.labels(Labels.ITEM_DEQUEUED).inc();
    }
    
    public static void recordJobPromoted() {
        SCHEDULER_EVENTS.labels(Labels.JOB_PROMOTED).inc();
    }
    
    public static void recordJobDemoted() {
        SCHEDULER_EVENTS.labels(Labels.JOB_DEMOTED).inc();
    }
    
    /**
     * Each call is one scheduling pass, so the schedule_processed event count equals the
     * histogram's sample count.
     */
    public static void recordSchedulerTime(double milliseconds) {
        SCHEDULING_TIMES.labels().observe(milliseconds);
        SCHEDULER_EVENTS.labels(Labels.SCHEDULE_PROCESSED).inc();
    }
    
    /**
     * Holds the user last counted in BLOCKED_QUEUE_ITEM_USER, or null when no blocked item has a
     * user.
     */
    private static final AtomicReference<String> BLOCKED_USER = new AtomicReference<>();
    
    /**
     * Replaces the description of the next blocked queue item with the given requirements and
     * user; passing a null user clears the user gauge.
     */
    public static void recordBlockedQueueItem(String user,
                                              int minimumWorkers,
                                              int maximumWorkers,
                                              boolean usingSameType) {
        // Raises the updating flag for the length of the rewrite so a scrape during the update can
        // tell the values may be inconsistent.
        BLOCKED_QUEUE_ITEM_UPDATING.labels().set(1);
        BLOCKED_QUEUE_ITEM_REQUIREMENTS.labels(Labels.MIN_WORKERS).set(minimumWorkers);
        BLOCKED_QUEUE_ITEM_REQUIREMENTS.labels(Labels.MAX_WORKERS).set(maximumWorkers);
        // The same-type flag only means something when a minimum is set: minimumWorkers 4 with
        // usingSameType true gives 1, false gives 0, and minimumWorkers 0 gives -1.
        BLOCKED_QUEUE_ITEM_REQUIREMENTS.labels(Labels.SAME_TYPE).set(minimumWorkers > 0 ? (usingSameType ? 1
                                                                                                         : 0)
                                                                                        : -1);
        
        // The new user is incremented before the previous one is decremented, so when the same
        // user stays blocked the value goes 1, 2, 1 and never drops to 0.
        if (user != null) {
            BLOCKED_QUEUE_ITEM_USER.labels(user).inc();
        }
        
        // getAndSet swaps in the new user and returns the old one in a single atomic step, so each
        // previous user is decremented once.
        String previousUser = BLOCKED_USER.getAndSet(user);
        if (previousUser != null) {
            BLOCKED_QUEUE_ITEM_USER.labels(previousUser).dec();
        }
        
        // Cleared last, after every blocked-item gauge has been written.
        BLOCKED_QUEUE_ITEM_UPDATING.labels().set(0);
    }
    
    /**
     * Counts the dispatch per user, records its duration in milliseconds to match the histogram
     * buckets, and adds a task_dispatched scheduler event.
     */
    public static void recordTaskDispatched(String user,
                                            double milliseconds) {
        TASK_DISPATCHES.labels(user).inc();
        TASK_DISPATCH_TIMES.labels(user).observe(milliseconds);
        SCHEDULER_EVENTS.labels(Labels.TASK_DISPATCHED).inc();
    }
    
    public static void recordSchedulerError(String errorType) {
        SCHEDULER_ERRORS.labels(errorType).inc();
    }
    
    /**
     * The large-object size is a one-time starting value; later changes come from the blob file
     * methods, while the remaining sizes are re-read on every poll.
     */
    private static void trackStorage(ThrowingLongSupplier databaseSize,
                                     long largeObjectFilesSize,
                                     LongSupplier jobHistorySize,
                                     LongSupplier logsSize,
                                     LongSupplier availableSize) {
        STORAGE.labels(Labels.LARGE_OBJECT_FILES).set(largeObjectFilesSize);
        METRICS.pollRepeatedly(
                () -> {
                    // A database size failure is logged and skipped, and the same poll still
                    // updates the job history, logs and available sizes.
                    try {
                        STORAGE.labels(Labels.DATABASE).set(databaseSize.getAsLong());
                    } catch (MJSException ex) {
                        PackageInfo.LOGGER.log(Level.WARNING,
                                   "Failed to update storage size of database",
                                   ex);
                    }
                    STORAGE.labels(Labels.JOB_HISTORY).set(jobHistorySize.getAsLong());
                    STORAGE.labels(Labels.LOGS).set(logsSize.getAsLong());
                    STORAGE.labels(Labels.AVAILABLE).set(availableSize.getAsLong());
                },
                sPollPeriodMillis);
    }
    
    public static void recordBlobFileRead(long size) {
        DISK_ACTIVITY.labels(Labels.READ).inc(size);
    }
    
    /**
     * A rewrite counts the old size as deleted bytes and the new size as written bytes, and moves
     * the stored total by the difference; for example 100 to 250 adds 100 deleted, 250 written and
     * 150 stored.
     */
    public static void recordBlobFileWrite(long oldSize,
                                           long newSize) {
        DISK_ACTIVITY.labels(Labels.DELETE).inc(oldSize);
        DISK_ACTIVITY.labels(Labels.WRITE).inc(newSize);
        STORAGE.labels(Labels.LARGE_OBJECT_FILES).inc(newSize - oldSize);
    }
    
    /**
     * An append adds only newSize, so callers pass the number of bytes appended rather than the
     * file's new length.
     */
    public static void recordBlobFileAppend(long newSize) {
        DISK_ACTIVITY.labels(Labels.WRITE).inc(newSize);
        STORAGE.labels(Labels.LARGE_OBJECT_FILES).inc(newSize);
    }
    
    /**
     * Lowers the stored total by the removed file's size and counts those bytes as deleted.
     */
    public static void recordBlobFileDelete(long oldSize) {
        DISK_ACTIVITY.labels(Labels.DELETE).inc(oldSize);
        STORAGE.labels(Labels.LARGE_OBJECT_FILES).dec(oldSize);
    }
    
    /**
     * Categories for WORK_UNIT_DATA; each constant carries the label string that becomes the type
     * label value.
     */
    public static enum WorkUnitData {
        
        JOB_ATTACHED_FILES(Labels.JOB_ATTACHED_FILES),
        JOB_DATA(Labels.JOB_DATA),
        JOB_FILE_VALUE_STORE(Labels.JOB_FILE_VALUE_STORE),
        TASK_FUNCTION(Labels.TASK_FUNCTION),
        TASK_INPUT(Labels.TASK_INPUT),
        TASK_OUTPUT(Labels.TASK_OUTPUT),
        TASK_DIARY(Labels.TASK_DIARY),
        TASK_WARNINGS(Labels.TASK_WARNINGS),
        OTHER(Labels.OTHER);
        
        private final String fLabel;
        
        private WorkUnitData(String label) {
            fLabel = label;
        }
        
        /**
         * Private but still reachable from the enclosing class, which is the only caller.
         */
        private String getLabel() {
            return fLabel;
        }
        
    }
    
    /**
     * Start-up counterpart of recordWorkUnitSizeChange; it adds the whole size as one delta.
     */
    public static void initWorkUnitData(String user,
                                        WorkUnitData type,
                                        long size) {
        recordWorkUnitSizeChange(user, type, size);
    }
    
    /**
     * The delta is added to the user's series for that category, so a negative delta reduces the
     * stored byte count.
     */
    public static void recordWorkUnitSizeChange(String user,
                                                WorkUnitData type,
                                                long delta) {
        WORK_UNIT_DATA.labels(user, type.getLabel()).inc(delta);
    }
    
    public static void recordDatabaseAccess(Class<?> entityClass) {
        DATABASE_ACCESS.labels(entityClass.getSimpleName()).inc();
    }
    
    public static void recordStorageError(Class<?> entityClass) {
        STORAGE_ERRORS.labels(entityClass.getSimpleName()).inc();
    }
    
    /**
     * Publishes the same maximum for both job and task caches once, then polls both item counts on
     * the period in sPollPeriodMillis as it stands at this call.
     */
    public static void trackWorkUnitCache(LongSupplier jobItems,
                                          LongSupplier taskItems,
                                          int maximumCacheSize) {
        WORK_UNIT_CACHE_LIMIT.labels(Labels.JOB).set(maximumCacheSize);
        WORK_UNIT_CACHE_LIMIT.labels(Labels.TASK).set(maximumCacheSize);
        
        METRICS.pollRepeatedly(
                () -> {
                    WORK_UNIT_CACHE.labels(Labels.JOB).set(jobItems.getAsLong());
                    WORK_UNIT_CACHE.labels(Labels.TASK).set(taskItems.getAsLong());
                },
                sPollPeriodMillis);
    }
    
    public static void recordWorkUnitCacheQuery(Job job) {
        recordWorkUnitCacheQuery(Labels.JOB, job);
    }
    
    public static void recordWorkUnitCacheQuery(Task task) {
        recordWorkUnitCacheQuery(Labels.TASK, task);
    }
    
    /**
     * A null work unit is counted as a failed lookup (cache miss) and a non-null one as a success.
     */
    private static void recordWorkUnitCacheQuery(String type,
                                                 WorkUnit workUnit) {
        WORK_UNIT_CACHE_QUERIES.labels(type, Labels.getSuccessString(workUnit != null)).inc();
    }
    
    public static void recordDataUpload(int dataSize) {
        NETWORK_DATA_TRANSFER.labels(Labels.UPLOAD).inc(dataSize);
    }
    
    public static void recordDataDownload(int dataSize) {
        NETWORK_DATA_TRANSFER.labels(Labels.DOWNLOAD).inc(dataSize);
    }
    
    public static void recordIncomingNetworkCall(String method) {
        NETWORK_CALLS.labels(method, Labels.INCOMING).inc();
    }
    
    public static void recordOutgoingNetworkCall(String method) {
        NETWORK_CALLS.labels(method, Labels.OUTGOING).inc();
    }
    
    /**
     * The method label is the event type label plus "Callback", so STATE gives "stateCallback" and
     * KEY_STORE gives "keyStoreCallback", always counted as outgoing.
     */
    public static void recordCallback(EventType eventType) {
        NETWORK_CALLS.labels(Labels.toString(eventType) + Labels.CALLBACK,
                             Labels.OUTGOING).inc();
    }
    
    /**
     * Only the simple class name is used, so exception classes with the same simple name in
     * different packages share one series.
     */
    public static void recordNetworkError(Class<?> exceptionClass) {
        NETWORK_ERRORS.labels(exceptionClass.getSimpleName()).inc();
    }
    
    public static void recordUserRegistration(String user) {
        SECURITY_EVENTS.labels(user, Labels.REGISTRATION).inc();
    }
    
    public static void recordPasswordChange(String user) {
        SECURITY_EVENTS.labels(user, Labels.PASSWORD_CHANGE).inc();
    }
    
    public static void recordAuthentication(String user) {
        SECURITY_EVENTS.labels(user, Labels.AUTHENTICATION).inc();
    }
    
    public static void recordLDAPAuthentication(String user) {
        SECURITY_EVENTS.labels(user, Labels.LDAP_AUTHENTICATION).inc();
    }
    
    public static void recordAuthenticationFailure(String user) {
        AUTHENTICATION_FAILURES.labels(user, Labels.AUTHENTICATION).inc();
    }
    
    public static void recordLDAPAuthenticationFailure(String user) {
        AUTHENTICATION_FAILURES.labels(user, Labels.LDAP_AUTHENTICATION).inc();
    }
    
    public static void recordUnauthorizedUserRegistration(String user) {
        AUTHORIZATION_FAILURES.labels(user, Labels.REGISTRATION).inc();
    }
    
    /**
     * Like LongSupplier but allowed to throw MJSException, which the storage poller catches and
     * logs.
     */
    public interface ThrowingLongSupplier {
        long getAsLong() throws MJSException;
    }
    
    /**
     * Label values shared by all metrics; each mapping method asserts on an unexpected input and
     * otherwise returns "unknown", so with assertions disabled bad input shows up as an "unknown"
     * series instead of an error.
     */
    private static class Labels {
        // operating_system/worker_state/job_state/task_state
        public static final String LINUX = "linux";
        public static final String WINDOWS = "windows";
        public static final String MAC = "mac";
        public static final String BUSY = "busy";
        public static final String IDLE = "idle";
        public static final String INVALID = "invalid";
        public static final String JOB = "job";
        public static final String TASK = "task";
        public static final String PENDING = "pending";
        public static final String QUEUED = "queued";
        public static final String RUNNING = "running";
        public static final String FINISHED = "finished";
        public static final String CREATED = "created";
        public static final String SUBMITTED = "submitted";
        public static final String STARTED = "started";
        public static final String ERRORED = "errored";
        public static final String CANCELED = "canceled";
        public static final String FAILED = "failed";
        public static final String RESTARTED = "restarted";
        public static final String DELETED = "deleted";
        // execution_mode
        public static final String BATCH = "batch";
        public static final String INTERACTIVE = "interactive";
        // job_type
        public static final String INDEPENDENT = "independent";
        public static final String SPMD = "spmd";
        public static final String POOL = "pool";
        public static final String PARPOOL = "parpool";
        // memory/capacity
        public static final String USED = "used";
        public static final String TOTAL = "total";
        public static final String MAX = "max";
        public static final String DESIRED = "desired";
        // queue
        public static final String INDEPENDENT_TASK = "independent_task";
        public static final String COMMUNICATING_JOB = "communicating_job";
        // blocked_queue_item
        public static final String MIN_WORKERS = "min_workers";
        public static final String MAX_WORKERS = "max_workers";
        public static final String SAME_TYPE = "same_type";
        // events
        public static final String WORKER_ADDED = "worker_added";
        public static final String WORKER_BUSY = "worker_busy";
        public static final String WORKER_IDLE = "worker_idle";
        public static final String WORKER_REMOVED = "worker_removed";
        public static final String ITEM_QUEUED = "item_queued";
        public static final String ITEM_DEQUEUED = "item_dequeued";
        public static final String TASK_DISPATCHED = "task_dispatched";
        public static final String SCHEDULE_PROCESSED = "schedule_processed";
        public static final String SCHEDULER_PAUSED = "scheduler_paused";
        public static final String SCHEDULER_RESUMED = "scheduler_resumed";
        public static final String JOB_PROMOTED = "job_promoted";
        public static final String JOB_DEMOTED = "job_demoted";
        // storage
        public static final String LARGE_OBJECT_FILES = "large_object_files";
        public static final String DATABASE = "database";
        public static final String JOB_HISTORY = "job_history";
        public static final String LOGS = "logs";
        public static final String AVAILABLE = "available";
        // disk_activity
        public static final String READ = "read";
        public static final String WRITE = "write";
        public static final String DELETE = "delete";
        // work_unit_data
        public static final String JOB_ATTACHED_FILES = "job_attached_files";
        public static final String JOB_DATA = "job_data";
        public static final String JOB_FILE_VALUE_STORE = "job_file_value_store";
        public static final String TASK_FUNCTION = "task_function";
        public static final String TASK_INPUT = "task_input";
        public static final String TASK_OUTPUT = "task_output";
        public static final String TASK_DIARY = "task_diary";
        public static final String TASK_WARNINGS = "task_warnings";
        public static final String OTHER = "other";
        // success/failure
        public static final String SUCCESS = "success";
        public static final String FAILURE = "failure";
        // data_transfer/network_calls
        public static final String UPLOAD = "upload";
        public static final String DOWNLOAD = "download";
        public static final String INCOMING = "incoming";
        public static final String OUTGOING = "outgoing";
        /**
         * Used as a suffix, so unlike the other labels it starts with a capital letter.
         */
        public static final String CALLBACK = "Callback";
        // security_event_type/authentication_failure_type/authorization_failure_type
        public static final String REGISTRATION = "registration";
        public static final String AUTHENTICATION = "authentication";
        public static final String LDAP_AUTHENTICATION = "ldap_authentication";
        public static final String PASSWORD_CHANGE = "password_change";
        
        /**
         * Fallback for every mapping below; private because callers never pass it in directly.
         */
        private static final String UNKNOWN = "unknown";
        
        private static String toString(OperatingSystem operatingSystem) {
            switch (operatingSystem) {
                case LINUX:
                    return LINUX;
                case WINDOWS:
                    return WINDOWS;
                case MAC:
                    return MAC;
                default:
                    assert false : "Unknown operating system: " + operatingSystem;
                    return UNKNOWN;
            }
        }
        
        /**
         * INVALID has its own label here, unlike toEventString, because transition counts need it
         * as the "from" or "to" side.
         */
        private static String toString(State workerState) {
            switch (workerState) {
                case BUSY:
                    return BUSY;
                case IDLE:
                    return IDLE;
                case INVALID:
                    return INVALID;
                default:
                    assert false : "Unknown worker state: " + workerState;
                    return UNKNOWN;
            }
        }
        
        /**
         * Only BUSY and IDLE produce events; recordWorkerStateChanged filters out INVALID before
         * calling this.
         */
        private static String toEventString(State workerState) {
            switch (workerState) {
                case BUSY:
                    return WORKER_BUSY;
                case IDLE:
                    return WORKER_IDLE;
                default:
                    assert false : "No event supported for worker changing to state: " + workerState;
                    return UNKNOWN;
            }
        }
        
        /**
         * Job is tested before Task, so a class assignable to both is labeled "job".
         */
        private static String toString(Class<? extends WorkUnit> workUnitClass) {
            if (Job.class.isAssignableFrom(workUnitClass)) {
                return JOB;
            } else if (Task.class.isAssignableFrom(workUnitClass)) {
                return TASK;
            } else {
                assert false : "Unknown work unit class: "
                               + workUnitClass.getName();
                return UNKNOWN;
            }
        }
        
        /**
         * Mode 0 gives "batch" and 1 gives "interactive"; getTypeString reuses the same codes.
         */
        private static String getModeString(int executionMode) {
            switch (executionMode) {
                case 0:
                    return BATCH;
                case 1:
                    return INTERACTIVE;
                default:
                    assert false : "Unknown execution mode: " + executionMode;
                    return UNKNOWN;
            }
        }
        
        /**
         * Codes 0 and 3 give "independent", 1 and 4 give "spmd", 6 gives "parpool"; codes 2 and 5
         * depend on the mode.
         */
        private static String getTypeString(int jobType,
                                            int executionMode) {
            switch (jobType) {
                case 0:
                case 3:
                    return INDEPENDENT;
                case 1:
                case 4:
                    return SPMD;
                case 2:
                case 5:
                    // For codes 2 and 5, mode 0 gives "pool" and any other mode gives "parpool".
                    return executionMode == 0 ? POOL : PARPOOL;
                case 6:
                    return PARPOOL;
                default:
                    assert false : "Unknown job type: " + jobType;
                    return UNKNOWN;
            }
        }
        
        /**
         * The same codes are matched in the switch of recordWorkUnitStateChanged.
         */
        private static String toString(int workUnitState) {
            switch (workUnitState) {
                case 0:
                    return PENDING;
                case 1:
                    return QUEUED;
                case 2:
                    return RUNNING;
                case 3:
                    return FINISHED;
                default:
                    assert false : "Unknown work unit state: " + workUnitState;
                    return UNKNOWN;
            }
        }
        
        /**
         * The CANCELLED constant maps to the single-l label "canceled", and NORMAL shares the
         * "finished" label with the finished work unit state.
         */
        private static String toString(FinishedState finishedState) {
            switch (finishedState) {
                case NORMAL:
                    return FINISHED;
                case ERRORED:
                    return ERRORED;
                case CANCELLED:
                    return CANCELED;
                case FAILED:
                    return FAILED;
                default:
                    assert false : "Unknown finished state: " + finishedState;
                    return UNKNOWN;
            }
        }
        
        /**
         * Independent tasks and communicating job attempts get their own labels; any other class
         * is labeled "unknown".
         */
        private static String toSchedulingUnitString(Class<? extends SchedulingUnit> schedulingUnitClass) {
            if (IndependentJob.IndependentTask.class.isAssignableFrom(schedulingUnitClass)) {
                return INDEPENDENT_TASK;
            } else if (SimultaneousTasksJobImpl.Attempt.class.isAssignableFrom(schedulingUnitClass)) {
                return COMMUNICATING_JOB;
            } else {
                // A class whose simple name is DummySchedulingUnit passes the assertion and is
                // labeled "unknown" without an error.
                assert schedulingUnitClass.getSimpleName().equals("DummySchedulingUnit") : "Unknown scheduling unit class: "
                                                                                           + schedulingUnitClass.getName();
                return UNKNOWN;
            }
        }
        
        private static String getSuccessString(boolean success) {
            return success ? SUCCESS : FAILURE;
        }
        
        /**
         * These strings are joined with CALLBACK in recordCallback, so they use camel case instead
         * of the snake case used by the other labels.
         */
        private static String toString(EventType eventType) {
            switch (eventType) {
                case STATE:
                    return "state";
                case KEY_STORE:
                    return "keyStore";
                default:
                    assert false : "Unknown event type: " + eventType;
                    return UNKNOWN;
            }
        }
        
    }
}
