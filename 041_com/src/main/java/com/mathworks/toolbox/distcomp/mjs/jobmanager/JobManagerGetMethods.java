/*
 * Defines one public constant per job manager property, each a PropertyGetMethod that pairs the
 * property's published name with a method reference on JobManagerService.Access that reads its
 * value. Every constant is built by the same private factory, so all of them carry the property
 * name from JobManagerPropertyName.getPropertyName() and the access level PropertyAccessLevel.ANY.
 * A caller picks a constant and applies it to an Access to get a typed value, for example an
 * Integer for NUM_WORKERS or a String[] for SUPPORTED_RELEASES. The constant's name does not
 * always match its enum entry: COMPUTER_ML_TYPE is published under OPERATING_SYSTEM,
 * REQUIRES_WEB_LICENSING under REQUIRES_ONLINE_LICENSING, and MPI_OPTION under MPI_LIBRARY_NAME.
 * Check the enum entry, not the field name, when matching a property name to its getter.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationLevel;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService.Access;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyAccessLevel;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGetMethod;

/**
 * Object encapsulating all JobManager getters.
 */
public final class JobManagerGetMethods {

    /**
     * The constructor is private and never called, so the class is never instantiated and serves
     * only as a holder for the static getter constants.
     */
    private JobManagerGetMethods() {}

    /**
     * The logging level in the cluster.
     */
    public static final PropertyGetMethod<Integer, Access> LOG_LEVEL = createGet(JobManagerPropertyName.CLUSTER_LOG_LEVEL, Access::getLogLevel);

    /**
     * The logging spec in the cluster.
     */
    public static final PropertyGetMethod<String, Access> LOG_SPEC = createGet(JobManagerPropertyName.CLUSTER_LOG_SPEC, Access::getClusterLogSpec);

    /**
     * See {@code JobManagerProperties#PROPERTY_MAX_CAPACITY}.
     */
    public static final PropertyGetMethod<int[], Access> MAX_CAPACITY = createGet(JobManagerPropertyName.MAX_CAPACITY, Access::getMaxCapacity);

    /**
     * The name of the MATLAB root the cluster uses
     */
    public static final PropertyGetMethod<String, Access> MATLAB_ROOT = createGet(JobManagerPropertyName.CLUSTER_MATLAB_ROOT, Access::getMatlabRoot);

    /**
     * See {@code JobManagerProperties#PROPERTY_MPI_OPTION}.
     */
    public static final PropertyGetMethod<MpiOption, Access> MPI_OPTION = createGet(JobManagerPropertyName.MPI_LIBRARY_NAME, Access::getMpiOption);

    /**
     * The JobManager's state.
     */
    public static final PropertyGetMethod<Integer, Access> STATE = createGet(JobManagerPropertyName.STATE_ENUM, Access::getState);

    /**
     * All jobs submitted to this Job Manager.
     */
    public static final PropertyGetMethod<JobIDAndMLType[], Access> JOBS = createGet(JobManagerPropertyName.JOBS, Access::getJobs);

    /**
     * Reads the full worker pool description through Access::getWorkerPoolProperties and publishes
     * it under the WORKER_POOL property name. Like every other constant here, it is readable at
     * the ANY access level.
     */
    public static final PropertyGetMethod<WorkerPoolProperties, Access> WORKER_POOL = createGet(JobManagerPropertyName.WORKER_POOL, Access::getWorkerPoolProperties);

    /**
     * Reads the condensed worker pool view through Access::getWorkerPoolSummary under its own
     * WORKER_POOL_SUMMARY property name, so callers can request either this or WORKER_POOL
     * independently.
     */
    public static final PropertyGetMethod<WorkerPoolSummary, Access> WORKER_POOL_SUMMARY = createGet(JobManagerPropertyName.WORKER_POOL_SUMMARY, Access::getWorkerPoolSummary);

    /**
     * The properties of the idle workers still in the cluster.
     */
    public static final PropertyGetMethod<WorkerProperties[], Access> IDLE_WORKERS = createGet(JobManagerPropertyName.IDLE_WORKERS, Access::getIdleWorkerProperties);

