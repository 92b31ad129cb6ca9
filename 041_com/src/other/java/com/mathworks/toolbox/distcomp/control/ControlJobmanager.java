/*
 * Represents one start or stop of a job manager, run through a ConfigRunner chosen from the start
 * flag. The setters keep each setting in a RemoteConfigurationFileOverride, and
 * addConfigFileOverride emits these as configuration entries. When starting, preRunSetup publishes
 * the signing public key and settles the lookup hosts before the run. afterRun then installs a
 * server certificate, taken from setCertificateFile or a system property, before registering the
 * admin user. ControlJobmanagerInfo and the message classes supply the localized progress texts,
 * and two exception classes report certificate files that are missing or not valid.
 */
package com.mathworks.toolbox.distcomp.control;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.logging.Level;

/**
 * This class allows a Job Manager to be started or stopped, both locally and remotely.
 */
public final class ControlJobmanager extends ControlStartStopProcess {
    private static final long serialVersionUID = 1L;
    /**
     * A single static key pair module is shared by every instance in this JVM. The registrar's
     * signer and the public key written in preRunSetup both come from it.
     */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();

    private final ControlJobmanagerInfo fInfo;
    /**
     * Starts out holding the "JOB_MANAGER_LOOKUP_NOT_SPECIFIED" marker. It keeps that marker until
     * a non-empty value is set, and prepareLookupHostsForExport tests for it.
     */
    private final RemoteConfigurationFileOverride fLookupHosts;
    private final RemoteConfigurationFileOverride fPreserveJobs;
    private final RemoteConfigurationFileOverride fDatabaseDirectory;
    private final RemoteConfigurationFileOverride fWaitOnNumWorkers;
    private final RemoteConfigurationFileOverride fAllowResizing;
    private final RemoteConfigurationFileOverride fPoolResizerClass;
    private final RemoteConfigurationFileOverride fMaxCapacity;
    private final RemoteConfigurationFileOverride fResizePeriodSecs;
    private final RemoteConfigurationFileOverride fCloudCenterToken;
    private final RemoteConfigurationFileOverride fClusterID;
    private final RemoteConfigurationFileOverride fDisableTLSClientVerification;
    private final RemoteConfigurationFileOverride fUseLDAPServerAuthentication;
    private final RemoteConfigurationFileOverride fLDAPURL;
    private final RemoteConfigurationFileOverride fLDAPSecurityPrincipalFormat;
    private final RemoteConfigurationFileOverride fLDAPSynchronizationIntervalSecs;
    private final RemoteConfigurationFileOverride fExportMetrics;
    private final RemoteConfigurationFileOverride fMetricsPort;
    private final RemoteConfigurationFileOverride fUseSecureMetrics;
    private final RemoteConfigurationFileOverride fMetricsCAFile;
    private final RemoteConfigurationFileOverride fMetricsCertFile;
    private final RemoteConfigurationFileOverride fMetricsKeyFile;
    private final RemoteConfigurationFileOverride fSchedulingAlgorithm;
    private final RemoteConfigurationFileOverride fSaveJobHistory;

