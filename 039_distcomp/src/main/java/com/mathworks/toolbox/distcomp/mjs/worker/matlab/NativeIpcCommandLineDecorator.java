package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;

/**
 * Improves the given command-line by setting the ipc address in the environment of the commandline 
 */
public class NativeIpcCommandLineDecorator implements CommandLineDecorator {
        
    private static final String WORKER_IPC_ADDRESS = "WORKER_IPC_ADDRESS";
    
    private final CommandLineBuilder fCommandLineBuilder;
    private final String fIpcAddress;

    /**
     * Wraps any builder, so decorators can be chained around MatlabCommandLineBuilder.
     */
    public NativeIpcCommandLineDecorator(CommandLineBuilder commandLineBuilder, String ipcAddress) {
        fCommandLineBuilder = commandLineBuilder;
        fIpcAddress = ipcAddress ;
    }

    /**
     * Create a command line that can be used to invoke MATLAB, with the ipc address
     * added as a MATLAB environment variable.
     * @param matlabRelease the release of MATLAB to invoke.
     * @return a commandline ready for customization.
     */
    @Override
    public CommandLine getCommandLine(String matlabRelease)
    {
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine(matlabRelease);

        // Put after the wrapped builder runs, so this address replaces any WORKER_IPC_ADDRESS the
        // builder or the worker configuration set.
        commandLine.environment().put(WORKER_IPC_ADDRESS, fIpcAddress);

        return commandLine;
    }
}
