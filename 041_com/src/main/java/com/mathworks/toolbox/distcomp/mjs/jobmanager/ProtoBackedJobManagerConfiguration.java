/*
 * Reads job manager settings from a JSON file into a protobuf JobManagerConfig message and answers
 * JobManagerConfiguration queries from it. loadConfig parses the file once. After that, each
 * getter reads one string field of the held message. Where the interface wants a number or a flag,
 * the getter converts the string on every call with Integer.parseInt, Long.parseLong or
 * Boolean.parseBoolean. The held message is immutable, so getters can be called in any order and
 * always see the same values. A value that does not parse fails at the getter that reads it, not
 * at load time.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.google.protobuf.util.JsonFormat;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.distcomp.proto.JobmanagerConfig.JobManagerConfig;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;

import javax.naming.Context;

import org.jetbrains.annotations.NotNull;

/** Implementation of {@link JobManagerConfiguration} backed by a protobuf. */
public class ProtoBackedJobManagerConfiguration implements JobManagerConfiguration {
    /**
     * Built protobuf messages are immutable, so the values returned here stay fixed for the life
     * of this object. Every field this class reads is a string, whatever type its getter returns.
     */
    private final JobManagerConfig fConfig;

    /**
     * Wraps an already built message without copying or checking it. loadConfig is the route that
     * starts from a file.
     */
    public ProtoBackedJobManagerConfiguration(final JobManagerConfig config) {
        fConfig = config;
    }

    /**
     * Reads the whole file and decodes the bytes with the platform default charset. A missing or
     * unreadable file throws IOException. Malformed JSON, or a field name unknown to the message,
     * makes the parser throw InvalidProtocolBufferException, which is also an IOException.
     */
    public static ProtoBackedJobManagerConfiguration loadConfig(@NotNull final String configPath) throws IOException {
        final String jobManagerConfigJson = new String(Files.readAllBytes(Paths.get(configPath)));
        final JobManagerConfig.Builder builder = JobManagerConfig.newBuilder();
        // Merges into a fresh builder, so any field absent from the JSON keeps the builder's
        // default.
        JsonFormat.parser().merge(jobManagerConfigJson, builder);
        final JobManagerConfig config = builder.build();
        // Prints the whole message in protobuf text form to standard output, so every configured
        // value, including the LDAP and certificate file settings, appears in the process output.
        System.out.println("Loaded job manager configuration from " + configPath + ": " + config);
        return new ProtoBackedJobManagerConfiguration(config);
    }

    @Override
    public String getLookupURL() {
        return fConfig.getLookupURL();
    }

    @Override
    public int getNumTaskDispatcherThreads() {
        // Parsed on every call. A value that is not a decimal int, such as "4.0" or one above
        // Integer.MAX_VALUE, throws NumberFormatException here rather than when the file was
        // loaded. The same holds for every int and long getter in this class.
        return Integer.parseInt(fConfig.getNumTaskDispatcherThreads());
    }

    @Override
    public int getMaxNumberOfCallers() {
        return Integer.parseInt(fConfig.getMaxNumberOfCallers());
    }

    @Override
    public long getMaxJobManagerHeapMemory() {
        // This value goes through the interface's shared memory-string converter instead of a
        // plain number parse, so the field may use whatever notation that converter accepts.
        return JobManagerConfiguration.convertMemoryString(fConfig.getMaxJobManagerHeapMemory());
    }

    @Override
    public long getInMemoryTaskDispatchDataLimitBytes() {
        // Read as a long, unlike the int-typed large data limit below. For example, "4294967296"
        // parses here but would throw in getInMemoryLargeDataLimitBytes.
        return Long.parseLong(fConfig.getInMemoryTaskDispatchDataLimitBytes());
    }

    @Override
    public int getInMemoryLargeDataLimitBytes() {
        return Integer.parseInt(fConfig.getInMemoryLargeDataLimitBytes());
    }

    @Override
    public long getWorkerRenewalIntervalMillis() {
        return Long.parseLong(fConfig.getWorkerRenewalIntervalMillis());
    }

    @Override
    public long getWorkerTimeoutIntervalMillis() {
        return Long.parseLong(fConfig.getWorkerTimeoutIntervalMillis());
    }

    @Override
    public boolean allowResizing() {
        // Boolean.parseBoolean yields true only for "true" in any letter case. "yes", "1" or a
        // misspelling reads as false without raising an error. Every boolean getter in this class
        // behaves the same way.
        return Boolean.parseBoolean(fConfig.getAllowResizing());
    }

