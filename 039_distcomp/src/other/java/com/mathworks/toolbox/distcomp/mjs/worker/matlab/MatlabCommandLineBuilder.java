/*
 * Builds the base command line for launching MATLAB from the worker configuration: the executable
 * for the requested version, configured arguments and configured environment pairs. It then adds
 * variables for MATLAB's log, preference and home directories, the worker log level and port, the
 * certificate and the process owner SID. Decorators in this package wrap a CommandLineBuilder and
 * add to what it returns. Order matters: the configured environment goes in first, so configured
 * log and preference directories win over the defaults, while HOME and the worker variables always
 * overwrite.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder;
import com.mathworks.toolbox.distcomp.mjs.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.distcomp.process.CommandLine;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

/**
 * Build a <code>CommandLine</code> instance used to invoke MATLAB. The command line
 * consists of the MATLAB executable followed by a list of command line arguments.
 * In addition any number of environment items are present.
 */
class MatlabCommandLineBuilder implements CommandLineBuilder
{
    private final PersistentWorkerConfiguration fWorkerConfig;
    private final MatlabDirectories fMatlabDirectories;
    private final int               fMatlabLogPort;
    /**
     * May be null, in which case no certificate variable is added.
     */
    private final Certificate       fCertificate;

    // Environment variables passed to MATLAB
    private static final String MATLAB_PREF_DIR = "MATLAB_PREFDIR";
    private static final String MATLAB_LOG_DIR = "MATLAB_LOG_DIR";
    private static final String HOME = "HOME";

    private static final String WORKER_LOG_LEVEL = "WORKER_LOG_LEVEL";
    private static final String WORKER_LOG_PORT  = "WORKER_LOG_PORT";
    private static final String WORKER_CERTIFICATE = "WORKER_CERTIFICATE";

    private static final String WORKER_PROCESS_SID = "WORKER_PROCESS_OWNER_SID";

    /**
     * @param workerConfig worker configuration
     * @param matlabDirectories directories used by MATLAB
     * @param logPort any log messages from the CWO are sent to this port number.
     * @param certificate worker certificate
     */
    MatlabCommandLineBuilder(PersistentWorkerConfiguration workerConfig,
                    MatlabDirectories matlabDirectories,
                    int logPort,
                    Certificate certificate)
    {
        fWorkerConfig = workerConfig;
        fMatlabDirectories = matlabDirectories;
        fMatlabLogPort = logPort;
        fCertificate = certificate;
    }

    @Override
    public CommandLine getCommandLine(String matlabVersion)
    {
        // The version string only selects the executable; every other item added below is the same
        // for every version.
        String matlabExecutable = fWorkerConfig.getMatlabExecutable(matlabVersion);
        PackageInfo.LOGGER.log(Level.FINE,
                  "Creating new command line for MATLAB release: " + matlabVersion+" at: "+matlabExecutable);

        CommandLine line  = new CommandLine(matlabExecutable);

        final String[] matlabArguments = fWorkerConfig.getMatlabArguments();
        if (null != matlabArguments)
        {
            line.command().addAll(Arrays.asList(matlabArguments));
        }

        final String[] matlabEnvironment = fWorkerConfig.getMatlabEnvironment();
        if (null != matlabEnvironment)
        {
            // The configured environment is a flat array of alternating names and values read two
            // at a time, for example {"A","1","B","2"} gives A=1 and B=2, so its length is
            // expected to be even; a repeated name keeps the later value.
            for (int i=0; i < matlabEnvironment.length; i+=2) {
                String name = matlabEnvironment[i];
                String value = matlabEnvironment[i+1];
                line.environment().put(name, value);
            }
        }

        // Filled in only when the configured environment has not already named these variables,
        // which lets configuration point MATLAB at other log and preference directories.
        setEnvironmentVariableIfNotAlreadySet(line.environment(), MATLAB_LOG_DIR,
                                              fMatlabDirectories.getLogDirectory().getPath());
        setEnvironmentVariableIfNotAlreadySet(line.environment(), MATLAB_PREF_DIR,
                                              fMatlabDirectories.getPrefDirectory().getPath());
        // HOME is put unconditionally, replacing any configured value.
        line.environment().put(HOME,
                               fMatlabDirectories.getHomeDirectory().getPath());

        // Specify the source logging level
        final int logLevel = fWorkerConfig.getLogLevel();
        line.environment().put(WORKER_LOG_LEVEL, String.valueOf(logLevel));

        line.environment().put(WORKER_LOG_PORT, String.valueOf(fMatlabLogPort));

        // Specify the worker certificate
        if (null != fCertificate)
        {
            CertificateBase64Encoder encoder = new CertificateBase64Encoder();
            line.environment().put(WORKER_CERTIFICATE, encoder.encode(fCertificate));
        }

        // Pass in the SID of the owner of this process, if it can be obtained
        StringBuilder sidBuilder = new StringBuilder();
        // The native call fills sidBuilder and returns whether it could; on false the variable is
        // left out rather than set empty.
        if(ProcessManipulation.getProcessOwnerSidAsString(sidBuilder))
        {
            line.environment().put(WORKER_PROCESS_SID, sidBuilder.toString());
        }

        return line;
    }
    
    private static void setEnvironmentVariableIfNotAlreadySet(Map<String, String> environment, 
                                                              String name, 
                                                              String value) {
        if(!environment.containsKey(name)) {
            environment.put(name, value);
            PackageInfo.LOGGER.fine("Setting " + name + " to " + value);
        }
        else {
            PackageInfo.LOGGER.info("Using existing environment variable setting for " + name + ": " 
                    + environment.get(name));
        }
    }
    
}
