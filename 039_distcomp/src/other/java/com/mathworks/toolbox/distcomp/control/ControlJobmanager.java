package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.security.PublicKey;
import java.util.List;

/**
 * This class represents a MDCS job manager that can be run remotely.
 * It handles printing out an appropriate message if it succeeded, erred or was
 * not required.
 * 
 * It also holds any command line options that are specific to the job manager.
 */
public final class ControlJobmanager extends ControlStartStopProcess
{
  private static final long serialVersionUID = 1L;

  private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();        

    // Default Name for a job manager
    @Override
    protected String getDefaultServiceName() {
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }
    
    // Flag indicating whether the admin user should be registered with the job manager
    private boolean fRegisterAdminUser = true;  // true by default
    
    // Remote configuration overrides for the job manager
    private final RemoteConfigurationFileOverride fLookupHosts;
    private final RemoteConfigurationFileOverride fPreserveJobs;
    private final RemoteConfigurationFileOverride fUseGDSStorage;
    private final RemoteConfigurationFileOverride fGDSEndPoint;
    private final RemoteConfigurationFileOverride fGDSLoginToken;
    private final RemoteConfigurationFileOverride fGDSQueueID;
    private final RemoteConfigurationFileOverride fUseMSMPI;
    
    // Helper class to register the admin user in the job manager
    private final transient AdminUserRegistrar fAdminUserRegistrar;
    
    // Public key to provide to the JobManager service.
    private final PublicKey fPublicKey;
    
    // Info object used to provide auto-generated dsplay strings
    private final ControlJobmanagerInfo fInfo;
    
    /**
     * Register the admin user with the job manager after starting it.
     * 
     * @throws AdminUserRegistrar.RegistrationException if the admin user could not be registered
     * with the job manager
     */
    @Override
    protected void afterRun() throws AdminUserRegistrar.RegistrationException {
        if (isStarting() && fRegisterAdminUser) {
            fAdminUserRegistrar.findJobManagerAndAddAdmin();
        }
    }

    /**
     * Perform any necessary setup prior to attempting to run this
     * command. 
     * 
     * @param warningInfo  collector to which warnings can be added
     */
    @Override
    protected void preRunSetup(WarningAndNoteInfo warningInfo) {
        super.preRunSetup(warningInfo);
        if (isStarting()) {
            SignatureModuleKeyPairImpl.writePublicKeyToProperties(fPublicKey);
            prepareLookupHostsForExport();
        }
    }
    
    /* 
     * If no lookup hosts were specified for the job manager, export the
     * com.mathworks.toolbox.distcomp.hostname value when no lookup hosts were
     * specified at all, and otherwise export no lookup hosts.
     */
    private void prepareLookupHostsForExport() {
        if (!"JOB_MANAGER_LOOKUP_NOT_SPECIFIED".equals(fLookupHosts.getValue())) {
            // Someone has asked to use specific lookup hosts, we will
            // keep that setting
            return;
        }
        
        // Look up the system property of lookup hosts
        final String originalLookupHosts = System.getProperty(SystemPropertyNames.LOOKUP_HOSTS.getPropertyName(), "");
        if ("MDCE_LOOKUP_NOT_SPECIFIED".equals(originalLookupHosts)) {
            // No lookup was specified: fall back on
            // com.mathworks.toolbox.distcomp.hostname
            final String distcompHostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
            fLookupHosts.setValue(distcompHostname);
        } else {
            // Lookup hosts were specified: nullify and use those
            fLookupHosts.setValue(null);
        }
    }

    /**
     * Append the additional options to be specified on the command line either in
     * start or restart.
     * 
     * @param commandLineOptions sequence of options to which to append the additional options
     */
    @Override
    protected void addConfigFileOverride(List<String> commandLineOptions) {
        super.addConfigFileOverride(commandLineOptions);
        commandLineOptions.add(fLookupHosts.getConfigEntryOverride());
        commandLineOptions.add(fPreserveJobs.getConfigEntryOverride());
        commandLineOptions.add(fUseGDSStorage.getConfigEntryOverride());
        commandLineOptions.add(fGDSEndPoint.getConfigEntryOverride());
        commandLineOptions.add(fGDSLoginToken.getConfigEntryOverride());
        commandLineOptions.add(fGDSQueueID.getConfigEntryOverride());
        commandLineOptions.add(fUseMSMPI.getConfigEntryOverride());
    }

