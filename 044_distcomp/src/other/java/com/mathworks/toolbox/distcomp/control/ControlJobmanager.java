package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.util.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.security.PublicKey;

/**
 * This class is responsible for starting and stopping job managers
 */
public final class ControlJobmanager extends ControlStartStopProcess {


    private static final long serialVersionUID = 1L;
    /** shared by all instances so that only one key pair is generated */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();

    private ControlJobmanagerInfo fInfo;
    private RemoteSystemProperty fLookupHosts;

    @Override
    protected String getDefaultServiceName() {
        // An unset property yields an empty name rather than null.
        return System.getProperty ("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    /**
     * Defaults to true, so afterRun adds the admin user on every start unless
     * registerAdminUser(false) was called.
     */
    private boolean fRegisterAdminUser = true;

    private final transient AdminUserRegistrar fAdminUserRegistrar;
    private final PublicKey                    fPublicKey;

    /**
     * Set the password for the administrator
     * @param password
     */
    public void setAdminPassword(char[] password) {
        fAdminUserRegistrar.setAdminPassword(password);
    }

    /**
     * True if there is a graphical user interface
     * @param isGraphical
     */
    public void setGraphical (boolean isGraphical) {
        fAdminUserRegistrar.setGraphical(isGraphical);
    }

    @Override
    protected void afterRun() throws AdminUserRegistrar.RegistrationException {
        // Admin registration runs only after a start, never after a stop, and only once the
        // process has been run.
        if (isStarting() && fRegisterAdminUser) {
            fAdminUserRegistrar.findJobManagerAndAddAdmin();
        }
    }

    @Override
    protected void preRunSetup(WarningAndNoteInfo warnings) {
        // The superclass setup runs first; job-manager-specific properties are layered on after
        // it.
        super.preRunSetup(warnings);
        if (isStarting()) {
            // Write the public key to the properties
            SignatureModuleKeyPairImpl.writePublicKeyToProperties(fPublicKey);
            // Must run before exportValueIfNeeded so the exported value already reflects the
            // fallback: the control file value, this host's name, or null.
            prepareLookupHostsForExport();
            fLookupHosts.exportValueIfNeeded();
        }
    }

    @Override
    protected void postRunTeardown() {
        if (isStarting()) {
            // Restores only when starting, mirroring preRunSetup, which exports only when
            // starting.
            fLookupHosts.restoreValueIfNeeded();
        }
        super.postRunTeardown();
    }

    /**
     *
     * @param configRunner
     * @param isStarting is this an attempt to start a mdcs (or stop it) true = start, false = stop
     * @param serviceName the name of the process to start or stop
     * @param remoteHostname  the name of the computer the mdce will either start or stop the process on
     * @param localUsername   the local username
     *
     */
    public ControlJobmanager(ConfigRunner configRunner, boolean isStarting, String serviceName, String remoteHostname,
                             String localUsername) {
        super(configRunner, isStarting, serviceName, remoteHostname);

        // The sentinel marks "not specified for this job manager"; prepareLookupHostsForExport
        // tests for exactly this string.
        fLookupHosts = new RemoteSystemProperty( "com.mathworks.toolbox.distcomp.lookup_hosts", "JOB_MANAGER_LOOKUP_NOT_SPECIFIED");
        fInfo = new ControlJobmanagerInfo();

        // The signer comes from the shared static module, so every instance signs with the same
        // key pair.
        fAdminUserRegistrar = new AdminUserRegistrar(getServiceName(), localUsername, SIGNATURE_MODULE.getSigner());
        // The key is only needed to start; on stop it stays null and preRunSetup never writes it.
        fPublicKey          = isStarting() ? SIGNATURE_MODULE.getPublicKey() : null;
    }

    /**
     * Set the hosts to use when looking for lookup services
     */
    public void setLookupHosts( String lookupHosts) {
        // Null or empty input leaves the current value, which is the sentinel unless set earlier.
        if( lookupHosts != null && lookupHosts.length() > 0) {
            fLookupHosts.setValue(lookupHosts);
        }
    }

    /**
     *
     * @return descriptions for an attempt to start or stop a job manager process
     */
    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }


    /**
     * Ensures that the lookup hosts on the remote side will start to look for the discovery
     * service on the correct hosts
     *
     */
    private void prepareLookupHostsForExport() {
        // see if we need to do anything
        boolean isSetForJob = "JOB_MANAGER_LOOKUP_NOT_SPECIFIED".equals( fLookupHosts.getValue()) == false;
        // A value from setLookupHosts overrides both mdce_def and the hostname fallback.
        if( isSetForJob) {
            // setting the hosts in control file takes priority
            return;
        }
        // If the property is absent, the default "" does not equal the sentinel and the else
        // branch clears lookup_hosts.
        boolean isSetForAll = "MDCE_LOOKUP_NOT_SPECIFIED".equals( System.getProperty( "com.mathworks.toolbox.distcomp.lookup_hosts", ""));
        if( isSetForAll) {
            // if the hosts in mdce_def are not set and lookup hosts is not set for the job manager
            // we will set the hosts to the host that this jm will run on
            String hostname = System.getProperty( "com.mathworks.toolbox.distcomp.hostname", "");
            // Falls back to "" if the hostname property is absent.
            fLookupHosts.setValue(hostname);
        }
        else {
            // setting the hosts in mdce_def will be picked up on the far end so do not try to set lookup_hosts
            fLookupHosts.setValue( null);
        }
    }


    /**
     * @param registerAdminUser false if we should not try to add the admin as the first user
     */
    public void registerAdminUser(boolean registerAdminUser) {
        this.fRegisterAdminUser = registerAdminUser;
    }


    /**
     *
     * This provides descriptions for an attempt to start or stop a job manager process
     */
    private class ControlJobmanagerInfo extends ControlStartStopProcessInfo {


        private static final long serialVersionUID = 1L;

        // see ControlStartStopProcessInfo for the javadocs

        @Override
        public String getStartSuccessDescription() {

            return "Started the job manager " + getServiceName() +
                " on the host " + getRemoteHostname() + ".";
        }

        @Override
        public String getStopSuccessDescription() {
            return "Stopped the job manager " + getServiceName() +
                " on the host " + getRemoteHostname() + ".";
        }

        @Override
        public String getPreStartDescription() {
            return "Contacting the mdce service on the host " +
                getRemoteHostname() + "\n" +
                "to start a job manager process.";
        }

        @Override
        public String getPreStopDescription() {
            return "Contacting the mdce service on the host " +
                getRemoteHostname() + "\n" +
                "to stop a job manager process.";
        }

        @Override
        public String getStartNotNeededDescription() {
            return "Did not have to start the job manager " + getServiceName() +
                " on the host\n" + getRemoteHostname() + ".";
        }

        @Override
        public String getStopNotNeededDescription() {
            return "Did not have to stop the job manager " + getServiceName() +
                " on the host\n" + getRemoteHostname() + ".";
        }
    }
}
