/*
 * Builds the command line that launches MATLAB: the executable and its arguments come from the
 * persistent worker configuration, and environment variables are then layered on top. The order of
 * the steps matters. Configured environment pairs go in first, so a configured log or preference
 * directory wins over this object's directories. The log level, log port, certificate and
 * process-owner SID are written afterwards without any check, so they replace any configured value
 * of the same name.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Map;

/**
 * Builds the command line to start MATLAB
 */
class MatlabCommandLineBuilder implements CommandLineBuilder {
    
    private final PersistentWorkerConfiguration fWorkerConfig;
    
    private final MatlabPrefAndLogDirectories fMatlabPrefAndLogDirectories;
    
    /**
     * Passed to the MATLAB process as the WORKER_LOG_PORT environment variable.
     */
    private final int fMatlabLogPort;
    
    /**
     * May be null, in which case no certificate variable is set.
     */
    private final Certificate fCertificate;
    
    /**
     * Names of environment variables set for the launched process.
     */
    private static final String MATLAB_PREF_DIR = "MATLAB_PREFDIR";
    
    private static final String MATLAB_LOG_DIR = "MATLAB_LOG_DIR";
    
    private static final String WORKER_LOG_LEVEL = "WORKER_LOG_LEVEL";
    
    private static final String WORKER_LOG_PORT = "WORKER_LOG_PORT";
    
    private static final String WORKER_CERTIFICATE = "WORKER_CERTIFICATE";
    
    private static final String WORKER_PROCESS_SID = "WORKER_PROCESS_OWNER_SID";
    
    /**
     * Constructor.
     * 
     * @param workerConfig persistent config data for the worker
     * @param matlabPrefAndLogDirectories MATLAB preference and log file directories
     * @param matlabLogPort the port number on which the worker will listen for 
     *          log messages when MATLAB tries to send them
     * @param certificate The certificate
     */
    MatlabCommandLineBuilder(PersistentWorkerConfiguration workerConfig,
                             MatlabPrefAndLogDirectories matlabPrefAndLogDirectories,
                             int matlabLogPort,
                             Certificate certificate) {
        fWorkerConfig = workerConfig;
        fMatlabPrefAndLogDirectories = matlabPrefAndLogDirectories;
        fMatlabLogPort = matlabLogPort;
        fCertificate = certificate;
    }

    /**
     * Initialize the command line used to invoke MATLAB.
     * @return the command line.
     */
    @Override
    public CommandLine getCommandLine() {
        CommandLine retval = new CommandLine(fWorkerConfig.getMatlabExecutable());

        // Null means MATLAB is started with no extra arguments.
        String[] commandLineOptions = fWorkerConfig.getMatlabArguments();
        if (commandLineOptions != null) {
            retval.command().addAll(Arrays.asList(commandLineOptions));
        }
        
        String[] environment = fWorkerConfig.getMatlabEnvironment();
        if (environment != null) {
            // The array is read as flat key/value pairs and must have an even length. For example,
            // {"A","1","B","2"} puts A=1 and B=2.
            for (int i = 0; i < environment.length; i += 2) {
                String key = environment[i];
                String value = environment[i + 1];
                retval.environment().put(key, value);
            }
        }
        
        // These two are defaults only, because configured pairs were already put above. If
        // MATLAB_LOG_DIR came from the configuration, the logs subdirectory is not used.
        setEnvironmentVariableIfNotAlreadySet(
                retval.environment(), MATLAB_LOG_DIR, fMatlabPrefAndLogDirectories.getLogDirectory().getPath());
        setEnvironmentVariableIfNotAlreadySet(
                retval.environment(), MATLAB_PREF_DIR, fMatlabPrefAndLogDirectories.getPrefDirectory().getPath());
        
        int workerLogLevel = fWorkerConfig.getLogLevel();
        // Uses an unconditional put, so a configured WORKER_LOG_LEVEL is replaced by the
        // configured numeric level.
        retval.environment().put(WORKER_LOG_LEVEL, String.valueOf(workerLogLevel));
        retval.environment().put(WORKER_LOG_PORT, String.valueOf(fMatlabLogPort));
        
        if (fCertificate != null) {
            CertificateBase64Encoder encoder = new CertificateBase64Encoder();
            retval.environment().put(WORKER_CERTIFICATE, encoder.encode(fCertificate));
        }
        
        // The native call writes its text into this buffer. That text is used as the owner SID
        // only when the call returns true.
        StringBuilder errorMessage = new StringBuilder();
        boolean success = ProcessManipulation.getProcessOwnerSidAsString(errorMessage);
        // On failure the SID variable is left out and the command line is still returned.
        if (success) {
            retval.environment().put(WORKER_PROCESS_SID, errorMessage.toString());
        }
        
        return retval;
    }

    /**
     * Set variable in the specified map if it hasn't been set already.
     */
    private static void setEnvironmentVariableIfNotAlreadySet(Map<String, String> map,
                                                              String key,
                                                              String value) {
        // A key that is already present is left unchanged, and its existing value is logged at
        // info level.
        if (!map.containsKey(key)) {
            map.put(key, value);
            PackageInfo.LOGGER.fine("Setting " + key + " to " + value);
        } else {
            PackageInfo.LOGGER.info("Using existing environment variable setting for " + key + ": " + map.get(key));
        }
    }
}
