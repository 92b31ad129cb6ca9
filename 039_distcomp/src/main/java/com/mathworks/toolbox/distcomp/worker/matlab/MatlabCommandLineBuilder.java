package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Map;

/**
 * Initial configuration of the command that is used to launch the MATLAB that
 * will service a persistent worker's tasks.
 */
class MatlabCommandLineBuilder implements CommandLineBuilder {

    private final PersistentWorkerConfiguration fWorkerConfig;

    private final MatlabDirectories fMatlabDirectories;
    
    /**
     * This is the port the worker script sends its log output to. It is passed as WORKER_LOG_PORT.
     */
    private final int fMatlabLogPort;
    
    /**
     * This may be null, in which case no WORKER_CERTIFICATE is added.
     */
    private final Certificate fCertificate;

    /** If this environment variable is already set in the command line environment
     *  then its value is used when starting MATLAB. Otherwise it is set to the
     *  configured preference directory. */
    private static final String MATLAB_PREF_DIR = "MATLAB_PREFDIR";

    /** If this environment variable is already set in the command line environment
     *  then its value is used when starting MATLAB. Otherwise it is set to the
     *  configured log directory. */
    private static final String MATLAB_LOG_DIR = "MATLAB_LOG_DIR";
    
    /**
     * Set to the configured MATLAB user home directory when launching MATLAB
     * for a task.
     */
    private static final String HOME = "HOME";

    /**
     * For configuring the level of logging that the worker script (worker.m)
     * will output
     */
    private static final String WORKER_LOG_LEVEL = "WORKER_LOG_LEVEL";

    /**
     * The port that the worker script (worker.m) sends its log output to
     */
    private static final String WORKER_LOG_PORT = "WORKER_LOG_PORT";
    
    /**
     * The Jini client certificate to be passed to MATLAB.
     */
    private static final String WORKER_CERTIFICATE = "WORKER_CERTIFICATE";

    /**
     * Environment variable used to pass the SID of the process owner
     * to the running MATLAB session.
     */
    private static final String WORKER_PROCESS_SID = "WORKER_PROCESS_OWNER_SID";

    /**
     * Only stores the references. Nothing is read from the configuration or directories until
     * getCommandLine.
     */
    MatlabCommandLineBuilder(final PersistentWorkerConfiguration workerConfig,
                             final MatlabDirectories matlabDirectories,
                             final int matlabLogPort,
                             final Certificate certificate) {
        fWorkerConfig = workerConfig;
        fMatlabDirectories = matlabDirectories;
        fMatlabLogPort = matlabLogPort;
        fCertificate = certificate;
    }

    /**
     * Initialise the command line. The MATLAB log and pref directories are set
     * to the configured values unless they are already defined in the
     * command line environment.
     *
     * @return The CommandLine for launching MATLAB to service a persistent worker's work-units.
     */
    public CommandLine getCommandLine() {
        // Each call builds a new CommandLine, so decorators can add to the returned one without
        // affecting later calls. The environment entries below are applied in order, so a later
        // put replaces an earlier one.
        final CommandLine commandLine = new CommandLine(fWorkerConfig.getMatlabExecutable());

        final String[] matlabArguments = fWorkerConfig.getMatlabArguments();
        if (matlabArguments != null) {
            // Configured arguments follow the executable in their given order. A null array adds
            // no arguments.
            commandLine.command().addAll(Arrays.asList(matlabArguments));
        }

        final String[] matlabEnvironment = fWorkerConfig.getMatlabEnvironment();
        if (matlabEnvironment != null) {
            // The array holds flattened name/value pairs, e.g. {"A", "1", "B", "2"} sets A=1 and
            // B=2. It must have even length: with an odd length, reading the last value throws
            // ArrayIndexOutOfBoundsException. A repeated name keeps its last value.
            for (int i = 0; i < matlabEnvironment.length; i += 2) {
                final String name = matlabEnvironment[i];
                final String value = matlabEnvironment[i + 1];
                commandLine.environment().put(name, value);
            }
        }

        // Use the configured log and pref directories unless they are already set
        setEnvironmentVariableIfNotAlreadySet(commandLine.environment(),
                                   MATLAB_LOG_DIR,
                                   fMatlabDirectories.getLogDirectory().getPath());
        
        // These run after the configured environment is applied. A MATLAB_LOG_DIR or
        // MATLAB_PREF_DIR already present, including one from the configured array, is kept in
        // place of the directory default.
        setEnvironmentVariableIfNotAlreadySet(commandLine.environment(),
                                   MATLAB_PREF_DIR,
                                   fMatlabDirectories.getPrefDirectory().getPath());

        // Override the setting of HOME so it is the per-persistent worker
        // home directory set in the configuration
        commandLine.environment().put(HOME, fMatlabDirectories.getHomeDirectory().getPath());

        // Configure the logging of the MATLAB process through environment variables
        final int logLevel = fWorkerConfig.getLogLevel();
        // These puts are unconditional, so they replace any same-named entries from the configured
        // environment. The level is passed as its decimal string, e.g. 3 becomes "3".
        commandLine.environment().put(WORKER_LOG_LEVEL, String.valueOf(logLevel));
        commandLine.environment().put(WORKER_LOG_PORT, String.valueOf(fMatlabLogPort));
        
        // Pass down the Jini client certificate
        if (fCertificate != null) {
            // The certificate is only added when one was supplied. Without one, WORKER_CERTIFICATE
            // keeps whatever value the environment already had.
            CertificateBase64Encoder encoder = new CertificateBase64Encoder();
            commandLine.environment().put(WORKER_CERTIFICATE, encoder.encode(fCertificate));
        }

        // Pass down the process owner SID, if it can be determined
        StringBuilder sid = new StringBuilder();
        // The native call fills sid and returns whether it succeeded. On false the variable is
        // left unset rather than set to a partial value.
        if(ProcessManipulation.getProcessOwnerSidAsString(sid)) {
            commandLine.environment().put(WORKER_PROCESS_SID, sid.toString());
        }

        return commandLine;
    }

    /**
     * Checks that an environment variable has not already been set before assigning a value to it.
     *
     * @param environment The environment variables of the command line
     * @param variableName The variable to be set if not already defined
     * @param defaultPath The value to be used to set the variable
     */
    private static void setEnvironmentVariableIfNotAlreadySet(final Map<String, String> environment,
                                                   final String variableName,
                                                   final String defaultPath) {
        // Uses containsKey, so a variable that is present keeps its value whatever that value is.
        if (!environment.containsKey((variableName))) {
            environment.put(variableName, defaultPath);
            PackageInfo.LOGGER.fine("Setting " + variableName + " to " + defaultPath);
        } else {
            // Reports the preset value so that an override of the configured directory can be
            // traced in the log.
            PackageInfo.LOGGER.info("Using existing environment variable setting for " + variableName + ": " +
                        environment.get(variableName));
        }
    }
}
