package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.ActivationSystemFinder;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.sun.jini.start.DestroySharedGroup;
import com.sun.jini.start.ServiceDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * The class is responsible for parsing the config file
 * for use with the DistcompService.
 * It is up to other (calling) classes to parse that information into
 * guaranteed non-changing immutable data for use throughout the JobManager
 * life cycle.
 */
class ServiceConfigWrapper {
    
    /**
     * Every getter reads its entry when called. A missing or mistyped entry is reported as a
     * ConfigurationException at that call, not at construction.
     */
    private final ConfigFileWrapper fConfigFileWrapper;
    
    
    ServiceConfigWrapper(String[] args) throws ConfigurationException {
        fConfigFileWrapper = new ConfigFileWrapper(args);
    }
    
    ActivationAdminWrapper getActivationAdminWrapper() throws ConfigurationException, DistcompDiagnosticException {
        
        String actSysHost = fConfigFileWrapper.getStringEntry("act_sys_host");
        int actSysPort = fConfigFileWrapper.getIntEntry("act_sys_port");

        // The activation system is confirmed reachable before the admin wrapper is built. Both
        // steps retry internally and throw if they never succeed.
        new ActivationSystemFinder(actSysHost, actSysPort).verifySystemTryManyTimes();
        
        ActivationAdminWrapper activationAdminWrapper = new ActivationAdminWrapper(actSysHost, actSysPort);
        activationAdminWrapper.verifyAdminTryManyTimes();

        return activationAdminWrapper;
        
    }
    
