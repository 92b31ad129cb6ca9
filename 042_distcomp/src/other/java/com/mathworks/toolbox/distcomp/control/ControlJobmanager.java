/*
 * Describes a start or stop of a JobManager service and adds JobManager-specific steps around the
 * base start/stop process. When starting, preRunSetup publishes a public key from a static
 * key-pair module and exports the lookup hosts, and postRunTeardown restores the lookup-host
 * value. afterRun then registers an admin user through a registrar that signs with the same
 * module's signer. ControlJobmanagerInfo supplies the localized progress and result messages.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.util.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.security.PublicKey;

/**
 * Class for starting and stopping JobManager services.
 */
public final class ControlJobmanager extends ControlStartStopProcess {

    private static final long serialVersionUID = 1L;
    /**
     * One static instance supplies both the public key written at start and the signer given to
     * every registrar.
     */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();

    private ControlJobmanagerInfo fInfo;
    /**
     * Starts at the sentinel JOB_MANAGER_LOOKUP_NOT_SPECIFIED, which prepareLookupHostsForExport
     * uses to tell an explicitly set value from no value.
     */
    private RemoteSystemProperty fLookupHosts =
        new RemoteSystemProperty("com.mathworks.toolbox.distcomp.lookup_hosts",
                                 "JOB_MANAGER_LOOKUP_NOT_SPECIFIED");


    @Override
    protected String getDefaultServiceName() {
        // Falls back to an empty string when the system property is unset.
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    //Whether to register the admin user this JobManager creates or not.
    private boolean fRegisterAdminUser = true;
    //This is only used on the controller - do not send to remote.
    private final transient AdminUserRegistrar fAdminUserRegistrar;
    private final PublicKey fPublicKey;

    /**
     * Usable only on the instance that was constructed, because the transient registrar is not
     * part of the serialized form.
     */
    public void setAdminPassword(final char[] adminPassword) {
        fAdminUserRegistrar.setAdminPassword(adminPassword);
    }

    public void setGraphical(final boolean graphicalTerminalSessionPossible) {
        fAdminUserRegistrar.setGraphical(graphicalTerminalSessionPossible);
    }

    /**
     * When starting, registers the admin user with the started JobManager if requested.
     */
    @Override
    protected void afterRun() throws AdminUserRegistrar.RegistrationException {
        // Stopping never registers an admin. A registration failure propagates as
        // RegistrationException, which CommandSender.handleAfterRunThrowable maps to its own error
        // key.
        if (isStarting() && fRegisterAdminUser) {
            fAdminUserRegistrar.findJobManagerAndAddAdmin();
        }
    }
    
    protected void preRunSetup(WarningAndNoteInfo warningAndNoteInfo) {
        // The base setup runs first. On start, the public key is written, then the lookup-host
        // value is settled and exported, and postRunTeardown undoes the export before the base
        // teardown.
        super.preRunSetup(warningAndNoteInfo);
        if (isStarting()) {
            SignatureModuleKeyPairImpl.writePublicKeyToProperties(fPublicKey);
            prepareLookupHostsForExport();
            fLookupHosts.exportValueIfNeeded();
        }
    }
    
    protected void postRunTeardown() {
        if (isStarting()) {
            fLookupHosts.restoreValueIfNeeded();
        }
        super.postRunTeardown();
    }

    public ControlJobmanager(final ConfigRunner confRunner,
                             final boolean isStarting,
                             final String instanceName,
                             final String serviceType,
                             final Host hostname,
                             final int commandServerPort) {
        super(confRunner, isStarting, instanceName, serviceType);
        fInfo = new ControlJobmanagerInfo();
        
        // The registrar receives host and command port joined by a colon, for example node1:9000
        // for host node1 and port 9000.
        String hostAndPort = hostname.getHostname() + ":" + commandServerPort;
        fAdminUserRegistrar = new AdminUserRegistrar(
                getServiceName(), hostAndPort, SIGNATURE_MODULE.getSigner());
        
        // Only a starting command carries a public key. A stop leaves it null, and preRunSetup
        // reads it only when isStarting is true.
        fPublicKey = isStarting()
                ? SIGNATURE_MODULE.getPublicKey()
                : null;
    }

    public void setLookupHosts(final String hostsToLookupSeparatedByOSPathSep) {
        // Null or empty input is ignored, which leaves the previous value, possibly the sentinel,
        // in place.
        if (hostsToLookupSeparatedByOSPathSep != null && hostsToLookupSeparatedByOSPathSep.length() > 0) {
            fLookupHosts.setValue(hostsToLookupSeparatedByOSPathSep);
        }
    }

    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    /**
     * Resolution order: an explicitly set value wins. Otherwise, if this JVM's lookup_hosts
     * property equals MDCE_LOOKUP_NOT_SPECIFIED, this host's hostname property becomes the value,
     * or an empty string if it is unset. In all other cases the value is set to null.
     */
    private void prepareLookupHostsForExport() {
        boolean lookupHostsIsSpecified = !"JOB_MANAGER_LOOKUP_NOT_SPECIFIED".equals(fLookupHosts.getValue());

        if (lookupHostsIsSpecified) {
            return;
        }

        boolean thisHostDefinesLookupHosts = "MDCE_LOOKUP_NOT_SPECIFIED".equals(
                System.getProperty("com.mathworks.toolbox.distcomp.lookup_hosts", ""));

        if (thisHostDefinesLookupHosts) {
            String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
            fLookupHosts.setValue(hostname);
        } else {
            fLookupHosts.setValue(null);
        }
    }

    /**
     * Configure whether the random admin user created (if adminPassword is set using
     * method setAdminPassword() or (if setGraphical() is also used) automatically through
     * the GUI) should be registered with the JobManager or not.
     * @param shouldRegisterNewAdminUser
     */
    public void registerAdminUser(final boolean shouldRegisterNewAdminUser) {
        this.fRegisterAdminUser = shouldRegisterNewAdminUser;
    }

    /**
     * Each message combines the service name and remote hostname, except the pre-start and
     * pre-stop messages, which name only the host.
     */
    private static class ControlJobmanagerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;

        public String getStartSuccessDescription() {
            return ControlMessage.JobManagerStartSuccessDescription.createLocalizedMessage(getServiceName(),
                                                                                           getRemoteHostname());
        }

        public String getStopSuccessDescription() {
            return ControlMessage.JobManagerStopSuccessDescription.createLocalizedMessage(getServiceName(),
                                                                                          getRemoteHostname());
        }

        public String getPreStartDescription() {
            return ControlMessage.JobManagerPreStartDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getPreStopDescription() {
            return ControlMessage.JobManagerPreStopDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getStartNotNeededDescription() {
            return ControlMessage.JobManagerStartNotNeededDescription.createLocalizedMessage(getServiceName(),
                                                                                             getRemoteHostname());
        }

        public String getStopNotNeededDescription() {
            return ControlMessage.JobManagerStopNotNeededDescription.createLocalizedMessage(getServiceName(),
                                                                                             getRemoteHostname());
        }
    }
}
