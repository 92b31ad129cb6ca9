package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Describes runnable commands that correspond to an executable program and its
 * arguments.
 */
public abstract class AbstractExecutableCommand extends AbstractLocalCommand {

    protected ProcessBuilder fProcessBuilder;
    protected File fLogFile;

    /**
     * Constructor
     *
     * @param inCommand
     *            - command to execute
     * @param inEnvNames
     *            - array of environment variable names
     * @param inEnvValues
     *            - array of environment variable values
     * @param inLogFileName
     *            - file in which to store output
     * @throws IOException
     *             - if the log file was not successfully created
     */
    protected AbstractExecutableCommand(final String[] inCommand, final String[] inEnvNames,
            final String[] inEnvValues,
            final String inLogFileName) throws IOException {
        // Only the command array goes to the builder here. Subclasses may add further arguments to
        // the builder's command list before starting it.
        fProcessBuilder = new ProcessBuilder(inCommand);
        if (inEnvNames != null && inEnvValues != null) {
            if (inEnvNames.length != inEnvValues.length) {
                throw new IllegalArgumentException(
                        "Number of names must be the same as the number of values");
            }
            final Map<String, String> env = fProcessBuilder.environment();
            for (int i = 0; i < inEnvNames.length; i++) {
                // Pairs where either the name or the value is null are skipped. If the array
                // lengths differ, the exception above means no variable is set.
                if (inEnvNames[i] != null && inEnvValues[i] != null) {
                    env.put(inEnvNames[i], inEnvValues[i]);
                }
            }
        }
        // If the file already exists, createNewFile leaves it as it is, so an earlier log is kept
        // rather than truncated.
        fLogFile = new File(inLogFileName);
        fLogFile.createNewFile();
    }

    /**
     * Create a process, retrying if necessary. No delay is applied between
     * process creations here.
     *
     * @return process
     * @throws IOException
     * @throws InterruptedException
     */
    protected final Process createProcessFromBuilderWithRetry() throws IOException,
            InterruptedException {
        assert fProcessBuilder != null;
        // The retry count and interval come from LocalConstants: 5 retries, 500 ms apart by
        // default.
        return ProcessBuilderUtils.createProcessFromBuilderWithRetry(fProcessBuilder,
                ProcessBuilderUtils.nullDelayer(), LocalConstants.sNUMBER_OF_PROCESS_RETRIES,
                LocalConstants.sPROCESS_RETRY_INTERVAL);
    }

}