    /**
     * The properties of the busy workers still in the cluster.
     */
    public static final PropertyGetMethod<WorkerProperties[], Access> BUSY_WORKERS = createGet(JobManagerPropertyName.BUSY_WORKERS, Access::getBusyWorkerProperties);

    /**
     * The name of the cluster
     */
    public static final PropertyGetMethod<String, Access> NAME = createGet(JobManagerPropertyName.NAME, Access::getName);

    /**
     * The total number of workers the cluster contains.
     */
    public static final PropertyGetMethod<Integer, Access> NUM_WORKERS = createGet(JobManagerPropertyName.NUM_WORKERS, Access::getNumWorkers);

    /**
     * The total number of idle workers the cluster contains.
     */
    public static final PropertyGetMethod<Integer, Access> NUM_IDLE_WORKERS = createGet(JobManagerPropertyName.NUM_IDLE_WORKERS, Access::getNumIdleWorkers);

    /**
     * The total number of busy workers the cluster contains.
     */
    public static final PropertyGetMethod<Integer, Access> NUM_BUSY_WORKERS = createGet(JobManagerPropertyName.NUM_BUSY_WORKERS, Access::getNumBusyWorkers);

    /**
     * The JobManager's supported releases.
     */
    public static final PropertyGetMethod<String[], Access> SUPPORTED_RELEASES = createGet(JobManagerPropertyName.SUPPORTED_RELEASES, Access::getSupportedReleasesArray);

    /**
     * See {@code JobManagerProperties#PROPERTY_REQUIRES_SYSTEM_USER}.
     */
    public static final PropertyGetMethod<Boolean, Access> REQUIRES_SYSTEM_USER = createGet(JobManagerPropertyName.REQUIRES_SYSTEM_USER, Access::requiresSystemUser);

    /**
     * See {@code JobManagerProperties#PROPERTY_REQUIRES_WEB_LICENSING}.
     */
    public static final PropertyGetMethod<Boolean, Access> REQUIRES_WEB_LICENSING = createGet(JobManagerPropertyName.REQUIRES_ONLINE_LICENSING, Access::requireWebLicensing);

    /**
     * See {@code JobManagerProperties#PROPERTY_ALLOW_CLIENT_PASSWORD_CACHE}.
     */
    public static final PropertyGetMethod<Boolean, Access> ALLOW_CLIENT_PASSWORD_CACHE = createGet(JobManagerPropertyName.ALLOW_CLIENT_PASSWORD_CACHE, Access::allowClientPasswordCache);

    /**
     * See {@code JobManagerProperties#PROPERTY_ALL_SERVERSOCKETS_IN_CLUSTER}.
     */
    public static final PropertyGetMethod<Boolean, Access> ALL_SERVER_SOCKETS_IN_CLUSTER = createGet(JobManagerPropertyName.ALL_SERVER_SOCKETS_IN_CLUSTER, Access::allServerSocketsInCluster);

    /**
     * See {@code JobManagerProperties#PROPERTY_IS_RUN_AS_USER}.
     */
    public static final PropertyGetMethod<Boolean, Access> IS_RUN_AS_USER = createGet(JobManagerPropertyName.IS_RUN_AS_USER, Access::isRunAsUser);

    /**
     * See {@code JobManagerProperties#PROPERTY_IS_RESIZABLE}.
     */
    public static final PropertyGetMethod<Boolean, Access> IS_RESIZABLE = createGet(JobManagerPropertyName.IS_RESIZABLE, Access::isResizable);

    /**
     * See {@code JobManagerProperties#PROPERTY_REQUIRES_CLIENT_CERTIFICATE}.
     */
    public static final PropertyGetMethod<Boolean, Access> REQUIRES_CLIENT_CERTIFICATE = createGet(JobManagerPropertyName.REQUIRES_CLIENT_CERTIFICATE, Access::requireClientCertificate);

    /**
     * See {@code JobManagerProperties#PROPERTY_HAS_SECURE_COMMS}.
     */
    public static final PropertyGetMethod<Boolean, Access> SECURE_COMMUNICATION = createGet(JobManagerPropertyName.HAS_SECURE_COMMUNICATION, Access::isUsingSecureCommunication);

