package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;

import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Map;

/**
 * Creates a CommandLine object that will run MATLAB in worker mode with the
 * required parameters and environment variables.
 */
@SuppressWarnings("deprecation")
class MatlabCommandLineBuilder {
    
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final MatlabPrefAndLogDirectories fMatlabPrefAndLogDirectories;
    private final String fIpcAddress;
    private final int fMatlabLogPort;
    private final OutputStream fMatlabOutputFileStream;
    private final Certificate fCertificate;
    
    // Environment variable names to be set:
    private static final String MATLAB_PREF_DIR = "MATLAB_PREFDIR";
    private static final String MATLAB_LOG_DIR = "MATLAB_LOG_DIR";
    private static final String WORKER_IPC_ADDRESS = "WORKER_IPC_ADDRESS";
    private static final String WORKER_LOG_LEVEL = "WORKER_LOG_LEVEL";
    private static final String WORKER_LOG_PORT = "WORKER_LOG_PORT";
    private static final String WORKER_CERTIFICATE = "WORKER_CERTIFICATE";
    
    
    /**
     * Create a CommandLine object capable of launching MATLAB. 
     * @param ipcAddress Address that the MATLAB-based worker script should use for IPC. 
     * @param matlabOutputFileStream stream for MATLAB output.
     * @param matlabLogPort The port number that MATLAB should redirect its logs to.
     */
    MatlabCommandLineBuilder(PersistentWorkerConfiguration workerConfig, 
                             MatlabPrefAndLogDirectories matlabPrefAndLogDirectories,
                             String ipcAddress, OutputStream matlabOutputFileStream,
                             int matlabLogPort, Certificate certificate) {
        fWorkerConfig = workerConfig;
        fMatlabPrefAndLogDirectories = matlabPrefAndLogDirectories;
        fIpcAddress = ipcAddress;
        fMatlabOutputFileStream = matlabOutputFileStream;
        fMatlabLogPort = matlabLogPort;
        fCertificate = certificate;
    }

    /**
     * @return CommandLine for launching MATLAB in worker mode
     */
    public CommandLine getCommandLine() {
        // A null argument array just means MATLAB starts with no extra arguments.
        CommandLine commandLine = new CommandLine(fWorkerConfig.getMatlabExecutable());
        String[] arguments = fWorkerConfig.getMatlabArguments();
        if (arguments != null) {
            commandLine.command().addAll(Arrays.asList(arguments));
        }

        String[] environment = fWorkerConfig.getMatlabEnvironment();
        // environment is a String array of name-value pairs
        if (null != environment) {
            // Entries are flat pairs, the name at an even index and its value at the next; an odd
            // length throws ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < environment.length; i += 2) {
                String name = environment[i];
                String value = environment[i + 1];
                commandLine.environment().put(name, value);
            }
        }
        
        // Set the prefs and log directories
        setEnvironmentVariableIfNotAlreadySet(commandLine.environment(), MATLAB_LOG_DIR, 
                                              fMatlabPrefAndLogDirectories.getLogDirectory().getPath());
        // Like the log directory above, this runs after the configured environment is copied, so a
        // configured log or pref directory wins over the defaults.
        setEnvironmentVariableIfNotAlreadySet(commandLine.environment(), MATLAB_PREF_DIR, 
                fMatlabPrefAndLogDirectories.getPrefDirectory().getPath());
        // Set the required environment variables for the MATLAB worker
        commandLine.environment().put(WORKER_IPC_ADDRESS, fIpcAddress);
        // The IPC address, log level, log port and certificate are put unconditionally, overriding
        // any same-named entry from the configured environment.
        int logLevel = fWorkerConfig.getLogLevel();
        commandLine.environment().put(WORKER_LOG_LEVEL, String.valueOf(logLevel));
        commandLine.environment().put(WORKER_LOG_PORT, String.valueOf(fMatlabLogPort));
        // Without a certificate, WORKER_CERTIFICATE keeps whatever value the configured
        // environment gave it, or stays absent.
        if (fCertificate != null) {            
            CertificateBase64Encoder encoder = new CertificateBase64Encoder();
            commandLine.environment().put(WORKER_CERTIFICATE, encoder.encode(fCertificate));
        }
        
        // stderr is merged into stdout, so both reach fMatlabOutputFileStream as one interleaved
        // stream.
        commandLine.redirectErrorStream(true);
        commandLine.redirectOutput(fMatlabOutputFileStream);

        return commandLine;
    }
    
    /**
     * Fills in a missing key only; an existing entry is left untouched and the kept value is
     * logged.
     */
    private static void setEnvironmentVariableIfNotAlreadySet(final Map<String, String> environment,
                                                              final String name, final String value) {
        if (!environment.containsKey(name)) {
            environment.put(name, value);
            PackageInfo.LOGGER.fine("Setting " + name + " to " + value);
        } else {
            PackageInfo.LOGGER.info("Using existing environment variable setting for " + name + ": " + environment.get(name));
        }
    }
    
}
