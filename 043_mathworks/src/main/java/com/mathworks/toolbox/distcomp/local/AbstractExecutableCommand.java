/*
 * Holds the process setup shared by commands that launch an external program: a ProcessBuilder for
 * the given command line with extra environment entries, and a log file created up front.
 * Subclasses start their processes through the retrying helper, which also takes its delay from
 * the scheduler.
 */
package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public abstract class AbstractExecutableCommand extends AbstractLocalCommand {

    protected ProcessBuilder fProcessBuilder;
    protected File fLogFile;

    /**
     * envNames and envValues are matching name/value pairs added to the process environment.
     */
    protected AbstractExecutableCommand(String[] command, String[] envNames, String[] envValues, String logFile) throws IOException {
        super();
        fProcessBuilder = new ProcessBuilder(command);

        // Entries are added only when both arrays are given, and a pair with either side null is
        // skipped: names {"A", null} with values {"1", "2"} adds only A=1.
        if (envNames != null && envValues != null) {
            if (envNames.length != envValues.length) {
                throw new IllegalArgumentException("Number of names must be the same as the number of values");
            }

            Map<String, String> processEnvironment = fProcessBuilder.environment();
            for (int index = 0; index < envNames.length; index++) {
                if (envNames[index] != null && envValues[index] != null) {
                    processEnvironment.put(envNames[index], envValues[index]);
                }
            }
        }

        // createNewFile leaves an existing log file as it is, so earlier output is kept; a null
        // logFile makes the File constructor throw.
        fLogFile = new File(logFile);
        fLogFile.createNewFile();
    }

    protected final Process createProcessFromBuilderWithRetry() throws IOException, InterruptedException {
        assert fProcessBuilder != null;
        // Passes the scheduler's CommandDelayer plus the retry count (5) and retry interval (500)
        // from LocalConstants to ProcessBuilderUtils along with the builder.
        return ProcessBuilderUtils.createProcessFromBuilderWithRetry(
                fProcessBuilder,
                getScheduler().getDelayerForProcessConstruction(),
                LocalConstants.sNUMBER_OF_PROCESS_RETRIES,
                LocalConstants.sPROCESS_RETRY_INTERVAL);
    }
}
