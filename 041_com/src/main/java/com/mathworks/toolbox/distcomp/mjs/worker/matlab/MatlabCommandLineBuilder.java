package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Create a CommandLine object appropriate for a specific version of
 * MATLAB. The generated command lines include any command and extra
 * arguments required, as well as MDCE specific environment variables.
 * 
 */
class MatlabCommandLineBuilder implements CommandLineBuilder {
    private final WorkerConfiguration fWorkerConfig;
    private final MatlabDirectories fMatlabDirectories;
    private final int fMatlabLogPort;
    private final Certificate fCertificate;
    private final String fName;

    private static final String MATLAB_PREF_DIR = "MATLAB_PREFDIR";
    private static final String MATLAB_LOG_DIR = "MATLAB_LOG_DIR";
    private static final String HOME = "HOME";
    private static final String WORKER_LOG_LEVEL = "WORKER_LOG_LEVEL";
    private static final String WORKER_LOG_PORT = "WORKER_LOG_PORT";
    private static final String WORKER_CERTIFICATE = "WORKER_CERTIFICATE";
    private static final String WORKER_PROCESS_SID = "WORKER_PROCESS_OWNER_SID";

    /**
     * Create a MatlabCommandLineBuilder.
     * 
     * @param name Name to distinguish between other instances of this type.
     * @param workerConfig Configuration of the running worker.
     * @param matlabDirectories Existing structure containing set up
     * directories specific to MATLAB.
     * @param matlabLogPort Port for MATLAB to send log output to.
     * @param certificate Certificate to set in the environment for MATLAB.
     */
    MatlabCommandLineBuilder(String name, WorkerConfiguration workerConfig, MatlabDirectories matlabDirectories, int matlabLogPort, Certificate certificate) {
        fName = name;
        fWorkerConfig = workerConfig;
        fMatlabDirectories = matlabDirectories;
        fMatlabLogPort = matlabLogPort;
        fCertificate = certificate;
    }
    
    /**
     * Returns a new array and leaves the configured one unchanged. Only an element exactly equal
     * to "initworker" is rewritten; with pid 1234 it becomes "initworker(1234)". Every other
     * element, including one that already has parentheses, is copied as is.
     */
    private static String[] addPIDToInitworker(String[] s, int pid) {
        String[] newStrArray = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            if (s[i].equals("initworker")) {
                newStrArray[i] = "initworker(" + Integer.toString(pid) + ")";
            } else {
                newStrArray[i] = s[i];
            }
        }
        return newStrArray;
    }

    /**
     * Get a command line suitable for executing the MATLAB release here.
     * 
     * @param matlabRelease Release of MATLAB to environment variables for.
     * 
     * @return Prepared command line.
     */
    @Override
    public CommandLine getCommandLine(String matlabRelease) {

        String matlabCommand = fWorkerConfig.getMatlabExecutable(matlabRelease);

        Logger.log(DistcompLevel.FOUR, this, "Creating new command line for MATLAB release: " + matlabRelease + " at: " + matlabCommand);

        List<String> commands = new ArrayList<String>();
        String[] workerInstrumentation = fWorkerConfig.getWorkerInstrumentation();
        commands.addAll(Arrays.asList(workerInstrumentation));
        // Instrumentation entries come before the executable, and MATLAB arguments are appended
        // after it.
        commands.add(matlabCommand);

        CommandLine line = new CommandLine(commands);

        String[] matlabArguments;
        // Releases with version number 29 and later take the newer worker arguments
        if (Version.getVersionNumberFromReleaseString(matlabRelease) >= 29) {
            matlabArguments = fWorkerConfig.getMatlabArguments();
        } else {
            matlabArguments = fWorkerConfig.getMatlabArgumentsDmlWorker();
        }

        if (matlabArguments != null) {
            ProcessManipulation procMan = new ProcessManipulation();
            int worker_pid = procMan.getPID();
            String[] newmatlabargs = addPIDToInitworker(matlabArguments, worker_pid);

            line.command().addAll(Arrays.asList(newmatlabargs));
        }

        String[] defaultEnvironment = fWorkerConfig.getMatlabEnvironment();

        if (null != defaultEnvironment) {
            // pick out matching key/value pairs from an array of arguments in pairs of [key, value, key2, value2, ...]
            for (int i = 0; i < defaultEnvironment.length; i += 2) {
                String key = defaultEnvironment[i];
                String value = defaultEnvironment[i + 1];

                line.environment().put(key, value);
            }
        }

        // These two only fill gaps. A value already in the environment map, such as one supplied
        // by the configured pairs above, wins.
        setEnvironmentVariableIfNotAlreadySet(line.environment(), MATLAB_LOG_DIR, fMatlabDirectories.getLogDirectory().getPath());
        setEnvironmentVariableIfNotAlreadySet(line.environment(), MATLAB_PREF_DIR, fMatlabDirectories.getPrefDirectory().getPath());

        // Unlike the two above, these are always overwritten, even if the configured pairs set
        // them.
        line.environment().put(HOME, fMatlabDirectories.getHomeDirectory().getPath());
        int logLevel = fWorkerConfig.getLogLevel();
        line.environment().put(WORKER_LOG_LEVEL, String.valueOf(logLevel));
        line.environment().put(WORKER_LOG_PORT, String.valueOf(fMatlabLogPort));

        // With no certificate, WORKER_CERTIFICATE is not added here, and any value from the
        // configured pairs stays.
        if (null != fCertificate) {
            CertificateBase64Encoder encoder = new CertificateBase64Encoder();
            line.environment().put(WORKER_CERTIFICATE, encoder.encode(fCertificate));
        }

        StringBuilder processOwnerSid = new StringBuilder();
        // The SID is added only when the lookup reports success; otherwise the variable is not set
        // here.
        if (ProcessManipulation.getProcessOwnerSidAsString(processOwnerSid)) {
            line.environment().put(WORKER_PROCESS_SID, processOwnerSid.toString());
        }


        return line;
    }

    private void setEnvironmentVariableIfNotAlreadySet(Map<String, String> environment, String key, String value) {
        if (!environment.containsKey(key)) {
            environment.put(key, value);
            Logger.log(DistcompLevel.FOUR, this, "Setting " + key + " to " + value);
        } else {
            Logger.log(DistcompLevel.FOUR, this, "Using existing environment variable setting for " + key + ": " + environment.get(key));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + "[" + fName + "]";
    }
}
