package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ControlJobmanager;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;

/**
 * This class captures all information specific to a job manager service request. This includes but is not
 * limited to 1) the lookup port, 2) the certificate file and 3) the admin user settings.
 */
public final class JobManagerServiceRequest extends ControlServiceRequest {
    private static final String START_JOBMANAGER_CONFIG = "start-jobmanager.config";
    /**
     * Set only for START requests; it stays null for every other action and is read only when
     * starting.
     */
    private String fLookupHosts;
    /**
     * Defaults to registering the admin user.
     */
    private boolean fRegisterAdminUser = true;
    /**
     * Holds the caller's array itself, not a copy.
     */
    private char[] fAdminPassword;
    private String fCertificateFile;
    private int fLookupPort;
    private String fClusterID;

    // all the following apply only when starting
    private String fAllowResizing = "";
    /**
     * Nothing in this class changes the fields below after construction, so every start request
     * passes these initial values.
     */
    private String fPoolResizerClass = "com.mathworks.toolbox.distcomp.mjs.jobmanager.TrivialPoolResizer";
    private String fMaxCapacity = "";
    /**
     * Resize period in seconds; 60 by default.
     */
    private int fResizePeriodSecs = 60;
    private String fUseLDAPServerAuthentication = "";
    private String fLDAPURL = "";
    private String fLDAPSecurityPrincipalFormat = "";
    private String fLDAPSynchronizationIntervalSecs = "";

    private String fExportMetrics = "";
    private String fMetricsPort = "";
    private String fUseSecureMetrics = "";
    private String fMetricsCAFile = "";
    private String fMetricsCertFile = "";
    private String fMetricsKeyFile = "";

    private String fSchedulingAlgorithm = "";
    private String fSaveJobHistory = "";

    /**
     * Private; the factories fix the action. Only start requests pass a certificate file, all
     * others pass null.
     */
    private JobManagerServiceRequest(final String serviceName,
            final Host host,
            final ServiceAction action,
            final int lookupPort,
            final String certificateFile) {
        super(serviceName, host, action);
        fLookupPort = lookupPort;
        fCertificateFile = certificateFile;
        // Turns multicast lookup off; this only has an effect for START requests.
        useMulticast(false);
    }

    /**
     * Create a start request for a job manager
     */
    public static JobManagerServiceRequest createStartRequest(final String serviceName,
            final Host host,
            final int lookupPort,
            final String certificateFile) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.START, lookupPort, certificateFile);
    }

    /**
     * Create a resume request for a job manager
     */
    public static JobManagerServiceRequest createResumeRequest(final String serviceName,
            final Host host,
            final int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.RESUME, lookupPort, null);
    }

    /**
     * Create a soft stop request for a job manager
     */
    public static JobManagerServiceRequest createStopRequest(final String serviceName,
            final Host host,
            final int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.STOP, lookupPort, null);
    }

    /**
     * Create a hard stop request for a job manager
     */
    public static JobManagerServiceRequest createDestroyRequest(final String serviceName,
            final Host host,
            final int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.DESTROY, lookupPort, null);
    }

    /**
     * Create a hard restart request for a job manager
     */
    public static JobManagerServiceRequest createHardRestartRequest(final String serviceName,
            final Host host,
            final int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.HARD_RESTART, lookupPort, null);
    }

    /**
     * Create a soft restart request for a job manager
     */
    public static JobManagerServiceRequest createSoftRestartRequest(final String serviceName,
            final Host host,
            final int lookupPort) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.SOFT_RESTART, lookupPort, null);
    }

    /**
     * If you want a job manager to use multicasts to find the lookup service
     */
    private void useMulticast(final boolean enable) {
        // For any action other than START, fLookupHosts stays null.
        if (getAction() != ServiceAction.START) {
            return;
        }
        fLookupHosts = enable ? "USE_MULTICAST" : "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    }

    @Override
    public ControlStartStopProcess getControlCommand(final boolean isStarting) {
        // A new command is built for each atomic action. A restart request can therefore produce
        // separate stop and start commands.
        final ControlJobmanager controlJobManagerRequest =
                new ControlJobmanager(isStarting, START_JOBMANAGER_CONFIG, getServiceName(), getHost(), fLookupPort);
        controlJobManagerRequest.registerAdminUser(fRegisterAdminUser);
        controlJobManagerRequest.setAdminPassword(fAdminPassword);
        controlJobManagerRequest.setGraphical(true);
        controlJobManagerRequest.setCertificateFile(fCertificateFile);

        // Start-only settings; stop commands carry only the admin, certificate and lookup port
        // settings above.
        if (isStarting) {
            controlJobManagerRequest.setLookupHosts(fLookupHosts);
            // Zero workers to wait on.
            controlJobManagerRequest.setWaitOnNumWorkers(0);
            controlJobManagerRequest.setAllowResizing(fAllowResizing);
            controlJobManagerRequest.setMaxCapacity(fMaxCapacity);
            controlJobManagerRequest.setPoolResizerClass(fPoolResizerClass);
            controlJobManagerRequest.setResizePeriodSecs(fResizePeriodSecs);
            // Null unless setClusterID was called first.
            controlJobManagerRequest.setClusterID(fClusterID);
            controlJobManagerRequest.setUseLDAPServerAuthentication(fUseLDAPServerAuthentication);
            controlJobManagerRequest.setLDAPURL(fLDAPURL);
            controlJobManagerRequest.setLDAPSecurityPrincipalFormat(fLDAPSecurityPrincipalFormat);
            controlJobManagerRequest.setLDAPSynchronizationIntervalSecs(fLDAPSynchronizationIntervalSecs);

            controlJobManagerRequest.setExportMetrics(fExportMetrics);
            controlJobManagerRequest.setMetricsPort(fMetricsPort);

            controlJobManagerRequest.setUseSecureMetrics(fUseSecureMetrics);
            controlJobManagerRequest.setMetricsCAFile(fMetricsCAFile);
            controlJobManagerRequest.setMetricsCertFile(fMetricsCertFile);
            controlJobManagerRequest.setMetricsKeyFile(fMetricsKeyFile);

            controlJobManagerRequest.setSchedulingAlgorithm(fSchedulingAlgorithm);
            controlJobManagerRequest.setSaveJobHistory(fSaveJobHistory);
        }

        return controlJobManagerRequest;
    }

    /**
     * Determines whether or not the admin user should be registered with the new job manager
     */
    public void registerAdminUser(final boolean registerAdminUser) {
        // Like the other setters, this affects only commands built afterwards; the commands are
        // created once on the first call.
        fRegisterAdminUser = registerAdminUser;
    }

    /**
     * The password of the default admin user
     */
    public void setAdminPassword(final char[] adminPassword) {
        // Must be set before call, because the commands are cached on the first call.
        fAdminPassword = adminPassword;
    }

    /**
     * Set the cluster ID of the Job Manager.
     */
    public void setClusterID(final String clusterID) {
        // Must be set before call, because the commands are cached on the first call.
        fClusterID = clusterID;
    }
}
