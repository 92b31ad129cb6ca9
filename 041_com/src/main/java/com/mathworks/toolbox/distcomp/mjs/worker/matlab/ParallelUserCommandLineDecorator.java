/*
 * Wraps another CommandLineBuilder and adds the MLM_PARALLEL_USER environment variable, set to the
 * configured user name, to every command line it returns. Each call also logs that this name is
 * used for parallel licensing.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

public class ParallelUserCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final String fUsername;
    
    ParallelUserCommandLineDecorator(final CommandLineBuilder commandLineBuilder,
        String username) {
        fCommandLineBuilder = commandLineBuilder;
        fUsername = username;
    }

    public CommandLine getCommandLine(String commandLine) {
        
        CommandLine result = fCommandLineBuilder.getCommandLine(commandLine);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using username '" + fUsername
                + "' for parallel licensing");
        result.environment().put("MLM_PARALLEL_USER", fUsername);
        
        return result;
    }
}