    /**
     * See {@code JobManagerProperties#PROPERTY_SECURITY_LEVEL}.
     */
    public static final PropertyGetMethod<Integer, Access> SECURITY_LEVEL = createGet(JobManagerPropertyName.SECURITY_LEVEL, Access::getSecurityLevel);

    /**
     * See {@code JobManagerProperties#PROPERTY_VERIFIES_SYSTEM_CREDENTIALS}.
     */
    public static final PropertyGetMethod<Boolean, Access> VERIFIES_SYSTEM_CREDENTIALS = createGet(JobManagerPropertyName.VERIFIES_SYSTEM_CREDENTIALS, Access::verifiesSystemCredentials);

    /**
     * See {@code JobManagerProperties#PROPERTY_HOST_NAME}.
     */
    public static final PropertyGetMethod<String, Access> HOST_NAME = createGet(JobManagerPropertyName.HOST_NAME, Access::getHostName);

    /**
     * See {@code JobManagerProperties#PROPERTY_COMPUTER_ML_TYPE}.
     */
    public static final PropertyGetMethod<String, Access> COMPUTER_ML_TYPE = createGet(JobManagerPropertyName.OPERATING_SYSTEM, Access::getComputerMLType);

    /**
     * See {@code JobManagerProperties#PROPERTY_CLUSTER_OPERATING_SYSTEM}.
     */
    public static final PropertyGetMethod<String, Access> CLUSTER_OPERATING_SYSTEM = createGet(JobManagerPropertyName.CLUSTER_OPERATING_SYSTEM, Access::getClusterOperatingSystem);

    /**
     * See {@code JobManagerProperties#PROPERTY_ALL_HOST_ADDRESSES}.
     */
    public static final PropertyGetMethod<String[], Access> ALL_HOST_ADDRESSES = createGet(JobManagerPropertyName.ALL_HOST_ADDRESSES, Access::getAllHostAddresses);

    /**
     * See {@code JobManagerProperties#PROPERTY_LOOKUP_URL}.
     */
    public static final PropertyGetMethod<String, Access> LOOKUP_URL = createGet(JobManagerPropertyName.LOOKUP_URL, Access::getLookupURL);

    /**
     * See {@code JobManagerProperties#PROPERTY_ADMIN_USERNAME}.
     */
    public static final PropertyGetMethod<String, Access> ADMIN_USERNAME = createGet(JobManagerPropertyName.ADMIN_USERNAME, Access::getAdminUsername);


    /**
     * See {@code JobManagerProperties#PROPERTY_AUTHORISATION_LEVEL}.
     */
    public static final PropertyGetMethod<AuthorisationLevel, Access> AUTHORISATION_LEVEL = createGet(JobManagerPropertyName.AUTHORISATION_LEVEL, Access::getAuthorisationLevel);

    /**
     * See {@code JobManagerProperties#PROPERTY_WORKER_PROXIES_POOL_CONNECTIONS}.
     */
    public static final PropertyGetMethod<Boolean, Access> WORKER_PROXIES_POOL_CONNECTIONS = createGet(JobManagerPropertyName.WORKER_PROXIES_POOL_CONNECTIONS, Access::workerProxiesPoolConnections);

    /**
     * The value type T is inferred from the return type of the method reference passed as get, so
     * each constant's declared generic type must agree with its Access getter. For example,
     * SUPPORTED_RELEASES must be PropertyGetMethod<String[], Access> because
     * getSupportedReleasesArray returns String[]. The method reads no static fields, so the
     * constants above, which call it while static fields are being initialized in textual order,
     * can be reordered freely.
     */
    private static <T> PropertyGetMethod<T, Access> createGet(JobManagerPropertyName mjsProperty, PropertyGetMethod.ApplyGet<T, Access> get) {
        // Only the enum's property name string is stored, not the enum itself, so two enum entries
        // that return the same name would give two getters that share one key. The access level is
        // fixed at ANY here, so a property that needs a stricter level cannot be created through
        // this factory.
        return new PropertyGetMethod<>(mjsProperty.getPropertyName(), get, PropertyAccessLevel.ANY);
    }
}
