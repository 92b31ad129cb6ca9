/*
 * Builds a fixed table of read-only property getters for a job manager service. Each public
 * constant pairs a property name string, taken from a JobManagerPropertyName entry, with a method
 * reference that reads the value from a JobManagerService. Every constant is built once, during
 * class initialization, through createGet, so they all share one construction path and one access
 * level. The generic parameters record the value type each getter yields and the service type it
 * reads from.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationLevel;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyAccessLevel;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGetMethod;

public final class JobManagerGetMethods {

    /**
     * Private empty constructor: the class only holds static constants and nothing creates an
     * instance of it, not even inside the class.
     */
    private JobManagerGetMethods() { }

    public static final PropertyGetMethod<String, JobManagerService> ADMIN_USERNAME =
            createGet(JobManagerPropertyName.ADMIN_USERNAME, JobManagerService::getAdminUsername);

    /**
     * Values common to any distributed service are read through methods named on
     * DistcompServiceImpl rather than JobManagerService. These references still compile against
     * the JobManagerService service type, so the values come from the implementation that
     * JobManagerService inherits.
     */
    public static final PropertyGetMethod<String[], JobManagerService> ALL_HOST_ADDRESSES =
            createGet(JobManagerPropertyName.ALL_HOST_ADDRESSES, DistcompServiceImpl::getAllHostAddresses);

    public static final PropertyGetMethod<Boolean, JobManagerService> ALL_SERVER_SOCKETS_IN_CLUSTER =
            createGet(JobManagerPropertyName.ALL_SERVER_SOCKETS_IN_CLUSTER, JobManagerService::allServerSocketsInCluster);

    public static final PropertyGetMethod<Boolean, JobManagerService> ALLOW_CLIENT_PASSWORD_CACHE =
            createGet(JobManagerPropertyName.ALLOW_CLIENT_PASSWORD_CACHE, JobManagerService::allowClientPasswordCache);

    public static final PropertyGetMethod<AuthorisationLevel, JobManagerService> AUTHORISATION_LEVEL =
            createGet(JobManagerPropertyName.AUTHORISATION_LEVEL, JobManagerService::getAuthorisationLevel);

    public static final PropertyGetMethod<WorkerProperties[], JobManagerService> BUSY_WORKERS =
            createGet(JobManagerPropertyName.BUSY_WORKERS, JobManagerService::getBusyWorkerProperties);

    /**
     * The constant is called COMPUTER_ML_TYPE, but its published name comes from
     * JobManagerPropertyName.OPERATING_SYSTEM and its value from getComputerMLType. Lookups by
     * property name see only the OPERATING_SYSTEM name, so renaming this constant changes nothing
     * that clients see.
     */
    public static final PropertyGetMethod<String, JobManagerService> COMPUTER_ML_TYPE =
            createGet(JobManagerPropertyName.OPERATING_SYSTEM, DistcompServiceImpl::getComputerMLType);

    /**
     * This entry is separate from the one above: it is published under CLUSTER_OPERATING_SYSTEM
     * and reads getClusterOperatingSystem, so the two operating-system properties can report
     * different values.
     */
    public static final PropertyGetMethod<String, JobManagerService> CLUSTER_OPERATING_SYSTEM =
            createGet(JobManagerPropertyName.CLUSTER_OPERATING_SYSTEM, JobManagerService::getClusterOperatingSystem);

    public static final PropertyGetMethod<String, JobManagerService> HOST_NAME =
            createGet(JobManagerPropertyName.HOST_NAME, DistcompServiceImpl::getHostName);

    public static final PropertyGetMethod<WorkerProperties[], JobManagerService> IDLE_WORKERS =
            createGet(JobManagerPropertyName.IDLE_WORKERS, JobManagerService::getIdleWorkerProperties);

    public static final PropertyGetMethod<Boolean, JobManagerService> IS_RESIZABLE =
            createGet(JobManagerPropertyName.IS_RESIZABLE, JobManagerService::isResizable);

    public static final PropertyGetMethod<Boolean, JobManagerService> IS_RUN_AS_USER =
            createGet(JobManagerPropertyName.IS_RUN_AS_USER, JobManagerService::isRunAsUser);

    public static final PropertyGetMethod<JobIDAndMLType[], JobManagerService> JOBS =
            createGet(JobManagerPropertyName.JOBS, JobManagerService::getJobs);

    /**
     * Published as CLUSTER_LOG_LEVEL although the reader is the generic getLogLevel. LOG_SPEC
     * below uses the same CLUSTER_ naming but reads the job-manager-specific getClusterLogSpec.
     */
    public static final PropertyGetMethod<Integer, JobManagerService> LOG_LEVEL =
            createGet(JobManagerPropertyName.CLUSTER_LOG_LEVEL, DistcompServiceImpl::getLogLevel);

    public static final PropertyGetMethod<String, JobManagerService> LOG_SPEC =
            createGet(JobManagerPropertyName.CLUSTER_LOG_SPEC, JobManagerService::getClusterLogSpec);

    public static final PropertyGetMethod<String, JobManagerService> LOOKUP_URL =
            createGet(JobManagerPropertyName.LOOKUP_URL, JobManagerService::getLookupURL);

    public static final PropertyGetMethod<String, JobManagerService> MATLAB_ROOT =
            createGet(JobManagerPropertyName.CLUSTER_MATLAB_ROOT, DistcompServiceImpl::getMatlabRoot);

    public static final PropertyGetMethod<int[], JobManagerService> MAX_CAPACITY =
            createGet(JobManagerPropertyName.MAX_CAPACITY, JobManagerService::getMaxCapacity);

    /**
     * Published under MPI_LIBRARY_NAME, while the value is a whole MpiOption object rather than a
     * string.
     */
    public static final PropertyGetMethod<MpiOption, JobManagerService> MPI_OPTION =
            createGet(JobManagerPropertyName.MPI_LIBRARY_NAME, JobManagerService::getMpiOption);

    public static final PropertyGetMethod<String, JobManagerService> NAME =
            createGet(JobManagerPropertyName.NAME, DistcompServiceImpl::getName);

    public static final PropertyGetMethod<Integer, JobManagerService> NUM_BUSY_WORKERS =
            createGet(JobManagerPropertyName.NUM_BUSY_WORKERS, JobManagerService::getNumBusyWorkers);

    public static final PropertyGetMethod<Integer, JobManagerService> NUM_IDLE_WORKERS =
            createGet(JobManagerPropertyName.NUM_IDLE_WORKERS, JobManagerService::getNumIdleWorkers);

    public static final PropertyGetMethod<Integer, JobManagerService> NUM_WORKERS =
            createGet(JobManagerPropertyName.NUM_WORKERS, JobManagerService::getNumWorkers);

    public static final PropertyGetMethod<Boolean, JobManagerService> REQUIRES_CLIENT_CERTIFICATE =
            createGet(JobManagerPropertyName.REQUIRES_CLIENT_CERTIFICATE, JobManagerService::requireClientCertificate);

    public static final PropertyGetMethod<Boolean, JobManagerService> REQUIRES_SYSTEM_USER =
            createGet(JobManagerPropertyName.REQUIRES_SYSTEM_USER, JobManagerService::requiresSystemUser);

    /**
     * The constant and its reader say web licensing, but the published name is
     * REQUIRES_ONLINE_LICENSING; the property name string is what identifies this entry.
     */
    public static final PropertyGetMethod<Boolean, JobManagerService> REQUIRES_WEB_LICENSING =
            createGet(JobManagerPropertyName.REQUIRES_ONLINE_LICENSING, JobManagerService::requireWebLicensing);

    public static final PropertyGetMethod<Boolean, JobManagerService> SECURE_COMMUNICATION =
            createGet(JobManagerPropertyName.HAS_SECURE_COMMUNICATION, DistcompServiceImpl::isUsingSecureCommunication);

    public static final PropertyGetMethod<Integer, JobManagerService> SECURITY_LEVEL =
            createGet(JobManagerPropertyName.SECURITY_LEVEL, DistcompServiceImpl::getSecurityLevel);

    public static final PropertyGetMethod<String[], JobManagerService> SUPPORTED_RELEASES =
            createGet(JobManagerPropertyName.SUPPORTED_RELEASES, JobManagerService::getSupportedReleasesArray);

    /**
     * Published under STATE_ENUM, but the value is an Integer from getState, not an enum instance.
     */
    public static final PropertyGetMethod<Integer, JobManagerService> STATE =
            createGet(JobManagerPropertyName.STATE_ENUM, JobManagerService::getState);

    public static final PropertyGetMethod<Boolean, JobManagerService> VERIFIES_SYSTEM_CREDENTIALS =
            createGet(JobManagerPropertyName.VERIFIES_SYSTEM_CREDENTIALS, JobManagerService::verifiesSystemCredentials);

    public static final PropertyGetMethod<WorkerPoolProperties, JobManagerService> WORKER_POOL =
            createGet(JobManagerPropertyName.WORKER_POOL, JobManagerService::getWorkerPoolProperties);

    public static final PropertyGetMethod<WorkerPoolSummary, JobManagerService> WORKER_POOL_SUMMARY =
            createGet(JobManagerPropertyName.WORKER_POOL_SUMMARY, JobManagerService::getWorkerPoolSummary);

    public static final PropertyGetMethod<Boolean, JobManagerService> WORKER_PROXIES_POOL_CONNECTIONS =
            createGet(JobManagerPropertyName.WORKER_PROXIES_POOL_CONNECTIONS, JobManagerService::workerProxiesPoolConnections);

    /**
     * This is the single factory behind every constant. It turns the enum entry into its property
     * name string and fixes the access level at PropertyAccessLevel.ANY, so no getter here carries
     * a stricter level; a restricted property would need a different factory. W is bounded only by
     * DistcompService, though every caller here passes JobManagerService.
     */
    private static <T, W extends DistcompService> PropertyGetMethod<T, W> createGet(JobManagerPropertyName name, PropertyGetMethod.ApplyGet<T, W> get) {
        return new PropertyGetMethod<>(name.getPropertyName(), get, PropertyAccessLevel.ANY);
    }
}