    /**
     * Constructor
     * 
     * @param runner The configRunner used to run the command.
     * @param isStarting True if starting the process.
     * @param name The name to use for this job manager
     * @param matlabPath the Matlab root to use
     * @param host The host on which the job manager is running
     * @param port the port on which the job manager is listening
     */
    public ControlJobmanager(ConfigRunner runner,
                             boolean isStarting,
                             String name,
                             String matlabPath,
                             Host host,
                             int port) {
        super(runner, isStarting, name, matlabPath);
        
        // Initialise the configuration overrides
        fLookupHosts = new RemoteConfigurationFileOverride(SystemPropertyNames.LOOKUP_HOSTS, "JOB_MANAGER_LOOKUP_NOT_SPECIFIED");
        fPreserveJobs = new RemoteConfigurationFileOverride(SystemPropertyNames.PRESERVE_JOB_DATABASE);
        fUseGDSStorage = new RemoteConfigurationFileOverride(SystemPropertyNames.USE_GDS_STORAGE);
        fGDSEndPoint = new RemoteConfigurationFileOverride(SystemPropertyNames.GDS_END_POINT);
        fGDSLoginToken = new RemoteConfigurationFileOverride(SystemPropertyNames.GDS_LOGIN_TOKEN);
        fGDSQueueID = new RemoteConfigurationFileOverride(SystemPropertyNames.GDS_QUEUE_ID);
        fUseMSMPI = new RemoteConfigurationFileOverride(SystemPropertyNames.USE_MSMPI);

        // Information about the job manager
        fInfo = new ControlJobmanagerInfo();
        
        // The host name alias is "host:port"
        final String nameAlias = host.getHostname() + ":" + port;
        fAdminUserRegistrar = new AdminUserRegistrar(getServiceName(), nameAlias,
                SIGNATURE_MODULE.getSigner());
        fPublicKey = isStarting() ? SIGNATURE_MODULE.getPublicKey() : null;
    }


    
    
    /** ******** job manager specific command line options used to override the corresponding setting in the configuration file***** */

    /**
     * Set the lookup services used by the Jobmanager.
     * 
     * @param lookupHosts comma separated list of machines on which a lookup service is running
     */
    public void setLookupHosts(String lookupHosts) {
        if (lookupHosts != null && !lookupHosts.isEmpty()) {
            fLookupHosts.setValue(lookupHosts);
        }
    }

    /**
     * Set whether the Jobmanager should be configured to preserve data information
     * 
     * @param preserveJobs Whether or not the Jobmanager should preserve job data
     * on exit, to be recovered at next start
     */
    public void setPreserveJobs(boolean preserveJobs) {
        fPreserveJobs.setValue(Boolean.toString(preserveJobs));
    }
    
    /**
     * Set whether the job manager should store its information in GDS
     * 
     * @param useGppDataStorage true if GDS is to be used
     */
    public void setUseGDSStorage(boolean useGppDataStorage) {
        fUseGDSStorage.setValue(Boolean.toString(useGppDataStorage));
    }

    /**
     * Set the GDS end point to use
     * 
     * @param endPoint GDS end point
     */
    public void setGDSEndPoint(String endPoint) {
        fGDSEndPoint.setValue(endPoint);
    }

    /**
     * Set the GDS login token to use
     * 
     * @param loginToken GDS login token
     */
    public void setGDSLoginToken(String loginToken) {
        fGDSLoginToken.setValue(loginToken);
    }

    /**
     * Set the GDS queue ID to use
     * 
     * @param queueId GDS queue ID
     */
    public void setGDSQueueID(String queueId) {
        fGDSQueueID.setValue(queueId);
    }

    public void setUseMSMPI(boolean useMSMPI) {
        fUseMSMPI.setValue(Boolean.toString(useMSMPI));
    }
    
    /**
     * Set the password to use to register the admin user
     * 
     * @param adminPassword the password
     */
    public void setAdminPassword(char[] adminPassword) {
        fAdminUserRegistrar.setAdminPassword(adminPassword);
    }

    /**
     * Set whether the admin user registration runs in graphical mode.
     */
    public void setGraphical(boolean isGraphical) {
        fAdminUserRegistrar.setGraphical(isGraphical);
    }

    /**
     * Get the information about this job manager
     * @return information
     */
    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    // ********** Diagnostic messages

    // Base class for the job manager diagnostic messages
    private static abstract class ControlJobManagerMessage extends ControlMessage {
    }
    
    private static final class JobManagerStartSuccessDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStartSuccessDescriptionMessage(String serviceName, String remoteHostname) {
            super();
            fBaseMsgID = new mjs.JobManagerStartSuccessDescription(serviceName, remoteHostname);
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
    
    private static final class JobManagerStopSuccessDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStopSuccessDescriptionMessage(String serviceName, String remoteHostname) {
            super();
            fBaseMsgID = new mjs.JobManagerStopSuccessDescription(serviceName, remoteHostname);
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
    
    private static final class JobManagerPreStartDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerPreStartDescriptionMessage(String remoteHostname) {
            super();
            fBaseMsgID = new mjs.JobManagerPreStartDescription(remoteHostname);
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
    
    private static final class JobManagerPreStopDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerPreStopDescriptionMessage(String remoteHostname) {
            super();
            fBaseMsgID = new mjs.JobManagerPreStopDescription(remoteHostname);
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
    
    private static final class JobManagerStartNotNeededDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStartNotNeededDescriptionMessage(String serviceName, String remoteHostname) {
            super();
            fBaseMsgID = new mjs.JobManagerStartNotNeededDescription(serviceName, remoteHostname);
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
    
    private static final class JobManagerStopNotNeededDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStopNotNeededDescriptionMessage(String serviceName, String remoteHostname) {
            super();
            fBaseMsgID = new mjs.JobManagerStopNotNeededDescription(serviceName, remoteHostname);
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


    public void registerAdminUser(boolean b) {
        fRegisterAdminUser = b;
    }
}
