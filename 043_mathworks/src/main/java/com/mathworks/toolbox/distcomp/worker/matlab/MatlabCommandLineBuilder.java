/*
 * Assembles the description for launching the MATLAB process: the configured executable and
 * arguments, the configured environment pairs, then the log and pref directory variables, IPC
 * address, log level and log port, with stderr merged into stdout and sent to the given stream.
 * Order matters. The configured environment is applied first so that it can override the two
 * directory variables. The IPC address, log level and port are put afterwards, so they always
 * replace any configured value of the same name.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Creates a command line and passes the log and pref directories, the IPC
 * address, the log level and the log port to the MATLAB process.
 */
class MatlabCommandLineBuilder {
    /**
     * Supplies the executable, extra arguments, environment pairs and log level.
     */
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final MatlabPrefAndLogDirectories fMatlabPrefAndLogDirectories;
    private final String fIpcAddress;
    private final int fMatlabLogPort;
    private final OutputStream fMatlabOutputFileStream;
    private static final String MATLAB_PREF_DIR = "MATLAB_PREFDIR";
    private static final String MATLAB_LOG_DIR = "MATLAB_LOG_DIR";
    private static final String WORKER_IPC_ADDRESS = "WORKER_IPC_ADDRESS";
    private static final String WORKER_LOG_LEVEL = "WORKER_LOG_LEVEL";
    private static final String WORKER_LOG_PORT = "WORKER_LOG_PORT";

    MatlabCommandLineBuilder(PersistentWorkerConfiguration workerConfig,
            MatlabPrefAndLogDirectories matlabPrefAndLogDirectories,
            String ipcAddress,
            OutputStream matlabOutputFileStream,
            int matlabLogPort) {
        fWorkerConfig = workerConfig;
        fMatlabPrefAndLogDirectories = matlabPrefAndLogDirectories;
        fIpcAddress = ipcAddress;
        fMatlabOutputFileStream = matlabOutputFileStream;
        fMatlabLogPort = matlabLogPort;
    }

    public CommandLine getCommandLine() {
        CommandLine commandLine = new CommandLine(
                fWorkerConfig.getMatlabExecutable());

        String[] matlabArguments = fWorkerConfig.getMatlabArguments();
        // A null argument list leaves the executable alone on the command.
        if (matlabArguments != null) {
            commandLine.command().addAll(
                    Arrays.asList(matlabArguments));
        }

        String[] matlabEnvironment = fWorkerConfig.getMatlabEnvironment();
        if (matlabEnvironment != null) {
            // The configured environment is a flat array of alternating names and values, so
            // {"A","1","B","2"} sets A=1 and B=2.
            for (int i = 0; i < matlabEnvironment.length; i+=2) {
                String key = matlabEnvironment[i];
                String value = matlabEnvironment[i+1];
                commandLine.environment().put(key, value);
            }
        }
        // If we haven't overridden an environment variable with the same name
        // then we should set this to the correct value.
        setEnvironmentVariableIfNotAlreadySet(commandLine.environment(), MATLAB_LOG_DIR, 
                            fMatlabPrefAndLogDirectories.getLogDirectory().getPath());
        setEnvironmentVariableIfNotAlreadySet(commandLine.environment(), MATLAB_PREF_DIR, 
                fMatlabPrefAndLogDirectories.getPrefDirectory().getPath());
        // Specify the address of the worker process
        commandLine.environment().put(WORKER_IPC_ADDRESS, fIpcAddress);
        int workerLogLevel = fWorkerConfig.getLogLevel();
        commandLine.environment().put(WORKER_LOG_LEVEL,
                String.valueOf(workerLogLevel));

        commandLine.environment().put(WORKER_LOG_PORT,
                String.valueOf(fMatlabLogPort));

        // Merging stderr into stdout sends both MATLAB output streams to the single output stream.
        commandLine.redirectErrorStream(true);
        commandLine.redirectOutput(fMatlabOutputFileStream);

        return commandLine;
    }

    /**
     * Fills in a variable only when it is absent from the map. It logs at fine level when it sets
     * the value, and otherwise logs the kept value at info level.
     */
    private static void setEnvironmentVariableIfNotAlreadySet(
            Map<String, String> environment, String name, String value) {
        // Only the key's presence counts, so a configured empty value still wins over the default
        // directory.
        if( !environment.containsKey(name) ) {
            environment.put(name, value);
            PackageInfo.LOGGER.fine("Setting " + name + " to " + value);
        } else {
            PackageInfo.LOGGER.info(
                    "Using existing environment variable setting for " + name + ": " + environment.get(name));
        }
    }
}