    @Override
    public String getMaxCapacity() {
        // Returned as the raw string with no parsing, unlike most numeric settings here.
        return fConfig.getMaxCapacity();
    }

    @Override
    public String getPoolResizerClass() {
        return fConfig.getPoolResizerClass();
    }

    @Override
    public long getResizePeriodSecs() {
        return Long.parseLong(fConfig.getResizePeriodSecs());
    }

    @Override
    public int getWaitOnNumWorkers() {
        return Integer.parseInt(fConfig.getWaitOnNumWorkers());
    }

    @Override
    public int getMinExportPort() {
        return Integer.parseInt(fConfig.getMinExportPort());
    }

    @Override
    public int getDefaultRmiClientConnectTimeoutSecs() {
        return Integer.parseInt(fConfig.getDefaultRmiClientConnectTimeoutSecs());
    }

    @Override
    public boolean isUsingActivatableExporter() {
        return Boolean.parseBoolean(fConfig.getUsingActivatableExporter());
    }

    @Override
    public String getPersistenceDirectory() {
        return fConfig.getPersistenceDirectory();
    }

    @Override
    public void close() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public int getMaxNumPorts() {
        return Integer.parseInt(fConfig.getMaxNumPorts());
    }

    @Override
    public long getSPFBindTimeout() {
        return Long.parseLong(fConfig.getSpfBindTimeout());
    }

    @Override
    public long getSessionLifetimeMinutes() {
        return Long.parseLong(fConfig.getSessionLifetimeMinutes());
    }

    @Override
    public String getSPFLogFile() {
        return fConfig.getSpfLogFile();
    }

    @Override
    public long getSPFMaxLogFileSizeBytes() {
        return Long.parseLong(fConfig.getSpfMaxLogFileSizeBytes());
    }

    @Override
    public int getSPFMaxNumLogFiles() {
        return Integer.parseInt(fConfig.getSpfMaxNumLogFiles());
    }

    @Override
    public int getLogLevel() {
        // Returns the level from the file as a parsed int code, not as a java.util.logging.Level.
        return Integer.parseInt(fConfig.getLogLevel());
    }

    @Override
    public long getSPFPublishTimeout() {
        return Long.parseLong(fConfig.getSpfPublishTimeout());
    }

    @Override
    public String getServiceName() {
        return fConfig.getServiceName();
    }

    @Override
    public boolean requireWebLicensing() {
        return Boolean.parseBoolean(fConfig.getRequireWebLicensing());
    }

    @Override
    public void setLogLevel(final int logLevel) throws MJSException {

    }

    @Override
    public boolean isUsingSecureCommunication() {
        return Boolean.parseBoolean(fConfig.getUsingSecureCommunication());
    }

    @Override
    public int getSecurityLevel() {
        return Integer.parseInt(fConfig.getSecurityLevel());
    }

    @Override
    public String getMatlabRoot() {
        return fConfig.getMatlabroot();
    }

    @Override
    public String getSecurityDirectory() {
        return fConfig.getSecurityDirectory();
    }

    @Override
    public Handler getServiceHandler() {
        // Builds a new console handler on every call, so each caller gets a separate handler
        // instance.
        return new DistcompConsoleHandler(6);
    }

    @Override
    public String getLogDirectory() {
        return fConfig.getLogDirectory();
    }

    @Override
    public boolean requireClientCertificate() {
        return Boolean.parseBoolean(fConfig.getRequireClientCertificate());
    }

    @Override
    public boolean duplexPeerRmiEnabled() {
        return Boolean.parseBoolean(fConfig.getDuplexPeerRmiEnabled());
    }

    @Override
    public boolean allServerSocketsInCluster() {
        return Boolean.parseBoolean(fConfig.getAllServerSocketsInCluster());
    }

    @Override
    public long getJobManagerProxyJoinTimeLimit() {
        return Long.parseLong(fConfig.getJobManagerProxyJoinTimeLimit());
    }

    @Override
    public void setMaxCapacity(final String newDescription) throws MJSException {

    }

    @Override
    public int getWorkerMatlabPoolMinPort() {
        return Integer.parseInt(fConfig.getWorkerMatlabPoolMinPort());
    }

    @Override
    public int getWorkerMatlabPoolMaxPort() {
        return Integer.parseInt(fConfig.getWorkerMatlabPoolMaxPort());
    }

    @Override
    public boolean isTLSClientVerificationDisabled() {
        return Boolean.parseBoolean(fConfig.getTlsClientVerificationDisabled());
    }