    /**
     * @return the matlabroot that was set in the config file
     */
    String getMatlabRoot() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("matlabroot");
    }        
    
    /**
     * Return the service name defined by the caller of the program       
     * @return service name
     */
    String getServiceName() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry(SystemPropertyNames.SERVICE_NAME.getConfigKey());
    }
    
    /**
     * Return the clean flag.  If true, then this indicates that 
     * checkpoint information from previous launches should not 
     * be stored.
     * @return clean checkpoint flag
     */
    boolean getCleanFlag() throws ConfigurationException {
        // Boolean.parseBoolean is true only for "true" in any case. Values such as "yes" or "1"
        // give false.
        return Boolean.parseBoolean(fConfigFileWrapper.getStringEntry(SystemPropertyNames.CLEAN_CHECKPOINT_INFO.getConfigKey()));        
    }
    
    /**
     * The cleanup below runs for any Throwable, including Errors, and always before the processed
     * exception is thrown.
     */
    Object createJiniService(ServiceDescriptor proxy, String checkpointDir, String[] sharedGroupArgs, ServiceType type) throws Exception {
        Object service;
        try {
            // At this point all of the necessary arguments are contained within the configuration object.
            service = proxy.create(fConfigFileWrapper.getConfiguration());                
        } catch (Throwable t) {
            // Kill the shared group to clean up any resources that may have been claimed during the proxy creation
            killSharedGroupService(sharedGroupArgs);
            
            // Delete the server's checkpoint data if possible.
            ServiceDirectoryHelper.cleanDirectory(checkpointDir);
            // A null checkpointDir is allowed; cleanDirectory returns without doing anything.
            throw StarterErrorHandler.processException(t, type);
        }
        
        return service;
    }
    
    
    /**
     * Tell the shared group service to shut itself down. This method also disables error output from the group service 
     */
    private static void killSharedGroupService(String[] sharedGroupArgs)  {

        // We don't need to bubble up any exceptions here,
        // this method is called whenever starting up a service goes wrong.
        // So, all we can do is print the exceptions, but this wouldn't be useful
        // to the user, so just turn off error logging for this method.
        Logger logger = RootLog.LOG;
        // getLevel may return null, meaning the level is inherited. Restoring null brings that
        // inheritance back.
        Level savedLevel = logger.getLevel();
        logger.setLevel(Level.OFF);
        try {
            // Every Throwable is swallowed, so the level restore on the next line always runs even
            // though it is not in a finally block.
            DestroySharedGroup.main(sharedGroupArgs);
        } catch (Throwable t) {
        }
        logger.setLevel(savedLevel);
    }
    
    String getSharedVMLog() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("sharedVM_log");
    }
    
    String getPersistenceDirectory() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("persistenceDirectory");
    }
    
    String getCheckpointDirectory() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("checkpointDirectory");
    }
    
    String getLogDirectory() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("logDirectory");
    }
    
    ServiceDescriptor[] getServiceDescriptors() throws ConfigurationException {
        // The entry is requested as ServiceDescriptor[].class, so the cast matches what was asked
        // for.
        return (ServiceDescriptor []) fConfigFileWrapper.getEntry("serviceDescriptors", ServiceDescriptor[].class);
    }
  
    /**
     * Get the flag indicating whether or not job history should
     * be saved across runs of Distcomp.                                
     * @return preserve jobs flag
     */
    boolean getPreserveJobsFlag() throws ConfigurationException {
        return Boolean.parseBoolean(fConfigFileWrapper.getStringEntry(SystemPropertyNames.PRESERVE_JOB_DATABASE.getConfigKey()));
    }
    
    /**
     * Get the directory to be used for master storage of job history.
     * @return database directory path
     */
    String getDatabaseDirectory() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("databaseDirectory");        
    }
    
    /**
     * Get the directory to be used for worker storage of job history.
     * @return job history directory path
     */
    String getJobHistoryDirectory() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("jobHistoryDirectory");
    }
    
    /**
     * @return Number of commands (procs) to run on each worker
     * @throws ConfigurationException 
     */
    int getNumWorkers() throws ConfigurationException {
        // A non-numeric value throws NumberFormatException, which is unchecked, rather than
        // ConfigurationException.
        return Integer.parseInt(fConfigFileWrapper.getStringEntry(SystemPropertyNames.NUM_COMMANDS.getConfigKey()));
    }
    
    /**
     * @return Full path of the config file used by the shared group service
     * @throws ConfigurationException 
     */
    String getGroupConfigFile() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("groupConfigFile");        
    }
    
    /**
     * @return The name of the shared group service for this jobManager
     * @throws ConfigurationException 
     */
    String getGroupServiceName() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("groupServiceName");
    }
    
    /**
     * @param serviceName
     * @return A file name which is unique to the service name. This will be appended to the persistentDirectory
     * path to create the workers persistentDirectory.
     * @throws ConfigurationException 
     */
    String getWorkerPersistentDirectory(String serviceName) throws ConfigurationException {
        String persistentDirectoryPattern = fConfigFileWrapper.getStringEntry("persistentDirectoryPattern");
        // insertServiceName replaces every literal "%s". It does not use String.format, so other %
        // sequences stay as written. For example, "w_%s/%s" with "a" gives "w_a/a". A pattern with
        // no "%s" is returned unchanged.
        return insertServiceName(persistentDirectoryPattern, serviceName);
    }
    
    /**
     * @param serviceName
     * @return The file pattern to use for storing the contents of a MATLABs's stdout
     * @throws ConfigurationException 
     */
    String getMatlabOutputFilePattern(String serviceName) throws ConfigurationException {
        String matlabOutputPattern = fConfigFileWrapper.getStringEntry("matlabOutputFilePattern");
        return insertServiceName(matlabOutputPattern, serviceName);
    }
    
    /**
     * @param serviceName
     * @return The file pattern to use for storing MATLAB's log
     * @throws ConfigurationException 
     */
    String getMatlabLogFilePattern(String serviceName) throws ConfigurationException {
        String matexecLogPattern = fConfigFileWrapper.getStringEntry("matlabLogFilePattern");
        return insertServiceName(matexecLogPattern, serviceName);
    }
    
    /**
     * @param serviceName
     * @return The file pattern to use for storing the MATLAB java log.
     * @throws ConfigurationException 
     */
    String getMatlabJavaLogFilePattern(String serviceName) throws ConfigurationException {
        String javaLogPattern = fConfigFileWrapper.getStringEntry("matlabJavaLogFilePattern");
        return insertServiceName(javaLogPattern, serviceName);
    }
    
    long getMaxLogFileSizeBytes() throws ConfigurationException {
        // getEntry with long.class yields a boxed Long, which is unboxed here.
        return (Long) fConfigFileWrapper.getEntry("maxLogFileSizeBytes", long.class);
    }
    
    int getMaxNumLogFiles() throws ConfigurationException {
        return fConfigFileWrapper.getIntEntry("maxNumLogFiles");
    }

    String getJobManagerName() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry(SystemPropertyNames.JOBMANAGER_NAME.getConfigKey());
    }
    
    String getHostName() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry("hostname");
    }
    
    /**
     * @return A comma separated list of the hosts to which we wish to register
     */
    String getLookupHosts() throws ConfigurationException {
        return fConfigFileWrapper.getStringEntry(SystemPropertyNames.LOOKUP_HOSTS.getConfigKey());
    }
    
    int getLookupPort() throws ConfigurationException {
        return fConfigFileWrapper.getIntEntry("lookupPort");
    }
    
    boolean getDelayRegistration() throws ConfigurationException {
        // Boolean.valueOf(String) follows the same rule as parseBoolean: only "true", ignoring
        // case, gives true.
        return Boolean.valueOf(fConfigFileWrapper.getStringEntry(SystemPropertyNames.DELAY_REGISTRATION.getConfigKey()));
    }
    
    boolean getEnableMvmOutput() throws ConfigurationException {
        return Boolean.parseBoolean(fConfigFileWrapper.getStringEntry(SystemPropertyNames.ENABLE_MVM_OUTPUT.getConfigKey()));
    }
    
    /**
     * @return Value of the StopOnIdle flag
     */
    boolean getStopOnIdleFlag() throws ConfigurationException {
        return Boolean.parseBoolean(fConfigFileWrapper.getStringEntry(SystemPropertyNames.STOP_ON_IDLE.getConfigKey()));
    }

    /**
     * @return Value of the stopAll flag
     */
    boolean getStopAllFlag() throws ConfigurationException {
        return Boolean.parseBoolean(fConfigFileWrapper.getStringEntry(SystemPropertyNames.STOP_ALL.getConfigKey()));
    }
    
    //must insert the service name if applicable
    private static String insertServiceName(String stringPattern, String serviceName) {        
        //replace every "%s" in the pattern with the service name
        return stringPattern.replace("%s", serviceName);
    }

    /**
     * Retrieve the query interval used by the LookupServiceMonitor (milliseconds)
     * @return the lookupServiceQueryIntervalMillis from the service's configuration
     */
    public long getLookupServiceQueryIntervalMillis() throws ConfigurationException {
        // The configured value is in seconds; for example, 30 gives 30000 milliseconds.
        long interval = (Long) fConfigFileWrapper.getEntry("lookupServiceQueryIntervalSecs", long.class);
        return interval * 1000; // to millis
    }
}
