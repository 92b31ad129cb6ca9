/*
 * Lists the property names of a job manager, each constant carrying its display spelling as a
 * string that getPropertyName returns unchanged.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * Enum describing the name of each JobManager property.
 */
public enum JobManagerPropertyName {

    /**
     * values() and ordinal() follow this declaration order, so inserting a constant mid-list
     * shifts the ordinals of every later one.
     */
    ADMIN_USERNAME("AdminUsername"),
    ALL_HOST_ADDRESSES("AllHostAddresses"),
    ALL_SERVER_SOCKETS_IN_CLUSTER("AllServerSocketsInCluster"),
    ALLOW_CLIENT_PASSWORD_CACHE("AllowClientPasswordCache"),
    AUTHORISATION_LEVEL("AuthorisationLevel"),
    BUSY_WORKERS("BusyWorkers"),
    CLUSTER_LOG_LEVEL("ClusterLogLevel"),
    CLUSTER_LOG_SPEC("ClusterLogSpec"),
    CLUSTER_MATLAB_ROOT("ClusterMatlabRoot"),
    CLUSTER_OPERATING_SYSTEM("ClusterOperatingSystem"),
    HAS_SECURE_COMMUNICATION("HasSecureCommunication"),
    REQUIRES_CLIENT_CERTIFICATE("RequiresClientCertificate"),
    HOST_NAME("HostName"),
    IDLE_WORKERS("IdleWorkers"),
    IS_RESIZABLE("IsResizable"),
    IS_RUN_AS_USER("IsRunAsUser"),
    JOBS("Jobs"),
    LOOKUP_URL("LookupURL"),
    MAX_CAPACITY("MaxCapacity"),
    MPI_LIBRARY_NAME("MpiLibraryName"),
    NAME("Name"),
    NUM_BUSY_WORKERS("NumBusyWorkers"),
    NUM_IDLE_WORKERS("NumIdleWorkers"),
    NUM_WORKERS("NumWorkers"),
    OPERATING_SYSTEM("OperatingSystem"),
    REQUIRES_ONLINE_LICENSING("RequiresOnlineLicensing"),
    REQUIRES_SYSTEM_USER("RequiresSystemUser"),
    SECURITY_LEVEL("SecurityLevel"),
    STATE_ENUM("StateEnum"),
    SUPPORTED_RELEASES("SupportedReleases"),
    VERIFIES_SYSTEM_CREDENTIALS("VerifiesSystemCredentials"),
    WORKER_POOL("WorkerPool"),
    WORKER_POOL_SUMMARY("WorkerPoolSummary"),
    WORKER_PROXIES_POOL_CONNECTIONS("WorkerProxiesPoolConnections"),
    /**
     * This semicolon ends the constant list so the field and constructor can follow; the comma
     * before it is legal Java.
     */
    ;
    
    private final String fPropertyName;
    
    private JobManagerPropertyName(String propertyName) {
        fPropertyName = propertyName;
    }
    
    /**
     * Returns the spelling given at construction, for example HOST_NAME yields "HostName", whereas
     * name() would yield "HOST_NAME".
     */
    public String getPropertyName() {
        return fPropertyName;
    }
}