    @Override
    public boolean getWorkerProxiesPoolConnections() {
        return Boolean.parseBoolean(fConfig.getWorkerProxiesPoolConnections());
    }

    @Override
    public String getDatabaseToUse() {
        return fConfig.getDatabaseToUse();
    }

    @Override
    public String getDatabaseDirectory() {
        return fConfig.getDatabaseDirectory();
    }

    @Override
    public int getMaxConcurrentResultSubmissions() {
        return Integer.parseInt(fConfig.getMaxConcurrentResultSubmissions());
    }

    @Override
    public boolean isSendingActivityNotifications() {
        return Boolean.parseBoolean(fConfig.getSendingActivityNotifications());
    }

    @Override
    public String getScriptRoot() {
        return fConfig.getScriptRoot();
    }

    @Override
    public int getJobManagerState() {
        // The state is stored in the file as a string and parsed into an int code on each call.
        return Integer.parseInt(fConfig.getJobManagerState());
    }

    @Override
    public void setJobManagerState(final int state) throws MJSException {

    }

    @Override
    public boolean allowClientPasswordCache() {
        return Boolean.parseBoolean(fConfig.getAllowClientPasswordCache());
    }

    @Override
    public String getAdminUser() {
        return fConfig.getAdminUser();
    }

    @Override
    public String getAllowedUsers() {
        return fConfig.getAllowedUsers();
    }

    /**
     * Builds a new credentials checker settings object on every call from the LDAP fields. The
     * synchronization interval is parsed with Integer.parseInt whatever the on/off flag says, so a
     * bad interval throws NumberFormatException even when LDAP authentication is switched off.
     */
    @Override
    public CredentialsCheckerConfig createCredentialsCheckerConfig() {
        final Map<String, String> envContext = new HashMap<>();
        // The map is keyed by JNDI's standard environment names. These two are the only entries it
        // gets.
        envContext.put(Context.INITIAL_CONTEXT_FACTORY, fConfig.getLdapEnvironmentContextFactory());
        envContext.put(Context.SECURITY_AUTHENTICATION, fConfig.getLdapEnvironmentSecurityAuthentication());

        return new CredentialsCheckerConfig(Boolean.parseBoolean(fConfig.getUseLDAPServerAuthentication()),
                fConfig.getLdapURL(),
                fConfig.getLdapSecurityPrincipalFormat(),
                Integer.parseInt(fConfig.getLdapSynchronizationIntervalSecs()),
                fConfig.getLdapUsernameToken(),
                fConfig.getLdapUserFilter(),
                fConfig.getLdapUserFilterSearchBase(),
                envContext);
    }

    @Override
    public boolean exportMetrics() {
        return Boolean.parseBoolean(fConfig.getExportMetrics());
    }

    @Override
    public int getMetricsPort() {
        // The port is parsed as an int with no range check, so a value outside 0 to 65535 passes
        // through unchanged.
        return Integer.parseInt(fConfig.getMetricsPort());
    }

    @Override
    public boolean useSecureMetrics() {
        return Boolean.parseBoolean(fConfig.getUseSecureMetrics());
    }

    @Override
    public String getMetricsCAFile() {
        return fConfig.getMetricsCAFile();
    }

    @Override
    public String getMetricsCertFile() {
        return fConfig.getMetricsCertFile();
    }

    @Override
    public String getMetricsKeyFile() {
        return fConfig.getMetricsKeyFile();
    }

    @Override
    public long getMetricsPollPeriodMillis() {
        // Parsed as a long. A value carrying a unit suffix such as "5s" throws
        // NumberFormatException.
        return Long.parseLong(fConfig.getMetricsPollPeriodMillis());
    }

    @Override
    public String getSchedulingAlgorithm() {
        return fConfig.getSchedulingAlgorithm();
    }

    @Override
    public boolean getSaveJobHistory() {
        return Boolean.parseBoolean(fConfig.getSaveJobHistory());
    }

    @Override
    public String getJobHistoryDirectory() {
        return fConfig.getJobHistoryDirectory();
    }

    @Override
    public String getJobHistoryFilePattern() {
        return fConfig.getJobHistoryFilePattern();
    }

    @Override
    public int getJobHistoryMaxFileSizeBytes() {
        // Parsed as an int, so a size limit above Integer.MAX_VALUE bytes, about 2 GiB, cannot be
        // expressed and throws on read.
        return Integer.parseInt(fConfig.getJobHistoryMaxFileSizeBytes());
    }

    @Override
    public int getJobHistoryMaxNumFiles() {
        return Integer.parseInt(fConfig.getJobHistoryMaxNumFiles());
    }
}