    @Override
    protected String getDefaultServiceName() {
        // Falls back to an empty string when the default name property is unset.
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    /*
     * Should the Control Admin user be registered during this start?
     */
    private boolean fRegisterAdminUser = true;

    /*
     * A specific certificate file to be installed on the cluster.
     */
    private String fCertificateFile = null;

    /*
     * The instance of AdminUserRegistrar used to register the
     * Admin User for the matching cluster host and port.
     */
    private final transient AdminUserRegistrar fAdminUserRegistrar;

    /**
     * Non-null only when starting. Stopping never reads it, because preRunSetup uses it only under
     * isStarting.
     */
    private final PublicKey fPublicKey;

    /**
     * Set the password used to log in as the default admin user on the cluster.
     * @param adminPassword password for the admin user
     */
    public void setAdminPassword(final char[] adminPassword) {
        // Passed straight to the registrar; it takes effect only if afterRun later registers the
        // admin user.
        fAdminUserRegistrar.setAdminPassword(adminPassword);
    }

    /**
     * Set the flag for enabling a GUI.
     * @param allowGui whether to allow the GUI or not.
     */
    public void setGraphical(boolean allowGui) {
        fAdminUserRegistrar.setGraphical(allowGui);
    }

    private static void installCertificateIfSystemPropertySet() throws CertificateNotFoundException, CertificateNotValidException {
        // When the property is unset, getProperty returns null and installCertificate does
        // nothing, so no exception is thrown.
        final String certificatePath = System.getProperty("com.mathworks.toolbox.distcomp.control.certificate_file");
        installCertificate(certificatePath);
    }

    private static void installCertificate(String certificatePath) throws CertificateNotValidException, CertificateNotFoundException {
        // A null or empty path is a no-op. Otherwise a CertificateException is reported as
        // CertificateNotValidException and a missing file as CertificateNotFoundException, both
        // carrying the path.
        if (certificatePath != null && !certificatePath.isEmpty()) {
            try {
                final File certificateFile = new File(certificatePath);
                // Both the JSON path and the raw certificate path store the certificate under this
                // one alias.
                loadServerCert(RunCommandSender.class.getSimpleName(), certificateFile);
            } catch (CertificateException e) {
                throw new CertificateNotValidException(certificatePath, e);
            } catch (FileNotFoundException e) {
                throw new CertificateNotFoundException(certificatePath, e);
            }
        }
    }

    private static void loadServerCert(final String certificateAlias, final File certificateFile) throws FileNotFoundException, CertificateException, CertificateNotValidException {
        try {
            final FileReader reader = new FileReader (certificateFile);
            final JsonObject jsonContents;
            try {
                // The reader is closed in the finally block whether or not parsing succeeds, so
                // none of the branches below leave the file open.
                jsonContents = JsonParser.parseReader (reader).getAsJsonObject();
            } finally {
                closeQuietly(reader);
            }
            // A JSON object without a "serverCert" member is rejected as not valid, and this
            // exception has no cause.
            if (jsonContents.has("serverCert")) {
                String cert = jsonContents.get("serverCert").getAsString();
                // The string is given to the standard X.509 CertificateFactory, which accepts PEM
                // text or DER bytes.
                Certificate cert509 = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getBytes()));
                ClientCertificateStore.getInstance().setCertificateEntry(certificateAlias, cert509);
            } else {
                throw new CertificateNotValidException(certificateFile.getPath());
            }
        } catch (JsonSyntaxException e) {
            // If the file is not JSON, it is handed to the certificate store as a file, on the
            // assumption that it is an X.509 certificate itself.
            PackageInfo.LOGGER.log (Level.WARNING, "Failed to parse certificate file as json. Retrying as x509 certificate");
            ClientCertificateStore.getInstance().setCertificateEntry(certificateAlias, certificateFile);
        }
    }

    /**
     * Closes the reader, ignoring any failure to close it.
     */
    private static void closeQuietly(final FileReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            // Nothing useful can be done if closing fails.
        }
    }

    @Override
    protected void afterRun() throws AdminUserRegistrar.RegistrationException, CertificateNotFoundException, CertificateNotValidException {
        // Stopping, or starting with registration turned off, skips both the certificate and the
        // registration.
        if (isStarting() && fRegisterAdminUser) {
            // An explicitly set certificate file takes precedence over the system property, and
            // the property is not consulted at all in that case.
            if (fCertificateFile != null) {
                installCertificate(fCertificateFile);
            } else {
                installCertificateIfSystemPropertySet();
            }
            // Runs after the certificate step, so any server certificate is already in the client
            // certificate store when the registrar contacts the job manager.
            fAdminUserRegistrar.findJobManagerAndAddAdmin();
        }
    }

    @Override
    protected void preRunSetup(final WarningAndNoteInfo warningInfo) {
        super.preRunSetup(warningInfo);
        if (isStarting()) {
            // Publishes the key before the run so the started job manager can see the public key
            // that matches the signer held by fAdminUserRegistrar.
            SignatureModuleKeyPairImpl.writePublicKeyToProperties(fPublicKey);
            // Must run before the overrides are collected, because it can replace the marker value
            // with a hostname or null.
            prepareLookupHostsForExport();
        }
    }

    @Override
    protected void addConfigFileOverride(final List<String> list) {
        // Superclass entries come first, then one entry per override field in declaration order. A
        // new override field has to be added here as well, or its value is never passed on.
        super.addConfigFileOverride(list);
        list.add(fLookupHosts.getConfigEntryOverride());
        list.add(fPreserveJobs.getConfigEntryOverride());
        list.add(fDatabaseDirectory.getConfigEntryOverride());
        list.add(fWaitOnNumWorkers.getConfigEntryOverride());
        list.add(fAllowResizing.getConfigEntryOverride());
        list.add(fPoolResizerClass.getConfigEntryOverride());
        list.add(fMaxCapacity.getConfigEntryOverride());
        list.add(fResizePeriodSecs.getConfigEntryOverride());
        list.add(fCloudCenterToken.getConfigEntryOverride());
        list.add(fClusterID.getConfigEntryOverride());
        list.add(fDisableTLSClientVerification.getConfigEntryOverride());
        list.add(fUseLDAPServerAuthentication.getConfigEntryOverride());
        list.add(fLDAPURL.getConfigEntryOverride());
        list.add(fLDAPSecurityPrincipalFormat.getConfigEntryOverride());
        list.add(fLDAPSynchronizationIntervalSecs.getConfigEntryOverride());
        list.add(fExportMetrics.getConfigEntryOverride());
        list.add(fMetricsPort.getConfigEntryOverride());
        list.add(fUseSecureMetrics.getConfigEntryOverride());
        list.add(fMetricsCAFile.getConfigEntryOverride());
        list.add(fMetricsCertFile.getConfigEntryOverride());
        list.add(fMetricsKeyFile.getConfigEntryOverride());
        list.add(fSchedulingAlgorithm.getConfigEntryOverride());
        list.add(fSaveJobHistory.getConfigEntryOverride());
    }

    public ControlJobmanager(final boolean isStarting,
                             final String mdceDefCommand,
                             final String serviceName,
                             final Host host,
                             final int basePort) {
        // Selects JobManagerStarter or JobManagerStopper from the flag. The other constructor
        // accepts any ConfigRunner directly.
        this(getRunner(isStarting), isStarting,
             mdceDefCommand, serviceName, host, basePort);
    }

    public ControlJobmanager(final ConfigRunner configRunner,
                             final boolean isStarting,
                             final String mdceDefCommand,
                             final String serviceName,
                             final Host host,
                             final int basePort) {
        super(configRunner, isStarting, mdceDefCommand, serviceName);
        // The marker is the initial value, which lets later code tell an unspecified lookup host
        // apart from a real one.
        fLookupHosts = new RemoteConfigurationFileOverride(SystemPropertyNames.LOOKUP_HOSTS,
                                                           "JOB_MANAGER_LOOKUP_NOT_SPECIFIED");
        fPreserveJobs = new RemoteConfigurationFileOverride(SystemPropertyNames.PRESERVE_JOB_DATABASE);
        fDatabaseDirectory = new RemoteConfigurationFileOverride(SystemPropertyNames.DATABASE_DIRECTORY);
        fWaitOnNumWorkers = new RemoteConfigurationFileOverride(SystemPropertyNames.WAIT_ON_NUM_WORKERS);
        fAllowResizing = new RemoteConfigurationFileOverride(SystemPropertyNames.ALLOW_RESIZING);
        fPoolResizerClass = new RemoteConfigurationFileOverride(SystemPropertyNames.POOL_RESIZER_CLASS);
        fMaxCapacity = new RemoteConfigurationFileOverride(SystemPropertyNames.MAX_CAPACITY);
        fResizePeriodSecs = new RemoteConfigurationFileOverride(SystemPropertyNames.RESIZE_PERIOD_SECS);
        fCloudCenterToken = new RemoteConfigurationFileOverride(SystemPropertyNames.CLOUD_CENTER_TOKEN);
        fClusterID = new RemoteConfigurationFileOverride(SystemPropertyNames.CLUSTER_ID);
        fDisableTLSClientVerification = new RemoteConfigurationFileOverride(SystemPropertyNames.DISABLE_TLS_CLIENT_VERIFICATION);
        fUseLDAPServerAuthentication = new RemoteConfigurationFileOverride(SystemPropertyNames.USE_LDAP_SERVER_AUTHENTICATION);
        fLDAPURL = new RemoteConfigurationFileOverride(SystemPropertyNames.LDAP_URL);
        fLDAPSecurityPrincipalFormat = new RemoteConfigurationFileOverride(SystemPropertyNames.LDAP_SECURITY_PRINCIPAL_FORMAT);
        fLDAPSynchronizationIntervalSecs = new RemoteConfigurationFileOverride(SystemPropertyNames.LDAP_SYNCHRONIZATION_INTERVAL_SECS);
        fExportMetrics = new RemoteConfigurationFileOverride(SystemPropertyNames.EXPORT_METRICS);
        fMetricsPort = new RemoteConfigurationFileOverride(SystemPropertyNames.METRICS_PORT);
        fUseSecureMetrics = new RemoteConfigurationFileOverride(SystemPropertyNames.USE_SECURE_METRICS);
        fMetricsCAFile = new RemoteConfigurationFileOverride(SystemPropertyNames.METRICS_CA_FILE);
        fMetricsCertFile = new RemoteConfigurationFileOverride(SystemPropertyNames.METRICS_CERT_FILE);
        fMetricsKeyFile = new RemoteConfigurationFileOverride(SystemPropertyNames.METRICS_KEY_FILE);
        fSchedulingAlgorithm = new RemoteConfigurationFileOverride(SystemPropertyNames.SCHEDULING_ALGORITHM);
        fSaveJobHistory = new RemoteConfigurationFileOverride(SystemPropertyNames.SAVE_JOB_HISTORY);
        fInfo = new ControlJobmanagerInfo();
        
        // For example, host "headnode" with base port 27350 gives "headnode:27350", the address
        // the registrar uses to find the job manager.
        final String hostAndPort = host.getHostname() + ":" + basePort;
        fAdminUserRegistrar = new AdminUserRegistrar(getServiceName(),
                hostAndPort, SIGNATURE_MODULE.getSigner());
        // getServiceName is read after the superclass constructor has stored the service name, so
        // the registrar gets the final name.
        fPublicKey = isStarting() ? SIGNATURE_MODULE.getPublicKey() : null;
    }

    public void setLookupHosts(final String host) {
        // Null or empty input is ignored and the marker stays, so an empty config entry counts as
        // unspecified.
        if (host != null && !host.isEmpty()) {
            fLookupHosts.setValue(host);
        }
    }

    void setPreserveJobs(final boolean shouldPreserveJobs) {
        // Stored as "true" or "false".
        fPreserveJobs.setValue(Boolean.toString(shouldPreserveJobs));
    }

    void setDatabaseDirectory(final String databaseDirectory) {
        fDatabaseDirectory.setValue(databaseDirectory);
    }

    public void setWaitOnNumWorkers(int waitOnNumWorkers) {
        // Stored as a decimal string, for example 0 becomes "0".
        fWaitOnNumWorkers.setValue(Integer.toString(waitOnNumWorkers));
    }
    
    public void setAllowResizing(String allowResizing) {
        fAllowResizing.setValue(allowResizing);
    }
    
    public void setPoolResizerClass(String poolResizerClass) {
        fPoolResizerClass.setValue(poolResizerClass);
    }
    
    public void setMaxCapacity(String maxCapacity) {
        fMaxCapacity.setValue(maxCapacity);
    }
    
    public void setResizePeriodSecs(int resizePeriodSecs) {
        fResizePeriodSecs.setValue(Integer.toString(resizePeriodSecs));
    }

    void setCloudCenterToken(String cloudCenterToken) {
        fCloudCenterToken.setValue(cloudCenterToken);
    }

    public void setClusterID(String clusterID) {
        fClusterID.setValue(clusterID);
    }

    void setDisableTLSClientVerification(boolean disableTLSClientVerification) {
        fDisableTLSClientVerification.setValue(Boolean.toString(disableTLSClientVerification));
    }

    public void setUseLDAPServerAuthentication(String useLDAPServerAuthentication) {
        fUseLDAPServerAuthentication.setValue(useLDAPServerAuthentication);
    }

    public void setLDAPURL(String ldapURL) {
        fLDAPURL.setValue(ldapURL);
    }

    public void setLDAPSecurityPrincipalFormat(String ldapSecurityPrincipalFormat) {
        fLDAPSecurityPrincipalFormat.setValue(ldapSecurityPrincipalFormat);
    }

    public void setLDAPSynchronizationIntervalSecs(String ldapSynchronizationIntervalSecs) {
        fLDAPSynchronizationIntervalSecs.setValue(ldapSynchronizationIntervalSecs);
    }

    public void setExportMetrics(String exportMetrics) {
        fExportMetrics.setValue(exportMetrics);
    }

    public void setMetricsPort(String metricsPort) {
        fMetricsPort.setValue(metricsPort);
    }

    public void setUseSecureMetrics(String useSecureMetrics) {
        fUseSecureMetrics.setValue(useSecureMetrics);
    }

    public void setMetricsCAFile(String metricsCAFile) {
        fMetricsCAFile.setValue(metricsCAFile);
    }

    public void setMetricsCertFile(String metricsCertFile) {
        fMetricsCertFile.setValue(metricsCertFile);
    }

    public void setMetricsKeyFile(String metricsKeyFile) {
        fMetricsKeyFile.setValue(metricsKeyFile);
    }

    public void setSchedulingAlgorithm(String schedulingAlgorithm) {
        fSchedulingAlgorithm.setValue(schedulingAlgorithm);
    }

    public void setSaveJobHistory(String saveJobHistory) {
        fSaveJobHistory.setValue(saveJobHistory);
    }

    /**
     * Set the file containing the certificate that should be installed on the cluster.
     *
     * @param certificateFile name of the certificate file, either a JSON file with a
     *    "serverCert" entry or an X509 certificate.
     */
    public void setCertificateFile(final String certificateFile) {
        // Null is allowed: afterRun then falls back to the certificate system property.
        this.fCertificateFile = certificateFile;
    }

    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    /*
     * Only set the lookup hosts to the local host if the user didn't specify it and the
     * system property for the lookup hosts wasn't set.  Otherwise, if only the system
     * property was set, the lookup hosts are set to null.
     */
    private void prepareLookupHostsForExport() {
        // Any value other than the marker counts as user-specified and is left untouched.
        if (!"JOB_MANAGER_LOOKUP_NOT_SPECIFIED".equals(fLookupHosts.getValue())) {
            // The user has specified lookup hosts.  Do nothing.
            return;
        }

        // The global lookup hosts property must hold its own marker for the local hostname to be
        // used. An absent property reads as "", which is not that marker, and so leads to null.
        if ("MDCE_LOOKUP_NOT_SPECIFIED".equals(System.getProperty(SystemPropertyNames.LOOKUP_HOSTS.getPropertyName(), ""))) {
            // When the hostname property is unset, the lookup host becomes an empty string.
            final String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
            fLookupHosts.setValue(hostname);
        } else {
            fLookupHosts.setValue(null);
        }
    }

    /**
     * Enable/disable the registration of the admin user during the start of the job manager.
     *
     * @param enable If true, register the admin user.
     */
    public void registerAdminUser(final boolean enable) {
        // Defaults to true, so a start registers the admin user unless this is called with false.
        fRegisterAdminUser = enable;
    }

    /**
     * Each description wraps a localized message. Success and not-needed texts include the service
     * name and remote hostname, while the pre-start and pre-stop texts use only the hostname.
     */
    private static class ControlJobmanagerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;

        @Override
        public String getStartSuccessDescription() {
            return new JobManagerStartSuccessDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStopSuccessDescription() {
            return new JobManagerStopSuccessDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getPreStartDescription() {
            return new JobManagerPreStartDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getPreStopDescription() {
            return new JobManagerPreStopDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStartNotNeededDescription() {
            return new JobManagerStartNotNeededDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStopNotNeededDescription() {
            return new JobManagerStopNotNeededDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }
    }

    /**
     * Each message class only wraps the matching resource message ID, filled with the given names.
     */
    private static final class JobManagerStartSuccessDescriptionMessage extends ControlMessage {
        JobManagerStartSuccessDescriptionMessage(final String serviceName, final String remoteHostname) {
            super(new mjs.JobManagerStartSuccessDescription(serviceName, remoteHostname));
        }
    }

    private static final class JobManagerStopSuccessDescriptionMessage extends ControlMessage {
        JobManagerStopSuccessDescriptionMessage(final String serviceName, final String remoteHostname) {
            super(new mjs.JobManagerStopSuccessDescription(serviceName, remoteHostname));
        }
    }

    private static final class JobManagerPreStartDescriptionMessage extends ControlMessage {
        JobManagerPreStartDescriptionMessage(final String remoteHostname) {
            super(new mjs.JobManagerPreStartDescription(remoteHostname));
        }
    }

    private static final class JobManagerPreStopDescriptionMessage extends ControlMessage {
        JobManagerPreStopDescriptionMessage(final String remoteHostname) {
            super(new mjs.JobManagerPreStopDescription(remoteHostname));
        }
    }

    private static final class JobManagerStartNotNeededDescriptionMessage extends ControlMessage {
        JobManagerStartNotNeededDescriptionMessage(final String serviceName, final String remoteHostname) {
            super(new mjs.JobManagerStartNotNeededDescription(serviceName, remoteHostname));
        }
    }

    private static final class JobManagerStopNotNeededDescriptionMessage extends ControlMessage {
        JobManagerStopNotNeededDescriptionMessage(final String serviceName, final String remoteHostname) {
            super(new mjs.JobManagerStopNotNeededDescription(serviceName, remoteHostname));
        }
    }

    /**
     * One message ID serves both the plain and the localized message. The constructor with a cause
     * is used for a CertificateException, and the one without a cause for JSON lacking
     * "serverCert".
     */
    private static class CertificateNotValidException extends ControlMessageException {
        private static final long serialVersionUID = -7922338295523743502L;

        private final BaseMsgID fBaseMsgID;

        CertificateNotValidException(final String filename, final Throwable throwable) {
            super(throwable);
            fBaseMsgID = new mjs.CertificateNotValid(filename);
        }

        CertificateNotValidException(final String filename) {
            super();
            fBaseMsgID = new mjs.CertificateNotValid(filename);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Raised only when the certificate file cannot be opened, and it carries the
     * FileNotFoundException as its cause.
     */
    private static class CertificateNotFoundException extends ControlMessageException {
        private static final long serialVersionUID = -1843293837208965484L;

        private final BaseMsgID fBaseMsgID;

        CertificateNotFoundException(final String filename, final Throwable throwable) {
            super(throwable);
            fBaseMsgID = new mjs.CertificateNotFound(filename);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    /**
     * True maps to a starter and false to a stopper, so the boolean alone decides which direction
     * the process runs.
     */
    private static ConfigRunner getRunner(final boolean starting) {
        return starting ? new JobManagerStarter() : new JobManagerStopper();
    }
}
